package com.intel.yxapp.utils;

import java.util.regex.Pattern;

public class RegTool {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** 大陆手机号（宽松）: 11 digits starting with 1. */
	private static final Pattern MOBILE_LOW = Pattern.compile("^1\\d{10}$");

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isMobileNO_Low(String mobile) {
		return mobile != null && MOBILE_LOW.matcher(mobile).matches();
	}

	/** True for null, "" and the text "null". */
	public static boolean isNull(String s) {
		return s == null || "".equals(s) || "null".equals(s);
	}

	/** True when the text is a mobile number or an e-mail address. */
	public static boolean doCheckIsMobilePhoneOrEmail(String s) {
		return isMobileNO_Low(s) || isValidEmail(s);
	}

}
