/*
 * TextWatcher that trims an EditText's content back to maxLen after each change.
 */
package com.intel.yxapp.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Cuts the text of an EditText to at most maxLen characters.
 */
public class MaxLengthWatcher implements TextWatcher {
	private int maxLen;
	protected EditText editText;

	public MaxLengthWatcher(int maxLen, EditText editText) {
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
		if (s.length() > maxLen) {
			// Deleting fires afterTextChanged again, which then finds the length equal to maxLen
			// and stops. The tail is cut, not the typed text: with maxLen 5, a pasted "abcdefg"
			// leaves "abcde", and the cursor moves to the end.
			s.delete(maxLen, s.length());
			editText.setSelection(s.length());
		}
	}
}
