// The stand-in for the app's backend. Plain JDK HTTP server on 127.0.0.1 and a free port, started
// in-process by the tests and the start class. It routes on the path alone (the tail that names a
// known call), checks the signature that UrlTool adds, reads query strings, hand-joined form bodies
// and multipart uploads (part "myfiles"), keeps its state in memory (Data, from seed.json) and
// answers the JSON that the app's callers read. Uploads, pictures, the update file and HTML pages
// are served back without a signature.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.Data.Award;
import standin.Data.Category;
import standin.Data.Certificate;
import standin.Data.Comment;
import standin.Data.Gift;
import standin.Data.IntegralAction;
import standin.Data.Message;
import standin.Data.Order;
import standin.Data.Param;
import standin.Data.PointRecord;
import standin.Data.Prize;
import standin.Data.Product;
import standin.Data.Sent;
import standin.Data.Session;
import standin.Data.User;

public class StandInServer {

	/** The token shared with UrlTool for the signature. */
	public static final String TOKEN = "12345678";

	/** The state. Lock it (synchronized (server.data)) when a test reads or changes it. */
	public final Data data;
	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final Map<String, Route> routes = new HashMap<>();
	private int uploads;

	interface Route {
		String handle(Req r) throws Exception;
	}

	/** One request's parameters: q = the query string, p = query and form body together. */
	static final class Req {
		final Map<String, String> q = new HashMap<>();
		final Map<String, String> p = new HashMap<>();
		byte[] file;
		String fileName;

		boolean has(String k) {
			return p.containsKey(k);
		}

		/** The value as sent ("" when absent). */
		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		/** The value as sent, with the text "null" read as "". */
		String val(String k) {
			String v = s(k);
			return "null".equals(v) ? "" : v;
		}

