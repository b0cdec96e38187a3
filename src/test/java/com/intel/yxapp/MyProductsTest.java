/*
 * Robolectric tests cover a seller's own products: the My products list with its states, the
 * own-product screen, deleting, and the chain of edit screens that republishes a product. Each
 * test puts a fresh seller and products into the server's Data under its lock and logs in through
 * AppRun. It opens screens as the app does, then acts on views and checks texts, colours, results
 * and the server's stored product. Answers arrive off the main thread, so checks follow
 * AppRun.settle() or waitFor. Holding the data lock delays answers, and pointing yxapp.server at a
 * closed port makes requests fail until AppRun.server() is called again.
 */
package com.intel.yxapp;

import static com.intel.yxapp.AppRun.back;
import static com.intel.yxapp.AppRun.text;
import static com.intel.yxapp.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.intel.yxapp.activities.AddPictureActivity_Edit;
import com.intel.yxapp.activities.Edit_ProductDetailActivity;
import com.intel.yxapp.activities.ImageBrowsingActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.ProductDetailActivity;
import com.intel.yxapp.activities.PublishProductActivity;
import com.intel.yxapp.activities.PublishProductActivity_Edit;
import com.intel.yxapp.activities.PublishProductActivity_levelThree_Edit;
import com.intel.yxapp.activities.PublishProductActivity_levelTwo_Edit;
import com.intel.yxapp.activities.PublishProductDetailActivity_ReEdit;
import com.photo.choosephotos.photo.Item;

import standin.Data;
import standin.StandInServer;

