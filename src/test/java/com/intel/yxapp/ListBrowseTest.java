/*
 * Tests of the product lists that Find's rows open, for a classify page or a subject: paging by
 * five, six sort orders, the sub-category filter, and favourites that need a login or fail. open
 * reaches a list through Find, using FindBrowseTest's row and page helpers. withOwnProducts adds
 * three products to subject 401 under the data lock and removes them afterwards, so sort results
 * are predictable. offline points one list's private request base at an unreachable port by
 * reflection for a single step, then puts it back.
 */
package com.intel.yxapp;

import static com.intel.yxapp.BrowseTest.dialog;
import static com.intel.yxapp.FindBrowseTest.row;
import static com.intel.yxapp.FindBrowseTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.intel.yxapp.activities.FiltrateActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.custom.XListView;

import standin.Data;
import standin.StandInServer;

/** The product lists of a classify or a subject: pages, sort orders, sub-categories, favourites. */
@RunWith(RobolectricTestRunner.class)
public class ListBrowseTest {

	@After
	public void settle() {
		AppRun.settle();
	}

	@Test
	public void subjectListFromFindShowsPagesOfFiveToTheEnd() {
		withOwnProducts(() -> {
			// Position 2 is the row for subject 401.
			FiltrateActivity list = open(AppRun.start(), 2);
			assertEquals("新品推荐", AppRun.text(list, R.id.tv_title));
			// A subject list hides the sub-category filter that a classify list shows.
			assertEquals(View.GONE, list.findViewById(R.id.tv_filtercondition).getVisibility());
			XListView rows = (XListView) list.findViewById(R.id.lv_main);
			// Six products with a page size of five give five on the first page.
			assertEquals(5, products(rows));
			// a page that fails to load is asked for again by the next tap
			offline(list, rows.mFooterView::performClick);
			// After the failed load, the footer still offers more.
			assertEquals(Arrays.asList("查看更多"), AppRun.texts(rows.mFooterView));
			rows.mFooterView.performClick();
			AppRun.settle();
			// The retry loads the sixth product.
			assertEquals(6, products(rows));
			rows.mFooterView.performClick();
			// At the end, a tap only toasts and the count stays at six.
			assertEquals("已加载到最后", ShadowToast.getTextOfLatestToast());
			assertEquals(6, products(rows));
		});
	}

	@Test
	public void listSortsInSixOrders() {
		withOwnProducts(() -> {
			FiltrateActivity list = open(AppRun.start(), 2);
			XListView rows = (XListView) list.findViewById(R.id.lv_main);
			List<String> orders = Arrays.asList("综合排序", "价格由低到高", "价格由高到低", "评论数量", "评价最好", "关注度");
			List<String> firsts = Arrays.asList("新品测试品", "低价测试品", "高价测试品", "低价测试品", "新品测试品", "高价测试品");
			// Order 0 comes last, so the list ends on its default order. Expected firsts: price up
			// gives 低价测试品 at 1; price down gives 高价测试品 at 999999; comment count gives 低价测试品 with
			// nine comments; best grade gives 新品测试品 with grade 5; favourites gives 高价测试品 with nine
			// fans; the default gives the newest, 新品测试品.
			for (int order : new int[] { 1, 2, 3, 4, 5, 0 }) {
				list.findViewById(R.id.rl_sort).performClick();
				// The sort choices live in the latest PopupWindow, whose content is a ListView.
				ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
				popup.performItemClick(null, order, 0);
				AppRun.settle();
				assertEquals(orders.get(order), AppRun.text(list, R.id.tv_top));
				// The first product sits right after the header views.
				assertEquals(orders.get(order), firsts.get(order), AppRun.texts(row(rows, rows.getHeaderViewsCount())).get(0));
				// Each new order reloads from the first page of five.
				assertEquals(5, products(rows));
			}
		});
	}

	@Test
	public void subCategoryFilterNarrowsTheListOrFindsItEmpty() {
		// Position 0 opens the computers classify, which holds two products.
		FiltrateActivity list = open(AppRun.start(), 0);
		XListView rows = (XListView) list.findViewById(R.id.lv_main);
		assertEquals(2, products(rows));

		// Sub-category 3 narrows the list to one product.
		choose(list, 3);
		assertEquals(1, products(rows));
		assertEquals("超极本 Air 13", AppRun.texts(row(rows, rows.getHeaderViewsCount())).get(0));

		// Sub-category 4 has no products: the list empties and a toast says so.
		choose(list, 4);
		assertEquals("该分类下没有产品", ShadowToast.getTextOfLatestToast());
		assertEquals(0, products(rows));
	}

	@Test
	public void favouriteInAListAsksToLogInAndTurnsBackOnAnError() {
		FiltrateActivity list = open(AppRun.start(), 0);
		XListView rows = (XListView) list.findViewById(R.id.lv_main);
		// Without a login, the favourite icon raises the login dialog.
		row(rows, rows.getHeaderViewsCount()).findViewById(R.id.iv_collect).performClick();
		dialog("请先登录再进行操作。");

		AppRun.login("wangwu@example.com", "123456");
		list = open(AppRun.start(), 0);
		rows = (XListView) list.findViewById(R.id.lv_main);
		View collect = row(rows, rows.getHeaderViewsCount()).findViewById(R.id.iv_collect);
		int was = FindBrowseTest.icon(collect);
		// With the server unreachable, the favourite request fails. The toast names the failed
		// action and the icon must return to its starting state.
		System.setProperty("yxapp.server", "http://127.0.0.1:1");
		try {
			collect.performClick();
			AppRun.settle();
		} finally {
			AppRun.server();
		}
		assertEquals(was == R.drawable.collect_have ? "取消收藏失败" : "收藏失败", ShadowToast.getTextOfLatestToast());
		assertEquals(was, FindBrowseTest.icon(row(rows, rows.getHeaderViewsCount()).findViewById(R.id.iv_collect)));
	}