		/** The value with percent-encoding undone (for the fields the app URL-encodes). */
		String dec(String k) {
			return pct(s(k), true);
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	public static StandInServer start() {
		try {
			return new StandInServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private StandInServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
			data = Data.load(in, base);
		} catch (JSONException e) {
			throw new IOException("seed.json: " + e.getMessage(), e);
		}
		routes();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::exchange);
		// Started from a daemon thread, so the dispatcher is one too: a server left running
		// doesn't keep the JVM alive.
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** "http://127.0.0.1:PORT", the value for the yxapp.server property. */
	public String url() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Sets the version that lastVersion offers ("1.0" = no update; else an int above versionCode). */
	public void setVersion(String version, boolean force) {
		synchronized (data) {
			data.version = version;
			data.isForceUpdate = force;
		}
	}

	/** A copy of the e-mails sent so far, oldest first (SMS stay in message.Client's outbox). */
	public List<Sent> outbox() {
		synchronized (data) {
			return new ArrayList<>(data.outbox);
		}
	}

	/** The code in the last e-mail sent to this address, or null. */
	public String lastCode(String to) {
		synchronized (data) {
			for (int i = data.outbox.size() - 1; i >= 0; i--) {
				if (data.outbox.get(i).to.equals(to)) {
					return data.outbox.get(i).code;
				}
			}
			return null;
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath();
			Req r = new Req();
			form(uri.getRawQuery(), r.q, true);
			r.p.putAll(r.q);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				multipart(body, type, r);
			} else if (body.length > 0) {
				Map<String, String> b = new HashMap<>();
				form(new String(body, StandardCharsets.UTF_8), b, false);
				r.p.putAll(b);
			}
			synchronized (data) {
				if (serveUnsigned(ex, path, r)) {
					return;
				}
			}
			Route route = route(path);
			if (route == null) {
				reply(ex, 404, "application/json; charset=utf-8", Json.code("404", "no such call: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (!signed(r.q)) {
				reply(ex, 403, "application/json; charset=utf-8", Json.code("403", "missing or wrong signature").getBytes(StandardCharsets.UTF_8));
				return;
			}
			String out;
			synchronized (data) {
				out = route.handle(r);
			}
			reply(ex, 200, out.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "application/json; charset=utf-8", Json.code("500", String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The route named by the longest tail of the path (so /yxapp/user/show finds /user/show). */
	private Route route(String path) {
		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		for (int i = 0; i >= 0 && i < path.length(); i = path.indexOf('/', i + 1)) {
			Route r = routes.get(path.substring(i));
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/** signature = MD5 of timestamp, nonce and the token, sorted as strings and joined. */
	static boolean signed(Map<String, String> q) {
		String sig = q.get("signature"), ts = q.get("timestamp"), nonce = q.get("nonce");
		if (sig == null || ts == null || nonce == null) {
			return false;
		}
		String[] a = { ts, nonce, TOKEN };
		Arrays.sort(a);
		return Data.md5(a[0] + a[1] + a[2]).equalsIgnoreCase(sig);
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	/**
	 * k=v pairs split on & and the first =, as the app joins them by hand (a leading & and
	 * unencoded text are fine). Query values lose valid %XX escapes; body values stay as sent.
	 */
	static void form(String s, Map<String, String> into, boolean query) {
		if (s == null) {
			return;
		}
		for (String piece : s.split("&")) {
			int eq = piece.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String k = piece.substring(0, eq), v = piece.substring(eq + 1);
			into.putIfAbsent(k, query ? pct(v, false) : v);
		}
	}

	/** Undoes valid %XX escapes (and + when plus is true); anything else stays as it is. */
	static String pct(String s, boolean plus) {
		if (s.indexOf('%') < 0 && !(plus && s.indexOf('+') >= 0)) {
			return s;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c == '+' && plus) {
				out.write(' ');
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
					b = s.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
					i++;
				}
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	/** multipart/form-data: the file part (myfiles) goes to r.file, text parts to r.p. */
	private static void multipart(byte[] body, String type, Req r) {
		int bi = type.indexOf("boundary=");
		if (bi < 0) {
			return;
		}
		String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName != null || "myfiles".equals(name)) {
				if (r.file == null || "myfiles".equals(name)) {
					r.file = content;
					r.fileName = fileName == null ? "upload.jpg" : fileName;
				}
			} else if (name != null) {
				r.p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		int to = head.indexOf('"', from);
		return to < 0 ? null : head.substring(from, to);
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- unsigned: files and pages

	private boolean serveUnsigned(HttpExchange ex, String path, Req r) throws IOException {
		int t = Math.max(path.indexOf("/temp/"), path.indexOf("/pic/"));
		if (t >= 0) {
			byte[] f = data.files.get(path.substring(t));
			if (f == null) {
				reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				reply(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", f);
			}
			return true;
		}
		int img = path.indexOf("/img/");
		if (img >= 0 && path.endsWith(".png")) {
			reply(ex, 200, "image/png", png(path.substring(img + 5)));
			return true;
		}
		if (path.endsWith("/download/" + data.versionFile)) {
			// The update served is 64 KiB, mostly zeros, behind a short text header. It is not a
			// valid ZIP archive, so Android's package installer would refuse it. It only lets the
			// app's download finish with a known length and a body that names data.version.
			byte[] apk = new byte[64 * 1024];
			byte[] head = ("PK stand-in update " + data.version).getBytes(StandardCharsets.UTF_8);
			System.arraycopy(head, 0, apk, 0, head.length);
			reply(ex, 200, "application/vnd.android.package-archive", apk);
			return true;
		}
		String page = null;
		if (path.endsWith("/subject/show")) {
			page = subjectPage(r.i("sjId", 0));
		} else if (path.endsWith("/luckyRecord.html")) {
			StringBuilder sb = new StringBuilder("<h2>中奖名单</h2><ul>");
			for (Award w : data.awards.values()) {
				if (w.status == 1) {
					sb.append("<li>").append(esc(winnerName(w))).append(' ').append(esc(mask(winnerPhone(w)))).append(' ')
							.append(esc(prizeName(w.awardType))).append("</li>");
				}
			}
			page = html("中奖名单", sb.append("</ul>").toString());
		} else if (path.endsWith("/productShare.html")) {
			Product p = data.product(r.s("id"));
			page = html("硬享公社", p == null ? "<p>产品已下架</p>" : "<h2>" + esc(p.name) + "</h2><p>￥" + esc(p.price) + "</p><p>" + esc(p.description) + "</p>");
		} else if (path.endsWith(".html")) {
			page = html("硬享公社", "<h2>硬享公社</h2><p>" + esc(path.substring(path.lastIndexOf('/') + 1)) + "</p>"
					+ (r.has("inviteCode") ? "<p>邀请码：" + esc(r.s("inviteCode")) + "</p>" : ""));
		}
		if (page == null) {
			return false;
		}
		reply(ex, 200, page.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		return true;
	}

	private String subjectPage(int id) {
		Data.Subject s = data.subjects.get(id);
		if (s == null) {
			return html("专题", "<p>专题不存在</p>");
		}
		StringBuilder sb = new StringBuilder("<h2>").append(esc(s.name)).append("</h2><img src=\"").append(esc(s.picLink))
				.append("\" width=\"100%\"/><p>").append(esc(s.description)).append("</p><ul>");
		for (Product p : listed()) {
			if (p.subjects.contains(id)) {
				sb.append("<li>").append(esc(p.name)).append(" ￥").append(esc(p.price)).append("</li>");
			}
		}
		return html(s.name, sb.append("</ul>").toString());
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small solid PNG (a lighter band across the middle), its colour taken from the name. */
	static byte[] png(String name) {
		int w = 320, h = 240, hash = name.hashCode();
		int[] rgb = { 60 + (hash & 0x7f), 60 + ((hash >> 8) & 0x7f), 60 + ((hash >> 16) & 0x7f) };
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			boolean band = y > h / 3 && y < 2 * h / 3;
			for (int x = 0; x < w; x++) {
				for (int c = 0; c < 3; c++) {
					raw[i++] = (byte) (band ? Math.min(255, rgb[c] + 80) : rgb[c]);
				}
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 }, 0, 8);
		byte[] ihdr = { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		int n = body.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n }, 0, 4);
		out.write(t, 0, 4);
		out.write(body, 0, n);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c }, 0, 4);
	}

	// ---------------------------------------------------------------- the calls

	private void routes() {
		routes.put("/init", r -> Json.obj("responseCode", "100", "responseData", data.splash).toString());
		routes.put("/lastVersion", r -> Json.obj("responseCode", "100", "alertViewContent", data.alertViewContent, "responseData",
				Json.obj("version", data.version, "downloadUrl", base + "/download/" + data.versionFile, "isForceUpdate", data.isForceUpdate)).toString());
		routes.put("/home/finder", this::finder);
		routes.put("/product/getByClassify", this::byClassify);
		routes.put("/product/getBySubject", this::bySubject);
		routes.put("/classify/getAllClassfies", this::classifies);
		routes.put("/home/search", this::search);
		routes.put("/store/save", r -> collect(r, true));
		routes.put("/store/cancel", r -> collect(r, false));
		routes.put("/message/getReadOrMsg", this::readOrMsg);
		routes.put("/message/getHistoryContent", this::history);
		routes.put("/message/send", this::send);
		routes.put("/message/readUpdateMsg", this::readUpdate);
		routes.put("/user/show", this::userShow);
		routes.put("/user/itpDetail", this::userShow);
		routes.put("/rongcloud/token", this::rongToken);
		routes.put("/user/saveUser", this::saveUser);
		// Nothing is delivered: sent() only appends the text to data.outbox, with the last run of
		// 4 to 8 digits kept as its code. A test reads it back through outbox() or lastCode().
		routes.put("/user/sendEmail", r -> {
			sent("email", r.s("email"), "【硬享公社】您的验证码是：" + r.s("code"));
			return Json.ok(null, "发送成功");
		});
		routes.put("/user/validateCode", r -> Json.ok(Json.obj("result", !r.val("inviteCode").isEmpty() && byInviteCode(r.val("inviteCode")) != null)));
		routes.put("/user/login", this::login);
		routes.put("/user/retrieve", this::retrieve);
		routes.put("/user/modify", this::modify);
		routes.put("/user/setPic", this::setPic);
		routes.put("/user/firstChange", this::firstChange);
		routes.put("/user/applyItp", this::applyItp);
		routes.put("/image/uploadHeaderImage", this::upload);
		routes.put("/image/uploadProductImage", this::upload);
		routes.put("/image/uploadCertificate", this::upload);
		routes.put("/position/getByLatAndLng", this::position);
		routes.put("/integralApp/getIntegralInfo", this::integralInfo);
		routes.put("/integralApp/saveIntegralRecord", this::saveIntegral);
		routes.put("/integralApp/records", this::records);
		routes.put("/product/getByProductId", this::productDetail);
		routes.put("/product/share", this::productShare);
		routes.put("/comment/save", this::saveComment);
		routes.put("/comment/getByProductId", this::comments);
		routes.put("/callRecord/saveRecord", this::callRecord);
		routes.put("/product/getCollectByUserid", this::myCollections);
		routes.put("/product/getByPublisherId", this::myProducts);
		routes.put("/product/delProductById", this::deleteProduct);
		routes.put("/product/save", this::saveProduct);
		routes.put("/product/editProd", this::editProduct);
		routes.put("/parameter/getByClassifyId", this::parameters);
		routes.put("/certificate/myCertificate", this::myCertificates);
		routes.put("/certificate/detail", this::certificate);
		routes.put("/certificate/publish", this::publishCertificate);
		routes.put("/q2/award/lottery", this::lottery);
		routes.put("/q2/award/getAwardRecord", this::awardRecords);
		routes.put("/q2/award/share", r -> Json.obj("responseCode", "100", "responseMsg", shareUrl(data.user(r.s("u_id")))).toString());
		routes.put("/award/startActivity", this::startActivity);
		routes.put("/q2/award/getAward", this::getAward);
		routes.put("/q2/award/showHonor", this::showHonor);
		routes.put("/gift/list", r -> {
			List<Object> list = new ArrayList<>();
			for (Gift g : data.gifts.values()) {
				list.add(Json.obj("id", g.id, "name", g.name, "price", g.price, "description", g.description, "picList", g.picList));
			}
			return Json.ok(Json.obj("dataCount", list.size(), "giftList", list));
		});
		routes.put("/order/create", this::createOrder);
		routes.put("/order/myorders", this::myOrders);
	}

	private long now() {
		return System.currentTimeMillis();
	}

	private void sent(String kind, String to, String text) {
		Sent s = new Sent();
		s.kind = kind;
		s.to = to;
		s.text = text;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{4,8})").matcher(text);
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		s.code = code;
		s.time = now();
		data.outbox.add(s);
	}

	// ------------------------------------------------ users

	private static Object num(String id) {
		try {
			return Integer.valueOf(id);
		} catch (NumberFormatException e) {
			return id;
		}
	}

	private User byInviteCode(String code) {
		for (User u : data.users.values()) {
			if (code.equalsIgnoreCase(u.inviteCode)) {
				return u;
			}
		}
		return null;
	}

	/** The first contact of the user's ITP company (the user itself when it is one), or null. */
	private User firstContact(User u) {
		if (u.firstOrNot) {
			return u;
		}
		for (User o : data.users.values()) {
			if (!u.gid.isEmpty() && u.gid.equals(o.gid) && o.firstOrNot) {
				return o;
			}
		}
		return null;
	}

	/** Every key that login, user/show, user/itpDetail and their readers take. */
	private JSONObject userJson(User u) {
		User first = firstContact(u);
		int products = 0;
		for (Product p : data.products.values()) {
			if (!p.deleted && u.id.equals(p.publisherId)) {
				products++;
			}
		}
		return Json.obj("id", num(u.id), "userId", num(u.id), "name", u.name, "userName", u.realName, "userRealName", u.realName,
				"realName", u.realName, "email", u.email, "mobilephone", u.mobilephone, "company", u.company, "industry", u.industry,
				"uPosition", u.position, "mPosition", u.position, "avatar", u.avatar, "image", u.avatar, "ITP_CODE", u.itpCode,
				"ITP_GRADE", u.itpGrade,
				"address", u.address, "uLocation", u.uLocation, "gender", u.gender, "itpStatus", u.itpStatus, "itpGrade", u.itpGrade,
				"itpCode", u.itpCode, "gid", u.gid, "integral", u.integral, "integralCount", u.integral, "mobileStatus", u.mobileStatus,
				"emailStatus", u.emailStatus, "createtime", String.valueOf(u.createtime), "imageList", Collections.singletonList(u.avatar),
				"inviteCode", u.inviteCode, "status", u.status, "firstOrNot", u.firstOrNot, "itpChangeOrNot", u.itpChangeOrNot,
				"firstUserName", first == null ? "" : first.realName, "firstUserId", first == null ? 0 : num(first.id),
				"ruleUrl", data.ruleUrl, "itgRuleUrl", data.itgRuleUrl, "productnum", products,
				"collectnum", data.collectionOf(u.id).size());
	}

	/** user/show and user/itpDetail: the user in responseData and, for the readers of the root, at the root too. */
	private String userShow(Req r) throws JSONException {
		User u = data.user(r.s("userId"));
		if (u == null) {
			return Json.code("101", "用户不存在");
		}
		JSONObject root = userJson(u);
		Json.put(root, "responseCode", "100");
		Json.put(root, "responseMsg", "success");
		Json.put(root, "responseData", userJson(u));
		return root.toString();
	}

	private static boolean isMd5(String s) {
		return s.matches("[0-9a-fA-F]{32}");
	}

	/** confirm=false asks whether the account exists; otherwise it creates the user (password stored as sent: the app sends its MD5). */
	private String saveUser(Req r) {
		String email = r.val("email"), mobile = r.val("mobilephone");
		String account = !email.isEmpty() ? email : mobile;
		boolean exists = data.userByAccount(account) != null;
		if ("false".equals(r.s("confirm"))) {
			return Json.ok("isExist:" + exists);
		}
		if (account.isEmpty() || exists) {
			return Json.obj("responseCode", "101", "responseMsg", exists ? "用户已存在" : "账号不能为空", "alertViewContent",
					exists ? "用户已存在" : "账号不能为空", "responseData", "isExist:" + (exists ? "true" : "false")).toString();
		}
		User u = new User();
		u.id = data.newId();
		u.email = email;
		u.mobilephone = mobile;
		u.emailStatus = email.isEmpty() ? 0 : 1;
		u.mobileStatus = mobile.isEmpty() ? 0 : 1;
		u.passwordMd5 = r.s("upassword");
		u.inviteCode = "YX" + u.id;
		u.createtime = now();
		data.users.put(u.id, u);
		User inviter = r.val("inviteCode").isEmpty() ? null : byInviteCode(r.val("inviteCode"));
		if (inviter != null) {
			data.addPoints(inviter, "邀请好友", data.inviteBonus, now());
		}
		return Json.ok(u.id, "注册成功");
	}

	private String login(Req r) {
		User u = data.userByAccount(r.has("email") ? r.val("email") : r.val("mobilephone"));
		if (u == null) {
			return Json.code("101", "用户不存在");
		}
		if (!u.passwordMd5.equalsIgnoreCase(r.s("password"))) {
			return Json.code("102", "密码错误");
		}
		return Json.ok(userJson(u), "登录成功");
	}

	private String retrieve(Req r) {
		User u = data.userByAccount(r.has("email") ? r.val("email") : r.val("mobilephone"));
		if (u == null) {
			return Json.code("101", "账号不存在");
		}
		String pw = r.s("upassword");
		if (pw.isEmpty()) {
			return Json.code("101", "密码不能为空");
		}
		u.passwordMd5 = isMd5(pw) ? pw.toLowerCase() : Data.md5(pw);
		return Json.ok(null, "密码修改成功");
	}

	/** Changes only the fields sent (username is the nickname). */
	private String modify(Req r) {
		User u = data.user(r.s("id"));
		if (u == null) {
			return Json.code("101", "用户不存在");
		}
		if (r.has("email")) {
			User o = data.userByAccount(r.val("email"));
			if (o != null && o != u) {
				return Json.code("101", "该邮箱已被占用");
			}
			u.email = r.val("email");
		}
		if (r.has("mobilephone")) {
			User o = data.userByAccount(r.val("mobilephone"));
			if (o != null && o != u) {
				return Json.code("101", "该手机号已被占用");
			}
			u.mobilephone = r.val("mobilephone");
		}
		if (r.has("emailStatus")) {
			u.emailStatus = r.i("emailStatus", u.emailStatus);
		}
		if (r.has("mobileStatus")) {
			u.mobileStatus = r.i("mobileStatus", u.mobileStatus);
		}
		if (r.has("username")) {
			u.name = r.dec("username");
		}
		if (r.has("userRealName")) {
			u.realName = r.dec("userRealName");
		}
		if (r.has("industry")) {
			u.industry = r.dec("industry");
		}
		if (r.has("company")) {
			u.company = r.dec("company");
		}
		if (r.has("uPosition")) {
			u.position = r.dec("uPosition");
		}
		if (r.has("uLocation")) {
			u.uLocation = r.p.get("uLocation");
		}
		if (r.has("address")) {
			u.address = r.dec("address");
		}
		return Json.ok(null, "修改成功");
	}

	private String setPic(Req r) {
		User u = data.user(r.s("userId"));
		if (u == null || r.val("imgPath").isEmpty()) {
			return Json.code("101", "修改头像失败");
		}
		u.avatar = keep(r.s("imgPath"));
		return Json.ok(u.avatar, "修改头像成功");
	}

	private String firstChange(Req r) {
		User u = data.user(r.s("userId"));
		if (u == null) {
			return Json.code("101", "用户不存在");
		}
		u.itpChangeOrNot = true;
		return Json.obj("responseCode", "100", "responseMsg", "success", "alertViewContent", "您的更换第一联系人申请已提交，我们会尽快处理。").toString();
	}

	private String applyItp(Req r) {
		User u = data.user(r.s("id"));
		if (u == null) {
			return Json.code("101", "用户不存在");
		}
		u.itpStatus = 1;
		return Json.ok(null, "申请已提交，请等待审核");
	}

	private String rongToken(Req r) {
		User u = data.user(r.s("userId"));
		if (u == null) {
			return Json.code("101", "用户不存在");
		}
		if (u.rongToken == null) {
			// The token is made up here from the user id and the clock, then cached on the user,
			// so later calls return the same one. The messaging service itself is never asked for
			// a token, so it would not accept this one.
			u.rongToken = "rc-" + u.id + "-" + Long.toHexString(now());
		}
		return Json.ok(Json.obj("token", u.rongToken));
	}

	private String position(Req r) {
		double lat, lng;
		try {
			lat = Double.parseDouble(r.s("lat"));
			lng = Double.parseDouble(r.s("lng"));
		} catch (NumberFormatException e) {
			return Json.code("101", "位置无效");
		}
		JSONObject best = null;
		double bestD = Double.MAX_VALUE;
		for (JSONObject c : data.cities) {
			double d = Math.pow(c.optDouble("lat") - lat, 2) + Math.pow(c.optDouble("lng") - lng, 2);
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		String province = best.optString("province"), city = best.optString("city");
		return Json.obj("responseCode", "100", "province", province, "city", city, "responseData",
				Json.obj("province", province, "city", city)).toString();
	}

	// ------------------------------------------------ files

	/** Stores the part myfiles under /temp/ and answers its URL as responseData[0]. */
	private String upload(Req r) {
		if (r.file == null || r.file.length == 0) {
			return Json.code("101", "没有文件");
		}
		String name = r.fileName == null ? "" : r.fileName.toLowerCase();
		String ext = name.endsWith(".png") ? ".png" : ".jpg";
		String path = "/temp/upload-" + (++uploads) + ext;
		data.files.put(path, r.file);
		return Json.ok(Collections.singletonList(base + path));
	}

	/** A /temp/ upload of this server moves to /pic/ once a product, avatar or proof keeps it. */
	private String keep(String url) {
		int t = url.indexOf("/temp/");
		if (!url.startsWith(base) || t < 0) {
			return url;
		}
		String from = url.substring(t), to = "/pic/" + from.substring(6);
		byte[] f = data.files.get(from);
		if (f != null) {
			data.files.put(to, f);
		}
		return base + to;
	}

	private List<String> keepAll(String commaList) {
		List<String> out = new ArrayList<>();
		for (String s : commaList.split(",")) {
			if (!s.trim().isEmpty() && !"null".equals(s.trim())) {
				out.add(keep(s.trim()));
			}
		}
		return out;
	}

	// ------------------------------------------------ categories and products

	private List<Product> listed() {
		List<Product> list = new ArrayList<>();
		for (Product p : data.products.values()) {
			if (!p.deleted && p.status == 0 && p.useable == 1 && p.isSoldOut == 0) {
				list.add(p);
			}
		}
		list.sort(Comparator.comparingLong((Product p) -> p.createtime).reversed());
		return list;
	}

	private String codeOf(Product p) {
		Category c = data.categoryById.get(p.categoryId);
		return c == null ? "" : c.code;
	}

	private Category top(Category c) {
		while (c != null && c.parentId != null) {
			c = data.categoryById.get(c.parentId);
		}
		return c;
	}

	private List<Comment> commentsOf(Product p) {
		List<Comment> list = new ArrayList<>();
		for (Comment c : data.comments) {
			if (c.productId.equals(p.id)) {
				list.add(c);
			}
		}
		list.sort(Comparator.comparingLong((Comment c) -> c.time).reversed());
		return list;
	}

	private double grade(Product p) {
		List<Comment> list = commentsOf(p);
		double sum = 0;
		for (Comment c : list) {
			sum += c.grade;
		}
		return list.isEmpty() ? 0 : sum / list.size();
	}

	private int favCount(Product p) {
		int n = 0;
		for (java.util.Set<String> s : data.collections.values()) {
			if (s.contains(p.id)) {
				n++;
			}
		}
		return n;
	}

	private static double price(Product p) {
		try {
			return Double.parseDouble(p.price);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String avatarOf(String userId) {
		User u = data.user(userId);
		return u == null ? "" : u.avatar;
	}

	private String nameOf(String userId) {
		User u = data.user(userId);
		return u == null ? "" : u.name;
	}

	/** A Product_bean (list row); the keys are its field names. */
	private JSONObject productBean(Product p, String viewerId) {
		String n = String.valueOf(commentsOf(p).size());
		boolean fav = viewerId != null && data.collectionOf(viewerId).contains(p.id);
		return Json.obj("id", p.id, "name", p.name, "picLink", p.pics.isEmpty() ? "" : p.pics.get(0), "price", p.price,
				"ownerHeadLink", avatarOf(p.publisherId), "publicher_avatar", avatarOf(p.publisherId), "CommentNumber", n,
				"PublisherName", nameOf(p.publisherId), "status", String.valueOf(p.status), "isFavor", fav);
	}

	private List<Object> productBeans(List<Product> list, String viewerId) {
		List<Object> out = new ArrayList<>();
		for (Product p : list) {
			out.add(productBean(p, viewerId));
		}
		return out;
	}

	/** A MyPublish_bean (my products, my collections). */
	private JSONObject myPublishBean(Product p) throws Exception {
		return Json.obj("id", p.id, "name", p.name, "price", p.price, "img_link", p.pics.isEmpty() ? "" : p.pics.get(0),
				"status", p.status, "useable", p.useable, "isSoldOut", p.isSoldOut,
				"soldOutReason", URLEncoder.encode(p.soldOutReason, "UTF-8"));
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		page = Math.max(page, 1);
		int from = Math.min((page - 1) * size, all.size());
		return all.subList(from, Math.min(from + size, all.size()));
	}

	private String finder(Req r) {
		String viewer = data.user(r.s("userId")) == null ? null : r.s("userId");
		List<Object> classifies = new ArrayList<>();
		List<Product> listed = listed();
		for (Category c : data.categories) {
			int n = 0;
			for (Product p : listed) {
				if (codeOf(p).startsWith(c.code)) {
					n++;
				}
			}
			classifies.add(Json.obj("id", c.id, "code", c.code, "name", c.name, "picLink", base + "/img/classify-" + c.id + ".png",
					"productNum", String.valueOf(n)));
		}
		List<Object> subjects = new ArrayList<>();
		for (Data.Subject s : data.subjects.values()) {
			if (s.home) {
				subjects.add(Json.obj("id", s.id, "name", s.name, "picLink", s.picLink, "type", s.type));
			}
		}
		return Json.ok(Json.obj("contentOrder", data.contentOrder, "classifies", classifies, "subjects", subjects, "products",
				productBeans(page(listed, 1, data.homeProducts), viewer)));
	}

	/** Page startIndex (from 1) of searchNum products, in the order the sort parameter asks. */
	private String productPage(Req r, List<Product> list) {
		Comparator<Product> cmp = null;
		if (!r.s("priceOrderType").isEmpty()) {
			cmp = Comparator.comparingDouble(StandInServer::price);
			if ("DESC".equalsIgnoreCase(r.s("priceOrderType"))) {
				cmp = cmp.reversed();
			}
		} else if (!r.s("commentNumType").isEmpty()) {
			cmp = Comparator.comparingInt((Product p) -> commentsOf(p).size()).reversed();
		} else if (!r.s("commentOrderType").isEmpty()) {
			cmp = Comparator.comparingDouble(this::grade).reversed();
		} else if (!r.s("favType").isEmpty()) {
			cmp = Comparator.comparingInt(this::favCount).reversed();
		}
		if (cmp != null) {
			list.sort(cmp);
		}
		String viewer = data.user(r.s("userid")) == null ? null : r.s("userid");
		return Json.ok(Json.obj("productCount", list.size(), "products",
				productBeans(page(list, r.i("startIndex", 1), r.i("searchNum", 5)), viewer)));
	}

	private String byClassify(Req r) {
		String code = r.val("cCode");
		List<Product> list = new ArrayList<>();
		for (Product p : listed()) {
			if (codeOf(p).startsWith(code)) {
				list.add(p);
			}
		}
		return productPage(r, list);
	}

	private String bySubject(Req r) {
		int id = r.i("subjectId", -1);
		List<Product> list = new ArrayList<>();
		for (Product p : listed()) {
			if (p.subjects.contains(id)) {
				list.add(p);
			}
		}
		return productPage(r, list);
	}

	private JSONObject classifyNode(Category c) {
		List<Object> children = new ArrayList<>();
		for (Category k : c.children) {
			children.add(classifyNode(k));
		}
		return Json.obj("id", c.id, "code", c.code, "name", c.name, "picLink", base + "/img/classify-" + c.id + ".png",
				"childrenClassifies", children);
	}

	/** The children of classifyId, each with its own children nested; unknown id: the top level. */
	private String classifies(Req r) {
		Category c = data.categoryById.get(r.s("classifyId"));
		List<Object> list = new ArrayList<>();
		for (Category k : c == null ? data.categories : c.children) {
			list.add(classifyNode(k));
		}
		return Json.ok(list);
	}

	private String search(Req r) {
		String text = r.dec("searchContent").toLowerCase();
		List<Product> list = new ArrayList<>();
		for (Product p : listed()) {
			Category c = data.categoryById.get(p.categoryId);
			String hay = (p.name + " " + p.description + " " + p.manufacturer + " " + (c == null ? "" : c.name)).toLowerCase();
			if (!text.isEmpty() && hay.contains(text)) {
				list.add(p);
			}
		}
		String viewer = data.user(r.s("userId")) == null ? null : r.s("userId");
		return Json.ok(productBeans(page(list, r.i("startIndex", 1), r.i("searchNum", 10)), viewer));
	}

	private String collect(Req r, boolean save) {
		User u = data.user(r.s("userId"));
		if (u == null || data.product(r.s("productId")) == null) {
			return Json.code("101", save ? "收藏失败" : "取消收藏失败");
		}
		if (save) {
			data.collectionOf(u.id).add(r.s("productId"));
		} else {
			data.collectionOf(u.id).remove(r.s("productId"));
		}
		return Json.ok(null, save ? "收藏成功" : "取消收藏成功");
	}

	/** A CommentBean; every one carries the product's counts of good (4-5), middle (3) and bad (0-2) grades. */
	private JSONObject commentBean(Comment c, int[] counts) {
		return Json.obj("commentator_name", c.userName, "content", c.content, "time", String.valueOf(c.time),
				"commentator_avatar", avatarOf(c.userId), "positiveCommentCount", String.valueOf(counts[0]),
				"modeRateCommentCount", String.valueOf(counts[1]), "nagetiveCommentCount", String.valueOf(counts[2]));
	}

	private static int kind(Comment c) {
		return c.grade >= 4 ? 1 : c.grade == 3 ? 2 : 3;
	}

	private int[] counts(List<Comment> list) {
		int[] n = new int[3];
		for (Comment c : list) {
			n[kind(c) - 1]++;
		}
		return n;
	}

	/** A Product_Detail; the keys are its field names. Deleted: no responseData; unknown id: "200". */
	private String productDetail(Req r) {
		Product p = data.product(r.s("id"));
		if (p == null) {
			return data.products.containsKey(r.s("id")) ? Json.ok(null, "产品已删除") : Json.code("200", "产品不存在");
		}
		String viewer = r.s("userid");
		User pub = data.user(p.publisherId);
		List<Comment> comments = commentsOf(p);
		int[] counts = counts(comments);
		Map<String, List<String>> grouped = new java.util.LinkedHashMap<>();
		for (String[] pv : p.params) {
			grouped.computeIfAbsent(pv[0], k -> new ArrayList<>()).add(pv[1]);
		}
		List<Object> params = new ArrayList<>();
		for (Map.Entry<String, List<String>> e : grouped.entrySet()) {
			Param def = data.paramById.get(e.getKey());
			params.add(Json.obj("pid", e.getKey(), "pname", def == null ? e.getKey() : def.name, "pvalue", String.join(",", e.getValue()),
					"isMulti", def != null && def.isMulti == 1));
		}
		Category leaf = data.categoryById.get(p.categoryId);
		Category root = top(leaf);
		List<Product> similar = new ArrayList<>();
		for (Product o : listed()) {
			if (similar.size() < 3 && o != p && root != null && codeOf(o).startsWith(root.code)) {
				similar.add(o);
			}
		}
		String grade = comments.isEmpty() ? "0" : String.format(java.util.Locale.ROOT, "%.1f", grade(p));
		JSONObject d = Json.obj("id", p.id, "name", p.name, "price", p.price, "description", p.description,
				"status", String.valueOf(p.status), "manufacturer", p.manufacturer, "manufacturerDesc", p.manufacturerDesc,
				"collectTimes", String.valueOf(favCount(p)), "publisherPicLink", pub == null ? "" : pub.avatar,
				"publishName", pub == null ? "" : pub.name, "strangerId", p.publisherId, "mobilePhone", pub == null ? "" : pub.mobilephone,
				"commentGrade", grade, "commentNum", String.valueOf(comments.size()), "productPicLink", p.pics.isEmpty() ? "" : p.pics.get(0),
				"itpGrade", pub == null ? "" : pub.itpGrade, "itpStatus", pub == null ? 0 : pub.itpStatus,
				"isITP", pub != null && (pub.itpStatus == 3 || pub.itpStatus == 5 || pub.itpStatus == 6),
				"isCollect", data.user(viewer) != null && data.collectionOf(viewer).contains(p.id), "product_pics", p.pics,
				"parameters", params, "parent_name", leaf == null ? "" : leaf.name, "c_father_id", root == null ? "" : root.id,
				"clsID", p.categoryId, "uCreate_time", pub == null ? "null" : String.valueOf(pub.createtime),
				"uCreate_city", pub == null ? "" : pub.uLocation, "mSimilar_productList", productBeans(similar, viewer));
		if (!comments.isEmpty()) {
			Json.put(d, "comment_bean", commentBean(comments.get(0), counts));
		}
		return Json.ok(d);
	}

	private String productShare(Req r) {
		Product p = data.product(r.s("id"));
		if (p == null) {
			return Json.ok(Json.obj("productName", "", "productPic", "", "productUrl", base + "/share.html"));
		}
		return Json.ok(Json.obj("productName", p.name, "productPic", p.pics.isEmpty() ? "" : p.pics.get(0), "productUrl",
				base + "/productShare.html?id=" + p.id));
	}

	private String saveComment(Req r) {
		User u = data.user(r.s("userId"));
		Product p = data.product(r.s("productId"));
		if (u == null || p == null || r.val("content").isEmpty()) {
			return Json.code("101", "评论失败");
		}
		int mine = 0;
		for (Comment c : data.comments) {
			if (c.productId.equals(p.id) && c.userId.equals(u.id)) {
				mine++;
			}
		}
		if (mine >= 3) {
			return Json.code("202", "评价次数过多");
		}
		Comment c = new Comment();
		c.id = data.newId();
		c.productId = p.id;
		c.userId = u.id;
		c.userName = u.name.isEmpty() ? r.val("userName") : u.name;
		c.content = r.dec("content");
		c.grade = Math.max(0, Math.min(5, r.i("grade", 0)));
		c.time = now();
		data.comments.add(c);
		return Json.ok(Json.obj("content", c.content, "userName", c.userName, "createTime", String.valueOf(c.time)), "评论成功");
	}

	/** responseData = the page of CommentBeans (commentType 1 good, 2 middle, 3 bad, else all), newest first. */
	private String comments(Req r) {
		Product p = data.product(r.s("productId"));
		if (p == null) {
			return Json.ok(new ArrayList<>());
		}
		List<Comment> all = commentsOf(p);
		int[] counts = counts(all);
		int type = r.i("commentType", 0);
		List<Object> out = new ArrayList<>();
		List<Comment> chosen = new ArrayList<>();
		for (Comment c : all) {
			if (type < 1 || type > 3 || kind(c) == type) {
				chosen.add(c);
			}
		}
		for (Comment c : page(chosen, r.i("startIndex", 1), r.i("searchNum", 20))) {
			out.add(commentBean(c, counts));
		}
		return Json.ok(out);
	}

	/** A call to a publisher: recorded, and the caller pays callCost points if it has them. */
	private String callRecord(Req r) {
		Data.CallRecord c = new Data.CallRecord();
		c.callerId = r.s("callCallerId");
		c.answeredId = r.s("callAnsweredId");
		c.start = r.s("callStartTime");
		c.end = r.s("callEndTime");
		data.calls.add(c);
		User u = data.user(c.callerId);
		if (u != null && u.integral >= data.callCost) {
			data.addPoints(u, "联系卖家", -data.callCost, now());
		}
		return Json.ok(null);
	}

	private String myCollections(Req r) throws Exception {
		List<Object> out = new ArrayList<>();
		List<String> ids = new ArrayList<>(data.collectionOf(r.s("userId")));
		Collections.reverse(ids);
		for (String id : ids) {
			Product p = data.product(id);
			if (p != null) {
				out.add(myPublishBean(p));
			}
		}
		return Json.ok(Json.obj("productList", page(out, r.i("startIndex", 1), r.i("searchNum", 100))));
	}

	private String myProducts(Req r) throws Exception {
		List<Product> mine = new ArrayList<>();
		for (Product p : data.products.values()) {
			if (!p.deleted && p.publisherId.equals(r.s("userId"))) {
				mine.add(p);
			}
		}
		mine.sort(Comparator.comparingLong((Product p) -> p.createtime).reversed());
		List<Object> out = new ArrayList<>();
		for (Product p : page(mine, r.i("startIndex", 1), r.i("searchNum", 100))) {
			out.add(myPublishBean(p));
		}
		return Json.ok(Json.obj("publisherList", out));
	}

	private String deleteProduct(Req r) {
		Product p = data.product(r.s("pId"));
		if (p == null) {
			return Json.code("101", "删除失败");
		}
		p.deleted = true;
		return Json.ok(null, "删除成功");
	}

	/** parameter = the URL-encoded JSON [{"id","value"}...], one entry per value. */
	private static List<String[]> params(String json) {
		List<String[]> out = new ArrayList<>();
		try {
			JSONArray a = new JSONArray(json);
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.optJSONObject(i);
				if (o != null && !o.optString("value").isEmpty()) {
					out.add(new String[] { o.optString("id"), o.optString("value") });
				}
			}
		} catch (JSONException e) {
			// no parameters
		}
		return out;
	}

	private String saveProduct(Req r) {
		User u = data.user(r.s("uId"));
		if (u == null) {
			return Json.code("101", "用户不存在");
		}
		if (r.dec("pName").isEmpty() || data.categoryById.get(r.s("cId")) == null) {
			return Json.code("101", "产品信息不完整");
		}
		Product p = new Product();
		p.id = data.newId();
		p.publisherId = u.id;
		p.categoryId = r.s("cId");
		p.name = r.dec("pName");
		p.description = r.dec("pDescription");
		p.manufacturer = r.dec("pManufacturer");
		p.manufacturerDesc = r.dec("pManufacturerDesc");
		p.price = r.val("pPrice");
		p.pics.addAll(keepAll(r.s("images")));
		p.params.addAll(params(r.dec("parameter")));
		p.createtime = now();
		data.products.put(p.id, p);
		return Json.ok(p.id, "发布成功");
	}

	/** Changes the fields sent; images (new uploads) are added, delPicList removed; relists the product. */
	private String editProduct(Req r) {
		Product p = data.product(r.s("pId"));
		if (p == null) {
			return Json.code("101", "产品不存在");
		}
		if (!r.val("uId").isEmpty() && !r.val("uId").equals(p.publisherId)) {
			return Json.code("101", "无权编辑该产品");
		}
		if (r.has("pName") && !r.dec("pName").isEmpty()) {
			p.name = r.dec("pName");
		}
		if (r.has("pDescription")) {
			p.description = r.dec("pDescription");
		}
		if (r.has("pManufacturer")) {
			p.manufacturer = r.dec("pManufacturer");
		}
		if (r.has("pManufacturerDesc")) {
			p.manufacturerDesc = r.dec("pManufacturerDesc");
		}
		if (r.has("pPrice") && !r.val("pPrice").isEmpty()) {
			p.price = r.val("pPrice");
		}
		if (data.categoryById.get(r.s("cId")) != null) {
			p.categoryId = r.s("cId");
		}
		p.params.clear(); // the form carries the whole parameter list: none sent, none kept
		p.params.addAll(params(r.dec("parameter")));
		for (String gone : r.s("delPicList").split(",")) {
			p.pics.remove(gone.trim());
		}
		for (String added : keepAll(r.s("images"))) {
			if (!p.pics.contains(added)) {
				p.pics.add(added);
			}
		}
		p.useable = 1;
		p.isSoldOut = 0;
		return Json.ok(p.id, "编辑成功");
	}

	private String parameters(Req r) {
		List<Param> list = data.parameters.get(r.s("classifyId"));
		if (list == null) {
			list = data.parameters.get("default");
		}
		List<Object> out = new ArrayList<>();
		for (Param p : list) {
			out.add(Json.obj("id", p.id, "name", p.name, "values", p.values, "isMulti", p.isMulti, "pdType", p.pdType));
		}
		return Json.ok(Json.obj("paramClassifyBean", out));
	}

	// ------------------------------------------------ messages

	private Session session(String a, String b, boolean create) {
		for (Session s : data.sessions.values()) {
			if ((s.userA.equals(a) && s.userB.equals(b)) || (s.userA.equals(b) && s.userB.equals(a))) {
				return s;
			}
		}
		if (!create) {
			return null;
		}
		Session s = new Session();
		s.id = data.newId();
		s.userA = a;
		s.userB = b;
		data.sessions.put(s.id, s);
		return s;
	}

	private static int unread(Session s, String userId) {
		int n = 0;
		for (Message m : s.messages) {
			if (!m.read && m.receiverId.equals(userId)) {
				n++;
			}
		}
		return n;
	}

	/** An UnReadBean for the session's last message; the keys are its field names. */
	private JSONObject unreadBean(Session s, String userId) {
		Message m = s.messages.get(s.messages.size() - 1);
		int n = unread(s, userId);
		String other = s.userA.equals(userId) ? s.userB : s.userA;
		return Json.obj("SenderId", m.senderId, "SenderName", nameOf(m.senderId), "SenderAvatar", avatarOf(m.senderId),
				"receiverId", m.receiverId, "ReciverName", nameOf(m.receiverId), "ReceiverAvatar", avatarOf(m.receiverId),
				"time", String.valueOf(m.time), "stranger_message_one", m.content, "count", n == 0 ? "" : String.valueOf(n),
				"messageCount", n == 0 ? "" : String.valueOf(n), "sessionId", s.id, "userId", userId,
				"stranger_pic_link", avatarOf(other), "stringer_name", nameOf(other));
	}

	/** msgState 1: the sessions with messages unread by userId; otherwise all of its sessions. Newest first, in pages of searchNum (10 when not given). */
	private String readOrMsg(Req r) {
		String userId = r.s("userId");
		boolean unreadOnly = "1".equals(r.s("msgState"));
		List<Session> list = new ArrayList<>();
		for (Session s : data.sessions.values()) {
			if ((s.userA.equals(userId) || s.userB.equals(userId)) && !s.messages.isEmpty() && (!unreadOnly || unread(s, userId) > 0)) {
				list.add(s);
			}
		}
		list.sort(Comparator.comparingLong((Session s) -> s.messages.get(s.messages.size() - 1).time).reversed());
		List<Object> out = new ArrayList<>();
		for (Session s : page(list, r.i("startIndex", 1), r.i("searchNum", 10))) {
			out.add(unreadBean(s, userId));
		}
		return Json.ok(Json.obj("messageRecordList", out));
	}

	/** senderId, receiverId, content (URL-encoded), sessionId when known; responseData = the session id. */
	private String send(Req r) {
		String from = r.dec("senderId"), to = r.dec("receiverId"), content = r.dec("content");
		if (data.user(from) == null || data.user(to) == null || from.equals(to) || content.isEmpty()) {
			return Json.code("101", "发送失败");
		}
		Session s = session(from, to, true);
		Message m = new Message();
		m.senderId = from;
		m.receiverId = to;
		m.content = content;
		m.time = Math.max(now(), s.messages.isEmpty() ? 0 : s.messages.get(s.messages.size() - 1).time + 1);
		s.messages.add(m);
		return Json.ok(s.id);
	}

	private Session sessionOf(Req r, String userKey, String otherKey) {
		Session s = data.sessions.get(r.dec("sessionId"));
		return s != null ? s : session(r.dec(userKey), r.dec(otherKey), false);
	}

	/** The session (by sessionId, else by the pair userid/resiverId), newest first; marks it read for userid. */
	private String history(Req r) {
		String me = r.dec("userid");
		Session s = sessionOf(r, "userid", "resiverId");
		List<Object> out = new ArrayList<>();
		if (s != null) {
			List<Message> list = new ArrayList<>(s.messages);
			Collections.reverse(list);
			for (Message m : page(list, r.i("startNum", 1), r.i("searchNum", 100))) {
				out.add(Json.obj("content", m.content, "senderId", m.senderId, "receiverId", m.receiverId, "sessionId", s.id,
						"sendtime", String.valueOf(m.time)));
			}
			for (Message m : s.messages) {
				if (m.receiverId.equals(me)) {
					m.read = true;
				}
			}
		}
		return Json.ok(Json.obj("messageList", out, "sessionId", s == null ? "" : s.id));
	}

	private String readUpdate(Req r) {
		Session s = data.sessions.get(r.dec("sessionId"));
		if (s != null) {
			for (Message m : s.messages) {
				if (m.receiverId.equals(r.dec("userId"))) {
					m.read = true;
				}
			}
		}
		return Json.ok(null);
	}

	// ------------------------------------------------ points, gifts, orders

	private String integralInfo(Req r) {
		for (IntegralAction a : data.integralActions.values()) {
			if (a.action.equals(r.s("action"))) {
				return Json.ok(Json.obj("id", a.id, "name", a.name));
			}
		}
		return Json.code("101", "没有此积分项");
	}

	private String saveIntegral(Req r) {
		User u = data.user(r.s("userId"));
		IntegralAction a = data.integralActions.get(r.s("iId"));
		if (u == null || a == null) {
			return Json.code("101", "积分保存失败");
		}
		data.addPoints(u, a.name, a.score, now());
		return Json.ok(String.valueOf(a.score));
	}

	/** Pages of 10 records, newest first; integralSum = the user's points now. */
	private String records(Req r) {
		User u = data.user(r.s("userId"));
		List<PointRecord> mine = new ArrayList<>();
		for (PointRecord p : data.points) {
			if (u != null && p.userId.equals(u.id)) {
				mine.add(p);
			}
		}
		mine.sort(Comparator.comparingLong((PointRecord p) -> p.time).reversed());
		List<Object> out = new ArrayList<>();
		for (PointRecord p : page(mine, r.i("pageNo", 1), 10)) {
			out.add(Json.obj("actionName", p.actionName, "integralValue", String.valueOf(p.value), "irInputtime", p.time));
		}
		return Json.ok(Json.obj("integralSum", u == null ? "0" : String.valueOf(u.integral), "pageCount", (mine.size() + 9) / 10,
				"records", out));
	}

	/** confirm=false asks for the confirmation text; confirm=true places the order and spends the points. */
	private String createOrder(Req r) {
		User u = data.user(r.s("userid"));
		Gift g = data.gifts.get(r.i("giftid", -1));
		if (u == null || g == null) {
			return Json.code("101", u == null ? "用户不存在" : "礼品不存在");
		}
		if (u.integral < g.price) {
			return Json.code("2002", "您的积分不足，兑换" + g.name + "需要" + g.price + "积分，您现有" + u.integral + "积分。");
		}
		if (!"true".equals(r.s("confirm"))) {
			return Json.ok(null, "兑换" + g.name + "将消耗" + g.price + "积分，礼品将寄往：" + r.dec("address") + "。确定兑换吗？");
		}
		Order o = new Order();
		o.id = data.newId();
		o.userId = u.id;
		o.giftId = g.id;
		o.giftName = g.name;
		o.price = g.price;
		o.address = r.dec("address");
		o.time = now();
		data.orders.add(o);
		data.addPoints(u, "兑换礼品", -g.price, o.time);
		return Json.ok(o.id, "兑换成功");
	}

	private String myOrders(Req r) {
		List<Object> out = new ArrayList<>();
		for (int i = data.orders.size() - 1; i >= 0; i--) {
			Order o = data.orders.get(i);
			if (o.userId.equals(r.s("userid"))) {
				Gift g = data.gifts.get(o.giftId);
				out.add(Json.obj("id", o.id, "giftName", o.giftName, "status", o.status, "expressNo", o.expressNo, "pictureList",
						g == null ? new ArrayList<>() : g.picList));
			}
		}
		return Json.ok(Json.obj("dataCount", out.size(), "orderList", out));
	}

	// ------------------------------------------------ certificates

	private JSONObject certificateJson(Certificate c, int pageNo) {
		return Json.obj("id", c.id, "name", c.name, "imageList", c.images, "status", c.status, "refusedReason", c.refusedReason,
				"pageNo", pageNo);
	}

	private String myCertificates(Req r) {
		List<Certificate> mine = new ArrayList<>();
		for (Certificate c : data.certificates.values()) {
			if (c.userId.equals(r.s("userId"))) {
				mine.add(c);
			}
		}
		Collections.reverse(mine);
		int pageNo = r.i("pageNo", 1);
		List<Object> out = new ArrayList<>();
		for (Certificate c : page(mine, pageNo, 10)) {
			out.add(certificateJson(c, pageNo));
		}
		return Json.ok(Json.obj("pageCount", (mine.size() + 9) / 10, "pageNo", pageNo, "certificateList", out));
	}

	private String certificate(Req r) {
		Certificate c = data.certificates.get(r.s("id"));
		return c == null ? Json.code("101", "凭证不存在") : Json.ok(certificateJson(c, 1));
	}

	/** Only ITP members (itpStatus 3, 5, 6) may upload: else "200"; incomplete or a lost upload: "202". */
	private String publishCertificate(Req r) {
		User u = data.user(r.s("userId"));
		if (u == null || !(u.itpStatus == 3 || u.itpStatus == 5 || u.itpStatus == 6)) {
			return Json.code("200", "您没有上传凭证的权限");
		}
		List<String> images = keepAll(r.s("imageList"));
		if (r.dec("name").isEmpty() || images.isEmpty() || images.stream().anyMatch(i -> i.startsWith(base + "/pic/") && !data.files.containsKey(i.substring(base.length())))) {
			return Json.code("202", "凭证上传失败");
		}
		Certificate c = new Certificate();
		c.id = data.newId();
		c.userId = u.id;
		c.name = r.dec("name");
		c.images.addAll(images);
		c.time = now();
		data.certificates.put(c.id, c);
		return Json.ok(c.id, "凭证上传成功，等待审核");
	}

	// ------------------------------------------------ lottery

	private String shareUrl(User u) {
		return base + "/share.html" + (u == null ? "" : "?inviteCode=" + u.inviteCode);
	}

	private String prizeName(int type) {
		for (Prize p : data.prizes) {
			if (p.awardType == type) {
				return p.name;
			}
		}
		return "";
	}

	private String winnerName(Award w) {
		return w.luckyName != null ? w.luckyName : nameOf(w.userId);
	}

	private String winnerPhone(Award w) {
		User u = data.user(w.userId);
		return w.userPhone != null ? w.userPhone : u == null ? "" : u.mobilephone;
	}

	private static String mask(String phone) {
		return phone.length() >= 11 ? phone.substring(0, 3) + "*****" + phone.substring(8) : phone;
	}

	private String awardImage(int type, boolean big) {
		return base + "/img/prize-" + type + (big ? "-big" : "") + ".png";
	}

	private Award awardOf(String userId) {
		for (Award w : data.awards.values()) {
			if (w.userId.equals(userId)) {
				return w;
			}
		}
		return null;
	}

	/**
	 * A draw costs lotteryCost points. One win per user (2001), too few points 2002, unknown user
	 * 202. Every lotteryWinEvery-th draw wins the first prize still in stock (or nextDrawWins decides).
	 */
	private String lottery(Req r) {
		User u = data.user(r.s("u_id"));
		if (u == null) {
			return Json.code("202", "请求异常");
		}
		if (awardOf(u.id) != null) {
			return Json.code("2001", "您已中奖");
		}
		if (u.integral < data.lotteryCost) {
			return Json.code("2002", "积分不足");
		}
		data.addPoints(u, "抽奖", -data.lotteryCost, now());
		data.draws++;
		boolean win = data.nextDrawWins != null ? data.nextDrawWins : data.lotteryWinEvery > 0 && data.draws % data.lotteryWinEvery == 0;
		data.nextDrawWins = null;
		Prize prize = null;
		for (Prize p : data.prizes) {
			if (win && prize == null && p.stock > 0) {
				prize = p;
			}
		}
		int chances = u.integral / data.lotteryCost;
		if (prize == null) {
			return Json.ok(Json.obj("bingo", 0, "id", 0, "awardType", 0, "useableActionNum", String.valueOf(chances), "integral",
					u.integral, "awardImageUrl", "", "big_awardImageUrl", ""));
		}
		prize.stock--;
		Award w = new Award();
		w.id = Integer.parseInt(data.newId());
		w.userId = u.id;
		w.awardType = prize.awardType;
		w.actionTime = now();
		data.awards.put(w.id, w);
		return Json.ok(Json.obj("bingo", 1, "id", w.id, "awardType", w.awardType, "useableActionNum", String.valueOf(chances),
				"integral", u.integral, "awardImageUrl", awardImage(w.awardType, false), "big_awardImageUrl", awardImage(w.awardType, true)));
	}

	/** u_id: that user's wins (luckyName null until claimed); without: everyone's; status filters. */
	private String awardRecords(Req r) {
		boolean own = !r.val("u_id").isEmpty();
		List<Object> out = new ArrayList<>();
		for (Award w : data.awards.values()) {
			if ((!own || w.userId.equals(r.s("u_id"))) && (r.val("status").isEmpty() || w.status == r.i("status", -1))) {
				out.add(Json.obj("id", w.id, "awardType", w.awardType, "status", w.status, "luckyName", own ? w.luckyName : winnerName(w),
						"userPhone", own ? w.userPhone : winnerPhone(w), "actionTime", w.actionTime, "awardImageUrl", awardImage(w.awardType, false), "big_awardImageUrl",
						awardImage(w.awardType, true), "getAwardTime", w.getAwardTime == null ? null : String.valueOf(w.getAwardTime)));
			}
		}
		return Json.ok(out);
	}

	private String startActivity(Req r) {
		User u = data.user(r.s("u_id"));
		if (u == null) {
			return Json.code("101", "用户不存在");
		}
		return Json.ok(Json.obj("isBingo", awardOf(u.id) == null ? 0 : 1, "useableActionNum", u.integral / data.lotteryCost));
	}

	/** Claim: 2003 not this user's win, 2004 already claimed, 2006 a field missing, 2005 not shared (when required). */
	private String getAward(Req r) {
		Award w = data.awards.get(r.i("id", -1));
		if (w == null || !w.userId.equals(r.s("u_id"))) {
			return Json.code("2003", "没有此中奖记录");
		}
		if (w.getAwardTime != null) {
			return Json.code("2004", "已经提交过领奖信息");
		}
		if (r.dec("luckyName").isEmpty() || r.val("userPhone").isEmpty() || r.dec("address").isEmpty() || r.val("postCode").isEmpty()) {
			return Json.code("2006", "领奖信息不完整");
		}
		if (data.lotteryShareRequired && !w.shared) {
			return Json.code("2005", "请先分享");
		}
		w.luckyName = r.dec("luckyName");
		w.userPhone = r.val("userPhone");
		w.address = r.dec("address");
		w.postCode = r.val("postCode");
		w.getAwardTime = now();
		return Json.ok(null, "提交成功");
	}

	private String showHonor(Req r) {
		Award w = data.awards.get(r.i("id", -1));
		if (w == null || !w.userId.equals(r.s("u_id"))) {
			return Json.code("101", "没有此中奖记录");
		}
		w.shared = true;
		return Json.obj("responseCode", "100", "responseMsg", shareUrl(data.user(w.userId))).toString();
	}
}