/** My products, one's own product, deleting it, editing and republishing it (issue 10). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProductsTest {

	/** A test's last requests are answered before the next test starts. */
	@After
	public void settle() {
		AppRun.settle();
	}

	@Test
	public void myProductsShowTheirStatesAndTheButtonToPublish() throws Exception {
		Data.Product waiting = product("智能手环 Band 2", "", "221"), off = product("旧款游戏本 15", "4999", "112"),
				sold = product("一体机 AIO 27", "7999", "121");
		// Status 1 shows as 等待审核 (awaiting review).
		waiting.status = 1;
		// useable 2 takes the product off the shelf: its row is drawn at 30% opacity and tapping
		// it opens nothing.
		off.useable = 2;
		// A sold product shows 已售出 (sold) with its reason.
		sold.isSoldOut = 1;
		sold.soldOutReason = "已售给客户 A";
		// The laptop, as first argument, is newest, so rows 0 to 3 follow the argument order.
		seller(laptop(), waiting, off, sold);
		MainActivity main = myProducts();
		AppRun.screenshot(main, "my-products");
		ListView list = list(main);
		// A non-empty list keeps the no-products hint invisible.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_nomessage).getVisibility());
		assertEquals(Arrays.asList("轻薄本 Pro 13", "￥", "6999"), AppRun.texts(row(list, 0)));
		// The empty price of the waiting product shows as 0.
		assertEquals(Arrays.asList("等待审核", "智能手环 Band 2", "￥", "0"), AppRun.texts(row(list, 1)));
		assertEquals(0.3f, row(list, 2).getAlpha(), 0.01);
		assertEquals(Arrays.asList("已售出", "一体机 AIO 27", "￥", "7999", "售出说明：", "已售给客户 A"), AppRun.texts(row(list, 3)));

		list.performItemClick(row(list, 2), 2, 2); // off the shelf: not opened
		assertNull(shadowOf(main).getNextStartedActivity());
		// A sold product opens the own-product screen with its price, and its edit button reads
		// 重新发布 (republish).
		list.performItemClick(row(list, 3), 3, 3);
		Edit_ProductDetailActivity soldOne = AppRun.next(main, Edit_ProductDetailActivity.class);
		assertEquals("7999", soldOne.getIntent().getStringExtra("price"));
		AppRun.settle();
		assertEquals("重新发布", text(soldOne, R.id.btn_edit_product));

		View fab = main.findViewById(R.id.fabbutton);
		// Dragging upward moves the publish button down out of view; the next drag is expected to
		// bring it back to rest.
		drag(list, 800, 600);
		assertTrue(fab.getTranslationY() > 0);
		drag(list, 800, 700);
		assertEquals(0f, fab.getTranslationY(), 0);
		fab.performClick();
		AppRun.next(main, PublishProductActivity.class);
	}

	@Test
	public void myProductsWithNothingPublishedShowTheHint() {
		// A seller with no products.
		seller();
		MainActivity main = myProducts();
		assertEquals(0, list(main).getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nomessage).getVisibility());
		assertTrue(AppRun.texts(main.findViewById(R.id.ll_nomessage)).contains("您还没有发布产品"));

		// Going to Find and back makes My products load again. With the server unreachable the
		// load fails, and its progress dialog must still be dismissed.
		main.dotvfind(null);
		AppRun.settle();
		System.setProperty("yxapp.server", "http://127.0.0.1:1"); // the network fails: the spinner goes
		main.click_tv_myproduct(null);
		// Idling the main looper runs the click's posted work while the bad address is in effect.
		shadowOf(Looper.getMainLooper()).idle();
		AppRun.server();
		AppRun.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ownProductShowsAsTheDetailDoesAndChattingWithOneselfIsBlocked() throws Exception {
		StandInServer server = AppRun.server();
		Data.Product laptop = laptop();
		Data.User me = seller(laptop);
		// One five-star review from another user, so the screen shows 1人评价 (one review) with the
		// reviewer and text.
		synchronized (server.data) {
			Data.Comment c = new Data.Comment();
			c.id = server.data.newId();
			c.productId = laptop.id;
			c.userId = "2";
			c.userName = "李四";
			c.content = "很轻，续航好";
			c.grade = 5;
			c.time = 1420070400000L;
			server.data.comments.add(c);
		}
		MainActivity main = myProducts();
		list(main).performItemClick(row(list(main), 0), 0, 0);
		Edit_ProductDetailActivity own = AppRun.next(main, Edit_ProductDetailActivity.class);
		AppRun.settle();
		AppRun.screenshot(own, "own-product");
		List<String> shown = AppRun.texts(own.getWindow().getDecorView());
		// The multi-select 接口 values are joined by a comma and CRLF.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("轻薄本 Pro 13", "￥6999", "1人评价", "李四", "很轻，续航好",
				"发布者：" + me.name, laptop.description, "接口", "USB 3.0,\r\nHDMI", "编辑产品")));
		// One pager page per picture.
		assertEquals(2, ((ViewPager) own.findViewById(R.id.pmviewpager)).getAdapter().getCount());

		// The third thumbnail opens the browser with the whole picture list and position 2.
		own.findViewById(R.id.iv_product03).performClick();
		ImageBrowsingActivity big = AppRun.next(own, ImageBrowsingActivity.class);
		assertEquals(laptop.pics, big.getIntent().getStringArrayListExtra("urlList"));
		assertEquals(2, big.getIntent().getIntExtra("imagePos", 0));
		own.findViewById(R.id.ll_similar_01).performClick();
		ProductDetailActivity similar = AppRun.next(own, ProductDetailActivity.class);
		// A similar product is some other product.
		assertNotEquals(laptop.id, similar.getIntent().getStringExtra("id"));

		// Messaging oneself is refused with a toast and starts nothing.
		own.findViewById(R.id.tv_sendmessage).performClick();
		assertEquals("您不能自己给自己发消息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(own).getNextStartedActivity());
	}

	@Test
	public void deletingAsksFirstThenTheProductLeavesMyProducts() {
		// The product to delete is newest, so it is row 0.
		seller(product("待删除的计算棒", "899", "212"), laptop());
		MainActivity main = myProducts();
		list(main).performItemClick(row(list(main), 0), 0, 0);
		Edit_ProductDetailActivity own = AppRun.next(main, Edit_ProductDetailActivity.class);
		AppRun.settle();

		own.findViewById(R.id.iv_search).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除产品", shadowOf(ask).getTitle().toString());
		assertEquals("确定删除产品吗", shadowOf(ask).getMessage().toString());
		// Cancelling keeps the screen open; only the confirmed delete sends the request.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(own.isFinishing());
		own.findViewById(R.id.iv_search).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Result code 201 tells the opener the product was deleted.
		assertEquals(201, shadowOf(own).getResultCode());
		assertTrue(own.isFinishing());

		// Reopening My products reloads from the server, which now holds only the laptop.
		main.click_tv_myproduct(null);
		AppRun.settle();
		assertEquals(1, list(main).getAdapter().getCount());
		assertEquals("轻薄本 Pro 13", AppRun.texts(row(list(main), 0)).get(0));
	}

	@Test
	public void editingAndRepublishingChangesTheProduct() throws Exception {
		StandInServer server = AppRun.server();
		Data.Product laptop = laptop();
		seller(laptop);
		MainActivity main = myProducts();
		list(main).performItemClick(row(list(main), 0), 0, 0);
		Edit_ProductDetailActivity own = AppRun.next(main, Edit_ProductDetailActivity.class);
		AppRun.settle();
		own.findViewById(R.id.btn_edit_product).performClick();

		PublishProductActivity_Edit top = AppRun.next(own, PublishProductActivity_Edit.class);
		int blue = top.getResources().getColor(R.color.blue_bottom);
		// At each level the product's current category is shown in blue.
		assertEquals(blue, color(category(top, "电脑")));
		category(top, "电脑").performClick();
		PublishProductActivity_levelTwo_Edit two = AppRun.next(top, PublishProductActivity_levelTwo_Edit.class);
		AppRun.settle();
		assertEquals("您想编辑什么电脑的产品?", text(two, R.id.tv_big));
		assertEquals(blue, color(category(two, "笔记本")));
		assertNotEquals(blue, color(category(two, "台式机")));
		category(two, "笔记本").performClick();
		PublishProductActivity_levelThree_Edit three = AppRun.next(two, PublishProductActivity_levelThree_Edit.class);
		AppRun.settle();
		// At the third level the current sub-category uses gray_integral instead.
		assertEquals(three.getResources().getColor(R.color.gray_integral), color(category(three, "轻薄本")));
		category(three, "轻薄本").performClick();
		PublishProductDetailActivity_ReEdit form = AppRun.next(three, PublishProductDetailActivity_ReEdit.class);
		assertEquals("完成编辑", text(form, R.id.tv_indicator));
		assertEquals(View.GONE, form.findViewById(R.id.tv_big).getVisibility()); // the cover: the last picture
		assertEquals("价格:6999", text(form, R.id.tv_params));

		form.doEdittitle(null);
		EditProductTextActivity title = AppRun.next(form, EditProductTextActivity.class);
		assertEquals("轻薄本 Pro 13", text(title, R.id.et_main));
		type(title, R.id.et_main, "轻薄本 Pro 14");
		title.dofinish(null);
		back(form, title);
		form.doEditabstract(null);
		EditProductTextActivity summary = AppRun.next(form, EditProductTextActivity.class);
		type(summary, R.id.et_main, "14英寸 & 1.3kg");
		summary.dofinish(null);
		back(form, summary);
		form.doEditManufacturer(null);
		EditProductManufacturerActivity maker = AppRun.next(form, EditProductManufacturerActivity.class);
		type(maker, R.id.et_main_manufactore, "新示例电脑");
		type(maker, R.id.et_main_manufactor_desc, "十年轻薄本");
		maker.dofinish(null);
		back(form, maker);
		form.doEditparameter(null);
		EditParms_Activity params = AppRun.next(form, EditParms_Activity.class);
		AppRun.settle();
		assertEquals("HDMI,USB 3.0,", AppRun.texts(paramRow(params, "接口")).get(1)); // as stored
		((EditText) ((ViewGroup) paramRow(params, "重量").findViewById(R.id.rl_for_et_tv)).getChildAt(0)).setText("1.3");
		((EditText) ((ViewGroup) params.findViewById(R.id.rl_for_et_tv_special)).getChildAt(0)).setText("7299");
		// The weight typed as 1.3 is stored as 1.3kg below, and the special row's 7299 becomes the
		// price the form shows.
		params.dofinish(null);
		back(form, params);
		assertEquals("价格:7299", text(form, R.id.tv_params));

		form.addPicture(null);
		AddPictureActivity_Edit pictures = AppRun.next(form, AddPictureActivity_Edit.class);
		GridView grid = (GridView) pictures.findViewById(R.id.gv_down);
		assertEquals(2, grid.getAdapter().getCount());
		// Deleting the first of two pictures leaves laptop-1b, so the new upload becomes cell 1.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
		addFromAlbum(pictures, picture("pro14.jpg"));
		// Uploads run in the background; a cell drops its spinner when done.
		AppRun.waitFor("the upload", () -> uploaded(pictures, 1));
		pictures.dofinish(null);
		back(form, pictures);

		// The indicator submits every edit at once.
		form.findViewById(R.id.tv_indicator).performClick();
		AppRun.settle();
		assertEquals("编辑产品成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		synchronized (server.data) {
			assertEquals(Arrays.asList("轻薄本 Pro 14", "14英寸 & 1.3kg", "新示例电脑", "十年轻薄本", "7299"),
					Arrays.asList(laptop.name, laptop.description, laptop.manufacturer, laptop.manufacturerDesc, laptop.price));
			assertEquals(2, laptop.pics.size());
			assertEquals(server.url() + "/img/laptop-1b.png", laptop.pics.get(0));
			// The uploaded picture's URL lies under the server's /pic/ path.
			assertTrue(laptop.pics.get(1), laptop.pics.get(1).startsWith(server.url() + "/pic/"));
			// The multi-select key 103 stays as two pairs.
			assertTrue(pairs(laptop).containsAll(Arrays.asList("101=1.3kg", "102=Intel Core i5", "103=USB 3.0", "103=HDMI")));
		}
		main.click_tv_myproduct(null);
		AppRun.settle();
		assertEquals(Arrays.asList("轻薄本 Pro 14", "￥", "7299"), AppRun.texts(row(list(main), 0)));
	}

	@Test
	public void aSubCategoryShownUnderItsCategoryOpensTheForm() {
		// PublishTest's helper taps a sub-category on the third-level edit screen. The form it
		// opens carries id 3111, and the list screen finishes.
		Activity three = PublishTest.tapSubCategory(PublishProductActivity_levelThree_Edit.class);
		Intent form = shadowOf(three).getNextStartedActivity();
		assertEquals(PublishProductDetailActivity_ReEdit.class.getName(), form.getComponent().getClassName());
		assertEquals("3111", form.getStringExtra("id"));
		assertTrue(three.isFinishing());
	}

	@Test
	public void republishingWithoutOpeningTheParametersKeepsThem() {
		StandInServer server = AppRun.server();
		Data.Product laptop = laptop();
		// A value holding a double quote checks that parameters never opened go back unchanged.
		laptop.params.add(new String[] { "105", "Air 13\"" });
		PublishProductDetailActivity_ReEdit form = reEdit(laptop);
		form.findViewById(R.id.tv_indicator).performClick();
		AppRun.settle();
		assertEquals("编辑产品成功", ShadowToast.getTextOfLatestToast());
		synchronized (server.data) {
			// All six pairs survive, in order, a republish that never opened the parameter screen.
			assertEquals(Arrays.asList("101=1.2kg", "102=Intel Core i5", "103=USB 3.0", "103=HDMI", "104=Intel", "105=Air 13\""), pairs(laptop));
			assertEquals(2, laptop.pics.size());
		}
	}

	@Test
	public void editedPicturesWaitForTheirUploads() throws Exception {
		StandInServer server = AppRun.server();
		PublishProductDetailActivity_ReEdit form = reEdit(laptop());
		form.addPicture(null);
		AddPictureActivity_Edit pictures = AppRun.next(form, AddPictureActivity_Edit.class);
		// Holding the lock keeps the upload waiting, so the back key meets an unfinished upload.
		synchronized (server.data) { // the server holds the upload
			addFromAlbum(pictures, picture("wait.jpg"));
			pictures.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("还有图片未上传完成,请等待", ShadowToast.getTextOfLatestToast());
			assertFalse(pictures.isFinishing());
		}
		// Once released, the new picture at cell 2, after the two existing ones, finishes
		// uploading.
		AppRun.waitFor("the upload", () -> uploaded(pictures, 2));
		System.setProperty("yxapp.server", "http://127.0.0.1:1"); // this upload fails: the picture leaves the grid
		addFromAlbum(pictures, picture("lost.jpg"));
		// Polled, since the failure toast comes from the upload's callback.
		AppRun.waitFor("the failed upload", () -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		AppRun.server();
		// The failed picture has left the grid: two old ones plus the one uploaded.
		assertEquals(3, ((GridView) pictures.findViewById(R.id.gv_down)).getAdapter().getCount());
		pictures.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back with all uploads done returns 304 and the three picture URLs under imgs.
		assertEquals(304, shadowOf(pictures).getResultCode());
		assertEquals(3, shadowOf(pictures).getResultIntent().getStringArrayListExtra("imgs").size());
	}

	@Test
	public void ownProductAndDeletingCloseTheScreenOnFailure() {
		Data.Product laptop = laptop();
		seller(laptop);
		ActivityController<Edit_ProductDetailActivity> closed = Robolectric.buildActivity(Edit_ProductDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), Edit_ProductDetailActivity.class).putExtra("id", laptop.id)).setup();
		AppRun.settle();
		closed.pause().stop().destroy(); // the call-state listener goes with the screen
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE means no phone-state listener stays registered.
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());

		// An id the server lacks fails with 访问失败 (access failed) and closes the screen.
		Edit_ProductDetailActivity missing = own("999999");
		assertEquals("访问失败", ShadowToast.getTextOfLatestToast());
		assertTrue(missing.isFinishing());

		Edit_ProductDetailActivity own = own(laptop.id);
		synchronized (AppRun.server().data) {
			laptop.deleted = true; // deleted elsewhere meanwhile
		}
		own.findViewById(R.id.iv_search).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		// Deleting a product already gone reports 删除失败 (delete failed) and returns no 201, yet
		// still closes.
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		assertNotEquals(201, shadowOf(own).getResultCode());
		assertTrue(own.isFinishing());

		Data.Product gone = laptop();
		PublishProductDetailActivity_ReEdit form = reEdit(gone);
		synchronized (AppRun.server().data) {
			gone.deleted = true; // deleted elsewhere while it was being edited
		}
		form.findViewById(R.id.tv_indicator).performClick();
		AppRun.settle();
		// Submitting edits to a deleted product fails with 编辑产品失败 and closes the form.
		assertEquals("编辑产品失败", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
	}

	// ------------------------------------------------ helpers

	private static long created = 1500000000000L;

	/** A new seller (password 123456, with a nickname and an avatar) of these products, logged in. */
	private static Data.User seller(Data.Product... products) {
		StandInServer server = AppRun.server();
		Data.User u = new Data.User();
		synchronized (server.data) {
			u.id = server.data.newId();
			u.email = "seller" + u.id + "@example.com";
			u.mobilephone = "1370000" + u.id;
			u.passwordMd5 = Data.md5("123456");
			u.name = "卖家" + u.id;
			u.avatar = server.url() + "/img/avatar-1.png";
			u.emailStatus = 1;
			server.data.users.put(u.id, u);
			// Ids and times go to the last argument first, so rows come back in argument order, as
			// the first test checks.
			for (int i = products.length - 1; i >= 0; i--) { // the first is the newest
				products[i].id = server.data.newId();
				products[i].publisherId = u.id;
				products[i].createtime = ++created;
				server.data.products.put(products[i].id, products[i]);
			}
		}
		AppRun.login(u.email, "123456");
		// Clears the screens the login started.
		forgetStarted();
		return u;
	}

	/**
	 * Every product starts with one picture and a description built from its name; laptop replaces
	 * both.
	 */
	private static Data.Product product(String name, String price, String category) {
		Data.Product p = new Data.Product();
		p.name = name;
		p.price = price;
		p.categoryId = category;
		p.description = name + "，九成新。";
		p.pics.add(AppRun.server().url() + "/img/laptop-7a.png");
		return p;
	}

	/** A 轻薄本 with two pictures and parameters, 接口 (103) multi-select. */
	private static Data.Product laptop() {
		// Category 111 is the 轻薄本 row under 笔记本 under 电脑, as the edit screens highlight them.
		Data.Product p = product("轻薄本 Pro 13", "6999", "111");
		p.description = "13英寸轻薄本，Intel Core i5处理器，8GB内存，256GB固态硬盘，续航长达10小时，适合移动办公与差旅，机身仅重1.2kg。";
		p.manufacturer = "示例电脑公司";
		p.manufacturerDesc = "专注轻薄笔记本十年。";
		p.pics.clear();
		p.pics.add(AppRun.server().url() + "/img/laptop-1a.png");
		p.pics.add(AppRun.server().url() + "/img/laptop-1b.png");
		// 103 appears twice: each chosen value of a multi-select is its own pair.
		for (String[] pv : new String[][] { { "101", "1.2kg" }, { "102", "Intel Core i5" }, { "103", "USB 3.0" }, { "103", "HDMI" },
				{ "104", "Intel" } }) {
			p.params.add(pv);
		}
		return p;
	}

	/**
	 * Flattens params into key=value strings in stored order, for list comparisons.
	 */
	private static List<String> pairs(Data.Product p) {
		List<String> out = new ArrayList<>();
		for (String[] pv : p.params) {
			out.add(pv[0] + "=" + pv[1]);
		}
		return out;
	}

	/** The app started and My products opened from the drawer. */
	private static MainActivity myProducts() {
		MainActivity main = AppRun.start();
		main.click_tv_myproduct(null);
		AppRun.settle();
		forgetStarted();
		return main;
	}

	/** Forgets the screens started so far (the first login's profile editor), so the next checks see only new ones. */
	private static void forgetStarted() {
		// getNextStartedActivity removes what it returns, so the empty loop runs until the queue
		// is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	private static ListView list(MainActivity main) {
		// The list is android.R.id.list in the fragment inside content_frame.
		return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
				.findViewById(android.R.id.list);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter rather than reading laid-out children, so rows can
		// be read before layout.
		return list.getAdapter().getView(position, null, list);
	}

	/** A finger put down at y = from and moved to y = to over the list. */
	private static void drag(View list, float from, float to) {
		// All three events share the down time; the move and the lift follow at 50 and 60 ms, at x
		// = 100.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** Own product's screen as My products opens it. */
	private static Edit_ProductDetailActivity own(String id) {
		// isSoldOut 0 opens the product as not sold.
		Edit_ProductDetailActivity own = Robolectric.buildActivity(Edit_ProductDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), Edit_ProductDetailActivity.class).putExtra("id", id)
						.putExtra("isSoldOut", 0)).setup().get();
		AppRun.settle();
		return own;
	}

	/** The seller's own product, 编辑产品, and the form as 轻薄本's row opens it. */
	private static PublishProductDetailActivity_ReEdit reEdit(Data.Product product) {
		seller(product);
		Edit_ProductDetailActivity own = own(product.id);
		own.findViewById(R.id.btn_edit_product).performClick();
		// The form is built directly with the category id extra instead of walking the category
		// screens.
		return Robolectric.buildActivity(PublishProductDetailActivity_ReEdit.class,
				new Intent(own, PublishProductDetailActivity_ReEdit.class).putExtra("id", product.categoryId)).setup().get();
	}

	private static int color(View row) {
		// The label's current colour marks the selected category.
		return ((TextView) row.findViewById(R.id.tv_filter)).getCurrentTextColor();
	}

	/** The category row that shows this name. */
	private static View category(Activity a, String name) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.ll_down);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.tv_filter);
			// Rows with no tv_filter label are skipped.
			if (t != null && name.equals(t.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name + " in " + AppRun.texts(rows));
	}

	/** The parameter row whose key shows this name. */
	private static View paramRow(Activity a, String name) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.ll_main);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_key)).getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no parameter " + name + " in " + AppRun.texts(rows));
	}

	private static File picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A solid-colour 800×600 JPEG at quality 90 in the cache dir gives the album a real file
		// to hand over.
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(229, 57, 53));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** 添加 → 相册 → this picture chosen in the album. */
	private static void addFromAlbum(AddPictureActivity_Edit pictures, File file) {
		// The popup's confirm button is the album choice; the picker intent it starts is then
		// answered with one Item under fileNames, as the album would.
		pictures.clickaddbutton(null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
		Item item = new Item();
		item.setPhotoPath(file.getAbsolutePath());
		shadowOf(pictures).receiveResult(shadowOf(pictures).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("fileNames", new ArrayList<Item>(Arrays.asList(item))));
	}

	/** The grid cell has dropped its spinner: the picture is uploaded. */
	private static boolean uploaded(AddPictureActivity_Edit pictures, int cell) {
		GridView grid = (GridView) pictures.findViewById(R.id.gv_down);
		// getView builds a new cell, so the spinner reflects the adapter's state at this moment.
		return grid.getAdapter().getView(cell, null, grid).findViewById(R.id.pb_bar).getVisibility() != View.VISIBLE;
	}
}
