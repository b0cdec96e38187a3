/*
 * Sends the app's HTTP calls through Volley and hands each reply to an I_StringCallBack. The GET
 * and POST entry points build a Utf8StringRequest, tag it, and add it to the one queue that
 * VolleyUtils keeps. The request's listeners send a decoded body to getResult and any VolleyError
 * to getError. Replies are decoded with the charset named in the response headers, or UTF-8 when
 * none is named. POST bodies go out as UTF-8 form data.
 */
package com.intel.yxapp.utils;

import java.io.UnsupportedEncodingException;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.intel.yxapp.interfaces_base.I_StringCallBack;

public class VolleyCallBackUtil {

	public static void DogetStringResult(String url, Object tag, I_StringCallBack callBack, Context context) {
		// A GET passes a null body, so getBody returns null and the request carries no body.
		add(new Utf8StringRequest(Request.Method.GET, url, callBack, null), tag, context);
	}

	// body是已拼好的表单串，原样发送
	public static void DoPostStringResult(String url, Object tag, I_StringCallBack callBack, Context context,
			String body) {
		Utf8StringRequest request = new Utf8StringRequest(Request.Method.POST, url, callBack, body);
		// With zero retries a POST is sent once. On a timeout getError is called instead of the
		// same form being sent again.
		request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1f));
		add(request, tag, context);
	}

	private static void add(Request<String> request, Object tag, Context context) {
		request.setTag(tag);
		VolleyUtils.getRequestQueue(context).add(request);
	}

	private static class Utf8StringRequest extends StringRequest {
		private final String mBody;

		Utf8StringRequest(int method, String url, final I_StringCallBack callBack, String body) {
			super(method, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					callBack.getResult(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					callBack.getError(error);
				}
			});
			mBody = body;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			try {
				// parseCharset takes the charset from Content-Type and falls back to UTF-8. For
				// example, "text/plain; charset=GBK" decodes as GBK, while a header without a
				// charset decodes as UTF-8.
				String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				// A charset name the JVM does not know falls back to StringRequest's own parsing
				// rather than failing the request.
				return super.parseNetworkResponse(response);
			}
		}

		@Override
		public String getBodyContentType() {
			return "application/x-www-form-urlencoded; charset=UTF-8";
		}

		@Override
		public byte[] getBody() {
			try {
				// The form string is encoded as UTF-8 to match the charset declared in
				// getBodyContentType.
				return mBody == null ? null : mBody.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
	}
}
