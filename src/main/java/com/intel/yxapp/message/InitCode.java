/*
 * Produces a random six-digit numeric code as a string.
 */
package com.intel.yxapp.message;

import java.security.SecureRandom;
import java.util.Random;

public class InitCode {

	public static String getmCode() {
		Random rand = new SecureRandom();
		int code;

		code = rand.nextInt(999999);
		// nextInt(999999) returns 0 to 999998; values below 100000 get 100000 added, e.g. 42
		// becomes 100042, so every result has exactly six digits.
		if (code < 100000) {

			code = code + 100000;
		}

		return code + "";
	}
}
