/*
 * Edits either the title or the abstract of a product draft, chosen by the "type" extra, with a
 * remaining-character counter and a length cap. intentConfig loads the draft text keyed by the
 * "isCurrent_timeStamp" extra and sets the cap, header label and hint. It sets 35 characters for a
 * title and 500 for an abstract. initElements builds the views from those fields, so it must run
 * after intentConfig. On finish via button or back key, doAddFinish rejects blank text, saves the
 * trimmed text to the draft, and returns it with result 301 for a title or 302 for an abstract.
 */
package com.intel.yxapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.intel.yxapp.custom.CustomLinearLayout;
import com.intel.yxapp.interfaces_base.BaseEdit_PublishProduct_Activity;
import com.intel.yxapp.interfaces_base.OnResizeListener;
import com.intel.yxapp.utils.SharedPreToolForPublish;
import com.intel.yxapp.utils.TextUtilForCheckM;

public class EditProductTextActivity extends
		BaseEdit_PublishProduct_Activity {

	private EditText mEdittext;
	private TextView tv_indicator;
	private TextView tv_title_middle;

	private CustomLinearLayout ll_root;
	private RelativeLayout rl_indicator;

	private Intent intent;
	/**
	 * Stays 0, and the label and hint stay null, unless the type extra is exactly "title" or
	 * "abstract".
	 */
	private int textLength = 0;
	private String s_mtitle_orabstract;
	private String s_tv_title_middle;
	private String s_et_hint;
	private String isCurrent_timeStamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product_text);
		intent = getIntent();
		intentConfig(intent);
		initElements();
	}

	/**
	 * Puts the loaded draft text, not the header label, into tv_title; initElements sets the same
	 * view directly.
	 */
	public void initTitle() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(s_mtitle_orabstract);
	}

	private void intentConfig(Intent intent) {

		if (intent != null) {

			// Reads from getIntent() rather than the parameter; in onCreate both are the same
			// launch intent.
			isCurrent_timeStamp = getIntent().getStringExtra(
					"isCurrent_timeStamp");

			if ("title".equals(intent.getStringExtra("type"))) {
				s_mtitle_orabstract = SharedPreToolForPublish.getTitle(isCurrent_timeStamp,
						EditProductTextActivity.this);
				textLength = 35;
				s_tv_title_middle = "标题";
				s_et_hint = "为您的产品撰写一个描述性的标题";
			}

			if ("abstract".equals(intent.getStringExtra("type"))) {
				s_mtitle_orabstract = SharedPreToolForPublish.getAbstract(isCurrent_timeStamp,
						EditProductTextActivity.this);
				textLength = 500;
				s_tv_title_middle = "摘要";
				s_et_hint = "总结您产品的亮点";
			}

		}
	}

	private void initElements() {

		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText(s_tv_title_middle);

		tv_indicator = ((TextView) findViewById(R.id.tv_indicator));
		tv_indicator.setText("还剩余" + textLength + "个字");
		mEdittext = (EditText) findViewById(R.id.et_main);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(s_mtitle_orabstract);
		
		// The counter starts from the prefilled text, e.g. a saved 10-character title shows 35 -
		// 10 = 25 remaining.
		if(!TextUtils.isEmpty(s_mtitle_orabstract))
		{
			mEdittext.setText(s_mtitle_orabstract);
			tv_indicator.setText("还剩余"
					+ (textLength - s_mtitle_orabstract.length()) + "个字");
		}
		else {
			mEdittext.setHint(s_et_hint);
		}

		ll_root = (CustomLinearLayout) findViewById(R.id.ll_root);

		rl_indicator = (RelativeLayout) findViewById(R.id.rl_indicator);

		// All three callbacks are empty, so resize and keyboard events change nothing on this
		// screen.
		ll_root.setOnResizeListener(new OnResizeListener() {

			@Override
			public void OnResize() {
			}

			@Override
			public void OnKeyBoardShow() {
			}

			@Override
			public void getKeyBoardHeight(int height) {
			}
		});

		mEdittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text longer than the cap is passed with the cap to TextUtilForCheckM and the
				// result is written back. The cursor is then put at the end so typing continues
				// after the kept text.
				if (mEdittext.getText().toString().length() > textLength) {
					String s_ = TextUtilForCheckM.ETSub(mEdittext, textLength);
					TextUtilForCheckM.ETGotV(mEdittext, s_);

					Editable etext = mEdittext.getText();
					Selection.setSelection(etext, etext.length());
				}

				// Recomputed from the current text after any replacement above, so it follows
				// every edit.
				tv_indicator.setText("剩余"
						+ (textLength - mEdittext.getText().toString().length())
						+ "个字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Asks the keyboard to open on the editor as soon as the screen is built.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEdittext,
				InputMethodManager.SHOW_FORCED);
	}

	public void dofinish(View v) {
		doAddFinish();
	}

	@Override
	protected void doAddFinish() {
		if (intent != null) {

			// Trimmed blank text shows a toast and returns without a result, so the screen stays
			// open.
			if ("".equals(mEdittext.getText().toString().trim())
					|| mEdittext.getText().toString().trim() == null) {
				Toast.makeText(EditProductTextActivity.this, "信息不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if ("title".equals(intent.getStringExtra("type"))) {
				String title = mEdittext.getText().toString().trim();
				// This local Intent shadows the field only inside the block, so the later type
				// check still reads the launch intent.
				Intent intent = new Intent();
				intent.putExtra("title", title);
				SharedPreToolForPublish.SetTitle(isCurrent_timeStamp,
						EditProductTextActivity.this, title);
				// Result code 301 marks a title and 302 marks an abstract; the text goes in the
				// matching "title" or "abstract" extra.
				setResult(301, intent);
				finish();
			}

			if ("abstract".equals(intent.getStringExtra("type"))) {
				String mabstract = mEdittext.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("abstract", mabstract);
				SharedPreToolForPublish.SetAbstract(isCurrent_timeStamp,
						EditProductTextActivity.this, mabstract);
				setResult(302, intent);
				finish();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed and goes through the same checks as the finish button.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			doAddFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
