/*
 * Lets the user edit a manufacturer name and description for a product being published, and
 * returns both to the caller. The fields are first filled from the global "manufactor" and
 * "manufactor_desc" preferences. Non-empty values stored for the draft keyed by the
 * "isCurrent_timeStamp" extra then replace them. The finish buttons and the back key all route to
 * doAddFinish. It keeps the screen open while either field is blank; otherwise it writes both
 * values to the global and draft stores and sets result 303 with both extras.
 */
package com.intel.yxapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.intel.yxapp.interfaces_base.BaseEdit_PublishProduct_Activity;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.SharedPreToolForPublish;

public class EditProductManufacturerActivity extends
		BaseEdit_PublishProduct_Activity {
	private EditText et_manufactor;
	private EditText et_manufactor_desc;

	private String mManufactor_name;
	private String mManufactor_des;
	private String isCurrent_timeStamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product_manufacture);

		initTitle();

		et_manufactor = (EditText) findViewById(R.id.et_main_manufactore);
		et_manufactor_desc = (EditText) findViewById(R.id.et_main_manufactor_desc);

		// Global last-used values act as defaults, and initConifg may overwrite them with draft
		// values, so these steps must run before initConifg.
		et_manufactor.setText(SharedPreTool.getString(
				getApplicationContext(), "manufactor", ""));

		et_manufactor_desc.setText(SharedPreTool
				.getString(getApplicationContext(), "manufactor_desc", ""));

		// Must run after both EditTexts are found, because it writes draft values into them.
		initConifg();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_manufactor,
				InputMethodManager.SHOW_FORCED);
	}

	private void initTitle() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("");
	}

	private void initConifg() {
		SharedPreTool.isLogin(getApplicationContext());
		// The draft key may be null when the extra is missing; it is passed unchanged to every
		// draft read and write here.
		isCurrent_timeStamp = getIntent().getStringExtra(
				"isCurrent_timeStamp");
		mManufactor_name = SharedPreToolForPublish.getManufactor(
				isCurrent_timeStamp, EditProductManufacturerActivity.this);
		mManufactor_des = SharedPreToolForPublish.getManufactor_Desc(
				isCurrent_timeStamp, EditProductManufacturerActivity.this);

		// An empty draft value leaves the global default in the field instead of clearing it.
		if (!TextUtils.isEmpty(mManufactor_name)) {
			et_manufactor.setText(mManufactor_name);
		}

		if (!TextUtils.isEmpty(mManufactor_des)) {
			et_manufactor_desc.setText(mManufactor_des);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_product_title, menu);
		// Returning false keeps the inflated options menu from being shown.
		return false;
	}

	public void finish(View v) {
		doAddFinish();
	}

	@Override
	protected void doAddFinish() {
		// Text is trimmed first, so whitespace-only input counts as empty; the toast and early
		// return keep the activity open.
		if (et_manufactor.getText().toString().trim() == null
				|| "".equals(et_manufactor.getText().toString().trim())) {
			Toast.makeText(EditProductManufacturerActivity.this, "厂商不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (et_manufactor_desc.getText().toString().trim() == null
				|| "".equals(et_manufactor_desc.getText().toString().trim())) {
			Toast.makeText(EditProductManufacturerActivity.this, "厂商信息不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Both values are saved trimmed, so "  abc  " is stored and returned as "abc".
		Intent intent = new Intent();

		String manufactor = et_manufactor.getText().toString().trim();
		intent.putExtra("manufactor", manufactor);

		String manufactor_desc = et_manufactor_desc.getText().toString().trim();
		intent.putExtra("manufactor_desc", manufactor_desc);

		// The global keys become the next defaults in onCreate, while the draft copies are tied to
		// this timestamp.
		SharedPreTool.setString(getApplicationContext(), "manufactor",
				manufactor);
		SharedPreTool.setString(getApplicationContext(), "manufactor_desc",
				manufactor_desc);

		SharedPreToolForPublish.SetManufactor(isCurrent_timeStamp,
				EditProductManufacturerActivity.this, manufactor);
		SharedPreToolForPublish.SetManufactor_Desc(isCurrent_timeStamp,
				EditProductManufacturerActivity.this, manufactor_desc);

		// The caller tells this result apart by code 303 and reads the "manufactor" and
		// "manufactor_desc" extras.
		setResult(303, intent);

		finish();
	}

	public void dofinish(View v) {
		doAddFinish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is handled. Returning true stops the default
		// back handling, so back behaves like finish and cannot leave while a field is blank.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			doAddFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
