// Part of the stand-in for the app's backend (see StandInServer): its state in memory, loaded
// from seed.json. Tests read and change it through StandInServer.data (lock it while doing so).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {

	public static class User {
		public String id, name = "", realName = "", email = "", mobilephone = "", passwordMd5 = "";
		public String company = "", industry = "", position = "", address = "", uLocation = "";
		public String avatar = "", inviteCode = "", itpGrade = "", itpCode = "", gid = "", gender = "";
		public int itpStatus, status, integral, emailStatus, mobileStatus;
		public boolean firstOrNot, itpChangeOrNot;
		public long createtime;
		public String rongToken;
	}

	public static class Category {
		public String id, code, name, parentId;
		public final List<Category> children = new ArrayList<>();
	}

	public static class Param {
		public String id, name;
		public List<String> values = new ArrayList<>();
		public int isMulti, pdType;
	}

	public static class Product {
		public String id, name = "", description = "", price = "0", manufacturer = "", manufacturerDesc = "";
		public String categoryId, publisherId, soldOutReason = "";
		public final List<String> pics = new ArrayList<>();
		/** Pairs {parameter id, value}; a multi-select parameter repeats once per value. */
		public final List<String[]> params = new ArrayList<>();
		public final Set<Integer> subjects = new LinkedHashSet<>();
		/** status 1 = waiting for review; useable 2 = off the shelf; isSoldOut 1 = sold. */
		public int status, useable = 1, isSoldOut;
		public boolean deleted;
		public long createtime;
	}

	public static class Comment {
		public String id, productId, userId, userName, content;
		public int grade;
		public long time;
	}

	public static class Subject {
		public int id, type;
		public String name, picLink, description;
		public boolean home;
	}

	public static class Message {
		public String senderId, receiverId, content;
		public long time;
		public boolean read;
	}

	/** One conversation per pair of users. */
	public static class Session {
		public String id, userA, userB;
		public final List<Message> messages = new ArrayList<>();
	}

	public static class Certificate {
		public String id, userId, name;
		public final List<String> images = new ArrayList<>();
		/** 1 passed, 2 waiting, 3 refused. */
		public int status = 2;
		public String refusedReason = "";
		public long time;
	}

	public static class PointRecord {
		public String userId, actionName;
		public int value;
		public long time;
	}

	public static class IntegralAction {
		public String id, action, name;
		public int score;
	}

	public static class Gift {
		public int id, price;
		public String name, description;
		public final List<String> picList = new ArrayList<>();
	}

	public static class Order {
		public String id, userId, giftName, address;
		public int giftId, price;
		/** 0 waiting, 1 shipped. */
		public int status;
		public String expressNo = "";
		public long time;
	}

	public static class Prize {
		public int awardType, stock;
		public String name;
	}

	/** A lottery win. status 0 under review, 1 passed, 2 refused; getAwardTime set once claimed. */
	public static class Award {
		public int id, awardType, status;
		public String userId, luckyName, userPhone, address, postCode;
		public long actionTime;
		public Long getAwardTime;
		public boolean shared;
	}

	public static class CallRecord {
		public String callerId, answeredId, start, end;
	}

	/** An e-mail that the server was asked to send. */
	public static class Sent {
		public String kind, to, text, code;
		public long time;

		@Override
		public String toString() {
			return kind + " to " + to + ": " + text;
		}
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	public final List<Category> categories = new ArrayList<>();
	public final Map<String, Category> categoryById = new HashMap<>();
	public final Map<String, List<Param>> parameters = new HashMap<>();
	public final Map<String, Param> paramById = new HashMap<>();
	public final Map<Integer, Subject> subjects = new LinkedHashMap<>();
	public final Map<String, Product> products = new LinkedHashMap<>();
	public final List<Comment> comments = new ArrayList<>();
	/** userId to the ids of the products the user collected. */
	public final Map<String, Set<String>> collections = new HashMap<>();
	public final Map<String, Session> sessions = new LinkedHashMap<>();
	public final Map<String, Certificate> certificates = new LinkedHashMap<>();
	public final List<PointRecord> points = new ArrayList<>();
	public final Map<String, IntegralAction> integralActions = new LinkedHashMap<>();
	public final Map<Integer, Gift> gifts = new LinkedHashMap<>();
	public final List<Order> orders = new ArrayList<>();
	public final List<Prize> prizes = new ArrayList<>();
	public final Map<Integer, Award> awards = new LinkedHashMap<>();
	public final List<CallRecord> calls = new ArrayList<>();
	/** Uploaded and stored files by the path they are served under (/temp/..., /pic/...). */
	public final Map<String, byte[]> files = new HashMap<>();
	public final List<Sent> outbox = new ArrayList<>();
	public final List<JSONObject> cities = new ArrayList<>();
	public List<String> contentOrder = new ArrayList<>();
	public int homeProducts, callCost, inviteBonus;
	public JSONObject splash;
	public String version, versionFile, alertViewContent, ruleUrl, itgRuleUrl;
	public boolean isForceUpdate;
	public int lotteryCost, lotteryWinEvery, draws;
	public boolean lotteryShareRequired;
	/** When set, decides the next draw (true = win while prizes last), then resets. */
	public Boolean nextDrawWins;
	private int nextId = 1000;

	public String newId() {
		return String.valueOf(++nextId);
	}

	public User user(String id) {
		return id == null ? null : users.get(id);
	}

	/** The user with this e-mail or mobile number, or null. */
	public User userByAccount(String account) {
		if (account == null || account.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (account.equalsIgnoreCase(u.email) || account.equals(u.mobilephone)) {
				return u;
			}
		}
		return null;
	}

	public Product product(String id) {
		Product p = id == null ? null : products.get(id);
		return p == null || p.deleted ? null : p;
	}

	public Set<String> collectionOf(String userId) {
		return collections.computeIfAbsent(userId, k -> new LinkedHashSet<>());
	}

	/** Changes a user's points and keeps a record of it. */
	public void addPoints(User u, String action, int value, long time) {
		u.integral += value;
		PointRecord r = new PointRecord();
		r.userId = u.id;
		r.actionName = action;
		r.value = value;
		r.time = time;
		points.add(r);
	}

	static Data load(InputStream in, String base) throws IOException, JSONException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).replace("$BASE", base);
		JSONObject s = new JSONObject(text);
		Data d = new Data();
		JSONObject v = s.getJSONObject("version");
		d.version = v.getString("version");
		d.isForceUpdate = v.optBoolean("isForceUpdate");
		d.alertViewContent = v.isNull("alertViewContent") ? null : v.getString("alertViewContent");
		d.versionFile = v.getString("file");
		d.splash = s.getJSONObject("splash");
		JSONArray order = s.getJSONArray("contentOrder");
		for (int i = 0; i < order.length(); i++) {
			d.contentOrder.add(order.getString(i));
		}
		d.homeProducts = s.getInt("homeProducts");
		d.callCost = s.getInt("callCost");
		d.inviteBonus = s.getInt("inviteBonus");
		d.ruleUrl = s.getString("ruleUrl");
		d.itgRuleUrl = s.getString("itgRuleUrl");
		loadCategories(d, s.getJSONArray("categories"), null, d.categories);
		JSONObject params = s.getJSONObject("parameters");
		for (String key : keys(params)) {
			List<Param> list = new ArrayList<>();
			JSONArray a = params.getJSONArray(key);
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Param p = new Param();
				p.id = o.getString("id");
				p.name = o.getString("name");
				p.values = strings(o.getJSONArray("values"));
				p.isMulti = o.optInt("isMulti");
				p.pdType = o.optInt("pdType");
				list.add(p);
				d.paramById.put(p.id, p);
			}
			d.parameters.put(key, list);
		}
		JSONArray a = s.getJSONArray("subjects");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Subject sj = new Subject();
			sj.id = o.getInt("id");
			sj.type = o.getInt("type");
			sj.name = o.getString("name");
			sj.picLink = o.getString("picLink");
			sj.description = o.optString("description");
			sj.home = o.optBoolean("home");
			d.subjects.put(sj.id, sj);
		}
		a = s.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.id = o.getString("id");
			u.name = o.optString("name");
			u.realName = o.optString("realName");
			u.email = o.optString("email");
			u.mobilephone = o.optString("mobilephone");
			u.passwordMd5 = md5(o.getString("password"));
			u.company = o.optString("company");
			u.industry = o.optString("industry");
			u.position = o.optString("position");
			u.address = o.optString("address");
			u.uLocation = o.optString("uLocation");
			u.avatar = o.optString("avatar");
			u.inviteCode = o.optString("inviteCode");
			u.itpStatus = o.optInt("itpStatus");
			u.itpGrade = o.optString("itpGrade");
			u.itpCode = o.optString("itpCode");
			u.gid = o.optString("gid");
			u.firstOrNot = o.optBoolean("firstOrNot");
			u.status = o.optInt("status");
			u.emailStatus = o.optInt("emailStatus");
			u.mobileStatus = o.optInt("mobileStatus");
			u.createtime = o.getLong("createtime");
			d.users.put(u.id, u);
			JSONArray rs = o.optJSONArray("records");
			for (int j = 0; rs != null && j < rs.length(); j++) {
				JSONObject r = rs.getJSONObject(j);
				d.addPoints(u, r.getString("actionName"), r.getInt("integralValue"), r.getLong("time"));
			}
			u.integral = o.getInt("integral");
		}
		a = s.getJSONArray("products");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Product p = new Product();
			p.id = o.getString("id");
			p.name = o.getString("name");
			p.price = o.getString("price");
			p.categoryId = o.getString("category");
			p.publisherId = o.getString("publisher");
			p.description = o.optString("description");
			p.manufacturer = o.optString("manufacturer");
			p.manufacturerDesc = o.optString("manufacturerDesc");
			p.pics.addAll(strings(o.getJSONArray("pics")));
			JSONArray ps = o.getJSONArray("params");
			for (int j = 0; j < ps.length(); j++) {
				p.params.add(new String[] { ps.getJSONObject(j).getString("id"), ps.getJSONObject(j).getString("value") });
			}
			JSONArray sj = o.getJSONArray("subjects");
			for (int j = 0; j < sj.length(); j++) {
				p.subjects.add(sj.getInt(j));
			}
			p.status = o.optInt("status");
			p.useable = o.optInt("useable", 1);
			p.isSoldOut = o.optInt("isSoldOut");
			p.soldOutReason = o.optString("soldOutReason");
			p.createtime = o.getLong("createtime");
			d.products.put(p.id, p);
		}
		a = s.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Comment c = new Comment();
			c.id = d.newId();
			c.productId = o.getString("product");
			c.userId = o.getString("user");
			c.userName = d.users.get(c.userId).name;
			c.content = o.getString("content");
			c.grade = o.getInt("grade");
			c.time = o.getLong("time");
			d.comments.add(c);
		}
		JSONObject cols = s.getJSONObject("collections");
		for (String uid : keys(cols)) {
			d.collectionOf(uid).addAll(strings(cols.getJSONArray(uid)));
		}
		a = s.getJSONArray("integralActions");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			IntegralAction ia = new IntegralAction();
			ia.id = o.getString("id");
			ia.action = o.getString("action");
			ia.name = o.getString("name");
			ia.score = o.getInt("score");
			d.integralActions.put(ia.id, ia);
		}
		a = s.getJSONArray("gifts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Gift g = new Gift();
			g.id = o.getInt("id");
			g.name = o.getString("name");
			g.price = o.getInt("price");
			g.description = o.getString("description");
			g.picList.addAll(strings(o.getJSONArray("picList")));
			d.gifts.put(g.id, g);
		}
		JSONObject lot = s.getJSONObject("lottery");
		d.lotteryCost = lot.getInt("cost");
		d.lotteryWinEvery = lot.getInt("winEvery");
		d.lotteryShareRequired = lot.optBoolean("shareRequired");
		a = lot.getJSONArray("prizes");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Prize p = new Prize();
			p.awardType = o.getInt("awardType");
			p.name = o.getString("name");
			p.stock = o.getInt("stock");
			d.prizes.add(p);
		}
		a = lot.getJSONArray("awards");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Award w = new Award();
			w.id = Integer.parseInt(d.newId());
			w.userId = o.getString("user");
			w.awardType = o.getInt("awardType");
			w.status = o.getInt("status");
			w.luckyName = o.optString("luckyName", null);
			w.userPhone = o.optString("userPhone", null);
			w.address = o.optString("address", null);
			w.postCode = o.optString("postCode", null);
			w.actionTime = o.getLong("actionTime");
			w.getAwardTime = o.has("getAwardTime") ? o.getLong("getAwardTime") : null;
			w.shared = true;
			d.awards.put(w.id, w);
		}
		a = s.getJSONArray("cities");
		for (int i = 0; i < a.length(); i++) {
			d.cities.add(a.getJSONObject(i));
		}
		return d;
	}

	private static void loadCategories(Data d, JSONArray a, String parentId, List<Category> into) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Category c = new Category();
			c.id = o.getString("id");
			c.code = o.getString("code");
			c.name = o.getString("name");
			c.parentId = parentId;
			into.add(c);
			d.categoryById.put(c.id, c);
			if (o.has("children")) {
				loadCategories(d, o.getJSONArray("children"), c.id, c.children);
			}
		}
	}

	private static List<String> keys(JSONObject o) {
		List<String> keys = new ArrayList<>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		return keys;
	}

	static List<String> strings(JSONArray a) throws JSONException {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getString(i));
		}
		return list;
	}

	/** Lowercase hex MD5 of the UTF-8 bytes, as the app's MD5.getMD5 makes it. */
	public static String md5(String s) {
		try {
			byte[] h = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : h) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
