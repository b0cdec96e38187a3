/*
 * Sets the "type" extra to "login" on the launching intent before handing creation to
 * LoginInfoActivity, overwriting any value the caller passed.
 */
package com.intel.yxapp.activities;

import android.os.Bundle;

/**
 * 登录界面: LoginInfoActivity in its "login" mode, for the screens that start it without extras.
 */
public class LoginActivity extends LoginInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("type", "login");
		super.onCreate(savedInstanceState);
	}
}
