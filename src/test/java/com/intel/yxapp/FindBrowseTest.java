/*
 * Robolectric tests drive the Find tab of MainActivity against the server that AppRun provides,
 * checking its rows, the classify carousel, what each row opens, favourites and the search screen.
 * Each test starts the app with AppRun.start and reaches the Find list through rows. It then calls
 * row, which scrolls to a position and runs a layout pass before returning the child view, because
 * a ListView only holds views for visible positions. Tests that change server data or the
 * yxapp.server property put them back in finally blocks, so later tests see the default content.
 * ListBrowseTest reuses the package-visible helpers.
 */
package com.intel.yxapp;

import static com.intel.yxapp.BrowseTest.dialog;
import static com.intel.yxapp.BrowseTest.opening;
import static com.intel.yxapp.BrowseTest.opens;
import static com.intel.yxapp.BrowseTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.intel.yxapp.activities.FiltrateActivity;
import com.intel.yxapp.activities.LoginActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.ProductDetailActivity;
import com.intel.yxapp.activities.Search_Activity;
import com.intel.yxapp.activities.WebViewActivity;
import com.intel.yxapp.fragments.FindFragment;

import standin.Data.Category;
import standin.StandInServer;

/** Find and its rows, favourites from Find, the subject page, search. */
@RunWith(RobolectricTestRunner.class)
public class FindBrowseTest {
	// rows: the classify pager, the subjects 402, 401, 403, 400, then the products newest first
	private static final int LOTTERY = 1, NEW_PRODUCTS = 2, TOPIC = 3, WINNERS = 4;
	/**
	 * CLASSIFIES and COUNTS are index-aligned. Pager item n is expected to show entry n % 3 of
	 * both, so item 4 shows the second classify with "2个产品". This lets the checks hold whatever
	 * item the pager starts on.
	 */
	private static final List<String> CLASSIFIES = Arrays.asList("电脑", "智能硬件", "组件"), COUNTS = Arrays.asList("2个产品", "2个产品", "1个产品");

	@After
	public void settle() {
		// Letting outstanding requests finish keeps their answers from reaching the next test.
		AppRun.settle();
	}

	@Test
	public void findShowsItsRowsInContentOrderAndAdvancesTheClassifies() {
		ListView rows = rows(AppRun.start());
		ViewPager pager = (ViewPager) row(rows, 0).findViewById(R.id.mviewpager);
		int shown = pager.getCurrentItem();
		// The page is found by its name, then both of its texts are compared with the name and
		// count at the same index.
		assertEquals(Arrays.asList(CLASSIFIES.get(shown % 3), COUNTS.get(shown % 3)), AppRun.texts(page(pager)));
		for (int i = LOTTERY; i <= WINNERS; i++) {
			// Rows 1 to 4 are image-only: each has the background image and no text at all.
			assertTrue(row(rows, i).findViewById(R.id.iv_bg) != null && AppRun.texts(row(rows, i)).isEmpty());
		}
		View product = row(rows, 5);
		// Row 5 is the first and newest product, with texts in view order: name, price with the
		// currency sign, publisher.
		assertEquals(Arrays.asList("迷你主机 NUC", "￥2599", "李四"), AppRun.texts(product));
		ImageView image = (ImageView) product.findViewById(R.id.iv_bg);
		// The image arrives asynchronously, so waitFor polls until a bitmap 320 pixels wide is in
		// place.
		AppRun.waitFor("the product image", () -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320);
		// The icon is compared by the resource id its drawable was created from. No one is logged
		// in, so the product shows as not collected.
		assertEquals(R.drawable.collect_not, icon(product.findViewById(R.id.iv_collect)));
		// Ten rows: the pager row, four subject rows, then five products.
		assertEquals(10, rows.getCount());

		// Row 0 is scrolled back and read again, because scrolling down to row 5 can recycle the
		// view read earlier.
		pager = (ViewPager) row(rows, 0).findViewById(R.id.mviewpager);
		shown = pager.getCurrentItem();
		// One 5000 ms interval moves the carousel exactly one item.
		AppRun.advance(5000);
		assertEquals(shown + 1, pager.getCurrentItem());
		assertEquals(CLASSIFIES.get((shown + 1) % 3), AppRun.texts(page(pager)).get(0));
		// taps on the carousel restart its timer, they don't add ticks
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// After two taps and one more interval, the item must be exactly shown + 2. If either tap
		// had added a tick, it would be further on.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppRun.advance(5000);
		assertEquals(shown + 2, pager.getCurrentItem());
	}

