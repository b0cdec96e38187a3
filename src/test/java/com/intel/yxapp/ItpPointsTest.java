/*
 * Tests of the ITP member card and application, points details, the points mall, exchanges, my
 * presents, my score and points earned by commenting. Each test adds a fresh user to the server's
 * data through login, then logs in as that user, so tests never share an account or its points.
 * The user object added is the same one the server keeps in its users map, so tests read changes
 * the server makes straight from it. Helpers read the latest alert dialog, press its positive
 * button and consume started intents; settle after each click waits for the requests that click
 * sent.
 */
package com.intel.yxapp;

import static com.intel.yxapp.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.intel.yxapp.activities.ExchangePresent;
import com.intel.yxapp.activities.ITPIntegralRule;
import com.intel.yxapp.activities.IntegralDetailsActivity;
import com.intel.yxapp.activities.IntegralShoppingMall;
import com.intel.yxapp.activities.LoginActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.MyCertificateActivity;
import com.intel.yxapp.activities.MyPresent;
import com.intel.yxapp.activities.ProductDetailActivity;
import com.intel.yxapp.custom.MyXListView;
import com.intel.yxapp.message.Client;
import com.intel.yxapp.utils.SharedPreTool;

import standin.Data;
import standin.StandInServer;

/** ITP membership, points, the points mall, presents and my score (issue 13). */
@RunWith(RobolectricTestRunner.class)
public class ItpPointsTest {

	/** A test's last requests are answered before the next test starts. */
	@After
	public void settle() {
		AppRun.settle();
	}

	/** A new user of the stand-in server (password 123456), logged in through the login screen. */
	private static Data.User login(int itpStatus, int integral, int confirmed, boolean firstContact) {
		StandInServer server = AppRun.server();
		Data.User u = new Data.User();
		synchronized (server.data) {
			// A new id is taken under the data lock. Email, phone, name, company and gid all
			// derive from it, so each user is unique.
			u.id = server.data.newId();
			u.email = "itp" + u.id + "@example.com";
			u.mobilephone = "1390000" + u.id;
			u.passwordMd5 = Data.md5("123456");
			u.realName = "赵" + u.id;
			u.company = "示例公司" + u.id;
			u.itpStatus = itpStatus;
			u.itpGrade = "至尊会员";
			u.gid = "G" + u.id;
			u.firstOrNot = firstContact;
			u.integral = integral;
			// One flag sets both email and phone as confirmed or not. Application tests pass 0 so
			// both must still be verified.
			u.emailStatus = confirmed;
			u.mobileStatus = confirmed;
			server.data.users.put(u.id, u);
		}
		// The login goes through the login screen with the new email.
		AppRun.login(u.email, "123456");
		return u;
	}

	/** The drawer's ITP entry. */
	private static MainActivity itp() {
		MainActivity main = AppRun.start();
		// doITP(null) stands for tapping the drawer entry, and settle waits for the user's data to
		// come back.
		main.doITP(null);
		AppRun.settle();
		return main;
	}

