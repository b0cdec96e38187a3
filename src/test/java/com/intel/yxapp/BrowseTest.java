/*
 * Robolectric tests of the app's launch, update offers, navigation drawer, unread-message badge
 * and back handling. Each test logs in and starts the app through AppRun, acts on views, and waits
 * with settle or advance. It then checks the shown dialogs, the fragment in the content frame, or
 * the intents that were started. The helpers below seed users and sessions into the
 * StandInServer's data under its lock, find dialogs by their message, and pop started intents. The
 * server's data outlives each test, so seeded sessions are removed in finally blocks and the
 * version is reset after the update tests.
 */
package com.intel.yxapp;

import static com.intel.yxapp.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowProcess;

import com.intel.yxapp.activities.IntegralShoppingMall;
import com.intel.yxapp.activities.LoginActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.PublishProductActivity;
import com.intel.yxapp.activities.SplashActivity;
import com.intel.yxapp.fragments.FindFragment;
import com.intel.yxapp.fragments.ITPFragment;
import com.intel.yxapp.fragments.InboxFragment;
import com.intel.yxapp.fragments.MyCollectionFragment;
import com.intel.yxapp.fragments.MyInformationFragment;
import com.intel.yxapp.fragments.MyPublishFragment;
import com.intel.yxapp.fragments.MyScoreFragment;
import com.intel.yxapp.service.DownloadService;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.SoundPlayTool;

import standin.Data;
import standin.StandInServer;

