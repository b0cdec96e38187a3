// Part of the stand-in for the app's backend (see StandInServer): builds the JSON it answers.
package standin;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Json {

	private Json() {
	}

	/** An object from key, value pairs; null becomes JSON null, lists and maps nest. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONObject put(JSONObject o, String key, Object value) {
		try {
			o.put(key, wrap(value));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static JSONArray arr(Collection<?> items) {
		JSONArray a = new JSONArray();
		for (Object item : items) {
			a.put(wrap(item));
		}
		return a;
	}

	static Object wrap(Object v) {
		if (v == null) {
			return JSONObject.NULL;
		}
		if (v instanceof Collection) {
			return arr((Collection<?>) v);
		}
		if (v instanceof Map) {
			JSONObject o = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				put(o, String.valueOf(e.getKey()), e.getValue());
			}
			return o;
		}
		return v;
	}

	/** The success answer: responseCode "100" with the given responseData. */
	static String ok(Object data) {
		return ok(data, null);
	}

	/** The success answer with a text for the user in alertViewContent and responseMsg. */
	static String ok(Object data, String alert) {
		return obj("responseCode", "100", "responseMsg", alert == null ? "success" : alert,
				"alertViewContent", alert, "responseData", data).toString();
	}

	/** An answer with the given code and message (the message also as alertViewContent). */
	static String code(String code, String msg) {
		return obj("responseCode", code, "responseMsg", msg, "alertViewContent", msg).toString();
	}
}
