package com.intel.yxapp.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number input to at most two decimals and at most maxLen characters.
 */
public class Point_Two_Watcher implements TextWatcher {
	private int maxLen;
	private EditText editText;

	public Point_Two_Watcher(int maxLen, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int dot = s.toString().indexOf('.');
		// 小数点后最多两位
		if (dot >= 0 && s.length() - dot - 1 > 2) {
			s.delete(dot + 3, s.length());
			editText.setSelection(s.length());
			return;
		}
		if (s.length() > maxLen) {
			s.delete(maxLen, s.length());
			editText.setSelection(s.length());
		}
	}
}