/** Start, update, drawer, Find and its rows, unread badge, back. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * The message of the dialog that a logged-out user gets on every gated drawer entry.
	 */
	private static final String LOGIN = "请先登录再进行操作。";

	/** Answers still on their way would be dropped with the test's main looper. */
	@After
	public void settle() {
		// Without this wait, replies still on their way would land after the test's looper has
		// gone.
		AppRun.settle();
	}

	@Test
	public void firstInstallAsksForLocationConsentOnce() {
		MainActivity main = AppRun.start();
		AlertDialog consent = dialog("硬享公社将收集您的地理信息");
		press(consent, AlertDialog.BUTTON_POSITIVE);
		assertTrue(SharedPreTool.canCollectGeographicInformation(main));

		AppRun.start();
		// The shown-dialog list still holds the first start's dialog. A second consent request
		// would raise the count to 2.
		assertEquals(1, dialogs("硬享公社将收集您的地理信息").size());
	}

	@Test
	public void newerVersionIsOfferedOnceAndDownloadedThenOfferedForInstall() {
		AppRun.login("zhangsan@example.com", "123456");
		// A version of "12" is newer than the app's own. false leaves the update optional; compare
		// the forced case in the next test.
		AppRun.server().setVersion("12", false);
		try {
			MainActivity main = AppRun.start();
			assertEquals(1, dialogs("目前有新的版本，您是否需要更新？").size());
			press(dialog("目前有新的版本，您是否需要更新？"), AlertDialog.BUTTON_POSITIVE);
			// Accepting keeps the app running, so the Find screen stays visible while the download
			// starts.
			assertEquals(View.VISIBLE, main.findViewById(R.id.rl_find_front).getVisibility());

			Intent start = service(main, DownloadService.class);
			assertTrue(start.getStringExtra("url").endsWith("/download/yxapp-update.apk"));
			// startCommand is given flags 0 and start id 1.
			DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
			NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification id 0 is the download's progress notice, present as soon as the service
			// starts.
			assertNotNull(shadowOf(notes).getNotification(0));
			Intent[] install = new Intent[1];
			// The download runs off the main thread, so the test polls with peek, which leaves the
			// install intent in place.
			AppRun.waitFor("the install offer", () -> (install[0] = shadowOf(service).peekNextStartedActivity()) != null
					&& Intent.ACTION_VIEW.equals(install[0].getAction()));
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// Once the file is ready, the notice becomes auto-cancelling and the service stops
			// itself.
			assertEquals(Notification.FLAG_AUTO_CANCEL, shadowOf(notes).getNotification(0).flags);
			assertTrue(shadowOf(service).isStoppedBySelf());

			// a download that fails ends, with its notice
			start.putExtra("url", "http://127.0.0.1:1/yxapp-update.apk");
			DownloadService failed = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 2).get();
			AppRun.waitFor("the failed download to stop", () -> shadowOf(failed).isStoppedBySelf());
			// A failed download removes notice 0 rather than leaving it behind.
			assertNull(shadowOf(notes).getNotification(0));
		} finally {
			// The version is restored so that later tests in this class loader are offered no
			// update.
			AppRun.server().setVersion("1.0", false);
		}
	}

	@Test
	public void refusingAForcedUpdateQuitsAndVersionOneOffersNothing() {
		// true makes the update forced: its dialog cannot be cancelled, and refusing it kills the
		// process.
		AppRun.server().setVersion("12", true);
		try {
			AppRun.start();
			assertFalse(shadowOf(dialog("目前有新的版本，您是否需要更新？")).isCancelable());
			press(dialog("目前有新的版本，您是否需要更新？"), AlertDialog.BUTTON_NEGATIVE);
			// ShadowProcess records the kill instead of ending the JVM.
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			AppRun.server().setVersion("1.0", false);
		}
		// Clearing the shown dialogs makes the count below cover only the second start.
		ShadowDialog.reset();
		AppRun.start();
		assertEquals(0, dialogs("目前有新的版本，您是否需要更新？").size());
	}

	@Test
	public void drawerShowsTheAccountAndOpensEachDestination() {
		AppRun.login("zhangsan@example.com", "123456");
		MainActivity main = AppRun.start();
		assertEquals("张三", text(main, R.id.tv_username));
		assertEquals("编辑个人资料", text(main, R.id.tv_doedituserinfo));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_doedituserinfo).getVisibility());
		ImageView avatar = (ImageView) main.findViewById(R.id.iv_user_avatar);
		// The avatar loads asynchronously, so the test waits until the drawable is no longer the
		// default resource.
		AppRun.waitFor("the avatar", () -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.user_default_2);

		// ids and fragments are paired by index: the i-th drawer entry must show the i-th fragment
		// class.
		int[] ids = { R.id.tv_inbox, R.id.tv_myproduct, R.id.tv_myscore, R.id.tv_mycollect, R.id.tv_itp, R.id.tv_find };
		Class<?>[] fragments = { InboxFragment.class, MyPublishFragment.class, MyScoreFragment.class, MyCollectionFragment.class,
				ITPFragment.class, FindFragment.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			// settle lets each fragment's loading request finish before the content frame is
			// checked.
			AppRun.settle();
			assertTrue(fragments[i].getSimpleName(), shows(main, fragments[i]));
		}
		ArrayList<View> mine = new ArrayList<>();
		// The "我的资料" entry is found by its text, not by an id.
		main.findViewById(R.id.left_drawer).findViewsWithText(mine, "我的资料", View.FIND_VIEWS_WITH_TEXT);
		mine.get(0).performClick();
		AppRun.settle();
		assertTrue(shows(main, MyInformationFragment.class));
		// editing from my information's action bar leaves no inbox refresh button on it
		AppRun.advance(100);
		assertEquals(EditUserInfo_FirstLoginActivity.class.getName(), opens(main.findViewById(R.id.edit)).getComponent().getClassName());
		AppRun.advance(100);
		// After the edit screen opens, the inbox's refresh item must not remain in the action bar.
		assertTrue(main.findViewById(R.id.refresh) == null);

		// screens and opened are paired by index, in the same way as the fragment loop above.
		int[] screens = { R.id.tv_integral_shopping_mall, R.id.tv_publish_product, R.id.tv_teachyou, R.id.tv_setting, R.id.tv_about,
				R.id.tv_doedituserinfo, R.id.tv_askfriend };
		Class<?>[] opened = { IntegralShoppingMall.class, PublishProductActivity.class, CourseActivity.class, Setting_Activity.class,
				AboutActivity.class, EditUserInfo_FirstLoginActivity.class, InviteFriendActivity.class };
		for (int i = 0; i < screens.length; i++) {
			Intent started = opens(main.findViewById(screens[i]));
			assertEquals(opened[i].getName(), started.getComponent().getClassName());
			if (opened[i] == CourseActivity.class) {
				// The course screen must be opened with type 1, and the invite screen with a share
				// URL containing ZS1001.
				assertEquals(1, started.getIntExtra("type", 0));
			}
			if (opened[i] == InviteFriendActivity.class) {
				assertTrue(started.getStringExtra("shareUrl").contains("ZS1001"));
			}
		}
	}

	@Test
	public void drawerLoggedOutOffersLoginAndGatesItsDestinations() {
		MainActivity main = AppRun.start();
		assertEquals("注册或登录", text(main, R.id.tv_username));
		assertEquals(View.GONE, main.findViewById(R.id.tv_doedituserinfo).getVisibility());
		assertEquals(LoginActivity.class.getName(), opens(main.findViewById(R.id.tv_username)).getComponent().getClassName());

		int[] gated = { R.id.tv_inbox, R.id.tv_myproduct, R.id.tv_myscore, R.id.tv_mycollect, R.id.tv_itp,
				R.id.tv_integral_shopping_mall, R.id.tv_askfriend, R.id.tv_publish_product, R.id.tv_setting };
		// Each gated entry is clicked while logged out, and each click must open its own login
		// dialog.
		for (int id : gated) {
			main.findViewById(id).performClick();
		}
		AppRun.settle();
		// Nine gated clicks give nine dialogs. The content stays on Find and no activity is
		// started.
		assertEquals(gated.length, dialogs(LOGIN).size());
		assertEquals(FindFragment.class, content(main).getClass());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backPopsToFindThenAsksToQuit() {
		AppRun.login("lisi@example.com", "123456");
		MainActivity main = AppRun.start();
		main.findViewById(R.id.tv_mycollect).performClick();
		AppRun.settle();
		// The first back press pops from My collection to Find. The title changes to match, and a
		// volume key is not consumed.
		back(main);
		AppRun.settle();
		assertEquals(FindFragment.class, content(main).getClass());
		assertEquals("发现", main.getSupportActionBar().getTitle());
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// A back press on Find asks to quit, and confirming finishes MainActivity.
		back(main);
		press(dialog("确定要退出吗"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void accountWithoutNicknameShowsAPlaceholderAndMayNotPublish() {
		// ownUser's account has no nickname, so the drawer shows the placeholder and publishing is
		// refused until the profile is filled in.
		ownUser();
		AppRun.login("browse@example.com", "123456");
		MainActivity main = AppRun.start();
		assertEquals("昵称未填写", text(main, R.id.tv_username));
		main.findViewById(R.id.tv_publish_product).performClick();
		// The activity is only started after the dialog's positive button is pressed, so the press
		// runs inside opening.
		Intent edit = opening(() -> press(dialog("在发布产品前,请先完善个人信息（头像、昵称、用户姓名）"), AlertDialog.BUTTON_POSITIVE));
		assertEquals(EditUserInfo_FirstLoginActivity.class.getName(), edit.getComponent().getClassName());
	}

	@Test
	public void unreadMessagesCountOnTheInboxAndANewMessageShowsTheRedDot() {
		String me = ownUser();
		List<Data.Session> sessions = unread(me, "1", "2");
		try {
			AppRun.login("browse@example.com", "123456");
			MainActivity main = AppRun.start();
			assertEquals(View.VISIBLE, main.findViewById(R.id.tv_messagecount).getVisibility());
			// Two unread sessions give a badge of "2".
			assertEquals("2", text(main, R.id.tv_messagecount));

			ImageView dot = redDot(main);
			assertEquals(View.INVISIBLE, dot.getVisibility());
			main.sendBroadcast(new Intent("newMessage").putExtra("msg", "hello"));
			// advance(0) runs the broadcast receiver's work on the main looper, after which the
			// red dot is visible.
			AppRun.advance(0);
			assertEquals(View.VISIBLE, dot.getVisibility());
			DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
			drawer.openDrawer(GravityCompat.START, false);
			// Opening and then closing the drawer hides the red dot again.
			drawer.closeDrawer(GravityCompat.START, false);
			AppRun.advance(0);
			assertEquals(View.INVISIBLE, dot.getVisibility());
		} finally {
			forget(sessions);
		}
	}

	@Test
	public void aNewUnreadMessagePlaysTheRemindSoundOnce() {
		// Every data source gets default media info, so the shadow player can prepare and start
		// the raw remind sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		String me = ownUser();
		List<Data.Session> sessions = unread(me, "1");
		try {
			AppRun.login("browse@example.com", "123456");
			MainActivity main = AppRun.start();
			MediaPlayer first = SoundPlayTool.mCurrentMediaPlayer;
			assertEquals(R.raw.remind, shadowOf(first).getSourceResId());
			// Playback may already have finished by the time of this check, so either state is
			// accepted.
			assertTrue(EnumSet.of(State.STARTED, State.PLAYBACK_COMPLETED).contains(shadowOf(first).getState()));
			// opening the drawer checks the unread list again
			DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
			drawer.openDrawer(GravityCompat.START, false);
			AppRun.settle();
			// The same player object shows no second sound was played, because the unread list has
			// not grown.
			assertSame(first, SoundPlayTool.mCurrentMediaPlayer);

			// A new unread session from sender "2" raises the count, so reopening the drawer must
			// play the sound with a new player.
			sessions.addAll(unread(me, "2"));
			drawer.closeDrawer(GravityCompat.START, false);
			drawer.openDrawer(GravityCompat.START, false);
			AppRun.settle();
			assertEquals("2", text(main, R.id.tv_messagecount));
			assertNotSame(first, SoundPlayTool.mCurrentMediaPlayer);
			assertEquals(R.raw.remind, shadowOf(SoundPlayTool.mCurrentMediaPlayer).getSourceResId());
		} finally {
			forget(sessions);
		}
	}

	@Test
	public void rongLinkOpensTheInbox() {
		String me = ownUser();
		List<Data.Session> sessions = unread(me, "1");
		try {
			AppRun.login("browse@example.com", "123456");
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.intel.yxapp/conversationlist"));
			ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class, link).setup();
			MainActivity main = launched.get();
			AppRun.next(main, SplashActivity.class);
			AppRun.settle();
			assertTrue(shows(main, InboxFragment.class));

			main.findViewById(R.id.tv_find).performClick();
			AppRun.settle();
			// The link is delivered again after the user has moved to Find, and it must bring the
			// inbox back.
			launched.newIntent(link);
			AppRun.settle();
			assertTrue(shows(main, InboxFragment.class));
		} finally {
			forget(sessions);
		}
	}

	// ------------------------------------------------------------ helpers

	/** A user of our own (browse@example.com, password 123456, no nickname); its id. */
	static String ownUser() {
		StandInServer server = AppRun.server();
		// The data is locked because the server's request threads share it. CertificateTest holds
		// the same lock to stall an upload.
		synchronized (server.data) {
			// The user is created only once per class loader; every call returns the same id.
			if (server.data.userByAccount("browse@example.com") == null) {
				Data.User u = new Data.User();
				u.id = server.data.newId();
				u.email = "browse@example.com";
				u.emailStatus = 1;
				// The password is stored through Data.md5, so a login with "123456" matches it.
				u.passwordMd5 = Data.md5("123456");
				server.data.users.put(u.id, u);
			}
			return server.data.userByAccount("browse@example.com").id;
		}
	}

	/** One unread message to the user from each sender, each in its own session. */
	static List<Data.Session> unread(String to, String... from) {
		StandInServer server = AppRun.server();
		List<Data.Session> out = new ArrayList<>();
		synchronized (server.data) {
			for (String sender : from) {
				// Each sender gets its own session, with userA as the sender and userB as the
				// receiver, holding one message stamped with the current time.
				Data.Session s = new Data.Session();
				s.id = server.data.newId();
				s.userA = sender;
				s.userB = to;
				Data.Message m = new Data.Message();
				m.senderId = sender;
				m.receiverId = to;
				m.content = "你好";
				m.time = System.currentTimeMillis();
				s.messages.add(m);
				server.data.sessions.put(s.id, s);
				out.add(s);
			}
		}
		// The sessions are returned so the test can remove them in its finally block.
		return out;
	}

	static void forget(List<Data.Session> sessions) {
		synchronized (AppRun.server().data) {
			for (Data.Session s : sessions) {
				AppRun.server().data.sessions.remove(s.id);
			}
		}
	}

	/** The red dot that MainActivity puts beside the action bar's title. */
	static ImageView redDot(MainActivity main) {
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.action_bar);
		// Only the action bar's direct children are scanned. The dot is recognised by its
		// drawable's resource, not by an id.
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
					&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.oval_bg_red_newmessage) {
				return (ImageView) v;
			}
		}
		throw new AssertionError("no red dot");
	}

	static Fragment content(MainActivity main) {
		// Pending transactions are run first so that a fragment replacement just committed by a
		// click is visible.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Whether a fragment of this class is in the content frame. */
	static boolean shows(MainActivity main, Class<?> type) {
		main.getSupportFragmentManager().executePendingTransactions();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Null entries in the fragment list are skipped. A fragment counts only when it sits
			// in the content frame.
			if (f != null && type.isInstance(f) && f.getId() == R.id.content_frame) {
				return true;
			}
		}
		return false;
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// advance(0) runs whatever the click posted to the main looper.
		AppRun.advance(0);
	}

	static void back(Activity a) {
		// Only ACTION_DOWN is sent, and the test relies on that alone to trigger back handling.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The activity that a click on v starts, waited for (some open after a request or a delay). */
	static Intent opens(View v) {
		return opening(v::performClick);
	}

	static Intent opening(Runnable action) {
		// Draining first means an activity started earlier cannot be taken for the one this action
		// starts.
		drain();
		action.run();
		Intent[] next = new Intent[1];
		AppRun.waitFor("an activity started", () -> {
			// Each poll moves the clock on 500 ms, so starts that wait on a timer are also seen.
			AppRun.advance(500);
			return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		return next[0];
	}

	/** Forgets the activities started so far (the list is the whole app's, newest first); returns the newest. */
	static Intent drain() {
		Intent newest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Each call pops one intent, and the loop ends once the list is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// older ones
		}
		return newest;
	}

	/** The last service of this class started from a. */
	static Intent service(Activity a, Class<?> type) {
		Intent found = null;
		// Every started service is popped. The last intent whose component matches is kept, and
		// the list is left empty.
		for (Intent i; (i = shadowOf(a).getNextStartedService()) != null;) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		assertNotNull(type.getSimpleName(), found);
		return found;
	}

	/** The shown alert dialogs with this message. */
	static List<AlertDialog> dialogs(String message) {
		List<AlertDialog> out = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a missing message into "null", which never matches a real
			// message.
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				out.add((AlertDialog) d);
			}
		}
		return out;
	}

	static AlertDialog dialog(String message) {
		List<AlertDialog> found = dialogs(message);
		assertFalse("no dialog: " + message, found.isEmpty());
		// The last match is taken, that is, the one shown most recently.
		return found.get(found.size() - 1);
	}
}
