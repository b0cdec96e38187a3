/*
 * Drives registration, login and password retrieval against AppRun.server() under Robolectric.
 * Helpers make accounts that do not collide (newMobile, newUser) and read codes: an SMS code from
 * Client.outbox, an email code from server.lastCode. clockBack shifts a countdown's start by
 * reflection. Tests either walk from the main screen through AppRun.next, or build one screen
 * directly with the intent extras the previous screen would pass. Server data is read and written
 * only under its lock.
 */
package com.intel.yxapp;

import static com.intel.yxapp.AppRun.text;
import static com.intel.yxapp.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.intel.yxapp.activities.LoginActivity;
import com.intel.yxapp.activities.LoginInfoActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.RegActivity;
import com.intel.yxapp.message.Client;
import com.intel.yxapp.utils.MD5;
import com.intel.yxapp.utils.SharedPreTool;

import standin.Data;
import standin.StandInServer;

/** Register, log in, retrieve the password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

	/** A test's last requests are answered before the next test starts. */
	@After
	public void settle() {
		AppRun.settle();
	}

	/**
	 * A counter that grows with every number handed out, so calls within the same microsecond
	 * still differ.
	 */
	private static int accounts;

	/** A fresh mobile number no other test uses. */
	static String newMobile() {
		// Microseconds since nanoTime's origin plus the counter, modulo 10,000,000, padded to
		// seven digits after 1390. A sum ending in 42 gives "13900000042", an 11-digit number.
		return String.format("1390%07d", (System.nanoTime() / 1000 + ++accounts) % 10000000);
	}

	/** A user with that account and password, added to the server as an earlier registration. */
	static Data.User newUser(String email, String mobile, String password) {
		StandInServer server = AppRun.server();
		// The user is inserted under the data lock with an id from the server, a name derived from
		// that id, and only the MD5 of the password.
		synchronized (server.data) {
			Data.User u = new Data.User();
			u.id = server.data.newId();
			u.name = "用户" + u.id;
			u.email = email;
			u.mobilephone = mobile;
			u.passwordMd5 = Data.md5(password);
			u.createtime = 1420070400000L;
			server.data.users.put(u.id, u);
			return u;
		}
	}

	/** The code in the last SMS sent to that number. */
	static String smsCode(String mobile) {
		// Waits until the outbox holds a message for this number, then takes the six digits after
		// the code prefix. The assertion fails if the text no longer matches.
		AppRun.waitFor("an SMS to " + mobile, () -> lastSms(mobile) != null);
		Matcher m = Pattern.compile("验证码是：(\\d{6})").matcher(lastSms(mobile));
		assertTrue(m.find());
		return m.group(1);
	}

	private static String lastSms(String mobile) {
		synchronized (Client.outbox) {
			// The outbox is scanned from its end, so after a resend the newest code is returned.
			for (int i = Client.outbox.size() - 1; i >= 0; i--) {
				if (Client.outbox.get(i)[0].equals(mobile)) {
					return Client.outbox.get(i)[1];
				}
			}
		}
		return null;
	}

	@Test
	public void registerByEmailWithInviteCodeEarnsPointsAndLogsIn() {
		StandInServer server = AppRun.server();
		// nanoTime keeps the email unused across runs and tests.
		String email = "reg" + System.nanoTime() + "@example.com";
		Data.User inviter = newUser("", newMobile(), "123456");
		synchronized (server.data) {
			inviter.inviteCode = "INV" + inviter.id;
		}
		MainActivity main = AppRun.start();
		main.clickregorlogin(null);
		// advance(400) lets the main screen's posted work open the login screen before AppRun.next
		// looks for it.
		AppRun.advance(400);
		LoginActivity login = AppRun.next(main, LoginActivity.class);
		login.findViewById(R.id.tv_regorlogin).performClick();
		RegActivity reg = AppRun.next(login, RegActivity.class);

		type(reg, R.id.et_emailormobilephone, email);
		reg.findViewById(R.id.bt_regorlogin).performClick();
		AppRun.settle();
		CheckCodeActivity check = AppRun.next(reg, CheckCodeActivity.class);
		AppRun.settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(email, text(check, R.id.tv_phonenumber));

		// An email code is not sent by SMS, so it is read back from the server.
		type(check, R.id.et_code, server.lastCode(email));
		type(check, R.id.et_invite_code, inviter.inviteCode);
		check.findViewById(R.id.bt_regorlogin).performClick();
		AppRun.settle();
		assertEquals("邀请码正确", ShadowToast.getTextOfLatestToast());
		ConfirmCodeActivity confirm = AppRun.next(check, ConfirmCodeActivity.class);

		type(confirm, R.id.et_code, "secret88");
		type(confirm, R.id.et_code_confirm, "secret88");
		confirm.doPostUserInfo(null);
		AppRun.settle();
		AppRun.next(confirm, EditUserInfo_FirstLoginActivity.class);
		AppRun.settle();

		assertTrue(SharedPreTool.isLogin(confirm));
		assertEquals(email, SharedPreTool.getEmail(confirm));
		assertEquals(email, SharedPreTool.getUserAName(confirm));
		synchronized (server.data) {
			Data.User u = server.data.userByAccount(email);
			assertEquals(MD5.getMD5("secret88"), u.passwordMd5);
			assertEquals(u.id, SharedPreTool.getUserId(confirm));
			// The new account holds 50 points after registering with a valid invite code.
			assertEquals(50, u.integral);
		}
	}

	/** The countdowns read the wall clock, which the looper's clock doesn't move: move their start back. */
	static void clockBack(Activity screen, long millis) throws Exception {
		// Reads the screen's own field named time. getDeclaredField throws if the concrete class
		// does not declare it.
		java.lang.reflect.Field time = screen.getClass().getDeclaredField("time");
		time.setAccessible(true);
		time.set(screen, (Long) time.get(screen) - millis);
	}

	@Test
	public void registerByPhoneSmsCountsDownResendsAndRefusesAWrongCode() throws Exception {
		AppRun.server();
		String mobile = newMobile();
		CheckCodeActivity check = Robolectric.buildActivity(CheckCodeActivity.class,
				new Intent().putExtra("emailormobile", mobile)).setup().get();
		String first = smsCode(mobile);
		// After one second of looper time, the resend label shows seconds left and cannot be
		// tapped.
		AppRun.advance(1000);
		TextView resend = (TextView) check.findViewById(R.id.tv_resend);
		assertTrue(resend.getText().toString().matches("\\d+秒"));
		assertFalse(resend.isClickable());

		// Moving the start back 60 seconds makes the next tick end the countdown, so the label
		// offers a resend.
		clockBack(check, 60000);
		AppRun.advance(1000);
		assertEquals("重新发送", resend.getText().toString());
		assertTrue(resend.isClickable());
		// The outbox size is taken before the tap, so the wait ends on the new SMS and not the
		// first one.
		int sent = Client.outbox.size();
		resend.performClick();
		AppRun.waitFor("the second SMS", () -> Client.outbox.size() > sent);
		String second = smsCode(mobile);

		// The code from the first SMS is wrong after the resend. If both codes happen to match,
		// 000000 is used instead.
		type(check, R.id.et_code, second.equals(first) ? "000000" : first);
		check.findViewById(R.id.bt_regorlogin).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(check).getNextStartedActivity());

		type(check, R.id.et_code, second);
		check.findViewById(R.id.bt_regorlogin).performClick();
		Intent next = shadowOf(check).getNextStartedActivity();
		assertEquals(ConfirmCodeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, next.getStringExtra("email_telephone"));
		AppRun.settle();
		// The confirm screen is built from the exact intent the check screen started, so it gets
		// the account from its extras.
		ConfirmCodeActivity confirm = Robolectric.buildActivity(ConfirmCodeActivity.class, next).setup().get();
		type(confirm, R.id.et_code, "phone123");
		type(confirm, R.id.et_code_confirm, "phone123");
		confirm.doPostUserInfo(null);
		AppRun.settle();
		assertTrue(SharedPreTool.isLogin(confirm));
		assertEquals(mobile, SharedPreTool.getMobilePhone(confirm));
	}

	@Test
	public void registerRefusesATakenOrMalformedAccount() {
		AppRun.server();
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		// Five digits match neither format, so the check fails locally without a request. The next
		// number is expected to be reported taken by the server, and no screen opens.
		type(reg, R.id.et_emailormobilephone, "12345");
		reg.findViewById(R.id.bt_regorlogin).performClick();
		assertEquals("请输入正确的手机号码/电子邮箱", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.et_emailormobilephone, "13800000002");
		reg.findViewById(R.id.bt_regorlogin).performClick();
		AppRun.settle();
		assertEquals("此邮箱/手机号已被占用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void passwordMustBeSixToEighteenAndTypedTwice() {
		AppRun.server();
		ConfirmCodeActivity confirm = Robolectric.buildActivity(ConfirmCodeActivity.class,
				new Intent().putExtra("email_telephone", "13800000003").putExtra("inviteCode", "")).setup().get();
		// Each case is password, confirmation, expected toast. The checks run in this order: empty
		// password, empty confirmation, under 6 characters (3 here), over 18 (20 here), then a
		// mismatch.
		String[][] cases = { { "", "", "密码不能为空" }, { "abcdef", "", "确认密码不能为空" }, { "abc", "abc", "密码长度至少为6位数" },
				{ "abcdefghij0123456789", "abcdefghij0123456789", "密码最长为十八位" }, { "abcdef", "abcdeg", "两次密码不一致" } };
		for (String[] c : cases) {
			type(confirm, R.id.et_code, c[0]);
			type(confirm, R.id.et_code_confirm, c[1]);
			confirm.doPostUserInfo(null);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// the account was taken meanwhile: the server refuses, the login screen opens
		type(confirm, R.id.et_code, "abcdef");
		type(confirm, R.id.et_code_confirm, "abcdef");
		confirm.doPostUserInfo(null);
		AppRun.settle();
		assertEquals("用户已存在,请登录", ShadowToast.getTextOfLatestToast());
		// The refused registration opens LoginInfoActivity in login mode and stays logged out.
		assertEquals("login", AppRun.next(confirm, LoginInfoActivity.class).getIntent().getStringExtra("type"));
		assertFalse(SharedPreTool.isLogin(confirm));
	}

	@Test
	public void theLoginScreensRegisterModeSendsTheTypedAccountAndPassword() {
		StandInServer server = AppRun.server();
		String email = "li" + System.nanoTime() + "@example.com";
		LoginInfoActivity reg = Robolectric.buildActivity(LoginInfoActivity.class,
				new Intent().putExtra("type", "reg")).setup().get();
		type(reg, R.id.et_email, email);
		type(reg, R.id.et_password, "secret77");
		reg.findViewById(R.id.bt_regorlogin).performClick();
		AppRun.settle();
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		synchronized (server.data) {
			assertEquals(MD5.getMD5("secret77"), server.data.userByAccount(email).passwordMd5);
		}
	}

	@Test
	public void loginFirstOpensTheProfileThenTheMainScreen() {
		StandInServer server = AppRun.server();
		String mobile = newMobile();
		Data.User user = newUser("", mobile, "pass1234");
		synchronized (server.data) {
			// Status, grade and avatar are set on the server so the checks below prove that login
			// copies each of them into SharedPreTool.
			user.itpStatus = 3;
			user.itpGrade = "至尊会员";
			user.avatar = server.url() + "/img/avatar-1.png";
		}
		MainActivity main = AppRun.start();
		main.clickregorlogin(null);
		AppRun.advance(400);
		LoginActivity login = AppRun.next(main, LoginActivity.class);
		type(login, R.id.et_email, mobile);
		type(login, R.id.et_password, "pass1234");
		login.findViewById(R.id.bt_regorlogin).performClick();
		AppRun.settle();
		assertTrue(ShadowToast.showedToast("登录成功"));
		AppRun.next(login, EditUserInfo_FirstLoginActivity.class);
		AppRun.settle();

		assertEquals(user.id, SharedPreTool.getUserId(login));
		assertEquals(mobile, SharedPreTool.getMobilePhone(login));
		assertEquals(mobile, SharedPreTool.getUserAName(login));
		assertEquals(3, SharedPreTool.getItpStatus(login));
		assertEquals("至尊会员", SharedPreTool.getItpGrade(login));
		assertEquals(user.avatar, SharedPreTool.getImage(login));
		synchronized (server.data) {
			assertEquals(user.rongToken, SharedPreTool.getUserChatToken(login));
		}

		// A second login of the same user goes straight to the main screen with extend set, not to
		// the profile editor.
		LoginActivity again = AppRun.login(mobile, "pass1234");
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("extend", false));
	}

	@Test
	public void loginRefusesBadInputShowsTheServersMessageAndStillChecksTheVersion() {
		StandInServer server = AppRun.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_email, "zhangsan");
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.bt_regorlogin).performClick();
		assertEquals("邮箱或手机格式不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_email, "zhangsan@example.com");
		// A password of one space counts as empty.
		type(login, R.id.et_password, " ");
		login.findViewById(R.id.bt_regorlogin).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		// Version 99 makes the server report a newer version, so the update dialog appears even
		// though the login fails. The finally block restores 1.0 for the other tests.
		server.setVersion("99", false);
		try {
			type(login, R.id.et_password, "654321");
			login.findViewById(R.id.bt_regorlogin).performClick();
			AppRun.settle();
		} finally {
			server.setVersion("1.0", false);
		}
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(SharedPreTool.isLogin(login));
		assertFalse(login.isFinishing());
		assertEquals("更新提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void retrievePasswordByPhoneThenLogInWithIt() {
		AppRun.server();
		String mobile = newMobile();
		newUser("", mobile, "oldpass1");
		MainActivity main = AppRun.start();
		main.clickregorlogin(null);
		AppRun.advance(400);
		LoginActivity login = AppRun.next(main, LoginActivity.class);
		login.findViewById(R.id.tv_forgetusername).performClick();
		GetBackZouNiActivity back = AppRun.next(login, GetBackZouNiActivity.class);

		type(back, R.id.et_email, mobile);
		// Requesting a code for a phone number sends an SMS, which smsCode waits for.
		back.findViewById(R.id.bt_getCode).performClick();
		type(back, R.id.et_code, smsCode(mobile));
		type(back, R.id.et_zouni, "newpass2");
		type(back, R.id.et_zouni_confirm, "newpass2");
		back.doEditzouni(null);
		AppRun.settle();
		assertEquals("密码修改成功，请登录", ShadowToast.getTextOfLatestToast());
		// After the password changes, LoginInfoActivity opens, and logging in there with the new
		// password succeeds.
		LoginInfoActivity again = AppRun.next(back, LoginInfoActivity.class);
		type(again, R.id.et_email, mobile);
		type(again, R.id.et_password, "newpass2");
		again.findViewById(R.id.bt_regorlogin).performClick();
		AppRun.settle();
		assertTrue(SharedPreTool.isLogin(again));
	}

	@Test
	public void retrieveRefusesBadInputAndAnUnknownAccount() {
		StandInServer server = AppRun.server();
		GetBackZouNiActivity back = Robolectric.buildActivity(GetBackZouNiActivity.class).setup().get();
		// An empty account is refused first, then a malformed one, both without a request.
		back.findViewById(R.id.bt_getCode).performClick();
		assertEquals("请输入邮箱或手机号码", ShadowToast.getTextOfLatestToast());
		type(back, R.id.et_email, "nobody");
		back.findViewById(R.id.bt_getCode).performClick();
		assertEquals("手机号或邮箱格式不正确", ShadowToast.getTextOfLatestToast());

		String email = "nobody" + System.nanoTime() + "@example.com";
		type(back, R.id.et_email, email);
		back.findViewById(R.id.bt_getCode).performClick();
		AppRun.settle();
		// A well-formed email with no account still gets a code, which the cases below use.
		String code = server.lastCode(email);
		// Each case is code, password, confirmation, expected toast. The wrong code is chosen to
		// differ from the real one. The last case passes every check and is refused only because
		// the account does not exist.
		String[][] cases = { { code, "abc", "", "请输入完整" }, { code, "abc", "abc", "密码长度最小为6位" },
				{ code, "abcdef", "abcdeg", "两次输入密码不一致" }, { "000000".equals(code) ? "111111" : "000000", "abcdef", "abcdef", "验证码不正确" },
				{ code, "abcdef", "abcdef", "账号不存在" } };
		for (String[] c : cases) {
			type(back, R.id.et_code, c[0]);
			type(back, R.id.et_zouni, c[1]);
			type(back, R.id.et_zouni_confirm, c[2]);
			back.doEditzouni(null);
			AppRun.settle();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
	}
}
