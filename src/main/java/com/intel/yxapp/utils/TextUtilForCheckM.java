/*
 * Reads and writes EditText contents, trimming, truncating and replacing '<' with "&lt;" along the
 * way. Results pass through TextUtilForINN, which returns them unchanged. The flag f starts true
 * and no shown code changes it, so the null check on the EditText decides each result: null, 0 or
 * "" when it is missing.
 */
package com.intel.yxapp.utils;

import android.text.Editable;
import android.widget.EditText;

public class TextUtilForCheckM {

	private static boolean f = true;

	public static Editable EtGEditAb(EditText editText) {
		if (editText != null && f) {
			final Editable text = editText.getText();
			return TextUtilForINN.INNTextEb(text);

		}

		return null;
	}

	public static int ETGotL(EditText editText) {
		if (editText != null && f) {
			return editText.getText().toString().trim().length();
		}

		return 0;
	}

	public static void ETGotV(EditText editText, final String text) {
		if (text != null) {

			if (editText != null && f) {
				String cleaned = cleanXSS(text);
				editText.setText(cleaned);
			}

		}

	}



	private static String cleanXSS(String value) {
		value = value.replaceAll("<", "&lt;");
		return value;
	}

	public static String ETSub(EditText editText, int maxLength) {
		if (maxLength >= 0 && editText != null) {
			if (f) {
				String text = editText.getText().toString().trim();
				// Truncation happens before escaping, so "ab<cd" with maxLength 3 becomes "ab<"
				// and then "ab&lt;", which is longer than maxLength.
				text = text.substring(0, Math.min(maxLength, text.length()));
				String cleaned = cleanXSS(text);
				return TextUtilForINN.INNText(cleaned);
			}
		}

		return "";
	}

	public static String ETFull(EditText editText) {
		if (editText == null) {
			return "";
		}
		if (f) {
			final String text = editText.getText().toString().trim();

			return TextUtilForINN.INNText(text);

		}
		return "";
	}

	//为邀请码计划
	public static String InviteCode(EditText invitecode) {
		return "";
	}

}
