/*
 * Builds a verification message that embeds symble and code, URL-encodes it as UTF-8 and sends it
 * to mobilePhone through Client. It returns true only when the reply is non-empty and does not
 * begin with "-".
 */
package com.intel.yxapp.message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class mdSmsSend_u {
	public static boolean sendCheck(String code,String mobilePhone,String symble ) throws UnsupportedEncodingException{
		boolean status = false;

		String sn = "YOUR_SMS_SN";
		String pwd = "YOUR_SMS_PASSWORD";

		String content = "感谢您注册英特尔" + symble + "硬享公社之方案市场，您的手机(邮箱)验证码是："+ code + "[英特尔]";
		content = URLEncoder.encode(content, "utf8");

		Client client = new Client(sn, pwd);
		String result_mt = client.mdSmsSend_u(mobilePhone, content, "", "","");
		// A reply that starts with "-" or is empty is printed and counts as failure; any other
		// reply counts as success.
		if (result_mt.startsWith("-") || "".equals(result_mt)) {
			System.out.print("发送失败！返回值为：" + result_mt + "请查看webservice返回值对照表");
			status = false;
		} else {
			status = true;

		}

		return status;
	}
}
