/*
 * Robolectric tests that drive the app's profile screens, the drawer's my-information tab, the
 * settings screen and the about screen against the server returned by AppRun.server(). Each test
 * first registers a fresh user on that server and logs in through loggedIn, then starts screens,
 * clicks their handlers, and feeds back popup choices and activity results through Robolectric
 * shadows. Server-side user fields are read and written only while holding server.data's lock.
 * AppRun.settle and AppRun.waitFor let pending requests and image loads finish before asserting.
 * Several tests point the yxapp.server property at an address where nothing answers, and call
 * AppRun.server() again in a finally block.
 */
package com.intel.yxapp;

import static com.intel.yxapp.RegisterTest.newMobile;
import static com.intel.yxapp.RegisterTest.newUser;
import static com.intel.yxapp.RegisterTest.smsCode;
import static com.intel.yxapp.AppRun.text;
import static com.intel.yxapp.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.webkit.WebView;
import android.support.v4.app.Fragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.intel.yxapp.activities.AddressChoose;
import com.intel.yxapp.activities.EditUserInfo_Confirm;
import com.intel.yxapp.activities.IntegralRule;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.db.LandDivideDB;
import com.intel.yxapp.fragments.MyInformationFragment;
import com.intel.yxapp.location.service.landDivideServeice;
import com.intel.yxapp.utils.SharedPreTool;

import standin.Data;
import standin.StandInServer;