	// ------------------------------------------------------------ helpers

	/** The list that Find's row opens: 0 = the computers' classify page, else that row (2 = subject 401). */
	static FiltrateActivity open(MainActivity main, int position) {
		ListView find = rows(main);
		if (position == 0) {
			ViewPager pager = (ViewPager) row(find, 0).findViewById(R.id.mviewpager);
			// The carousel is advanced until it shows the computers page, item % 3 == 0. This
			// takes at most two intervals.
			while (pager.getCurrentItem() % 3 != 0) {
				AppRun.advance(5000);
			}
			FindBrowseTest.page(pager).findViewById(R.id.rl_top).performClick();
		} else {
			find.performItemClick(row(find, position), position, 0);
		}
		FiltrateActivity list = AppRun.next(main, FiltrateActivity.class);
		// settle waits for the list's first page.
		AppRun.settle();
		return list;
	}

	/** Runs the step with the list's request URL, kept from its start, pointing at no server. */
	static void offline(FiltrateActivity list, Runnable step) {
		try {
			// mUrlBase is private and fixed when the list starts, so it is swapped by reflection
			// for this step only and restored after settling.
			Field url = FiltrateActivity.class.getDeclaredField("mUrlBase");
			url.setAccessible(true);
			Object was = url.get(list);
			url.set(list, "http://127.0.0.1:1/product/getBySubject?");
			step.run();
			AppRun.settle();
			url.set(list, was);
		} catch (ReflectiveOperationException e) {
			// Reflection failures fail the test with their cause attached.
			throw new AssertionError(e);
		}
	}

	static int products(ListView rows) {
		// Products are the rows left after excluding the list's header and footer views.
		return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** Picks a sub-category in the slide-up panel (3 = 轻薄本, 4 = 游戏本, under 笔记本) and hands it back. */
	static void choose(FiltrateActivity list, int child) {
		list.findViewById(R.id.tv_filtercondition).performClick();
		// The filter starts the panel for a result. The captured intent is used to build the
		// panel, since Robolectric does not start it.
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(SlidingUpPanelActivity.class.getName(), asked.intent.getComponent().getClassName());
		SlidingUpPanelActivity panel = Robolectric.buildActivity(SlidingUpPanelActivity.class, asked.intent).setup().get();
		ExpandableListView groups = (ExpandableListView) panel.findViewById(R.id.list);
		// Group 2 is expanded first so that the child position picks inside it.
		groups.performItemClick(null, 2, 0);
		groups.performItemClick(null, child, 0);
		assertTrue(panel.isFinishing());
		// The panel's result code and intent are fed back to the list as if the panel had
		// returned.
		shadowOf(list).receiveResult(asked.intent, shadowOf(panel).getResultCode(), shadowOf(panel).getResultIntent());
		AppRun.settle();
	}

	/**
	 * Runs with three products of our own added to subject 401 (six in all), each first in some
	 * sort order: 低价测试品 (cheapest, most comments), 高价测试品 (dearest, most favourites),
	 * 新品测试品 (newest, best grade).
	 */
	static void withOwnProducts(Runnable test) {
		StandInServer server = AppRun.server();
		// Creation times of 1000 and 2000 are old, while the third product's lies far in the
		// future, making it the newest.
		List<Data.Product> own = Arrays.asList(product("901", "低价测试品", "1", 1000), product("902", "高价测试品", "999999", 2000),
				product("903", "新品测试品", "500", System.currentTimeMillis() + 1000000000L));
		synchronized (server.data) {
			for (Data.Product p : own) {
				server.data.products.put(p.id, p);
			}
			// Nine grade-1 comments go to 低价测试品, and nine distinct users favourite 高价测试品.
			for (int i = 0; i < 9; i++) {
				server.data.comments.add(comment("901", 1));
				server.data.collectionOf("browse-fan-" + i).add("902");
			}
			// One grade-5 comment gives 新品测试品 the best grade.
			server.data.comments.add(comment("903", 5));
		}
		try {
			test.run();
		} finally {
			synchronized (server.data) {
				// The added products, their comments and the nine collections are removed, so
				// other tests see the usual subject 401.
				server.data.products.keySet().removeAll(Arrays.asList("901", "902", "903"));
				server.data.comments.removeIf(c -> c.productId.startsWith("90"));
				for (int i = 0; i < 9; i++) {
					server.data.collections.remove("browse-fan-" + i);
				}
			}
		}
	}

	private static Data.Product product(String id, String name, String price, long time) {
		Data.Product p = new Data.Product();
		p.id = id;
		p.name = name;
		p.price = price;
		p.publisherId = "1";
		// Every added product belongs to subject 401, the subject that Find's row 2 opens.
		p.subjects.add(401);
		p.createtime = time;
		return p;
	}

	private static Data.Comment comment(String product, int grade) {
		Data.Comment c = new Data.Comment();
		c.id = "browse-" + product;
		c.productId = product;
		c.userId = "1";
		c.userName = "张三";
		c.content = "测试";
		c.grade = grade;
		c.time = 1;
		return c;
	}
}
