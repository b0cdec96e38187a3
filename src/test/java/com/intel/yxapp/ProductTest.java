package com.intel.yxapp;

import static com.intel.yxapp.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.intel.yxapp.activities.ImageBrowsingActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.ProductDetailActivity;
import com.intel.yxapp.beans.Product_bean;
import com.intel.yxapp.custom.XListView;
import com.intel.yxapp.fragments.FindFragment;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import standin.Data;
import standin.StandInServer;

/** Product detail, pictures, collect, comment, all comments, call, share, another user's profile, my collections. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	/** A test's last requests are answered before the next test starts. */
	@After
	public void settle() {
		AppRun.settle();
	}

	@Test
	public void detailFromFindShowsTheProduct() {
		MainActivity main = AppRun.start();
		ProductDetailActivity detail = openFromFind(main, "1");
		List<String> texts = AppRun.texts(detail.getWindow().getDecorView());
		Data.Product p;
		Data.User publisher;
		Data.Comment newest = null;
		int comments = 0, grades = 0;
		StandInServer server = AppRun.server();
		// The expected values come from the server's own record for product 1: comments counts its
		// comments, grades sums their grades, and newest keeps the comment with the largest time,
		// which the detail shows first.
		synchronized (server.data) {
			p = server.data.products.get("1");
			publisher = server.data.users.get(p.publisherId);
			for (Data.Comment c : server.data.comments) {
				if (c.productId.equals("1")) {
					comments++;
					grades += c.grade;
					// Strictly greater, so a later comment with an equal time does not replace the
					// one already kept.
					newest = newest == null || c.time > newest.time ? c : newest;
				}
			}
		}
		// Each string must equal the whole text of one view. For example, with 3 comments the
		// count line reads 3人评价. The indicators 1/2 and 2/2 mean two picture pages are expected.
		for (String shown : Arrays.asList("轻薄本", "￥5999", "1/2", "2/2", "超极本 Air 13", comments + "人评价", newest.content,
				p.description, "阅读更多", "接口",
				"USB-C,\r\nHDMI", "发布者：" + publisher.name, "城市：" + publisher.uLocation,
				"注册时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(publisher.createtime)))) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
		RatingBar rating = (RatingBar) detail.findViewById(R.id.rbar_product);
		// The average grade: grades 5, 4 and 3 give 12/3 = 4.0. The tolerance is one step of the
		// bar, because the bar rounds its rating to its step size.
		assertEquals((float) grades / comments, rating.getRating(), rating.getStepSize());
		detail.findViewById(R.id.tv_readmore).performClick();
		ShowProductDetailActivity whole = AppRun.next(detail, ShowProductDetailActivity.class);
		assertEquals(p.description, text(whole, R.id.tv_main));
		// The first similar tile opens another detail. Its id extra must name a product whose name
		// is the text on that tile.
		detail.findViewById(R.id.ll_similar_01).performClick();
		String similar = AppRun.next(detail, ProductDetailActivity.class).getIntent().getStringExtra("id");
		synchronized (server.data) {
			assertEquals(text(detail, R.id.tv_product_similar_01), server.data.products.get(similar).name);
		}

		// four more of its kind, listed while the detail loads: it shows three of them
		List<Data.Product> kin = new ArrayList<>();
		Data.User maker = user("同类发布者", "");
		for (int i = 0; i < 4; i++) {
			kin.add(product(maker, 1));
		}
		// The four products are shown (status 0) only for this one load and are put back in review
		// (status 1) in finally, so a failed assertion cannot leave them in other tests' lists.
		try {
			synchronized (server.data) {
				kin.forEach(k -> k.status = 0);
			}
			List<String> tiles = AppRun.texts(open("1").findViewById(R.id.ll_similar));
			// Exactly three of the four names must appear among the tiles; which three does not
			// matter.
			assertEquals(tiles.toString(), 3, kin.stream().filter(k -> tiles.contains(k.name)).count());
		} finally {
			synchronized (server.data) {
				kin.forEach(k -> k.status = 1);
			}
		}
	}

	@Test
	public void productThatIsGoneClosesTheDetail() {
		Data.Product gone = product(user("下架者", ""), 1);
		synchronized (AppRun.server().data) {
			gone.deleted = true;
		}
		// A deleted product and an id the server does not know both finish the detail at once, but
		// each gives its own toast.
		assertTrue(open(gone.id).isFinishing());
		assertEquals("产品下架或删除", ShadowToast.getTextOfLatestToast());
		assertTrue(open("no-such-product").isFinishing());
		assertEquals("访问失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureOpensTheImageBrowserAtThatPicture() {
		Data.Product p = product(user("图片发布者", ""), 3);
		ProductDetailActivity detail = open(p.id);
		// Tapping the first of three pages opens the browser with the whole URL list and the
		// indicator at 1/3. iv_product04 is expected to open it at the third picture, which is
		// pager index 2 because the pager counts from 0.
		page(detail, "1/3").performClick();
		ImageBrowsingActivity browser = AppRun.next(detail, ImageBrowsingActivity.class);
		assertEquals(p.pics, browser.getIntent().getStringArrayListExtra("urlList"));
		assertEquals("1/3", ((TextView) browser.findViewById(R.id.tv_indicator)).getText().toString());
		detail.findViewById(R.id.iv_product04).performClick();
		browser = AppRun.next(detail, ImageBrowsingActivity.class);
		assertEquals("3/3", ((TextView) browser.findViewById(R.id.tv_indicator)).getText().toString());
		assertEquals(2, ((ViewPager) browser.findViewById(R.id.vp_images)).getCurrentItem());
	}

	@Test
	public void collectAndUncollectFromTheDetail() {
		Data.User me = user("收藏者", "");
		Data.Product p = product(user("被收藏者", ""), 1);
		login(me);
		ProductDetailActivity detail = open(p.id);
		collect(detail);
		// The icon is checked before settle, so it must change on the tap itself; the toast and
		// the server's collection are checked only after the answer arrives.
		assertEquals(R.drawable.collect_have, icon(detail));
		AppRun.settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(collected(me, p));
		collect(detail);
		AppRun.settle();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.collect_not, icon(detail));
		assertFalse(collected(me, p));
	}

	@Test
	public void collectNeedsLoginRevertsOnFailureAndIsNotLockedByLeavingEarly() {
		Data.User me = user("收藏失败者", "");
		Data.Product p = product(user("收藏失败发布者", ""), 1);
		// Without a login, the tap only brings up the login prompt dialog.
		collect(open(p.id));
		assertEquals("请先登录再进行操作。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		login(me);
		ProductDetailActivity detail = open(p.id);
		// The collect request goes to an address that refuses it, so the failure toast is expected
		// and the icon must be back at collect_not.
		System.setProperty("yxapp.server", "http://127.0.0.1:1");
		collect(detail);
		AppRun.server();
		AppRun.settle();
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.collect_not, icon(detail));

		// collect, then leave the screen before the answer comes: the next screen can still collect
		ActivityController<ProductDetailActivity> first = Robolectric.buildActivity(ProductDetailActivity.class, detailIntent(p.id)).setup();
		AppRun.settle();
		collect(first.get());
		// Back is pressed and the screen destroyed before settle lets the collect answer arrive.
		first.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		first.pause().stop().destroy();
		AppRun.settle();
		ShadowToast.reset();
		collect(open(p.id));
		AppRun.settle();
		// If the first screen's collect reached the server, this tap uncollects and the toast is
		// 取消收藏成功; otherwise it is 收藏成功. Both end the same way, so either passes, as long as the
		// tap was not ignored.
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("收藏成功"));
	}

	@Test
	public void commentGivesPointsAndReloadsTheDetail() {
		Data.User me = user("评论者", "");
		Data.Product p = product(user("被评论者", ""), 1);
		login(me);
		ProductDetailActivity detail = open(p.id);
		assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains("0人评价"));
		detail.findViewById(R.id.tv_comment_product).performClick();
		// The result request is kept so the comment screen's result can be handed back to the
		// detail by hand with receiveResult further down.
		Intent asked = shadowOf(detail).peekNextStartedActivityForResult().intent;
		CommentActivity comment = AppRun.next(detail, CommentActivity.class);
		((RatingBar) comment.findViewById(R.id.ratingbar)).setRating(4);
		((EditText) comment.findViewById(R.id.et_comment)).setText("做工不错&价格=100+");
		comment.findViewById(R.id.tv_finish).performClick();
		AppRun.settle();
		assertEquals("您已获得评论积分2", ShadowToast.getTextOfLatestToast());
		synchronized (AppRun.server().data) {
			// The user starts with 100 points from user(), and the 2 points in the toast make 102.
			assertEquals(102, me.integral);
		}
		assertTrue(comment.isFinishing());
		// Handing back the comment screen's result code and intent makes the detail reload. It
		// then shows 1人评价, the comment text and the commenter's name.
		shadowOf(detail).receiveResult(asked, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		AppRun.settle();
		List<String> texts = AppRun.texts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("1人评价") && texts.contains("做工不错&价格=100+") && texts.contains("评论者"));
		page(detail, "1/1").performClick();
		assertEquals(p.pics, AppRun.next(detail, ImageBrowsingActivity.class).getIntent().getStringArrayListExtra("urlList"));
	}

	@Test
	public void commentRefusesEmptyTextAndTooManyComments() {
		Data.User me = user("多评者", "");
		Data.Product p = product(user("多评发布者", ""), 1);
		// The user already has three comments on this product, so a fourth is expected to be
		// refused as too many.
		for (int i = 0; i < 3; i++) {
			comment(p, me, 5, "第" + i + "条");
		}
		login(me);
		ProductDetailActivity detail = open(p.id);
		detail.findViewById(R.id.tv_comment_product).performClick();
		CommentActivity comment = AppRun.next(detail, CommentActivity.class);
		// Empty text is refused with a toast and no settle; the screen stays open.
		comment.findViewById(R.id.tv_finish).performClick();
		assertEquals("评价不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
		((EditText) comment.findViewById(R.id.et_comment)).setText("再评一次");
		comment.findViewById(R.id.tv_finish).performClick();
		AppRun.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("次数过多"));
		assertTrue(comment.isFinishing());
		// The refused comment finishes the screen without a result intent, so the detail has
		// nothing to reload.
		assertNull(shadowOf(comment).getResultIntent());
	}

	@Test
	public void allCommentsTabsWithPagesOfTwenty() {
		Data.User me = user("多评论者", "");
		Data.Product p = product(user("多评论发布者", ""), 1);
		// That makes 25 comments with grade 5, 2 with grade 3 and 1 with grade 1, which the tabs
		// must count as 25, 2 and 1.
		for (int i = 0; i < 25; i++) {
			comment(p, me, 5, "好评" + i);
		}
		comment(p, me, 3, "中评0");
		comment(p, me, 3, "中评1");
		comment(p, me, 1, "差评0");
		ProductDetailActivity detail = open(p.id);
		detail.findViewById(R.id.tv_moreComment).performClick();
		ShowMoreCommentActivity all = AppRun.next(detail, ShowMoreCommentActivity.class);
		AppRun.settle();
		assertEquals("好评(25)", text(all, R.id.mRadioButton_position));
		assertEquals("中评(2)", text(all, R.id.mRadioButton_normal));
		assertEquals("差评(1)", text(all, R.id.mRadioButton_negative));
		XListView list = (XListView) all.findViewById(R.id.mXlistView);
		// The first page holds 20 of the 25 comments.
		assertEquals(20, rows(list));
		// The second-page request fails against the refusing address. Tapping the footer again
		// asks for the same page, giving 20 + 5 = 25 rows.
		System.setProperty("yxapp.server", "http://127.0.0.1:1");
		list.mFooterView.performClick();
		AppRun.server();
		AppRun.settle();
		assertEquals("服务器或网络错误", ShadowToast.getTextOfLatestToast());
		list.mFooterView.performClick(); // a failed page can be asked for again
		AppRun.settle();
		assertEquals(25, rows(list));
		list.mFooterView.performClick();
		// With all 25 loaded, a further tap shows the end-of-list toast straight away, with no
		// settle.
		assertEquals("已加载到最后", ShadowToast.getTextOfLatestToast());
		all.findViewById(R.id.mRadioButton_normal).performClick();
		AppRun.settle();
		assertEquals(2, rows(list));
		all.findViewById(R.id.mRadioButton_negative).performClick();
		AppRun.settle();
		assertEquals(1, rows(list));
		assertTrue(AppRun.texts(list).contains("差评0"));
	}

	@Test
	public void callThePublisherRecordsTheCallWhenItEnds() {
		Data.User me = user("打电话者", "");
		Data.User publisher = user("接电话者", "13900000009");
		Data.Product p = product(publisher, 1);
		login(me);
		ProductDetailActivity detail = open(p.id);
		detail.findViewById(R.id.btn_contect_seller).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog warns that the call costs 5 points.
		assertEquals("拨打电话将消耗5个积分,确定吗", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.advance(0);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000009", call.getDataString());
		TelephonyManager phone = (TelephonyManager) detail.getSystemService(Context.TELEPHONY_SERVICE);
		// Off-hook and then idle makes a call that is answered and then ended. One record is
		// expected only after that, with its start time formatted as yyyy-MM-dd HH:mm:ss.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		AppRun.settle();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		AppRun.settle();
		synchronized (AppRun.server().data) {
			List<Data.CallRecord> mine = new ArrayList<>();
			for (Data.CallRecord c : AppRun.server().data.calls) {
				if (c.callerId.equals(me.id)) {
					mine.add(c);
				}
			}
			assertEquals(1, mine.size());
			assertEquals(publisher.id, mine.get(0).answeredId);
			assertTrue(mine.get(0).start, mine.get(0).start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			// 100 starting points minus the 5 the dialog warned about leaves 95.
			assertEquals(95, me.integral);
		}
	}

	@Test
	public void callToAPublisherWithoutANumberDialsNothing() {
		Data.User me = user("打电话者二", "");
		Data.Product p = product(user("无电话者", ""), 1);
		login(me);
		ProductDetailActivity detail = open(p.id);
		detail.findViewById(R.id.btn_contect_seller).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.advance(0);
		// With no mobile number on the publisher, nothing is started and only a toast is shown.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("发布者没有留下电话", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownProductRefusesCallAndComment() {
		Data.User me = user("自己", "13900000008");
		Data.Product p = product(me, 1);
		login(me);
		ProductDetailActivity detail = open(p.id);
		detail.findViewById(R.id.btn_contect_seller).performClick();
		assertEquals("您不能自己给自己打电话", ShadowToast.getTextOfLatestToast());
		ViewGroup prompt = (ViewGroup) detail.findViewById(R.id.ll_comment);
		// The last child of ll_comment is the prompt that leads to commenting. On one's own
		// product, it and the call button give toasts, and no activity is started.
		prompt.getChildAt(prompt.getChildCount() - 1).performClick();
		assertEquals("您不能自己评价自己的产品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void shareToWeChatFriendsAndTimeline() {
		Data.Product p = product(user("分享发布者", ""), 1);
		ProductDetailActivity detail = open(p.id);
		// Both shares must carry the server's share page for this product; an id of 42 would give
		// <server>/productShare.html?id=42.
		String url = AppRun.server().url() + "/productShare.html?id=" + p.id;
		detail.findViewById(R.id.iv_search).performClick();
		click(ShadowDialog.getLatestDialog(), "微信好友");
		// lastReq holds the last request sent through the share SDK, and its scene separates the
		// friends share from the timeline share.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(p.name, req.message.title);
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		detail.findViewById(R.id.iv_search).performClick();
		click(ShadowDialog.getLatestDialog(), "朋友圈");
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void publisherAvatarOpensTheirProfile() {
		Data.User publisher = user("资料主人", "");
		ProductDetailActivity detail = open(product(publisher, 1).id);
		detail.findViewById(R.id.iv_user).performClick();
		UserInfo_OtherActivity profile = AppRun.next(detail, UserInfo_OtherActivity.class);
		AppRun.settle();
		List<String> texts = AppRun.texts(profile.getWindow().getDecorView());
		// Every value user() filled in must appear on the profile, with the creation time
		// formatted as yyyy-MM-dd.
		for (String shown : Arrays.asList("他的信息", "资料主人", "上海 上海 ", "智能硬件", "示例电子", "工程师",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(publisher.createtime)))) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
		// ll_ITP is expected to be visible for a user made by user(), which sets itpStatus to 3.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_ITP).getVisibility());

		// the profile of a user the server no longer has shows empty
		UserInfo_OtherActivity gone = Robolectric.buildActivity(UserInfo_OtherActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), UserInfo_OtherActivity.class).putExtra("userid", "no-such-user")).setup().get();
		AppRun.settle();
		// An unknown id leaves the nickname at its placeholder text.
		assertTrue(AppRun.texts(gone.getWindow().getDecorView()).contains("昵称未填写"));
	}

	@Test
	public void myCollectionsListsTheCollectedProducts() {
		Data.User me = user("收藏列表者", "");
		Data.User publisher = user("收藏列表发布者", "");
		Data.Product p = product(publisher, 1);
		Data.Product off = product(publisher, 1);
		synchronized (AppRun.server().data) {
			// off is marked with useable 2 and stored before p in the collection. The list is
			// expected to show p at row 0 with its review label, and off at row 1 dimmed to alpha
			// 0.3.
			off.useable = 2;
			AppRun.server().data.collectionOf(me.id).addAll(Arrays.asList(off.id, p.id));
		}
		login(me);
		MainActivity main = AppRun.start();
		// The first load fails against the refusing address and must close its progress dialog.
		// The second tap loads the list.
		System.setProperty("yxapp.server", "http://127.0.0.1:1");
		main.findViewById(R.id.tv_mycollect).performClick();
		AppRun.advance(0);
		AppRun.server();
		AppRun.settle();
		assertFalse("a failed load closes its dialog", ShadowDialog.getLatestDialog().isShowing());
		main.findViewById(R.id.tv_mycollect).performClick();
		AppRun.settle();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(AppRun.texts(row).containsAll(Arrays.asList(p.name, "等待审核")));
		assertEquals(0.3f, list.getAdapter().getView(1, null, list).getAlpha(), 0.01f);
		// Tapping the dimmed row starts nothing; only the live row opens its detail.
		list.performItemClick(null, 1, 1);
		assertNull(shadowOf(main).getNextStartedActivity());
		list.performItemClick(row, 0, 0);
		ProductDetailActivity detail = AppRun.next(main, ProductDetailActivity.class);
		AppRun.settle();
		assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains(p.name));
	}

	// ------------------------------------------------ helpers

	/** A user of these tests' own (password 123456), so no other test changes what they check. */
	private static Data.User user(String name, String mobile) {
		StandInServer server = AppRun.server();
		synchronized (server.data) {
			Data.User u = new Data.User();
			u.id = server.data.newId();
			u.name = name;
			u.email = "product" + u.id + "@example.com";
			u.mobilephone = mobile;
			u.passwordMd5 = Data.md5("123456");
			u.uLocation = "上海 上海 ";
			u.industry = "智能硬件";
			u.company = "示例电子";
			u.position = "工程师";
			u.itpStatus = 3;
			u.itpGrade = "普通会员";
			u.integral = 100;
			u.createtime = 1425168000000L;
			server.data.users.put(u.id, u);
			return u;
		}
	}

	/** A product of these tests' own, in review (status 1), so no list shows it to other tests. */
	private static Data.Product product(Data.User publisher, int pictures) {
		// pictures sets how many picture URLs are made, numbered from 1: id 42 with 2 pictures
		// gives /img/product-42-1.png and /img/product-42-2.png on the server's URL.
		StandInServer server = AppRun.server();
		synchronized (server.data) {
			Data.Product p = new Data.Product();
			p.id = server.data.newId();
			p.name = "测试产品" + p.id;
			p.price = "100";
			p.description = "测试用的产品。";
			p.categoryId = "111";
			p.publisherId = publisher.id;
			p.status = 1;
			p.createtime = System.currentTimeMillis();
			for (int i = 1; i <= pictures; i++) {
				p.pics.add(server.url() + "/img/product-" + p.id + "-" + i + ".png");
			}
			server.data.products.put(p.id, p);
			return p;
		}
	}

	private static void comment(Data.Product p, Data.User u, int grade, String content) {
		StandInServer server = AppRun.server();
		synchronized (server.data) {
			Data.Comment c = new Data.Comment();
			c.id = server.data.newId();
			c.productId = p.id;
			c.userId = u.id;
			c.userName = u.name;
			c.content = content;
			c.grade = grade;
			// The time is the current time minus the number of comments already stored, so
			// comments added within one millisecond still get distinct times, each one older than
			// the last.
			c.time = System.currentTimeMillis() - server.data.comments.size();
			server.data.comments.add(c);
		}
	}

	/** Logs in as a user does; the profile editor that a first login opens is left unopened. */
	private static void login(Data.User u) {
		AppRun.login(u.email, "123456");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private static Intent detailIntent(String id) {
		AppRun.server();
		return new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", id);
	}

	/** The detail as a push opens it (extra id), loaded. */
	private static ProductDetailActivity open(String id) {
		// setup() runs the activity through resume. settle then answers the detail's load request
		// before the caller looks at the screen.
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, detailIntent(id)).setup().get();
		AppRun.settle();
		return detail;
	}

	/** Taps the Find row of the product with this id. */
	private static ProductDetailActivity openFromFind(MainActivity main, String id) {
		// The search walks FindFragment's items. The click position adds the list's header count,
		// because headers come before the rows in the ListView's positions.
		FindFragment find = (FindFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView list = (ListView) find.getView().findViewById(R.id.lv_main);
		for (int i = 0; i < find.listViewItems.size(); i++) {
			Object o = find.listViewItems.get(i).getObject();
			if (o instanceof Product_bean && id.equals(((Product_bean) o).getId())) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
				ProductDetailActivity detail = AppRun.next(main, ProductDetailActivity.class);
				AppRun.settle();
				return detail;
			}
		}
		// Reached only when no Product_bean on Find has this id.
		throw new AssertionError("no product " + id + " on Find");
	}

	/** The picture page whose indicator shows this text. */
	private static View page(ProductDetailActivity detail, String indicator) {
		// Only pages the pager currently has as child views can be found.
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pmviewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (indicator.equals(((TextView) page.findViewById(R.id.tv_indicator)).getText().toString())) {
				return page;
			}
		}
		throw new AssertionError("no page " + indicator);
	}

	private static void collect(ProductDetailActivity detail) {
		// The collect icon is looked up on page 1/1, so this helper and icon() work only for a
		// product with one picture.
		page(detail, "1/1").findViewById(R.id.iv_collect).performClick();
	}

	private static int icon(ProductDetailActivity detail) {
		ImageView collect = (ImageView) page(detail, "1/1").findViewById(R.id.iv_collect);
		// Returns the resource id the drawable was created from, which the tests compare with the
		// R.drawable ids.
		return shadowOf(collect.getDrawable()).getCreatedFromResId();
	}

	private static boolean collected(Data.User u, Data.Product p) {
		synchronized (AppRun.server().data) {
			return AppRun.server().data.collectionOf(u.id).contains(p.id);
		}
	}

	private static int rows(ListView list) {
		// The list's adapter is a HeaderViewListAdapter around the row adapter, so this count
		// leaves out header and footer views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Clicks the item of the share dialog that shows this text. */
	private static void click(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case.
		// The first match is clicked, and if there is none, get(0) throws.
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
