/*
 * ActionBarActivity base whose onCreate only calls the superclass and adds no other behaviour.
 */
package com.intel.yxapp.interfaces_base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class BaseLoginActivity extends ActionBarActivity{
	  private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