	@Test
	public void findSkipsAnUnreadableAnswerAndCopesWithOneOrNoClassify() throws Exception {
		MainActivity main = AppRun.start();
		// While the server answers with an HTML page, the refresh started by the tv_find tap gets
		// unreadable data. The list must keep its ten rows rather than empty.
		AppRun.answering("<html></html>", () -> {
			main.findViewById(R.id.tv_find).performClick();
			AppRun.settle();
		});
		assertEquals(10, rows(main).getCount());

		StandInServer server = AppRun.server();
		List<Category> all;
		// server.data is also used by the server while it answers, so every change here holds its
		// lock. The full list is copied first so the finally block can restore it.
		synchronized (server.data) {
			all = new ArrayList<>(server.data.categories);
			server.data.categories.subList(1, all.size()).clear();
		}
		try {
			// A fresh start loads the single remaining classify.
			ViewPager pager = (ViewPager) row(rows(AppRun.start()), 0).findViewById(R.id.mviewpager);
			AppRun.advance(5000);
			AppRun.advance(5000);
			// The texts of the whole pager are only one page's, even after two intervals. With one
			// classify, no other page is built or shown.
			assertEquals(Arrays.asList(CLASSIFIES.get(0), COUNTS.get(0)), AppRun.texts(pager));

			synchronized (server.data) {
				server.data.categories.clear();
			}
			ListView rows = rows(AppRun.start());
			// With no classify at all, the pager row is left out: 9 rows, and row 0 has no pager.
			assertEquals(9, rows.getCount());
			assertTrue(row(rows, 0).findViewById(R.id.mviewpager) == null);
		} finally {
			// The original entries go back into the same list object, which the server keeps
			// using.
			synchronized (server.data) {
				server.data.categories.clear();
				server.data.categories.addAll(all);
			}
		}
	}

	@Test
	public void findFollowsTheServersOrderAndFallsBackToItsCacheOffline() {
		StandInServer server = AppRun.server();
		List<String> order;
		synchronized (server.data) {
			// The original order is kept for the finally block. The server now lists only
			// products, then the classify.
			order = server.data.contentOrder;
			server.data.contentOrder = Arrays.asList("product", "classify");
		}
		try {
			MainActivity main = AppRun.start();
			ListView rows = rows(main);
			// Six rows: five products, then the classify row last. Subject rows don't appear
			// because "subject" is not in the order.
			assertEquals(6, rows.getCount());
			assertEquals("迷你主机 NUC", AppRun.texts(row(rows, 0)).get(0));
			assertTrue(row(rows, 5).findViewById(R.id.mviewpager) != null);

			// With the app pointed at a port where nothing listens, the refresh fails. The list
			// must still show the six rows, product first, from its earlier load.
			System.setProperty("yxapp.server", "http://127.0.0.1:1");
			main.findViewById(R.id.tv_find).performClick();
			AppRun.settle();
			assertEquals(6, rows(main).getCount());
			assertEquals("迷你主机 NUC", AppRun.texts(row(rows(main), 0)).get(0));
		} finally {
			synchronized (server.data) {
				server.data.contentOrder = order;
			}
			// AppRun.server() is called after every change to yxapp.server in these tests, so
			// later tests reach the server again.
			AppRun.server();
		}
	}

