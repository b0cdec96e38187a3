/*
 * Shows the stored user profile in editable fields for nickname, email, phone, real name,
 * industry, company and position. The values are read once from SharedPreTool.getUserInfo when the
 * activity is created. The finish button, onBackPressed and the back key all call doFinishLogic
 * instead of leaving directly.
 */
package com.intel.yxapp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.intel.yxapp.beans.User_Info;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.utils.SharedPreTool;

public class EditUserInfoActivity extends
		BaseImageLoaderAndUmengActivity {

	private EditText nickname;
	private EditText email;
	private EditText mobile_phone;
	private EditText name;
	private EditText industry;
	private EditText company;
	private EditText position;
	private ToggleButton togglebutton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_info);
		initElements();
	}

	private void initElements() {
		nickname = (EditText) findViewById(R.id.et_nickname);
		email = (EditText) findViewById(R.id.et_email);
		mobile_phone = (EditText) findViewById(R.id.et_telephone);
		name = (EditText) findViewById(R.id.et_name);
		industry = (EditText) findViewById(R.id.et_industry);
		company = (EditText) findViewById(R.id.et_company);
		position = (EditText) findViewById(R.id.et_position);

		// getName fills the nickname field, while getRealName fills the separate name field.
		User_Info info = SharedPreTool.getUserInfo(EditUserInfoActivity.this);

		nickname.setText(info.getName());
		email.setText(info.getEmail());
		mobile_phone.setText(info.getMobilephone());
		name.setText(info.getRealName());
		industry.setText(info.getIndustry());
		company.setText(info.getCompany());
		position.setText(info.getmPosition());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_user_info, menu);
		// Returning false keeps the inflated menu from being displayed.
		return false;
	}

	public void dofinish(View v) {
		doFinishLogic();
	}

	@Override
	public void onBackPressed() {
		doFinishLogic();
	}

	private void doFinishLogic() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back key event is consumed here, so the framework's back handling does not run
		// and doFinishLogic decides what happens.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			doFinishLogic();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
