/*
 * Trims extra decimals first and leaves the length limit to the parent watcher.
 */
package com.intel.yxapp.custom;

import android.text.Editable;
import android.widget.EditText;

/**
 * Keeps a number input to at most two decimals and at most maxLen characters.
 */
public class Point_Two_Watcher extends MaxLengthWatcher {

	public Point_Two_Watcher(int maxLen, EditText editText) {
		super(maxLen, editText);
	}

	@Override
	public void afterTextChanged(Editable s) {
		int dot = s.toString().indexOf('.');
		// 小数点后最多两位
		if (dot >= 0 && s.length() - dot - 1 > 2) {
			// For "12.345" the dot is at index 2 and three digits follow, so the text from index 5
			// is removed, leaving "12.34". The delete fires this watcher again, and that second
			// pass runs the length check.
			s.delete(dot + 3, s.length());
			editText.setSelection(s.length());
			return;
		}
		super.afterTextChanged(s);
	}
}