	@Test
	public void findRowsOpenTheirTargets() {
		// Logging in first lets the lottery row open its screen directly instead of asking to log
		// in.
		AppRun.login("lisi@example.com", "123456");
		ListView rows = rows(AppRun.start());
		ViewPager pager = (ViewPager) row(rows, 0).findViewById(R.id.mviewpager);
		int shown = pager.getCurrentItem() % 3;
		Intent list = opens(page(pager).findViewById(R.id.rl_top));
		assertEquals(FiltrateActivity.class.getName(), list.getComponent().getClassName());
		// The classify at index i is expected to carry id i+1 and code "0" followed by i+1. For
		// example, index 2 gives "3" and "03".
		assertEquals(Arrays.asList("" + (shown + 1), "0" + (shown + 1), "classify", CLASSIFIES.get(shown)), Arrays.asList(list.getStringExtra("id"),
				list.getStringExtra("code"), list.getStringExtra("type"), list.getStringExtra("title")));

		Intent product = tap(rows, 5);
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("5", product.getStringExtra("id"));
		// The price extra carries the number without the "￥" shown in the row.
		assertEquals("2599", product.getStringExtra("price"));

		Intent lottery = tap(rows, LOTTERY);
		assertEquals(Lottery_Activity.class.getName(), lottery.getComponent().getClassName());
		// The lottery screen is told it was opened from "FindFragment". The topic screen gets
		// "find" instead.
		assertEquals("FindFragment", lottery.getStringExtra("from"));

		Intent subject = tap(rows, NEW_PRODUCTS);
		assertEquals(FiltrateActivity.class.getName(), subject.getComponent().getClassName());
		assertEquals(Arrays.asList("401", "subject", "新品推荐"), Arrays.asList(subject.getStringExtra("id"),
				subject.getStringExtra("type"), subject.getStringExtra("title")));

		Intent topic = tap(rows, TOPIC);
		assertEquals(WebViewActivity.class.getName(), topic.getComponent().getClassName());
		// The topic passes its id as an int extra, while the subject row passes "401" as a string.
		// Reading either with the other type's getter would not find it.
		assertEquals(403, topic.getIntExtra("id", 0));
		assertEquals("物联网方案专题", topic.getStringExtra("name"));
		assertEquals("find", topic.getStringExtra("from"));

		Intent course = tap(rows, WINNERS);
		assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
		// The last subject row, 400, opens the course screen with type 5, not a product list.
		assertEquals(5, course.getIntExtra("type", 0));
	}

	@Test
	public void lotteryRowAsksToLogInAndRefusesWhoIsNotTheFirstContact() {
		ListView rows = rows(AppRun.start());
		// Without a login, the lottery row raises the login dialog, and its positive button starts
		// LoginActivity.
		rows.performItemClick(row(rows, LOTTERY), LOTTERY, 0);
		assertEquals(LoginActivity.class.getName(),
				opens(dialog("请先登录再进行操作。").getButton(AlertDialog.BUTTON_POSITIVE)).getComponent().getClassName());

		AppRun.login("wangwu@example.com", "123456");
		ListView again = rows(AppRun.start());
		// drain is called first to discard intents from the earlier steps. The final drain
		// returning null then shows that the refusal's button started nothing.
		BrowseTest.drain();
		again.performItemClick(row(again, LOTTERY), LOTTERY, 0);
		// Whether the user is the first contact comes from a server answer, so the request must
		// settle before the refusal dialog exists.
		AppRun.settle();
		press(dialog("您不是IoT Partner的第一联系人，不能参与抽奖。"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(null, BrowseTest.drain());
	}

	@Test
	public void subjectPageLoadsTheTopicsShowPage() throws Exception {
		MainActivity main = AppRun.start();
		ListView rows = rows(main);
		rows.performItemClick(row(rows, TOPIC), TOPIC, 0);
		WebViewActivity page = AppRun.next(main, WebViewActivity.class);
		assertEquals("物联网方案专题", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.subject_wv)).getLastLoadedUrl();
		// Only the start and end of the URL are checked, with the topic id as its last parameter.
		// The signature between them is not compared.
		assertTrue(url, url.startsWith(AppRun.server().url() + "/subject/show?signature=") && url.endsWith("&sjId=403"));
		// The page is fetched over HTTP to check that the server renders this topic with one of
		// its products.
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<h2>物联网方案专题</h2>") && html.contains("计算棒 STK1"));
		}
		page.findViewById(R.id.iv_back).performClick();
		// The back icon finishes the activity rather than starting another one.
		assertTrue(page.isFinishing());
	}