	private static List<String> texts(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	private static String started(Activity from) {
		// getNextStartedActivity consumes the intent, so each click is checked against the one
		// activity it started.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static String dialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void ok() {
		// The button's request is settled before the next dialog or toast is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle();
	}

	@Test
	public void memberCardShowsTheMembershipItsLinksAndChangesTheFirstContact() {
		// Status 3, 120 points, confirmed contacts, and the first contact: the full card with
		// every link.
		Data.User u = login(3, 120, 1, true);
		MainActivity main = itp();
		List<String> card = texts(main);
		// containsAll ignores order and extra texts. The card must show the name, grade, gid,
		// company and points somewhere.
		assertTrue(card.toString(), card.containsAll(Arrays.asList(u.realName, "至尊会员", u.gid, u.company, "120")));
		assertEquals(u.realName, ((TextView) main.findViewById(R.id.tv_itp_first_contact)).getText().toString());

		main.findViewById(R.id.tv_gift_present).performClick();
		assertEquals(IntegralShoppingMall.class.getName(), started(main));
		main.findViewById(R.id.tv_uploading_sell_proof).performClick();
		assertEquals(MyCertificateActivity.class.getName(), started(main));
		main.findViewById(R.id.tv_itp_integral_detail).performClick();
		assertEquals(IntegralDetailsActivity.class.getName(), started(main));
		main.findViewById(R.id.tv_itp_grade_integral).performClick();
		// The intent is peeked so its ruleUrl extra can be read before started consumes it.
		Intent rule = shadowOf(main).peekNextStartedActivity();
		assertEquals(AppRun.server().data.ruleUrl, rule.getStringExtra("ruleUrl"));
		assertEquals(ITPIntegralRule.class.getName(), started(main));

		main.findViewById(R.id.tv_apply_change).performClick();
		assertTrue(dialogText().contains("变更第一联系人"));
		ok();
		// The confirmation replaces the question as the latest dialog.
		assertEquals("您的更换第一联系人申请已提交，我们会尽快处理。", dialogText());
		// The server set the flag on the very object put into its users map.
		assertTrue(u.itpChangeOrNot);
	}

	@Test
	public void itpStatusChoosesCardOrApplication() {
		// Status 6, without being the first contact, still gets the card with its points details.
		login(6, 0, 1, false);
		MainActivity main = itp();
		assertTrue(texts(main).contains("积分明细"));
		// only a first contact may change the first contact or upload sales proofs
		assertFalse(texts(main).contains("申请变更"));
		assertFalse(texts(main).contains("上传销售凭证"));

		// A second login replaces the first user. Status 2 gets the application form together with
		// the under-review message.
		login(2, 0, 1, false);
		main = itp();
		assertTrue(texts(main).contains("申请成为IoT Partner"));
		assertTrue(texts(main).contains("您的IoT Partner申请正在审核中，请耐心等待"));
	}

	@Test
	public void applyForItpConfirmsEmailAndPhoneThenIsUnderReview() {
		Data.User u = login(0, 0, 0, false);
		MainActivity main = itp();
		assertFalse(texts(main).contains("您的IoT Partner申请正在审核中，请耐心等待"));

		main.findViewById(R.id.rl_email).performClick();
		AppRun.settle();
		// lastCode reads the code the server produced for this email.
		type(main, R.id.et_code, AppRun.server().lastCode(u.email));
		main.findViewById(R.id.tv_doconfirm_code).performClick();
		AppRun.settle();
		assertEquals(1, u.emailStatus);

		main.findViewById(R.id.rl_confirm_phone).performClick();
		// The SMS is sent in the background, so the test polls Client.outbox until a code for this
		// mobile appears.
		AppRun.waitFor("the SMS", () -> smsCode(u.mobilephone) != null);
		type(main, R.id.et_code, smsCode(u.mobilephone));
		main.findViewById(R.id.tv_doconfirm_code).performClick();
		AppRun.settle();
		assertEquals(1, u.mobileStatus);

		type(main, R.id.et_user_realname, "钱七");
		// The "&" in the company must reach the server whole, as the stored profile checked below
		// shows.
		type(main, R.id.et_user_company, "示例&科技");
		type(main, R.id.et_post_address, "上海市示例路2号");
		main.findViewById(R.id.tv_itp_apply).performClick();
		AppRun.settle(); // applies once: no request left in flight
		assertEquals("申请成功,请等待审核", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(main).contains("您的IoT Partner申请正在审核中，请耐心等待"));
		// Status 1 matches the under-review text now on screen.
		assertEquals(1, u.itpStatus);
		assertEquals("钱七/示例&科技/上海市示例路2号", u.realName + "/" + u.company + "/" + u.address);
	}

	private static String smsCode(String mobile) {
		// The outbox is locked while read, since the sender adds to it from another thread.
		synchronized (Client.outbox) {
			for (String[] sms : Client.outbox) {
				// A code is six digits followed directly by "["; the first message to this mobile
				// that has one wins.
				Matcher m = Pattern.compile("(\\d{6})\\[").matcher(sms[1]);
				if (sms[0].equals(mobile) && m.find()) {
					return m.group(1);
				}
			}
		}
		return null;
	}

	@Test
	public void applyForItpRefusesIncompleteFormsAndWrongOrRefusedConfirmations() {
		Data.User u = login(0, 0, 0, false);
		MainActivity main = itp();
		// the form starts from the stored profile
		assertEquals(u.company, ((EditText) main.findViewById(R.id.et_user_company)).getText().toString());
		// Checks run in order: an empty name is refused first, then, once a name is given, the
		// unverified phone.
		type(main, R.id.et_user_realname, "");
		main.findViewById(R.id.tv_itp_apply).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(main, R.id.et_user_realname, "钱七");
		main.findViewById(R.id.tv_itp_apply).performClick();
		assertEquals("请先验证手机", ShadowToast.getTextOfLatestToast());

		type(main, R.id.et_email, "not-an-email");
		main.findViewById(R.id.rl_email).performClick();
		// The email format is refused before any request, so the toast is there without settling.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

		type(main, R.id.et_email, "zhangsan@example.com");
		main.findViewById(R.id.rl_email).performClick();
		AppRun.settle();
		// A wrong code is refused without settling, before any confirmation reaches the server.
		type(main, R.id.et_code, "000000");
		main.findViewById(R.id.tv_doconfirm_code).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		// The right code for an email that another user holds is refused by the server, and the
		// user's email stays unconfirmed.
		type(main, R.id.et_code, AppRun.server().lastCode("zhangsan@example.com"));
		main.findViewById(R.id.tv_doconfirm_code).performClick();
		AppRun.settle();
		assertEquals("该邮箱已被占用", ShadowToast.getTextOfLatestToast());
		assertEquals(0, u.emailStatus);
	}

	@Test
	public void pointsDetailsListPageByPageWithExchangesNegative() {
		Data.User u = login(3, 0, 1, true);
		StandInServer server = AppRun.server();
		synchronized (server.data) {
			// Twenty-two sign-ins of 2 points, a minute apart, then an exchange of -30 a minute
			// after the last: 44 - 30 = 14 points shown below.
			for (int i = 1; i <= 22; i++) {
				server.data.addPoints(u, "签到", 2, 1420070400000L + i * 60000L);
			}
			server.data.addPoints(u, "兑换礼品", -30, 1420070400000L + 23 * 60000L);
		}
		MainActivity main = itp();
		main.findViewById(R.id.tv_itp_integral_detail).performClick();
		IntegralDetailsActivity details = AppRun.next(main, IntegralDetailsActivity.class);
		AppRun.settle();
		assertEquals("14", ((TextView) details.findViewById(R.id.tv_integral)).getText().toString());
		MyXListView list = (MyXListView) details.findViewById(R.id.lv_integral);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page holds 10 entries, newest first, so the exchange is row 0.
		assertEquals(10, rows.getCount());
		int gray = details.getResources().getColor(R.color.gray_integral);
		TextView exchange = (TextView) rows.getView(0, null, list).findViewById(R.id.tv_item_integral);
		TextView signIn = (TextView) rows.getView(1, null, list).findViewById(R.id.tv_item_integral);
		// The negative entry keeps its sign and is drawn in the gray colour; the positive one is
		// not gray.
		assertEquals("-30 " + gray, exchange.getText() + " " + exchange.getCurrentTextColor());
		assertEquals("2", signIn.getText().toString());
		assertTrue(signIn.getCurrentTextColor() != gray);

		System.setProperty("yxapp.server", "http://127.0.0.1:1"); // a failed load-more leaves the footer usable
		// The 20 ms advance runs the list's delayed load-more work before settling.
		list.mFooterView.performClick();
		AppRun.advance(20);
		AppRun.settle();
		AppRun.server();
		// Each successful tap adds a page: 20, then 23 (22 sign-ins and one exchange). The failed
		// tap skipped no page.
		for (int count : new int[] { 20, 23 }) {
			list.mFooterView.performClick();
			AppRun.advance(20);
			AppRun.settle();
			assertEquals(count, rows.getCount());
		}
		list.mFooterView.performClick();
		AppRun.advance(20);
		// A tap after the last entry only toasts that the end is reached.
		assertEquals("已加载到最后", ShadowToast.getTextOfLatestToast());

		synchronized (server.data) { // a pull to refresh, the list scrolled before page 1 comes back
			details.onRefresh();
			AppRun.advance(20);
			list.scrollListBy(300);
		}
		AppRun.settle();
		// After the refresh settles, the list holds exactly one page of 10 again, not page 1 added
		// to the 23 older rows.
		assertEquals(10, rows.getCount());
	}

	@Test
	public void itpMallAndMyPresentsCloseTheirProgressWhenTheAnswerFails() {
		Data.User u = login(3, 0, 1, false);
		MainActivity main = AppRun.start();
		synchronized (AppRun.server().data) { // user/show then answers without responseData
			AppRun.server().data.users.remove(u.id);
		}
		main.doITP(null);
		AppRun.settle(); // asked once
		// The failure gives the network toast, and the progress dialog opened for the request is
		// closed.
		assertEquals("网络错误,请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		System.setProperty("yxapp.server", "http://127.0.0.1:1");
		try {
			// Both screens are built directly with no server reachable. Each must close its
			// progress dialog once its request fails.
			for (Class<? extends Activity> screen : Arrays.asList(IntegralShoppingMall.class, MyPresent.class)) {
				Robolectric.buildActivity(screen).setup();
				AppRun.settle();
				assertFalse(screen.getSimpleName(), ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			AppRun.server();
		}
	}

	/** The mall from the drawer, then the present at this row. */
	private static ExchangePresent present(MainActivity main, int row) {
		// integralShoppingMall(null) stands for the drawer entry; settle waits for the gift list.
		main.integralShoppingMall(null);
		IntegralShoppingMall mall = AppRun.next(main, IntegralShoppingMall.class);
		AppRun.settle();
		ListView list = (ListView) mall.findViewById(R.id.lv_exchange_present);
		// The row is built off screen with getView, and its exchange area is clicked to start
		// ExchangePresent.
		list.getAdapter().getView(row, null, list).findViewById(R.id.ll_to_exchange).performClick();
		return AppRun.next(mall, ExchangePresent.class);
	}

	@Test
	public void pointsMallExchangesAPresentAfterConfirming() {
		Data.User u = login(0, 200, 1, false);
		synchronized (AppRun.server().data) {
			// The address contains "&" and must show unchanged in the confirmation dialog.
			u.address = "示例路2号&3楼";
		}
		ExchangePresent present = present(AppRun.start(), 1);
		List<String> shown = texts(present);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("物联网开发板", "1/2", "换购积分：150", "入门级物联网开发板一块。")));

		present.findViewById(R.id.tv_exchange).performClick();
		AppRun.settle();
		assertTrue(dialogText(), dialogText().startsWith("兑换物联网开发板将消耗150积分") && dialogText().contains("示例路2号&3楼。"));
		// Asking to exchange spends nothing; the points drop only after confirming.
		assertEquals(200, u.integral);
		ok();
		assertEquals("恭喜，兑换成功！", dialogText());
		// 200 - 150 = 50 points left after the exchange.
		assertEquals(50, u.integral);
	}

	@Test
	public void exchangeRefusedWithoutLoginOrPoints() {
		AppRun.server();
		// The present screen is built directly with giftId 1 and no user logged in.
		ExchangePresent present = Robolectric.buildActivity(ExchangePresent.class,
				new Intent(RuntimeEnvironment.getApplication(), ExchangePresent.class).putExtra("giftId", 1)).setup().get();
		present.findViewById(R.id.tv_exchange).performClick();
		assertEquals("请先登录再进行操作。", dialogText());
		ok();
		assertEquals(LoginActivity.class.getName(), started(present));

		Data.User u = login(0, 100, 1, false);
		present = present(AppRun.start(), 2);
		present.findViewById(R.id.tv_exchange).performClick();
		AppRun.settle();
		// With 100 of the 500 points needed, the refusal names both numbers and nothing is spent.
		assertEquals("您的积分不足，兑换固态硬盘 256G需要500积分，您现有100积分。", dialogText());
		assertEquals(100, u.integral);
	}

	@Test
	public void myPresentsShowEachOrdersStateAndTrackingNumber() {
		Data.User u = login(0, 0, 1, false);
		StandInServer server = AppRun.server();
		synchronized (server.data) {
			// Two orders: gift 1 at status 0 with no tracking number, and gift 2 at status 1 with
			// one.
			for (int gift = 1; gift <= 2; gift++) {
				Data.Order o = new Data.Order();
				o.id = server.data.newId();
				o.userId = u.id;
				o.giftId = gift;
				o.giftName = server.data.gifts.get(gift).name;
				o.status = gift - 1;
				o.expressNo = gift == 2 ? "SF1234567890" : "";
				server.data.orders.add(o);
			}
		}
		MainActivity main = AppRun.start();
		main.integralShoppingMall(null);
		IntegralShoppingMall mall = AppRun.next(main, IntegralShoppingMall.class);
		AppRun.settle();
		mall.findViewById(R.id.iv_search).performClick();
		MyPresent mine = AppRun.next(mall, MyPresent.class);
		AppRun.settle();
		ListView list = (ListView) mine.findViewById(R.id.list_present);
		// The later order, gift 2, is row 0, with its state and tracking number.
		assertEquals(Arrays.asList("物联网开发板", "已发货", "运单号：SF1234567890"), AppRun.texts(list.getAdapter().getView(0, null, list)));
		assertEquals(Arrays.asList("Intel 纪念U盘", "等待发货"), AppRun.texts(list.getAdapter().getView(1, null, list)));
		View recycled = list.getAdapter().getView(0, null, list);
		// Row 1 drawn into the recycled row 0 view must not keep the tracking-number text, leaving
		// only two texts.
		assertEquals(Arrays.asList("Intel 纪念U盘", "等待发货"), AppRun.texts(list.getAdapter().getView(1, recycled, list)));
	}

	@Test
	public void myScoreShowsThePointsAndTheScoreRules() {
		login(0, 95, 1, false);
		MainActivity main = AppRun.start();
		// clickmyscores(null) stands for the drawer entry; settle waits for the points to load.
		main.clickmyscores(null);
		AppRun.settle();
		assertEquals("95", ((TextView) main.findViewById(R.id.tv_score)).getText().toString());
		main.findViewById(R.id.tv_score_rule).performClick();
		ScoreRuleActivity rules = AppRun.next(main, ScoreRuleActivity.class);
		assertTrue(texts(rules).contains("发表评论：+2积分"));
	}

	@Test
	public void commentingEarnsPointsThatThePointsDetailsList() {
		Data.User u = login(3, 0, 1, false);
		// The product screen is built directly for product "2", with the comment user already
		// logged in.
		ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", "2")).setup().get();
		AppRun.settle();
		product.findViewById(R.id.tv_comment_product).performClick();
		CommentActivity comment = AppRun.next(product, CommentActivity.class);
		type(comment, R.id.et_comment, "很好用");
		// dofinish submits the typed comment.
		comment.dofinish(null);
		AppRun.settle();
		assertEquals("您已获得评论积分2", ShadowToast.getTextOfLatestToast());
		assertEquals(2, u.integral);
		// The 2 points land both on the server's user and in the locally stored integral.
		assertEquals(2, SharedPreTool.getIntegraL(comment));

		MainActivity main = itp();
		main.findViewById(R.id.tv_itp_integral_detail).performClick();
		IntegralDetailsActivity details = AppRun.next(main, IntegralDetailsActivity.class);
		AppRun.settle();
		ListView list = (ListView) details.findViewById(R.id.lv_integral);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> row = AppRun.texts(rows.getView(0, null, list));
		// The newest entry names the comment in its first text and its 2 points in its third.
		assertEquals("评论 2", row.get(0) + " " + row.get(2));
	}
}
