/*
 * Signs request URLs by appending signature, timestamp and nonce parameters directly after
 * old_url, which must already end in "?" or "&".
 */
package com.intel.yxapp.utils;

import java.security.SecureRandom;
import java.util.Arrays;

public class UrlTool {
	// 与服务端约定的签名token
	private static int token = 12345678;
	public static String getGetEncryptionUrl(String old_url) {
		// 设置了 yxapp.server 时，请求发往该服务器
		String server = System.getProperty("yxapp.server");
		if (server != null && old_url != null) {
			old_url = old_url.replaceFirst("^https?://[^/]+", server);
		}

		Long timeStamp = System.currentTimeMillis();
		int nonce = new SecureRandom().nextInt(40282424);

		String signature = getSignature(token, nonce, timeStamp);

		StringBuilder new_url = new StringBuilder(String.valueOf(old_url));
		new_url.append("signature=").append(signature).append("&timestamp=").append(timeStamp)
				.append("&nonce=").append(nonce);
		return new_url.toString();
	}

	public static String getSignature(int token, int nonce, Long timeStamp) {

		String result = "";
		// nextInt can yield a nonce of 0, and that case returns an empty signature.
		if (token == 0 || nonce == 0 || timeStamp == null) {
			return result;
		}

		String[] array = new String[3];
		array[0] = timeStamp + "";
		array[1] = nonce + "";
		array[2] = token + "";
		// Sorting is by string, so "5", "12" and "3" become "12", "3", "5" before they are joined
		// and hashed.
		Arrays.sort(array);

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			sb.append(array[i]);
		}

		result = MD5.getMD5(sb.toString());

		return result;
	}
}