	@Test
	public void favouriteFromFindTogglesWithItsToasts() {
		AppRun.login("wangwu@example.com", "123456");
		ListView rows = rows(AppRun.start());
		// Row 8 holds this product only because the products are listed newest first after the
		// five fixed rows.
		int edison = 8;
		assertEquals("Edison 物联网开发套件", AppRun.texts(row(rows, edison)).get(0));
		// The starting state is read rather than assumed, so the expected toasts and icons flip to
		// match whatever the server holds.
		boolean was = icon(row(rows, edison).findViewById(R.id.iv_collect)) == R.drawable.collect_have;

		row(rows, edison).findViewById(R.id.iv_collect).performClick();
		AppRun.settle();
		assertEquals(was ? "取消收藏成功" : "收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(was ? R.drawable.collect_not : R.drawable.collect_have, icon(row(rows, edison).findViewById(R.id.iv_collect)));
		synchronized (AppRun.server().data) {
			// The server-side collection for user id "3" must hold product "2" exactly when the
			// row now shows it collected.
			assertEquals(!was, AppRun.server().data.collectionOf("3").contains("2"));
		}

		// The second tap reverses the first, leaving the collection as it was for the other tests.
		row(rows, edison).findViewById(R.id.iv_collect).performClick();
		AppRun.settle();
		assertEquals(was ? "收藏成功" : "取消收藏成功", ShadowToast.getTextOfLatestToast());
		synchronized (AppRun.server().data) {
			assertEquals(was, AppRun.server().data.collectionOf("3").contains("2"));
		}
	}

	@Test
	public void searchFromFindByTheKeyboardOrTheHistoryOpensTheProduct() {
		MainActivity main = AppRun.start();
		((Toolbar) main.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.search, 0);
		Search_Activity search = AppRun.next(main, Search_Activity.class);
		// A search is submitted through the keyboard's search action, not a button.
		search("计算棒", search);
		// Results arrive after a request, and the list's children exist only after a layout pass.
		laidOut(search);
		assertEquals(Arrays.asList("计算棒 STK1", "￥899", "张三"), AppRun.texts(search.findViewById(R.id.lv_search)));
		// After two searches and a return to the history, it lists the newest query first:
		// "Edison" before "计算棒".
		BrowseTest.back(search);
		search("Edison", search);
		BrowseTest.back(search);
		// The history list has no id of its own; it is taken as the first child of ll_main.
		ListView history = (ListView) ((android.view.ViewGroup) search.findViewById(R.id.ll_main)).getChildAt(0);
		laidOut(search);
		assertEquals(Arrays.asList("Edison", "计算棒"), AppRun.texts(history));

		// Position 1 is the older query, and tapping it runs that search again.
		history.performItemClick(null, 1, 0);
		AppRun.settle();
		ListView results = (ListView) search.findViewById(R.id.lv_search);
		laidOut(search);
		assertEquals("计算棒 STK1", AppRun.texts(results).get(0));
		// opening returns the intent that the tap on the first result starts.
		Intent detail = opening(() -> results.performItemClick(null, 0, 0));
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("id"));
		assertEquals("899", detail.getStringExtra("price"));
	}

	@Test
	public void searchToastsForEmptyInputAndNoResult() {
		MainActivity main = AppRun.start();
		((Toolbar) main.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.search, 0);
		Search_Activity search = AppRun.next(main, Search_Activity.class);
		// Input of only spaces gets the same empty-input toast, without a search being run.
		search("  ", search);
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		// A query with "&" between two product names gets the same no-result toast as a query
		// matching nothing.
		search("STK1&Edison", search);
		assertEquals("未搜到任何产品，试试其他关键字吧", ShadowToast.getTextOfLatestToast());
		search("没有这种东西", search);
		assertEquals("未搜到任何产品，试试其他关键字吧", ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------ helpers

	static ListView rows(MainActivity main) {
		// Pending transactions run first, so the Find fragment is attached before it is looked up.
		main.getSupportFragmentManager().executePendingTransactions();
		return ((FindFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).mListView;
	}

	/** The row at this position as shown: scrolled to and laid out. */
	static View row(ListView list, int position) {
		// setSelection scrolls, and measuring and laying out at the list's current size then
		// creates the child views at once. The child is found by its offset from the first visible
		// position.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The activity that a tap on this row starts. */
	static Intent tap(ListView list, int position) {
		// The row is laid out first, so that performItemClick hands the listener a real view.
		return opening(() -> list.performItemClick(row(list, position), position, 0));
	}

	/** The classify page the pager shows. */
	static View page(ViewPager pager) {
		// Pages are matched by name, because the pager's child order need not follow item order.
		// Any item maps to one of three pages by % 3.
		int shown = pager.getCurrentItem() % 3;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			String name = ((TextView) child.findViewById(R.id.tv_classifyname)).getText().toString();
			if (name.equals(CLASSIFIES.get(shown))) {
				return child;
			}
		}
		// No child showing the expected name fails the test here.
		throw new AssertionError("no page " + shown);
	}

	static int icon(View image) {
		// Robolectric records the resource id a drawable was created from, which identifies the
		// icon.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** Lays the screen out again, as the next frame would. */
	static void laidOut(android.app.Activity a) {
		// The decor view is measured and laid out at its present size, so views added since the
		// last pass get positions and children.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	static void search(String text, Search_Activity search) {
		EditText input = (EditText) search.findViewById(R.id.et_search);
		input.setText(text);
		// IME_ACTION_SEARCH acts like the keyboard's search key, and settle waits for the
		// resulting request.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.settle();
	}
}
