/*
 * Robolectric tests drive the lottery screens through the app itself. Every network answer comes
 * from the server that AppRun.server() returns, and each scene is arranged by editing that
 * server's Data under its lock. Each test creates and logs in a fresh user and opens a screen the
 * way the app would: from Find, the splash, a push or a results row. It then shakes, taps or fills
 * views and checks dialogs, toasts, texts, stored counts and the server's records. Requests finish
 * off the main thread, so each action is followed by AppRun.settle() or AppRun.waitFor before any
 * check, and the @After step settles once more so no answer reaches the next test.
 */
package com.intel.yxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import pl.droidsonroids.gif.GifDrawable;

import com.intel.yxapp.activities.LoginActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.SplashActivity;
import com.intel.yxapp.beans.AwardBean;
import com.intel.yxapp.beans.Subject_bean;
import com.intel.yxapp.fragments.FindFragment;
import com.intel.yxapp.receiver.JpushReceiver;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.SharedPreUtilForLottery;
import com.intel.yxapp.utils.SoundPlayTool;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import standin.Data;
import standin.StandInServer;

/** The lottery: draw by shaking, winners, chances by sharing, claiming a prize, my results, info pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LotteryTest {

	/** A test's last requests are answered before the next test starts. */
	@After
	public void settle() {
		AppRun.settle();
	}

	/**
	 * Runs before every test. Robolectric's sensor manager starts with no sensors, so an
	 * accelerometer is registered for the lottery to listen to and for shake() to fire. Every
	 * media source also gets an empty MediaInfo, so the shadow media player can prepare and play
	 * the raw sounds instead of failing on an unknown source.
	 */
	@Before
	public void phone() {
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void shakeFromFindDrawsAWinWithItsPictureAndSound() {
		// 100 points give the three chances checked below; the drop to 70 after one draw shows a
		// draw costs 30.
		newUser(100);
		Lottery_Activity lottery = lotteryFromFind(AppRun.start()).get();
		assertTrue(((ImageView) lottery.findViewById(R.id.iv_top)).getDrawable() instanceof GifDrawable);
		assertEquals(100, SharedPreTool.getIntegraL(lottery));
		assertEquals("您还有3次抽奖机会", text(lottery, R.id.tv_info_middle));

		// The server's next draw is set to win first; the shake itself only sends the sensor
		// event.
		server(d -> d.nextDrawWins = true);
		shake();
		// Checked before settling, while the draw's answer is still pending; once it arrives the
		// win sound replaces the shake sound.
		assertEquals(R.raw.shake, sound());
		AppRun.settle();
		Dialog win = ShadowDialog.getLatestDialog();
		assertTrue(text(win.getWindow().getDecorView(), R.id.tv_bottom).startsWith("成功抽取"));
		assertEquals(1, shadowOf((View) win.findViewById(R.id.rl_root)).getAnimations().size());
		assertEquals(R.raw.win, sound());
		ImageView picture = (ImageView) win.findViewById(R.id.iv_prize_pic);
		// The prize picture loads on its own, so it is polled for rather than expected right after
		// settle.
		AppRun.waitFor("the prize picture", () -> picture.getDrawable() != null);
		assertEquals("您还有2次抽奖机会", text(lottery, R.id.tv_info_middle));
		assertEquals(70, SharedPreTool.getIntegraL(lottery));

		// A user who already won is refused on a second shake, with the message to leave the
		// chance to others.
		shake();
		AppRun.settle();
		assertTrue(dialogTexts().contains("您已经中过奖了，把机会留给其他人吧"));
	}

	@Test
	public void drawThatLosesThenFindsTooFewPointsSaysNoChancesAreLeft() {
		// 70 points allow two draws; the losing draw below leaves one chance.
		String id = newUser(70);
		Lottery_Activity lottery = lotteryFromFind(AppRun.start()).get();
		server(d -> d.nextDrawWins = false);
		shake();
		AppRun.settle();
		assertTrue(dialogTexts().contains("很遗憾，这次没有中奖"));
		assertEquals("您还有1次抽奖机会", text(lottery, R.id.tv_info_middle));

		server(d -> d.user(id).integral = 10); // the points were spent elsewhere meanwhile
		// The screen still shows one chance, so the shake reaches the server, which answers that
		// the points are too few; the count then reads zero.
		shake();
		AppRun.settle();
		assertTrue(dialogTexts().contains("您的积分不足，邀请好友可以获得更多抽奖机会"));
		assertEquals("您还有0次抽奖机会", text(lottery, R.id.tv_info_middle));
	}

	@Test
	public void splashTopicOpensTheDrawWithTheApprovedWinners() throws Exception {
		// A user with no points reaches the lottery through the launcher intent, the splash and
		// its topic picture instead of Find.
		newUser(0);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.intel.yxapp", MainActivity.class.getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		SplashActivity splash = AppRun.next(main, SplashActivity.class);
		AppRun.settle();
		AppRun.advance(5000);
		splash.findViewById(R.id.iv_subject).performClick();
		Lottery_Activity lottery = lottery(splash).get();
		AppRun.screenshot(lottery, "lottery-winners");

		// the seed's approved win: 王武, 13800000003, type 3, at 1425254400000
		List<String> texts = AppRun.texts(lottery.getWindow().getDecorView());
		// The winner's row is found by name; the next three texts are the masked phone, the prize
		// name for type 3 and the time.
		int row = texts.indexOf("王武");
		// Formatted with the same pattern in the JVM's default zone, so the check holds in any
		// zone.
		String time = new SimpleDateFormat("yy-MM-dd HH:mm").format(new Date(1425254400000L));
		// 138*****003 keeps the first three and last three of 13800000003's eleven digits.
		assertEquals(Arrays.asList("王武", "138*****003", "小米手环", time), texts.subList(row, row + 4));

		lottery.findViewById(R.id.iv_back).performClick();
		assertTrue(lottery.isFinishing());
		// Back both finishes the lottery and starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(lottery).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sharingAndInvitingRefreshTheChancesBackOnTheScreen() {
		String id = newUser(100);
		ActivityController<Lottery_Activity> screen = lotteryFromFind(AppRun.start());
		Lottery_Activity lottery = screen.get();
		// The share link is the server URL with /share.html and the user's invite code, YX
		// followed by the id newUser returned.
		String shareUrl = AppRun.server().url() + "/share.html?inviteCode=YX" + id;

		SendMessageToWX.Req req = share(lottery, "微信好友");
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(shareUrl, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.description.contains("YX" + id));
		// Pausing and resuming is how the screen sees the return from WeChat; settle lets the
		// refresh it sends finish.
		screen.pause().resume();
		AppRun.settle();
		assertEquals(0, SharedPreUtilForLottery.getLoteryTime(lottery)); // a chat share gives no chance

		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(lottery, "朋友圈").scene);
		screen.pause().resume();
		AppRun.settle();
		// Only the timeline share raises the stored count, here to 3 for 100 points.
		assertEquals(3, SharedPreUtilForLottery.getLoteryTime(lottery));

		lottery.findViewById(R.id.iv_search).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "邀请好友");
		AppRun.settle();
		InviteFriendActivity invite = AppRun.next(lottery, InviteFriendActivity.class);
		// The invite page receives the same link as the shares.
		assertEquals(shareUrl, invite.getIntent().getStringExtra("shareUrl"));
		server(d -> d.user(id).integral = 130); // a friend came with the code
		screen.pause().resume();
		AppRun.settle();
		// After the resume refresh, 130 points read as 4 chances, consistent with 30 points a draw
		// rounded down.
		assertEquals(4, SharedPreUtilForLottery.getLoteryTime(lottery));
	}

	@Test
	public void claimingAWinAsksForAShareFirstThenShowsTheResult() {
		// 30 points pay for exactly one draw.
		String id = newUser(30);
		Lottery_Activity lottery = lotteryFromFind(AppRun.start()).get();
		server(d -> d.nextDrawWins = true);
		shake();
		AppRun.settle();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去领奖");
		GotThePrize_Activity form = AppRun.next(lottery, GotThePrize_Activity.class);
		// The & in the address must reach the server's record whole, as the equality on
		// award.address below checks.
		fill(form, "李雷", "13912345678", "上海市示例路2号&3楼", "200000");
		Data.Award award = awardOf(id);
		// The first submit then fails with the 未分享 (not shared) toast and a dialog that leads to
		// the share choices. The finally block clears the flag even if a check fails.
		server(d -> d.lotteryShareRequired = true);
		try {
			click(form.getWindow().getDecorView(), "提交");
			AppRun.settle();
			assertEquals("未分享", ShadowToast.getTextOfLatestToast());
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我这就去");
			Dialog share = ShadowDialog.getLatestDialog();
			// The share dialog opened from the claim form keeps its ll_hide part hidden.
			assertEquals(View.GONE, share.findViewById(R.id.ll_hide).getVisibility());
			click(share.getWindow().getDecorView(), "微信好友");
			AppRun.settle();
			// The shared message's title starts with the name typed in the form.
			assertTrue(((SendMessageToWX.Req) WXAPIFactory.lastReq).message.title.startsWith("李雷"));

			click(form.getWindow().getDecorView(), "提交");
			AppRun.settle();
		} finally {
			server(d -> d.lotteryShareRequired = false);
		}
		// The second submit, after the share, succeeds, finishes the form and writes the four
		// fields into the award the server kept.
		assertEquals("提交资料成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		assertEquals(Arrays.asList("李雷", "13912345678", "上海市示例路2号&3楼", "200000"),
				Arrays.asList(award.luckyName, award.userPhone, award.address, award.postCode));
		LotterResultActivity results = AppRun.next(form, LotterResultActivity.class);
		AppRun.settle();
		View row = ((ListView) results.findViewById(R.id.lv_main)).getChildAt(0);
		// The new row shows the in-progress note and no claim button, since the win now has a
		// claimant.
		assertEquals("获奖信息处理中，24小时内更新至获奖名单。", text(row, R.id.postman_say));
		assertEquals(View.GONE, row.findViewById(R.id.bt_gogetprize).getVisibility());
	}

	@Test
	public void claimFormChecksEachFieldAndRefusesASecondClaim() {
		String id = newUser(0);
		// Status 0 and no lucky name make an unclaimed win, opened straight through claimIntent
		// without the lottery.
		Data.Award award = award(id, 0, null);
		GotThePrize_Activity form = Robolectric.buildActivity(GotThePrize_Activity.class,
				claimIntent(award)).setup().get();
		// Each case leaves one field empty or, for the phone, too short; the last column is the
		// toast expected. The award stays unclaimed after all five.
		String[][] cases = {
				{"", "13912345678", "地址", "200000", "姓名不能为空"},
				{"李雷", "", "地址", "200000", "手机号码不能为空"},
				{"李雷", "12345", "地址", "200000", "请输入正确的手机号码"},
				{"李雷", "13912345678", "", "200000", "邮寄地址不能为空"},
				{"李雷", "13912345678", "地址", "", "邮政编码不能为空"}};
		for (String[] c : cases) {
			fill(form, c[0], c[1], c[2], c[3]);
			click(form.getWindow().getDecorView(), "提交");
			AppRun.settle();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		assertNull(award.getAwardTime);

		// The server now holds an award time, so the valid submit is refused with 请求异常 (request
		// failed) and the form stays open.
		server(d -> award.getAwardTime = System.currentTimeMillis()); // claimed meanwhile on another phone
		fill(form, "李雷", "13912345678", "地址", "200000");
		click(form.getWindow().getDecorView(), "提交");
		AppRun.settle();
		assertEquals("请求异常", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void myResultsListTheWinWithItsClaimButton() {
		String id = newUser(0);
		// Having an award makes the results icon on the lottery visible.
		Data.Award award = award(id, 0, null);
		Lottery_Activity lottery = lotteryFromFind(AppRun.start()).get();
		View info = lottery.findViewById(R.id.iv_get_prizeinfo);
		assertEquals(View.VISIBLE, info.getVisibility());
		info.performClick();
		LotterResultActivity results = AppRun.next(lottery, LotterResultActivity.class);
		AppRun.settle();
		View row = ((ListView) results.findViewById(R.id.lv_main)).getChildAt(0);
		ImageView picture = (ImageView) row.findViewById(R.id.iv_top);
		AppRun.waitFor("the prize picture", () -> picture.getDrawable() != null);
		// An unclaimed win hides the row's bottom note and offers the claim button.
		assertEquals(View.GONE, row.findViewById(R.id.rl_bottom).getVisibility());

		row.findViewById(R.id.bt_gogetprize).performClick();
		GotThePrize_Activity form = AppRun.next(results, GotThePrize_Activity.class);
		assertFalse(form.isFinishing());
		// The form learns where it was opened from and which award through the AwardBean extra,
		// whose awardId matches the server's id.
		assertEquals("LotterResultActivity", form.getIntent().getStringExtra("from"));
		assertEquals(award.id, ((AwardBean) form.getIntent().getSerializableExtra("AwardBean")).awardId);
	}

	@Test
	public void resultRowsShowTheirOwnWinsAndAnOfflineListIsAskedForOnce() {
		String id = newUser(0);
		// One unclaimed win and one claimed by a named person; the two different notes below check
		// that each row shows its own.
		award(id, 0, null);
		award(id, 1, "韩梅梅");
		LotterResultActivity results = Robolectric.buildActivity(LotterResultActivity.class).create().get();
		AppRun.settle();
		ListView list = (ListView) results.findViewById(R.id.lv_main);
		// measured first as a list in a scrolling parent is, then laid out
		int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
		list.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		list.measure(width, View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals("获奖信息处理中，24小时内更新至获奖名单。", text(list.getChildAt(0), R.id.postman_say));
		assertEquals("我们会在活动结束后开始递送奖品，请耐心等待！", text(list.getChildAt(1), R.id.postman_say));

		// Port 1 on the loopback address refuses the connection, so this screen's request fails;
		// settle returning shows the failure does not start a retry loop.
		System.setProperty("yxapp.server", "http://127.0.0.1:1");
		try {
			Robolectric.buildActivity(LotterResultActivity.class).setup();
			AppRun.settle(); // no request asks again by itself
		} finally {
			// Called again to point the app back at the server, as every failing-network step in
			// these tests does before later requests.
			AppRun.server();
		}
	}

	@Test
	public void aShakeWhileAShareLoadsLeavesNoProgressOpen() {
		newUser(100);
		Lottery_Activity lottery = lotteryFromFind(AppRun.start()).get();
		server(d -> d.nextDrawWins = false);
		// Holding the server data's lock keeps both the share request and the draw request
		// waiting, so both are in flight together and are answered only when the block ends.
		synchronized (AppRun.server().data) { // both requests wait for the server
			lottery.findViewById(R.id.iv_search).performClick();
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "朋友圈");
			shake();
		}
		AppRun.settle();
		// Once both answers are in, no dialog may still be showing the loading text.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains("加载中…"));
		}
	}

	@Test
	public void claimButtonOfAReviewedWinLeadsBackToTheResults() {
		String id = newUser(0);
		Data.Award award = award(id, 0, "韩梅梅");
		// The index is the award's status: 0, 1 and 2 give these review toasts and send the
		// results screen Type 1, 3 and 2.
		String[] toasts = {"审核中", "审核通过", "审核未通过"};
		int[] types = {1, 3, 2};
		for (int status = 0; status < 3; status++) {
			// A copy of the loop variable, since the lambda may capture only an effectively final
			// local.
			int reviewed = status;
			server(d -> award.status = reviewed);
			// The named lucky person marks the win as claimed, so the claim form shows the status
			// toast and forwards at once.
			LotterResultActivity results = Robolectric.buildActivity(LotterResultActivity.class).setup().get();
			AppRun.settle();
			((ListView) results.findViewById(R.id.lv_main)).getChildAt(0).findViewById(R.id.bt_gogetprize).performClick();
			GotThePrize_Activity form = AppRun.next(results, GotThePrize_Activity.class);
			assertEquals(toasts[status], ShadowToast.getTextOfLatestToast());
			assertTrue(form.isFinishing());
			Intent next = shadowOf(form).getNextStartedActivity();
			assertEquals(LotterResultActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(types[status], next.getIntExtra("Type", 0));
		}
	}

	@Test
	public void pushOpensTheDrawOnlyAfterALogin() {
		// Only the server is set up; no one is logged in.
		AppRun.server();
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra("cn.jpush.android.EXTRA", "{\"id\":\"402\"}");
		new JpushReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
		// The receiver starts the lottery screen, which is then built from the captured intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Lottery_Activity lottery = Robolectric.buildActivity(Lottery_Activity.class, started).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登录再进行操作。", shadowOf(ask).getMessage());
		// Confirming the login request finishes the lottery and starts LoginActivity.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		assertTrue(lottery.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(lottery).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void infoPagesShowTheirTitlesAndPages() throws Exception {
		MainActivity main = AppRun.start();
		// Subject 400 on Find opens the winners page, a remote page on the server.
		tapSubject(main, 400);
		CourseActivity winners = AppRun.next(main, CourseActivity.class);
		assertEquals("中奖名单", text(winners, R.id.tv_title));
		assertTrue(page(winners).startsWith(AppRun.server().url() + "/luckyRecord.html?"));

		// The photo course is a page bundled with the app's assets.
		main.dotechTakePicture(null);
		CourseActivity course = AppRun.next(main, CourseActivity.class);
		assertEquals("教你如何拍摄产品", text(course, R.id.tv_title));
		assertEquals("file:///android_asset/course/course.html", page(course));

		// Types 2 to 4 each pair with a title and an asset path.
		String[][] local = {{"2", "什么是IoT Partner", "ITP/itp.html"}, {"3", "APP使用条款", "rule/rule.html"},
				{"4", "积分规则", "scoreRule/jifen.html"}};
		for (String[] p : local) {
			Intent intent = new Intent(main, CourseActivity.class).putExtra("type", Integer.parseInt(p[0]));
			CourseActivity info = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
			assertEquals(p[1], text(info, R.id.tv_title));
			assertEquals("file:///android_asset/" + p[2], page(info));
			// Opening the asset throws if it is absent, so this checks that the page ships with
			// the app.
			info.getAssets().open(p[2]).close();
		}
	}

	// ------------------------------------------------------------------ helpers

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** A hard shake of the phone, as the accelerometer reports it (the draw's answer is not awaited). */
	private static void shake() {
		// Moves the clock 2 s on first, so successive shakes in one test are that far apart.
		AppRun.advance(2000);
		Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// An x of 30 m/s² plus gravity's 9.8 on z, far above what a phone at rest reports.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {30f, 0f, 9.8f}).setTimestamp(System.nanoTime()).build());
	}

	/** The sound playing now. */
	private static int sound() {
		// The source resource of the player SoundPlayTool holds now, compared with R.raw ids.
		return shadowOf(SoundPlayTool.mCurrentMediaPlayer).getSourceResId();
	}

	/** Changes the stand-in server's state. */
	private static void server(Consumer<Data> change) {
		// Changes run under the data's lock, the same one newUser and award take, so they do not
		// interleave with the server answering.
		synchronized (AppRun.server().data) {
			change.accept(AppRun.server().data);
		}
	}

	/** A new user of the stand-in server (status 0: may draw) with these points, logged in; returns its id. */
	private static String newUser(int points) {
		StandInServer server = AppRun.server();
		Data.User u = new Data.User();
		synchronized (server.data) {
			// Name, email, phone and invite code are all built from the fresh id, so they never
			// clash with other users'.
			u.id = server.data.newId();
			u.name = "抽奖" + u.id;
			u.realName = "抽奖者" + u.id;
			u.email = "lottery" + u.id + "@example.com";
			u.mobilephone = "1390000" + u.id;
			u.passwordMd5 = Data.md5("123456");
			u.inviteCode = "YX" + u.id;
			u.integral = points;
			server.data.users.put(u.id, u);
		}
		// Logging in through AppRun leaves the app holding this user.
		AppRun.login(u.email, "123456");
		return u.id;
	}

	/** A win of this user (prize type 3) kept by the server, not yet claimed. */
	private static Data.Award award(String userId, int status, String luckyName) {
		StandInServer server = AppRun.server();
		Data.Award w = new Data.Award();
		synchronized (server.data) {
			// Award ids are ints, so newId's string must be digits here.
			w.id = Integer.parseInt(server.data.newId());
			w.userId = userId;
			w.awardType = 3;
			w.status = status;
			w.luckyName = luckyName;
			w.actionTime = System.currentTimeMillis();
			server.data.awards.put(w.id, w);
		}
		return w;
	}

	private static Data.Award awardOf(String userId) {
		synchronized (AppRun.server().data) {
			for (Data.Award w : AppRun.server().data.awards.values()) {
				// Returns the first of this user's awards in map order; callers give the user a
				// single win.
				if (w.userId.equals(userId)) {
					return w;
				}
			}
		}
		throw new AssertionError("no win of user " + userId);
	}

	/** The claim form as the results list opens it for this win. */
	private static Intent claimIntent(Data.Award award) {
		// Carries just the award id and its prize type.
		AwardBean bean = new AwardBean();
		bean.awardId = award.id;
		bean.prizeType = award.awardType;
		return new Intent(RuntimeEnvironment.getApplication(), GotThePrize_Activity.class)
				.putExtra("from", "LotterResultActivity").putExtra("AwardBean", bean);
	}

	private static void fill(Activity form, String name, String phone, String address, String postcode) {
		((EditText) form.findViewById(R.id.et_name)).setText(name);
		((EditText) form.findViewById(R.id.et_telephone_number)).setText(phone);
		((EditText) form.findViewById(R.id.et_address)).setText(address);
		((EditText) form.findViewById(R.id.et_postcode)).setText(postcode);
	}

	/** Opens the share dialog, taps a target and returns what went to WeChat. */
	private static SendMessageToWX.Req share(Lottery_Activity lottery, String target) {
		// Cleared first, so a share that sends nothing returns null rather than an earlier
		// request.
		WXAPIFactory.lastReq = null;
		lottery.findViewById(R.id.iv_search).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), target);
		AppRun.settle();
		return (SendMessageToWX.Req) WXAPIFactory.lastReq;
	}

	/** Taps the visible view showing this text. */
	private static void click(View root, String label) {
		// Fails listing the texts it did find, to show which label was missing.
		View view = find(root, label);
		if (view == null) {
			throw new AssertionError("no " + label + " in " + AppRun.texts(root));
		}
		view.performClick();
	}

	private static View find(View view, String label) {
		// A hidden view and all its children are skipped, so only a tap a user could make is
		// found.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must match exactly.
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Depth first with children in order; the first match wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static List<String> dialogTexts() {
		return AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String page(CourseActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.wv_teach)).getLastLoadedUrl();
	}

	/** Taps the Find row of this subject. */
	private static void tapSubject(MainActivity main, int id) {
		// Find is the fragment in content_frame.
		FindFragment find = (FindFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView list = (ListView) find.getView().findViewById(R.id.lv_main);
		for (int i = 0; i < find.listViewItems.size(); i++) {
			Object o = find.listViewItems.get(i).getObject();
			if (o instanceof Subject_bean && ((Subject_bean) o).getId() == id) {
				// performItemClick counts list headers in its position, so the header count is
				// added to the item index.
				list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
				return;
			}
		}
		throw new AssertionError("no subject " + id + " on Find");
	}

	/** The lottery as Find's subject 402 opens it. */
	private static ActivityController<Lottery_Activity> lotteryFromFind(MainActivity main) {
		// 402 is the subject leading to the lottery, and the from extra must name FindFragment.
		tapSubject(main, 402);
		ActivityController<Lottery_Activity> c = lottery(main);
		assertEquals("FindFragment", c.get().getIntent().getStringExtra("from"));
		return c;
	}

	/** The lottery screen that {@code from} started, created and resumed, with its first answers in. */
	private static ActivityController<Lottery_Activity> lottery(Activity from) {
		Intent[] started = new Intent[1];
		// Polls until the started intent appears; the array carries it out of the lambda, which
		// cannot assign a local.
		AppRun.waitFor("the lottery", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(Lottery_Activity.class.getName(), started[0].getComponent().getClassName());
		// setup creates, starts and resumes the screen; settle then lets its first requests
		// answer.
		ActivityController<Lottery_Activity> c = Robolectric.buildActivity(Lottery_Activity.class, started[0]).setup();
		AppRun.settle();
		return c;
	}
}