/** The profile, the avatar, e-mail and phone, my information, settings, about. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/** A test's last requests are answered before the next test starts. */
	@After
	public void settle() {
		// Runs after every test, so requests a test left pending are answered before the next test
		// starts.
		AppRun.settle();
	}

	/**
	 * Shared by every test for preferences, system services, the region database and the cache
	 * directory.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Used to replay resume, save-instance-state and new-intent calls on screens that Robolectric
	 * would not cycle on its own.
	 */
	private final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();

	/** A user added to the server and logged in through the login screen. */
	private Data.User loggedIn(String name) {
		// A new mobile number per call keeps users distinct, because all tests share one server's
		// data.
		String mobile = newMobile();
		Data.User u = newUser("p" + mobile + "@example.com", mobile, "123456");
		// The user object is in the server's shared data, so it is changed only under that lock.
		// The fixed createtime gives profileShowsTheStoredValues a known creation date to assert.
		synchronized (AppRun.server().data) {
			u.name = name;
			u.createtime = 1420113600000L; // 2015-01-01 12:00 UTC
		}
		// Logs in after the fields are set, so whatever the login fetches already carries the
		// name.
		AppRun.login(mobile, "123456");
		return u;
	}

	/** Back on a screen that another one covered. */
	private void resume(Activity screen) {
		// Replays onResume on a screen that another screen covered, then settles, so any reload
		// that onResume starts has finished before the test reads views.
		instrumentation.callActivityOnResume(screen);
		AppRun.settle();
	}

	/** The colour at the middle of what an image view shows. */
	private static int middle(ImageView view) {
		// With no drawable the result is 0, whose red channel is 0, so red() is false and waitFor
		// keeps polling.
		Drawable d = view.getDrawable();
		if (d == null) {
			return 0;
		}
		// UIL's rounded drawable has no size of its own
		Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 100), Math.max(d.getIntrinsicHeight(), 100),
				Bitmap.Config.ARGB_8888);
		// The bitmap is at least 100 by 100, so a drawable reporting -1 or 0 as its size still
		// draws. Its centre pixel is then read, for example (50, 50) on a 100 by 100 bitmap.
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new Canvas(b));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static boolean red(int color) {
		// Loose bounds so that scaling, rounding and blending still count as red; Color.RED, which
		// is 255, 0, 0, passes.
		return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
	}

	private static Bitmap redPicture() {
		// A solid 240 by 240 red picture, so the middle pixel of any scaled or rounded copy is
		// red.
		Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		return b;
	}

	@Test
	public void profileShowsTheStoredValuesAndLeavingSavesTheEdits() {
		StandInServer server = AppRun.server();
		// The stored score is set after login and before the profile opens, so the profile's "30"
		// must come from the server's answer.
		Data.User user = loggedIn("小明");
		synchronized (server.data) {
			user.integral = 30;
		}
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(114.06);
		// The simulated fix at 22.54, 114.06 must show as the province and city text asserted
		// below.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// Enables location collection before MainActivity starts, so the profile can pick up the
		// fix.
		SharedPreTool.setGeographicInformation(app);
		MainActivity main = AppRun.start();
		main.doSetting_userinfo(null);
		EditUserInfo_FirstLoginActivity profile = AppRun.next(main, EditUserInfo_FirstLoginActivity.class);
		AppRun.settle();
		assertEquals("小明", text(profile, R.id.tv_nick_name));
		assertEquals(user.email, text(profile, R.id.tv_u_email));
		assertEquals(user.mobilephone, text(profile, R.id.tv_u_mobile_phone));
		assertEquals("30", text(profile, R.id.iv_score));
		assertEquals("2015-01-01", text(profile, R.id.tv_u_create_time));
		assertEquals("广东 深圳", text(profile, R.id.tv_province_city).trim());

		profile.doEditUserNickName(null);
		EditUserInfo_Operation_Activity edit = AppRun.next(profile, EditUserInfo_Operation_Activity.class);
		assertEquals("小明", text(edit, R.id.et_main));
		type(edit, R.id.et_main, "大明");
		edit.dofinish(null);
		// A nickname that is not empty lets the edit screen close. The profile then shows the new
		// value only after it is resumed.
		assertTrue(edit.isFinishing());
		profile.doeditucompany(null);
		edit = AppRun.next(profile, EditUserInfo_Operation_Activity.class);
		type(edit, R.id.et_main, "示例&公司");
		edit.dofinish(null);
		profile.doeidtuserindustry(profile.findViewById(R.id.tv_u_industry));
		// The latest popup is the industry list. Clicking position 8 must set the industry to the
		// value asserted after resume.
		PopupWindow industries = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) industries.getContentView()).performItemClick(null, 8, 0);
		resume(profile);
		// All three edits show only once the profile is resumed; none of them has reached the
		// server yet.
		assertEquals(Arrays.asList("大明", "示例&公司", "学生"), Arrays.asList(text(profile, R.id.tv_nick_name),
				text(profile, R.id.tv_u_company), text(profile, R.id.tv_u_industry)));

		profile.doSeeScoreRule(null);
		IntegralRule rule = AppRun.next(profile, IntegralRule.class);
		// The rule page's URL is the current server's, so it follows whichever server the test
		// uses.
		assertEquals(server.url() + "/integralRule.html", shadowOf((WebView) rule.findViewById(R.id.subject_wv)).getLastLoadedUrl());

		// Leaving the profile is what sends the edits: the settle waits for that request, and the
		// server's user then holds all three values.
		profile.dofinish(null);
		assertTrue(profile.isFinishing());
		AppRun.settle();
		synchronized (server.data) {
			assertEquals("大明", user.name);
			assertEquals("示例&公司", user.company);
			assertEquals("学生", user.industry);
		}
	}

	@Test
	public void cityIsChosenProvinceThenCityAndShownInTheProfile() {
		StandInServer server = AppRun.server();
		Data.User user = loggedIn("城市");
		// Starts the region service by hand and waits until it has filled LandDivideDB, because
		// the address chooser lists its provinces and cities from that database.
		Robolectric.buildService(landDivideServeice.class).create().startCommand(0, 0);
		AppRun.waitFor("the regions", () -> !LandDivideDB.getInstance(app).isEmpty());
		EditUserInfo_FirstLoginActivity profile = Robolectric.buildActivity(EditUserInfo_FirstLoginActivity.class).setup().get();
		AppRun.settle();
		// no city yet: the first fix's city is shown and stored
		SharedPreTool.setGeographicInformation(app);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(114.06);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		AppRun.advance(1000);
		AppRun.settle();
		assertEquals("广东 深圳", text(profile, R.id.tv_u_city));
		synchronized (server.data) {
			assertEquals("广东 深圳", user.uLocation);
		}
		profile.findViewById(R.id.rl_city).performClick();
		AddressChoose choose = AppRun.next(profile, AddressChoose.class);
		ListView provinces = (ListView) choose.findViewById(R.id.my_set_adresschoose_listview_1);
		// Positions are looked up by name, so the test does not depend on the order the database
		// lists regions in.
		provinces.performItemClick(null, indexOf(provinces, "广东省"), 0);
		// After a province is picked, the same screen switches its title and shows the city list.
		assertEquals("选择市", text(choose, R.id.tv_title));
		ListView cities = (ListView) choose.findViewById(R.id.my_set_adresschoose_listview_2);
		assertTrue(cities.isShown());
		cities.performItemClick(null, indexOf(cities, "深圳市"), 0);
		AppRun.settle();
		assertTrue(choose.isFinishing());
		synchronized (server.data) {
			// The chooser stores the province and city names with a trailing space. The view is
			// trimmed before comparing.
			assertEquals("广东省 深圳市 ", user.uLocation);
		}
		resume(profile);
		assertEquals("广东省 深圳市", text(profile, R.id.tv_u_city).trim());
	}

	private static int indexOf(ListView list, String item) {
		// Linear search of the adapter. A missing name throws an AssertionError naming it, instead
		// of clicking at a wrong position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError(item + " not listed");
	}

	@Test
	public void profileRefusesAnEmptyNickname() {
		// An empty name makes the profile show its placeholder and refuse to close.
		loggedIn("");
		EditUserInfo_FirstLoginActivity profile = Robolectric.buildActivity(EditUserInfo_FirstLoginActivity.class).setup().get();
		AppRun.settle();
		assertEquals("昵称未填写", text(profile, R.id.tv_nick_name));
		profile.dofinish(null);
		assertEquals("您还没有填写昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(profile.isFinishing());

		// Type 1 opens the nickname editor on its own, without going through the profile.
		EditUserInfo_Operation_Activity edit = Robolectric.buildActivity(EditUserInfo_Operation_Activity.class,
				new Intent().putExtra("Type", 1)).setup().get();
		// Blanks alone count as empty: the toast is shown and the screen stays open.
		type(edit, R.id.et_main, "  ");
		edit.dofinish(null);
		assertEquals("值不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		type(edit, R.id.et_main, "一二三四五六七八九十一二三四五六七八九十多了");
		// The 22-character input is cut to 20, so the field caps its length.
		assertEquals(20, text(edit, R.id.et_main).length());
		// Nineteen characters plus two spaces is 21 characters. Only the 19 characters remain, so
		// the field drops the trailing spaces as well as enforcing the cap.
		type(edit, R.id.et_main, "一二三四五六七八九十一二三四五六七八九  ");
		assertEquals("一二三四五六七八九十一二三四五六七八九", text(edit, R.id.et_main));
	}

	@Test
	public void theScoreRuleWaitsForTheProfilesAnswer() {
		loggedIn("规则");
		// With the server address unreachable, the profile's own request never answers. The rule
		// page must then not open.
		System.setProperty("yxapp.server", "http://127.0.0.1:1");
		try {
			EditUserInfo_FirstLoginActivity profile = Robolectric.buildActivity(EditUserInfo_FirstLoginActivity.class).setup().get();
			AppRun.settle();
			// Clears activities started earlier, so that only one started by doSeeScoreRule could
			// be found.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			profile.doSeeScoreRule(null);
			assertNull(shadowOf(profile).getNextStartedActivity());
		} finally {
			AppRun.server();
		}
	}

	@Test
	public void avatarFromTheCameraIsCroppedUploadedAndShownInTheProfileAndTheDrawer() {
		StandInServer server = AppRun.server();
		Data.User user = loggedIn("头像");
		// Registers Media under the media store's authority, so the camera intent's file output
		// can be resolved.
		Robolectric.setupContentProvider(Media.class, android.provider.MediaStore.AUTHORITY);
		MainActivity main = AppRun.start();
		ImageView drawer = (ImageView) main.findViewById(R.id.iv_user_avatar);
		// Checked first, so the red found later must be the new upload.
		assertFalse(red(middle(drawer)));
		main.doSetting_userinfo(null);
		EditUserInfo_FirstLoginActivity profile = AppRun.next(main, EditUserInfo_FirstLoginActivity.class);
		AppRun.settle();
		profile.addavatar(null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
		IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera returns no data; the profile must follow up with a crop request. The crop
		// result carries the red bitmap under "data".
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", redPicture()));

		// The stored avatar URL changes to one containing "/pic/" once the upload has been
		// answered.
		AppRun.waitFor("the new avatar", () -> SharedPreTool.getUserAvatar(app).contains("/pic/"));
		AppRun.settle();
		assertEquals("修改用户头像成功", ShadowToast.getTextOfLatestToast());
		synchronized (server.data) {
			// The locally stored avatar must equal the server's record.
			assertEquals(user.avatar, SharedPreTool.getUserAvatar(app));
		}
		ImageView avatar = (ImageView) profile.findViewById(R.id.iv_useravatar);
		// Image loading runs off the main thread, so the test polls until the profile's view shows
		// red.
		AppRun.waitFor("the avatar in the profile", () -> red(middle(avatar)));

		profile.dofinish(null);
		AppRun.settle();
		// Closing the profile and resuming main must make the drawer reload the new avatar.
		resume(main);
		AppRun.waitFor("the avatar in the drawer", () -> red(middle(drawer)));
	}

	@Test
	public void myInformationShowsNicknameAndAvatarAndTakesANewAvatarFromTheAlbum() throws Exception {
		StandInServer server = AppRun.server();
		Data.User user = loggedIn("信息");
		synchronized (server.data) {
			user.integral = 12;
			// The avatar URL is set before main starts, so the stored preference below must come
			// from the server.
			user.avatar = server.url() + "/img/avatar-2.png";
		}
		MainActivity main = AppRun.start();
		View tab = myInformation(main);
		assertEquals("信息", ((TextView) tab.findViewById(R.id.tv_username)).getText().toString());
		assertEquals(user.avatar, SharedPreTool.getUserAvatar(app));
		assertEquals(12, SharedPreTool.getIntegraL(app));

		// The album result points at a real PNG file in the cache directory, because the app reads
		// the picture from the returned URI.
		File picture = new File(app.getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			redPicture().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		main.findViewById(R.id.bt_addavatar).performClick();
		IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Polls the server's record under its lock until the upload has replaced the avatar URL.
		AppRun.waitFor("the avatar stored", () -> {
			synchronized (server.data) {
				return user.avatar.contains("/pic/");
			}
		});
		AppRun.settle();
		assertEquals("修改头像成功", ShadowToast.getTextOfLatestToast());

		System.setProperty("yxapp.server", "http://127.0.0.1:1");
		try {
			main.findViewById(R.id.bt_addavatar).performClick();
			album = shadowOf(main).getNextStartedActivityForResult();
			shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			// The latest dialog is the upload's progress dialog. With the server unreachable it
			// must close, and the failure toast must follow.
			Dialog progress = ShadowDialog.getLatestDialog();
			AppRun.waitFor("the progress dialog closed", () -> !progress.isShowing());
			AppRun.waitFor("the failure shown", () -> "修改用户信息失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AppRun.server();
		}
	}

	@Test
	public void myInformationShowsTheStoredAvatarWhenTheServerDoesNotAnswer() {
		StandInServer server = AppRun.server();
		loggedIn("离线");
		// nanoTime makes the path unique, so the file added to the shared server data does not
		// collide with another test's.
		String path = "/pic/stored-" + System.nanoTime() + ".png";
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		redPicture().compress(Bitmap.CompressFormat.PNG, 100, png);
		synchronized (server.data) {
			server.data.files.put(path, png.toByteArray());
		}
		MainActivity main = AppRun.start();
		// The avatar URL is stored after main starts and the server is then made unreachable. The
		// red picture must therefore come from the stored URL without the user request being
		// answered.
		SharedPreTool.setUserAvatar(server.url() + path, app);
		System.setProperty("yxapp.server", "http://127.0.0.1:1");
		try {
			ImageView avatar = (ImageView) myInformation(main).findViewById(R.id.iv_useravatar);
			AppRun.waitFor("the stored avatar", () -> red(middle(avatar)));
		} finally {
			AppRun.server();
		}
	}

	@Test
	public void myInformationVerifiesTheEmailUntilItIsConfirmedThenThePhone() {
		Data.User user = loggedIn("验证");
		synchronized (AppRun.server().data) {
			// Only the e-mail is marked unconfirmed, so the verify link must open e-mail
			// confirmation, Type 1, prefilled with the address.
			user.emailStatus = SharedPreTool.TYPE_STATUS_NOT_CONFIRM;
		}
		MainActivity main = AppRun.start();
		View verify = myInformation(main).findViewById(R.id.tv_verify);
		verify.performClick();
		EditUserInfo_Confirm confirm = AppRun.next(main, EditUserInfo_Confirm.class);
		assertEquals(1, confirm.getIntent().getIntExtra("Type", 0));
		assertEquals(user.email, text(confirm, R.id.et_main));

		// Only the local preference is changed. Once it reads confirmed, the same link must open
		// phone confirmation, Type 2.
		SharedPreTool.setUEmailState(app, SharedPreTool.TYPE_STATUS_CONFIRM);
		verify.performClick();
		assertEquals(2, AppRun.next(main, EditUserInfo_Confirm.class).getIntent().getIntExtra("Type", 0));
	}

	/** Opens the drawer's 我的资料 and returns its view. */
	private static View myInformation(MainActivity main) {
		main.clickmyinformation(null);
		AppRun.settle();
		View tab = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			tab = f instanceof MyInformationFragment ? f.getView() : tab;
		}
		return tab;
	}

	@Test
	public void aNewEmailIsConfirmedWithTheCodeSentToIt() {
		StandInServer server = AppRun.server();
		Data.User user = loggedIn("邮箱");
		synchronized (server.data) {
			user.emailStatus = 0;
		}
		// The e-mail is marked unconfirmed on the server and locally, so the profile offers e-mail
		// confirmation.
		SharedPreTool.setUEmailState(app, 0);
		MainActivity main = AppRun.start();
		main.doSetting_userinfo(null);
		EditUserInfo_FirstLoginActivity profile = AppRun.next(main, EditUserInfo_FirstLoginActivity.class);
		AppRun.settle();
		profile.doedituseremail(null);
		EditUserInfo_Confirm confirm = AppRun.next(profile, EditUserInfo_Confirm.class);
		assertEquals(user.email, text(confirm, R.id.et_main));
		String email = "new" + System.nanoTime() + "@example.com";
		type(confirm, R.id.et_main, email);
		View button = confirm.findViewById(R.id.tv_confirm);
		// The first confirm sends a code to the typed address and shows the code row with that
		// address.
		confirm.doConfirm(button);
		AppRun.settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_confirm).getVisibility());
		assertEquals(email, text(confirm, R.id.tv_showtelephone_or_email));
		Bundle state = new Bundle();
		// Saving the state and rebuilding the screen from it must keep the address the code was
		// sent to.
		instrumentation.callActivityOnSaveInstanceState(confirm, state);
		confirm = Robolectric.buildActivity(EditUserInfo_Confirm.class, confirm.getIntent()).setup(state).get();
		assertEquals(email, text(confirm, R.id.tv_showtelephone_or_email));

		// Reads the code the server sent to that address. The rebuilt screen's button is fetched
		// again, because the old one belongs to the finished instance.
		type(confirm, R.id.et_code, server.lastCode(email));
		button = confirm.findViewById(R.id.tv_confirm);
		confirm.doConfirm(button);
		AppRun.settle();
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
		assertTrue(confirm.isFinishing());
		synchronized (server.data) {
			assertEquals(email, user.email);
			// Status 1 together with the new address on the server means the change was confirmed.
			assertEquals(1, user.emailStatus);
		}
		resume(profile);
		assertEquals(email, text(profile, R.id.tv_u_email));
		// Once the e-mail is confirmed, its row's icon is hidden.
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.rl_email).findViewById(R.id.iv_icon).getVisibility());
	}

	@Test
	public void phoneConfirmationRefusesABadNumberAWrongCodeAndATakenNumber() {
		loggedIn("手机");
		// Type 2 opens phone confirmation on its own.
		EditUserInfo_Confirm confirm = Robolectric.buildActivity(EditUserInfo_Confirm.class,
				new Intent().putExtra("Type", 2)).setup().get();
		View button = confirm.findViewById(R.id.tv_confirm);
		// A 5-digit number is rejected before any request is sent.
		type(confirm, R.id.et_main, "12345");
		confirm.doConfirm(button);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(confirm, R.id.et_main, "13800000001");
		confirm.doConfirm(button);
		// The first confirm with a valid number requested an SMS code. The wrong code must differ
		// from it: if the real code is "000000", "111111" is typed, otherwise "000000".
		String code = smsCode("13800000001");
		type(confirm, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
		confirm.doConfirm(button);
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		type(confirm, R.id.et_code, code);
		confirm.doConfirm(button);
		AppRun.settle();
		// The right code is accepted, but the server reports the number as taken. The screen stays
		// open.
		assertEquals("该手机号已被占用", ShadowToast.getTextOfLatestToast());
		assertFalse(confirm.isFinishing());
		// The taken number must not be stored locally as a confirmed phone.
		assertFalse(SharedPreTool.isPhoneConfirm(app) && "13800000001".equals(SharedPreTool.getMobilePhone(app)));
	}

	@Test
	public void settingsToggleClearTheHistoryAndLogOut() {
		loggedIn("设置");
		SharedPreTool.wriSearchH(app, "笔记本");
		MainActivity main = AppRun.start();
		main.clickmyinformation(null);
		AppRun.settle();
		// Texts are collected from the whole window, so this checks the logged-in drawer content
		// without knowing its view ids.
		assertTrue(AppRun.texts(main.getWindow().getDecorView()).contains("更换头像"));
		main.doSetting(null);
		Setting_Activity settings = AppRun.next(main, Setting_Activity.class);
		((ToggleButton) settings.findViewById(R.id.tb_position)).performClick();
		assertEquals("GPS已开启", ShadowToast.getTextOfLatestToast());
		assertTrue(SharedPreTool.canCollectGeographicInformation(app));
		((ToggleButton) settings.findViewById(R.id.tb_position)).performClick();
		assertEquals("GPS已关闭", ShadowToast.getTextOfLatestToast());
		assertTrue(SharedPreTool.getBoolean(app, SharedPreTool.AUTO_PLAY, true));
		settings.doClearSearchHistory(null);
		assertEquals("搜索记录已清除", ShadowToast.getTextOfLatestToast());
		// Clearing leaves an empty history string, not a missing one.
		assertEquals("", SharedPreTool.getSearchHistory(app));

		settings.dologout(null);
		assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(SharedPreTool.isLogin(app));
		// Logging out restarts MainActivity. The intent is handed to the existing main screen as a
		// new intent and then resumed, which replays what the device would do.
		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		instrumentation.callActivityOnNewIntent(main, back);
		resume(main);
		assertEquals("注册或登录", text(main, R.id.tv_username));
		List<String> texts = AppRun.texts(main.getWindow().getDecorView());
		assertTrue(texts.contains("发现"));
		assertFalse(texts.contains("更换头像"));
		// A second logout, with no one logged in, only shows a toast.
		settings.dologout(null);
		assertEquals("您尚未登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutOpensTheFourLegalPagesInTheBrowser() {
		MainActivity main = AppRun.start();
		main.doAbout(null);
		AboutActivity about = AppRun.next(main, AboutActivity.class);
		about.do_user_item(null);
		// Each About item starts its own view intent, which assertBrowserOpens takes in order.
		assertBrowserOpens(about, "legal/terms-of-use");
		about.do_commerial_icon(null);
		assertBrowserOpens(about, "legal/trademarks");
		about.do_private_item(null);
		assertBrowserOpens(about, "privacy/privacy-notice");
		about.do_cookie_item(null);
		assertBrowserOpens(about, "privacy/cookie-notice");
	}

	private static void assertBrowserOpens(Activity about, String page) {
		// Takes the next started intent, so each check consumes exactly the intent its click
		// started.
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Only the page path varies; all four pages share the same site prefix and locale.
		assertEquals("http://www.company.example/content/www/cn/zh/" + page + ".html", browser.getDataString());
	}

	/** The device's media provider, as far as a camera intent with a file: output needs it (targetSdk 22). */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets Robolectric treat the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
