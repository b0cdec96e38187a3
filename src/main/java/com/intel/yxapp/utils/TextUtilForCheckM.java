package com.intel.yxapp.utils;

import android.text.Editable;
import android.widget.EditText;

public class TextUtilForCheckM {

	private static boolean f = true;

	public static Editable EtGEditAb(EditText etV) {
		if (etV != null && f) {
			final Editable sforetv = etV.getText();
			return TextUtilForINN.INNTextEb(sforetv);

		}

		return null;
	}

	public static int ETGotL(EditText edt) {
		if (edt != null && f) {
			return edt.getText().toString().trim().length();
		}

		return 0;
	}

	public static void ETGotV(EditText edst, final String soo) {
		if (soo != null) {

			if (edst != null && f) {
				String s = cleanXSS(soo);
				edst.setText(s);
			}

		}

	}



	private static String cleanXSS(String value) {
		value = value.replaceAll("<", "&lt;");
		return value;
	}

	public static String ETSub(EditText esdt, int l) {
		if (l >= 0 && esdt != null) {
			if (f) {
				String sforsub = esdt.getText().toString().trim();
				sforsub = sforsub.substring(0, Math.min(l, sforsub.length()));
				String sxxx = cleanXSS(sforsub);
				return TextUtilForINN.INNText(sxxx);
			}
		}

		return "";
	}

	public static String ETFull(EditText esstt) {
		if (esstt == null) {
			return "";
		}
		if (f) {
			final String smmmmmo = esstt.getText().toString().trim();

			return TextUtilForINN.INNText(smmmmmo);

		}
		return "";
	}

	//为邀请码计划
	public static String InviteCode(EditText invitecode) {
		return "";
	}

}
