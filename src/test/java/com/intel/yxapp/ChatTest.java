/*
 * Drives the app's chat, inbox, invite, push and boot screens under Robolectric against an
 * in-process server whose data the tests read and edit directly. Each test logs in through AppRun,
 * starts the app, and alternates UI actions with AppRun.settle, AppRun.advance or AppRun.waitFor
 * so that queued requests and delayed work finish before any assertion. The tests treat id 3 as
 * the logged-in account and 2 and 1 as its peers. The helpers say, session, last, uploads and
 * readAll work on server.data while holding its lock. The helpers row, title, rows and assertRow
 * read what the activities render.
 */
package com.intel.yxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Binder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.AuthFailureError;
import com.android.internal.telephony.ISms;
import com.android.volley.RequestQueue;
import com.intel.yxapp.activities.FiltrateActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.ProductDetailActivity;
import com.intel.yxapp.activities.SelectContactActivity;
import com.intel.yxapp.beans.UnReadBean;
import com.intel.yxapp.custom.XListView;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.VolleyUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import io.rong.imkit.RongIM;
import io.rong.message.TextMessage;
import standin.Data;
import standin.StandInServer;

/** Chat, inbox, invite friends, push notifications and boot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

	/** A test's last requests are answered before the next test starts. */
	@After
	public void settle() {
		AppRun.settle();
	}

	@Test
	public void chatFromProductSendsTextWithEmojiToThePublisher() throws Exception {
		AppRun.login("wangwu@example.com", "123456");
		AppRun.start();
		ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", "5"))
				.setup().get();
		AppRun.settle();
		// Every request queued from here on has its body recorded, so the loop at the end can
		// check that none went out with a null session id. getBody may throw AuthFailureError,
		// which is rethrown as an AssertionError because the lambda cannot throw a checked
		// exception.
		List<String> bodies = new ArrayList<>();
		RequestQueue.RequestEventListener listener = (request, event) -> {
			try {
				if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getBody() != null) {
					bodies.add(new String(request.getBody()));
				}
			} catch (AuthFailureError e) {
				throw new AssertionError(e);
			}
		};
		// The listener is added only after the product page has settled, so it records requests
		// from the send path onward.
		VolleyUtils.getRequestQueue(product).addRequestEventListener(listener);
		try {
			product.findViewById(R.id.tv_sendmessage).performClick();
			// The send-message button starts the chat, and AppRun.next yields that started
			// activity as a Chat_Activity.
			Chat_Activity chat = AppRun.next(product, Chat_Activity.class);
			AppRun.settle();
			assertEquals("李四", title(chat));

			EditText input = (EditText) chat.findViewById(R.id.et_input);
			input.setText("你好");
			// The caret goes after the two typed characters, so the emoji code is appended at the
			// end of the text.
			input.setSelection(2);
			chat.findViewById(R.id.iv_emotion).performClick();
			// advance(0) runs work posted with no delay, so the emoji pager has its first page
			// before that page is read.
			AppRun.advance(0);
			ViewPager pager = (ViewPager) chat.EmojiView.findViewById(R.id.emoticons_pager);
			((GridView) pager.getChildAt(0)).getChildAt(0).performClick();
			assertEquals("你好[微笑]", input.getText().toString());
			// The send handler is called directly rather than through a click; null stands for the
			// clicked view.
			chat.dosendMessage(null);
			AppRun.settle();
			// The clock moves 2000 ms so that work the chat posts with a delay has run before its
			// rows are read.
			AppRun.advance(2000);

			TextView row = row(chat, "你好[微笑]");
			// The row keeps the code as text but carries exactly one ImageSpan, so a single
			// picture is drawn over the code.
			assertEquals(1, ((Spanned) row.getText()).getSpans(0, row.length(), ImageSpan.class).length);
			assertEquals("", input.getText().toString());
			// The message must reach both RongIM and the server's session between 3 and 2, where
			// it stays unread until the peer reads it.
			assertEquals("2", RongIM.lastSentMessage.getTargetId());
			assertEquals("你好[微笑]", ((TextMessage) RongIM.lastSentMessage.getContent()).getContent());
			Data.Message sent = last("3", "2");
			assertEquals("你好[微笑]", sent.content);
			assertFalse("unread for the publisher", sent.read);
			for (String body : bodies) {
				assertFalse(body, body.contains("sessionId=null"));
			}
		} finally {
			VolleyUtils.getRequestQueue(product).removeRequestEventListener(listener);
		}
	}

	@Test
	public void chatFromARongLinkShowsThePeerAndReloadsAndRefusesEmptyText() throws Exception {
		// nanoTime makes the text unique, so row and last cannot match a message that another test
		// left in the shared server data.
		String first = "rong-" + System.nanoTime();
		say("2", "3", first);
		AppRun.login("wangwu@example.com", "123456");
		AppRun.start();
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("rong://com.intel.yxapp/conversation/private?targetId=2&title=x"));
		// The manifest must route the rong link to Chat_Activity. The activity is still built with
		// setClass, which keeps the action and data, so targetId is read from the query.
		assertEquals(Chat_Activity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);
		Chat_Activity chat = Robolectric.buildActivity(Chat_Activity.class,
				link.setClass(RuntimeEnvironment.getApplication(), Chat_Activity.class)).setup().get();
		AppRun.settle();
		assertEquals("李四", title(chat));
		assertNotNull(row(chat, first));
		// Opening the chat must mark the peer's waiting message read on the server.
		assertTrue("opening reads it", last("2", "3").read);

		say("2", "3", first + "-5s");
		// A message said while the chat is open must appear after 5000 ms with no user action. The
		// next one must appear after a click on the iv_search icon.
		AppRun.advance(5000);
		AppRun.settle();
		assertNotNull(row(chat, first + "-5s"));
		say("2", "3", first + "-icon");
		chat.findViewById(R.id.iv_search).performClick();
		AppRun.settle();
		assertNotNull(row(chat, first + "-icon"));

		((EditText) chat.findViewById(R.id.et_input)).setText("   ");
		// Input that is only spaces must raise a toast and send nothing, so the last server
		// message stays the one said just before.
		chat.dosendMessage(null);
		AppRun.settle();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals(first + "-icon", last("2", "3").content);

		// the peer's id may also end the link
		chat = Robolectric.buildActivity(Chat_Activity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("rong://com.intel.yxapp/conversation/private?title=x&targetId=2"))
						.setClass(RuntimeEnvironment.getApplication(), Chat_Activity.class)).setup().get();
		AppRun.settle();
		assertEquals("李四", title(chat));
	}

	@Test
	public void chatUploadsAPictureFromTheCameraAndTheAlbum() throws Exception {
		// Installs Phone under the media authority, so the chat's media queries are answered by
		// its cursor.
		Robolectric.buildContentProvider(Phone.class).create(MediaStore.AUTHORITY);
		AppRun.login("wangwu@example.com", "123456");
		AppRun.start();
		Chat_Activity chat = Robolectric.buildActivity(Chat_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Chat_Activity.class)
						.putExtra("strangerId", "2").putExtra("strangerName", "李四")).setup().get();
		AppRun.settle();
		// Uploads are counted relative to this starting size, because earlier tests may already
		// have left upload files on the server.
		int before = uploads().size();

		chat.findViewById(R.id.iv_takephotos).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is played by writing a picture at the EXTRA_OUTPUT path the chat chose and
		// then returning RESULT_OK.
		picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The upload is polled for with waitFor rather than only settled. The count rises by
		// exactly one per picture.
		AppRun.waitFor("the camera picture's upload", () -> uploads().size() == before + 1);
		// each picture's address goes to the peer as a message and shows in the chat
		String picture = AppRun.server().url() + "/temp/upload-";
		AppRun.waitFor("its message", () -> session("3", "2") != null && last("3", "2").content.startsWith(picture));
		String first = last("3", "2").content;

		chat.findViewById(R.id.iv_addpicture_top).performClick();
		Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		picture(picked.getPath());
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		AppRun.waitFor("the album picture's upload", () -> uploads().size() == before + 2);
		// The second message must differ from the first, or the wait could pass on the camera
		// picture's message.
		AppRun.waitFor("its message", () -> last("3", "2").content.startsWith(picture) && !last("3", "2").content.equals(first));
		for (byte[] upload : uploads()) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(upload, 0, upload.length);
			// Both 960 x 640 sources must arrive with their longer side at most 480; halving, for
			// example, would give 480 x 320.
			assertTrue("scaled to 480", Math.max(bitmap.getWidth(), bitmap.getHeight()) <= 480);
		}
		AppRun.settle();
		assertNotNull(row(chat, first));
		assertNotNull(row(chat, last("3", "2").content));
	}

	@Test
	public void inboxListsUnreadFirstWithBadgesOpensAChatAndReloads() throws Exception {
		String id = String.valueOf(System.nanoTime());
		// readAll clears older unread messages to 3, so each badge counts only this test's
		// messages. r1 goes from 3 to 2 and so adds no badge for 3.
		readAll("3");
		say("1", "3", "u1-" + id);
		say("3", "2", "r1-" + id);
		AppRun.login("wangwu@example.com", "123456");
		MainActivity main = AppRun.start();
		say("2", "3", "u2-" + id); // after the drawer's unread check
		main.clickinbox(null);
		// advance(600) lets the inbox's delayed load run before its rows are read.
		AppRun.advance(600);
		AppRun.settle();
		ListView inbox = (ListView) main.findViewById(R.id.lv_main);
		// Both conversations have one unread message. The conversation with 1 is listed first, and
		// the conversation with 2 second.
		assertRow(inbox, 0, "张三", "u1-" + id, "1");
		assertRow(inbox, 1, "李四", "u2-" + id, "1");

		// Position 2 counts the list's header, so this clicks the second conversation, which the
		// following asserts show is the one with 2.
		inbox.performItemClick(inbox.getChildAt(2), 2, 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Chat_Activity.class.getName(), opened.getComponent().getClassName());
		ActivityController<Chat_Activity> chat = Robolectric.buildActivity(Chat_Activity.class, opened).setup();
		AppRun.settle();
		assertEquals("李四", title(chat.get()));
		assertNotNull(row(chat.get(), "r1-" + id));
		assertNotNull(row(chat.get(), "u2-" + id));
		say("2", "3", "u4-" + id); // comes while the chat is open: leaving the chat marks it read
		// Pausing and stopping the chat plays the user leaving it, which must mark u4 read even
		// though it arrived while the chat was open.
		chat.pause().stop();
		AppRun.settle();

		say("1", "3", "u3-" + id);
		main.findViewById(R.id.refresh).performClick();
		AppRun.settle();
		AppRun.advance(600);
		AppRun.settle();
		inbox = (ListView) main.findViewById(R.id.lv_main);
		// After the refresh, the conversation with 1 shows badge 2 (u1 and u3 are unread), and the
		// conversation with 2 shows none.
		assertRow(inbox, 0, "张三", "u3-" + id, "2");
		assertRow(inbox, 1, "李四", "u4-" + id, null);
	}

	@Test
	public void inboxLoadsMoreConversationsPageByPage() throws Exception {
		String id = String.valueOf(System.nanoTime());
		List<String> said = new ArrayList<>();
		// Eleven distinct senders give user 3 eleven conversations, one more than the first page
		// of 10.
		for (int k = 0; k < 11; k++) {
			said.add("p" + k + "-" + id);
			say(said.get(k), "3", said.get(k));
		}
		// sessions also counts conversations from earlier tests, so the final total is compared
		// with it and not with 11.
		int sessions = readAll("3");
		AppRun.login("wangwu@example.com", "123456");
		MainActivity main = AppRun.start();
		main.clickinbox(null);
		AppRun.advance(600);
		AppRun.settle();
		XListView inbox = (XListView) main.findViewById(R.id.lv_main);
		assertEquals("the first page", 10, rows(inbox).size());
		// The footer is clicked while it shows any text. The page < 5 guard stops a footer that
		// never empties from looping forever.
		for (int page = 2; !AppRun.texts(inbox.mFooterView).isEmpty(); page++) {
			assertEquals(List.of("查看更多"), AppRun.texts(inbox.mFooterView));
			assertTrue("pages end", page < 5);
			inbox.mFooterView.performClick();
			// Only right after the first click, before settle answers the request, must the footer
			// show its loading label.
			assertTrue(page > 2 || AppRun.texts(inbox.mFooterView).equals(List.of("加载中...")));
			AppRun.settle();
		}
		// rows reads the adapter, so every loaded conversation counts, including rows scrolled off
		// the screen.
		assertEquals(sessions, rows(inbox).size());
		assertTrue(rows(inbox).containsAll(said));
	}

	@Test
	public void inviteFriendsSharesTheInviteCodeToWeChatAndBySms() throws Exception {
		// Phone also answers contact queries, so its three rows feed the contact picker.
		Robolectric.buildContentProvider(Phone.class).create(ContactsContract.AUTHORITY);
		// the phone's SMS service, which SmsManager.divideMessage asks for the subscription
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
						: ReflectionHelpers.defaultValueForType(method.getReturnType().getName())));
		AppRun.login("wangwu@example.com", "123456");
		MainActivity main = AppRun.start();
		main.doaskFriend(null);
		AppRun.settle();
		InviteFriendActivity invite = AppRun.next(main, InviteFriendActivity.class);
		invite.doshareWeiXinFriend(null);
		// WXAPIFactory.lastReq holds the last request the share sent. It must be a text message
		// containing the expected invite code, sent to the session scene.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		String words = ((WXTextObject) req.message.mediaObject).text;
		assertTrue(words, words.contains("WW1003"));
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

		invite.doshareMessage(null);
		SelectContactActivity select = AppRun.next(invite, SelectContactActivity.class);
		ListView contacts = (ListView) select.findViewById(R.id.lv_contacts);
		// Item 1 is Phone's third row, so the row with a null number is left out, and each entry
		// reads as the name, two spaces, then the number.
		assertEquals("赵六  13900000006", contacts.getAdapter().getItem(1));
		select.findViewById(R.id.btn_send).performClick();
		// Sending with no contact checked must only raise a toast.
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
		contacts.setItemChecked(1, true);
		select.findViewById(R.id.btn_send).performClick();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(android.telephony.SmsManager.getDefault())
				.getLastSentMultipartTextMessageParams();
		assertEquals("13900000006", sms.getDestinationAddress());
		// The SMS parts, joined again, must equal the WeChat text, so both ways of sharing carry
		// the same words.
		assertEquals(words, String.join("", sms.getParts()));
		assertTrue(select.isFinishing());
	}

	@Test
	public void pushOpensLotteryCourseProductOrSubject() {
		Application app = RuntimeEnvironment.getApplication();
		// Subject ids 402 and 400 open their own screens, and 400 adds type 5. Any other subject
		// opens FiltrateActivity with id, type and a title taken from subjectName, and an unknown
		// code starts nothing.
		assertEquals(Lottery_Activity.class.getName(), pushOpens("{\"code\":\"subject\",\"id\":\"402\"}").getComponent().getClassName());
		Intent course = pushOpens("{\"code\":\"subject\",\"id\":\"400\"}");
		assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(5, course.getIntExtra("type", 0));
		Intent product = pushOpens("{\"code\":\"product\",\"id\":\"5\"}");
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("5", product.getStringExtra("id"));
		Intent subject = pushOpens("{\"code\":\"subject\",\"id\":\"401\",\"subjectName\":\"新品\"}");
		assertEquals(FiltrateActivity.class.getName(), subject.getComponent().getClassName());
		assertEquals("401", subject.getStringExtra("id"));
		assertEquals("subject", subject.getStringExtra("type"));
		assertEquals("新品", subject.getStringExtra("title"));
		assertNull(pushOpens("{\"code\":\"other\",\"id\":\"7\"}"));
		// Checks that the unknown code left no started activity waiting in the queue.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bootReconnectsTheIm() throws Exception {
		AppRun.login("wangwu@example.com", "123456");
		// sInstance is cleared by reflection, so the non-null check below can only pass if the
		// boot broadcast creates the instance again.
		Field instance = RongIM.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null); // a fresh process after the boot
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.settle();
		assertNotNull(RongIM.getInstance());
		assertTrue(SharedPreTool.getRongConnectStatus(app));
	}

	/** The phone's providers: the phone book (two contacts with a number, one without) and the media scanner. */
	public static class Phone extends ProfileTest.Media {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the caller's projection as its columns and fills each row with a
			// name and then a number. Callers must therefore ask for exactly two columns in that
			// order, and every uri, selection and sort gets these same rows.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "孙七", "13900000007" });
			cursor.addRow(new Object[] { "无号码", null });
			cursor.addRow(new Object[] { "赵六", "13900000006" });
			return cursor;
		}
	}

	/** The activity that a JPush "notification opened" broadcast with this extra starts, or null. */
	private static Intent pushOpens(String extra) {
		Application app = RuntimeEnvironment.getApplication();
		// The JSON payload rides in the extra. advance(0) lets the receiver run before the started
		// activity is read.
		app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.intel.yxapp")
				.putExtra("cn.jpush.android.EXTRA", extra));
		AppRun.advance(0);
		// Returns null when the receiver started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	/** A message that the other user's phone sends (the stand-in keeps one session per pair). */
	private static void say(String from, String to, String text) {
		StandInServer server = AppRun.server();
		// Every helper that reads or writes server.data holds its lock, so a session and its
		// message are added as one step.
		synchronized (server.data) {
			Data.Session session = session(from, to);
			if (session == null) {
				session = new Data.Session();
				session.id = server.data.newId();
				session.userA = from;
				session.userB = to;
				server.data.sessions.put(session.id, session);
			}
			Data.Message m = new Data.Message();
			m.senderId = from;
			m.receiverId = to;
			m.content = text;
			// The time is now, which is why assertRow expects the same fixed time label on every
			// inbox row.
			m.time = System.currentTimeMillis();
			session.messages.add(m);
		}
	}

	private static Data.Session session(String a, String b) {
		for (Data.Session s : AppRun.server().data.sessions.values()) {
			// Matches the pair in either order and returns the first match. It takes no lock
			// itself, so callers that need a steady view call it inside one.
			if ((s.userA.equals(a) && s.userB.equals(b)) || (s.userA.equals(b) && s.userB.equals(a))) {
				return s;
			}
		}
		return null;
	}

	private static Data.Message last(String a, String b) {
		synchronized (AppRun.server().data) {
			// Throws if the pair has no session or the session has no messages.
			List<Data.Message> messages = session(a, b).messages;
			return messages.get(messages.size() - 1);
		}
	}

	private static List<byte[]> uploads() {
		List<byte[]> out = new ArrayList<>();
		synchronized (AppRun.server().data) {
			AppRun.server().data.files.forEach((path, bytes) -> {
				// Only files under the upload prefix count, so other stored files never change the
				// count.
				if (path.startsWith("/temp/upload-")) {
					out.add(bytes);
				}
			});
		}
		return out;
	}

	/** A 960 x 640 picture, as the camera or the album leaves it. */
	private static void picture(String path) throws Exception {
		// Creates the parent directory first, because the camera's output path or the cache
		// directory may not exist yet.
		new File(path).getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(960, 640, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(0xFF2196F3);
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG at quality 100 is lossless, so the size check on the uploads sees only the app's
			// own scaling.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
	}

	/** The chat row that shows this text, or null. */
	private static TextView row(Chat_Activity chat, String text) {
		ListView list = (ListView) chat.findViewById(R.id.lv_main);
		// Only the children laid out now are searched, in both the self and peer text views. A row
		// scrolled off the screen returns null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i);
			for (int id : new int[] { R.id.tv_self, R.id.tv_stragner }) {
				TextView tv = (TextView) view.findViewById(id);
				if (tv != null && tv.getText().toString().equals(text)) {
					return tv;
				}
			}
		}
		return null;
	}

	/** Marks every message to the user read; returns how many conversations with messages the user has. */
	private static int readAll(String user) {
		int sessions = 0;
		synchronized (AppRun.server().data) {
			for (Data.Session s : AppRun.server().data.sessions.values()) {
				for (Data.Message m : s.messages) {
					// The |= never clears a read flag; it only sets the flag on messages addressed
					// to the user.
					m.read |= m.receiverId.equals(user);
				}
				// A conversation counts when the user is either side and it has at least one
				// message; an empty session is skipped.
				sessions += (s.userA.equals(user) || s.userB.equals(user)) && !s.messages.isEmpty() ? 1 : 0;
			}
		}
		return sessions;
	}

	/** The last texts of the inbox's rows, loaded or not on screen. */
	private static List<String> rows(ListView inbox) {
		List<String> out = new ArrayList<>();
		// The bounds skip the header and footer positions, and getItemAtPosition reads the
		// adapter's beans.
		for (int i = inbox.getHeaderViewsCount(); i < inbox.getCount() - inbox.getFooterViewsCount(); i++) {
			out.add(((UnReadBean) inbox.getItemAtPosition(i)).getStranger_message_one());
		}
		return out;
	}

	/** Inbox row i (after the list's header): name, last text and unread badge (null: none). */
	private static void assertRow(ListView inbox, int i, String name, String text, String badge) {
		// i + 1 skips the header view. getChildAt sees only views on the screen, so row i must be
		// visible.
		ViewGroup row = (ViewGroup) inbox.getChildAt(i + 1);
		assertEquals(name, ((TextView) row.findViewById(R.id.tv_stranger)).getText().toString());
		assertEquals(text, ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
		assertEquals("刚刚", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		TextView count = (TextView) row.findViewById(R.id.tv_messagecount);
		// A hidden badge reads as null, so passing null asserts that no unread count is shown.
		assertEquals(badge, count.getVisibility() == View.VISIBLE ? count.getText().toString() : null);
	}
}
