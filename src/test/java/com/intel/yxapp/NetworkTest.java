/*
 * Checks the request layer end to end: a URL signed by UrlTool.getGetEncryptionUrl goes through
 * VolleyCallBackUtil's GET and POST helpers to the server AppRun runs, and an unsigned URL comes
 * back as an error. Each request reports to its own Answer, which only records what it is given.
 * The assertions read those records after AppRun.settle, once the callbacks have run.
 */
package com.intel.yxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.volley.VolleyError;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

/** The network layer: signed requests through VolleyCallBackUtil to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	/**
	 * Records whichever callback the helpers call, so a test can read the body or the VolleyError
	 * afterwards; a field the request never reached stays null.
	 */
	private static class Answer extends StringCallBack {
		String response;
		VolleyError error;

		@Override
		public String getResult(String response) {
			this.response = response;
			return response;
		}

		@Override
		public Void getError(VolleyError error) {
			this.error = error;
			return null;
		}
	}

	@Test
	public void signedGetAndPostReachTheServerWithTheirParameters() throws Exception {
		AppRun.server();
		Answer get = new Answer();
		// userId=2 is appended after the signed query string, and the server is still expected to
		// accept the request and return that user's record.
		VolleyCallBackUtil.DogetStringResult(
				UrlTool.getGetEncryptionUrl("https://ccemobileapp.intel.com/user/show?") + "&userId=2", this, get,
				RuntimeEnvironment.getApplication());
		Answer post = new Answer();
		// a hand-joined form body, as the app sends it
		VolleyCallBackUtil.DoPostStringResult(UrlTool.getGetEncryptionUrl("https://api.example/user/login?"), this,
				post, RuntimeEnvironment.getApplication(), "email=lisi@example.com&password=e14fcd72fc01736928c70c08a0328de5");
		// Both requests were only queued above; the response fields are read only after this call,
		// when their callbacks have run.
		AppRun.settle();

		assertEquals("李四", new JSONObject(get.response).getJSONObject("responseData").getString("name"));
		JSONObject login = new JSONObject(post.response);
		assertEquals("100", login.getString("responseCode"));
		assertEquals("lisi@example.com", login.getJSONObject("responseData").getString("email"));
	}

	@Test
	public void aRequestWithoutTheSignatureIsRefused() {
		String server = AppRun.server().url();
		Answer get = new Answer();
		// The same path without the signing parameters must be refused with status 403, delivered
		// through getError with networkResponse set.
		VolleyCallBackUtil.DogetStringResult(server + "/user/show?userId=2", this, get,
				RuntimeEnvironment.getApplication());
		AppRun.settle();
		assertNotNull(get.error);
		assertEquals(403, get.error.networkResponse.statusCode);
	}
}
