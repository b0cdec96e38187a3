/*
 * Stand-in for the SMS gateway's client (com.intel.yxapp.message.Client, used by mdSmsSend_u):
 * there is no gateway here, so a sent SMS goes to the static outbox, where a test reads it as the
 * phone's owner would: {mobile, text}, the text URL-decoded as the gateway would decode it
 * (mdSmsSend_u sends it URL-encoded). mdSmsSend_u returns the new message's id, or "-1" (sent
 * nothing) for an empty mobile number.
 */
package com.intel.yxapp.message;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Client {

	/** Every SMS sent, oldest first: {mobile, text}. */
	public static final List<String[]> outbox = Collections.synchronizedList(new ArrayList<String[]>());

	private static int sMessageId;

	public Client(String sn, String pwd) {
	}

	/** ext, stime and rrid (extension number, send time, caller's id) aren't needed here. */
	public String mdSmsSend_u(String mobile, String content, String ext, String stime, String rrid) {
		if (mobile == null || mobile.trim().length() == 0) {
			return "-1";
		}
		String text = content == null ? "" : content;
		try {
			text = URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		} catch (IllegalArgumentException e) {
		}
		outbox.add(new String[] { mobile, text });
		synchronized (Client.class) {
			return String.valueOf(++sMessageId);
		}
	}
}
