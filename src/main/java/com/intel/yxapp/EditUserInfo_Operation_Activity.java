/*
 * Edits a single profile field chosen by the integer "Type" extra. Each type sets its own title
 * and hint, and its current value is prefilled from SharedPreTool. dofinish saves the trimmed,
 * non-empty value through the matching setter and closes. The back key also goes through dofinish,
 * so back saves, while dobacknotsave closes without saving.
 */
package com.intel.yxapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.TextUtilForCheckM;

public class EditUserInfo_Operation_Activity extends Activity {
	private TextView tv_title;
	private EditText et_main;

	/**
	 * Stays -1 when the intent or the extra is missing; -1 matches no case, so no title, hint or
	 * prefill is set.
	 */
	private int Type = -1;

	/**
	 * Codes the caller sends in the "Type" extra; each case below pairs one code with one
	 * SharedPreTool getter and setter.
	 */
	private final int Type_NicName = 1;
	private final int Type_RealName = 4;
	private final int Type_Industry = 5;
	private final int Type_Company = 6;
	private final int Type_UPosition = 7;
	private final int Type_UCity = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_info__operation_);

		Intent intent = getIntent();

		if (intent != null) {
			Type = getIntent().getIntExtra("Type", -1);
		}

		initElements();
	}

	private void initElements() {
		et_main = (EditText) findViewById(R.id.et_main);
		tv_title = (TextView) findViewById(R.id.tv_title);

		String text_edit_inner = "";
		switch (Type) {
		case Type_NicName:

			tv_title.setText("设置昵称");
			et_main.setHint("填写昵称,最多十个字");

			et_main.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Nickname input longer than 20 characters is passed with 20 to
					// TextUtilForCheckM and written back, and the cursor is moved to the end.
					if (et_main.getText().toString().length() > 20) {
						String s_ = TextUtilForCheckM.ETSub(et_main, 20);
						TextUtilForCheckM.ETGotV(et_main, s_);

						Editable etext = et_main.getText();
						Selection.setSelection(etext, etext.length());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			text_edit_inner = SharedPreTool.getNickName(this);
			break;
		case Type_RealName:
			// setMaxEms limits the view's width in ems, not how many characters can be typed.
			et_main.setMaxEms(10);
			tv_title.setText("设置姓名");
			et_main.setHint("填写姓名");
			text_edit_inner = SharedPreTool.getRealName(this);
			break;
		case Type_Industry:
			tv_title.setText("设置行业");
			et_main.setHint("填写行业");
			text_edit_inner = SharedPreTool.getIndustry(this);
			break;
		case Type_Company:
			tv_title.setText("设置公司");
			et_main.setHint("填写公司");
			text_edit_inner = SharedPreTool.getCompany(this);
			break;
		case Type_UPosition:
			tv_title.setText("设置职位");
			et_main.setHint("填写职位");
			text_edit_inner = SharedPreTool.getUposition(this);
			break;
		case Type_UCity:
			tv_title.setText("设置城市");
			et_main.setHint("填写城市");
			text_edit_inner = SharedPreTool.getULoacation(this);
			break;
		}

		// Skips both empty values and the literal text "null", so neither appears as field
		// content.
		if (!TextUtils.isEmpty(text_edit_inner)
				&& !"null".equals(text_edit_inner))
			et_main.setText(text_edit_inner);
	}

	public void dobacknotsave(View v) {
		finish();
	}

	public void dofinish(View v) {
		String mValue = et_main.getText().toString().trim();

		// The check runs on trimmed text, so whitespace-only input is rejected with a toast and
		// the screen stays open.
		if (TextUtils.isEmpty(mValue)) {
			Toast.makeText(this, "值不能为空", Toast.LENGTH_SHORT).show();
		} else {
			switch (Type) {
			case Type_NicName:
				SharedPreTool.setNickName(this, mValue);
				break;
			case Type_RealName:
				SharedPreTool.setRealName(this, mValue);
				break;
			case Type_Industry:
				SharedPreTool.setIndustry(this, mValue);
				break;
			case Type_Company:
				SharedPreTool.setCompany(this, mValue);
				break;
			case Type_UPosition:
				SharedPreTool.setUposition(this, mValue);
				break;
			case Type_UCity:
				SharedPreTool.setULoacation(this, mValue);
				break;
			}

			// Closes after any non-empty value, even when Type matched no case and nothing was
			// saved. No result is set, so a caller that started this for a result receives
			// RESULT_CANCELED.
			this.finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// et_main is looked up again only to fill the View argument; dofinish does not use it.
			EditText et = (EditText) findViewById(R.id.et_main);
			dofinish(et);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
