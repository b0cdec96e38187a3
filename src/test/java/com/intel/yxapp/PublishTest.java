/*
 * Drives the product-publishing screens end to end under Robolectric: the category pickers, the
 * detail form, each editor the form opens (title, abstract, manufacturer, pictures, parameters),
 * the preview and the publish confirmation, all against the server from AppRun.server(). Tests
 * move between screens by calling click handlers directly and taking the started activity with
 * AppRun.next. An editor's result reaches the form in one of two ways: the real editor is finished
 * and back() is called, or answer() injects the result. AppRun.settle waits for outstanding
 * requests. Holding server.data's lock keeps the server from answering while a test inspects a
 * screen mid-request. Helpers find rows by their label, write pictures into the camera folder, and
 * walk popups and the album screen.
 */
package com.intel.yxapp;

import static com.intel.yxapp.AppRun.back;
import static com.intel.yxapp.AppRun.text;
import static com.intel.yxapp.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.intel.yxapp.activities.AddPictureActivity;
import com.intel.yxapp.activities.FiltrateActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.PublishProductActivity;
import com.intel.yxapp.activities.PublishProductActivity_levelThree;
import com.intel.yxapp.activities.PublishProductActivity_levelTwo;
import com.intel.yxapp.activities.ProductDetailActivity;
import com.intel.yxapp.activities.PublishProductDetailActivity;
import com.intel.yxapp.utils.SharedPreTool;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;

import kankan.wheel.widget.WheelView;

import standin.Data;
import standin.StandInServer;

/** Publishing a product: categories, the form and its editors, the preview and the save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {

	/** A test's last requests are answered before the next test starts. */
	@After
	public void settle() {
		AppRun.settle();
	}

	@Test
	public void publishAProductFromTheDrawer() throws Exception {
		// Logging in first matters because the publish entry checks the profile (see
		// publishingAsksForAFullProfileFirst), and the product must belong to this user to show
		// under my products later.
		AppRun.login("wangwu@example.com", "123456");
		MainActivity main = AppRun.start();
		main.findViewById(R.id.tv_publish_product).performClick();

		PublishProductActivity top = AppRun.next(main, PublishProductActivity.class);
		((ExpandableListView) top.findViewById(R.id.list)).performItemClick(null, 2, 0); // 电脑
		// usethis confirms the chosen group. The level-two screen loads its sub-categories from
		// the server, so it is settled before its heading is read.
		top.usethis(null);
		PublishProductActivity_levelTwo two = AppRun.next(top, PublishProductActivity_levelTwo.class);
		AppRun.settle();
		assertEquals("您想发布什么电脑的产品?", text(two, R.id.tv_big));
		// row() finds the child of the category list whose tv_filter label equals this text.
		row(two, "笔记本").performClick();
		PublishProductActivity_levelThree three = AppRun.next(two, PublishProductActivity_levelThree.class);
		AppRun.settle();
		row(three, "轻薄本").performClick();
		PublishProductDetailActivity form = AppRun.next(three, PublishProductDetailActivity.class);
		// The indicator counts the form's five unfinished steps down as each editor returns.
		// formLightsItsStepsAndPublishesOnlyWithEveryStepDone traces it step by step.
		assertEquals("还有5步便可完成发布", text(form, R.id.tv_indicator));

		// Each editor is finished with its done handler, then back() returns to the form with that
		// result, so the form's fields are filled before the next editor opens.
		form.doEdittitle(null);
		EditProductTextActivity title = AppRun.next(form, EditProductTextActivity.class);
		type(title, R.id.et_main, "轻薄本 Air 14");
		title.dofinish(null);
		back(form, title);
		form.doEditabstract(null);
		EditProductTextActivity summary = AppRun.next(form, EditProductTextActivity.class);
		type(summary, R.id.et_main, "14英寸轻薄本");
		summary.dofinish(null);
		back(form, summary);
		form.doEditManufacturer(null);
		EditProductManufacturerActivity maker = AppRun.next(form, EditProductManufacturerActivity.class);
		type(maker, R.id.et_main_manufactore, "示例电脑公司");
		type(maker, R.id.et_main_manufactor_desc, "专注轻薄本");
		maker.dofinish(null);
		back(form, maker);

		form.addPicture(null);
		AddPictureActivity pictures = AppRun.next(form, AddPictureActivity.class);
		// The album route picks the file just written, which the album lists first.
		addFromAlbum(pictures, picture("air14.jpg"));
		// Cell 0's spinner must disappear before dofinish. While an upload is pending, dofinish
		// refuses to close (see the pictures test).
		AppRun.waitFor("the upload", () -> uploaded(pictures, 0));
		pictures.dofinish(null);
		back(form, pictures);

		form.doEditparameter(null);
		EditParms_Activity params = AppRun.next(form, EditParms_Activity.class);
		AppRun.settle();
		// Tapping a parameter row reveals its inline EditText, the first child of rl_for_et_tv,
		// which takes the value.
		row(params, "重量").performClick();
		((EditText) ((ViewGroup) row(params, "重量").findViewById(R.id.rl_for_et_tv)).getChildAt(0)).setText("1.3");
		// The price row has its own container, rl_for_et_tv_special, and is filled the same way.
		params.findViewById(R.id.rl_price).performClick();
		((EditText) ((ViewGroup) params.findViewById(R.id.rl_for_et_tv_special)).getChildAt(0)).setText("6999");
		params.dofinish(null);
		back(form, params);
		// The form's parameter summary line shows only the price, not the other values.
		assertEquals("价格:6999", text(form, R.id.tv_params));

		synchronized (AppRun.server().data) { // the server answers nothing: the preview is the draft's
			// With the server blocked, anything the preview shows must come from the draft.
			// "1.3kg" shows that the weight unit is appended to the typed 1.3.
			form.doPreView(null);
			ProductDetailActivity preview = AppRun.next(form, ProductDetailActivity.class);
			List<String> shown = AppRun.texts(preview.getWindow().getDecorView());
			assertTrue(shown.toString(), shown.containsAll(Arrays.asList("轻薄本 Air 14", "14英寸轻薄本", "1.3kg")));
		}

		// Once all five steps are done, the indicator turns into the publish button, and tapping
		// it asks for confirmation first.
		assertEquals("发布产品", text(form, R.id.tv_indicator));
		form.findViewById(R.id.tv_indicator).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("做为卖家，您将收到其他用户的垂询电话。", shadowOf(confirm).getMessage().toString());
		// The positive button sends the product. settle waits for the reply, after which the
		// success toast appears and the form finishes.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());

		// The published product must appear in the user's own list and in the computers category,
		// which opens by tapping that category's product count on the home screen.
		main.click_tv_myproduct(null);
		AppRun.settle();
		assertTrue(AppRun.texts(main.getWindow().getDecorView()).contains("轻薄本 Air 14"));
		main.dotvfind(null);
		AppRun.settle();
		categoryCount(main, "电脑").performClick();
		FiltrateActivity computers = AppRun.next(main, FiltrateActivity.class);
		AppRun.settle();
		assertTrue(AppRun.texts(computers.getWindow().getDecorView()).contains("轻薄本 Air 14"));
	}

	@Test
	public void aSubCategoryShownUnderItsCategoryOpensTheForm() {
		// tapSubCategory opens the sub-category on the level-three screen. The form it starts must
		// carry the sub-category's own id, not its parent's.
		Intent form = shadowOf(tapSubCategory(PublishProductActivity_levelThree.class)).getNextStartedActivity();
		assertEquals(PublishProductDetailActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("3111", form.getStringExtra("id"));
	}

	@Test
	public void publishingAsksForAFullProfileFirst() {
		AppRun.login("wangwu@example.com", "123456");
		// An empty nickname leaves the profile incomplete, so both publish entries below send the
		// user to the first-login profile editor.
		SharedPreTool.setNickName(RuntimeEnvironment.getApplication(), "");
		MainActivity main = AppRun.start();
		main.findViewById(R.id.tv_publish_product).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("在发布产品前,请先完善个人信息（头像、昵称、用户姓名）", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(EditUserInfo_FirstLoginActivity.class.getName(), nextStarted(main));

		// The second entry, the floating button on my products, shows a toast instead of a dialog
		// but opens the same editor.
		main.click_tv_myproduct(null);
		AppRun.settle();
		main.findViewById(R.id.fabbutton).performClick();
		assertEquals("在发布产品前，请您完善您的个人信息（昵称和头像）", ShadowToast.getTextOfLatestToast());
		assertEquals(EditUserInfo_FirstLoginActivity.class.getName(), nextStarted(main));
	}

	@Test
	public void titleAndAbstractKeepTheirLimitsAndRefuseEmptyText() {
		PublishProductDetailActivity form = form().get();
		form.doEdittitle(null);
		EditProductTextActivity title = AppRun.next(form, EditProductTextActivity.class);
		// The title allows 35 characters. Typing 40 keeps the first 35 and leaves 0 remaining.
		assertEquals("还剩余35个字", text(title, R.id.tv_indicator));
		type(title, R.id.et_main, repeat("本", 40));
		assertEquals(repeat("本", 35), text(title, R.id.et_main));
		assertEquals("剩余0个字", text(title, R.id.tv_indicator));
		// Whitespace-only text counts as empty, so dofinish refuses with a toast and the editor
		// stays open.
		type(title, R.id.et_main, "  ");
		title.dofinish(null);
		assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(title.isFinishing());
		type(title, R.id.et_main, "Edison 套件");
		title.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(form, title);
		assertEquals("Edison 套件", text(form, R.id.tv_title_down));

		form.doEdittitle(null);
		EditProductTextActivity again = AppRun.next(form, EditProductTextActivity.class);
		assertEquals("Edison 套件", text(again, R.id.et_main));
		// The reopened editor starts from the saved title. "Edison 套件" is 9 characters (6 letters,
		// a space, 2 characters), so 35 − 9 = 26 remain.
		assertEquals("还剩余26个字", text(again, R.id.tv_indicator));
		form.doEditabstract(null);
		EditProductTextActivity summary = AppRun.next(form, EditProductTextActivity.class);
		// The abstract is capped at 500 characters, so typing 600 leaves 500.
		type(summary, R.id.et_main, repeat("板", 600));
		assertEquals(500, text(summary, R.id.et_main).length());
	}

	@Test
	public void manufacturerNeedsBothFieldsAndIsRememberedForTheNextProduct() {
		PublishProductDetailActivity form = form().get();
		form.doEditManufacturer(null);
		EditProductManufacturerActivity maker = AppRun.next(form, EditProductManufacturerActivity.class);
		// The name is checked before the description, so an empty form reports the name first, and
		// a filled name alone reports the missing description.
		maker.dofinish(null);
		assertEquals("厂商不能为空", ShadowToast.getTextOfLatestToast());
		type(maker, R.id.et_main_manufactore, "示例创客");
		maker.dofinish(null);
		assertEquals("厂商信息不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(maker.isFinishing());
		type(maker, R.id.et_main_manufactor_desc, "开源硬件供应商");
		maker.dofinish(null);
		back(form, maker);
		assertEquals("示例创客", text(form, R.id.tv_manufactor));

		// A fresh form instance gets both manufacturer fields back, so the values are kept beyond
		// the form that saved them.
		PublishProductDetailActivity nextProduct = form().get();
		nextProduct.doEditManufacturer(null);
		EditProductManufacturerActivity remembered = AppRun.next(nextProduct, EditProductManufacturerActivity.class);
		assertEquals("示例创客", text(remembered, R.id.et_main_manufactore));
		assertEquals("开源硬件供应商", text(remembered, R.id.et_main_manufactor_desc));
	}

	@Test
	public void picturesWaitForTheirUploadsTenAtMostAndTheDraftIsKept() throws Exception {
		StandInServer server = AppRun.server();
		PublishProductDetailActivity form = form().get();
		form.addPicture(null);
		AddPictureActivity pictures = AppRun.next(form, AddPictureActivity.class);
		File board = picture("board.jpg");
		// Holding the data lock keeps the camera picture's upload pending, so dofinish must refuse
		// with the waiting toast and stay open.
		synchronized (server.data) { // the server holds the upload
			takePhoto(pictures, board);
			pictures.dofinish(null);
			assertEquals("还有图片未上传完成,请等待", ShadowToast.getTextOfLatestToast());
			assertFalse(pictures.isFinishing());
		}
		AppRun.waitFor("the upload", () -> uploaded(pictures, 0));

		// btn_confirm in the add popup is the album choice. Its result is injected here instead of
		// going through the album screen.
		pictures.clickaddbutton(null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
		ArrayList<Item> ten = new ArrayList<Item>();
		for (int i = 0; i < 10; i++) {
			ten.add(new Item());
			ten.get(i).setPhotoPath(board.getAbsolutePath());
		}
		// One picture is already present, so ten more would make eleven. The adapter keeps ten and
		// shows the limit toast.
		shadowOf(pictures).receiveResult(shadowOf(pictures).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("fileNames", ten));
		assertEquals("最多上传十张产品图片", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) pictures.findViewById(R.id.gv_down);
		assertEquals(10, grid.getAdapter().getCount());
		ShadowToast.reset();
		pictures.clickaddbutton(null);
		assertEquals("最多上传十张产品图片", ShadowToast.getTextOfLatestToast());
		// Cell 9 is the last of the ten, and the check waits until its upload has finished.
		AppRun.waitFor("the uploads", () -> uploaded(pictures, 9));

		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
		assertEquals(9, grid.getAdapter().getCount());
		// Leaving without saving asks whether to keep the pictures. The positive button keeps
		// them, and advance(0) runs the work that choice posted before the form is shown again.
		pictures.dobacknotsave(null);
		AlertDialog keep = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否保存", shadowOf(keep).getTitle().toString());
		keep.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.advance(0);
		back(form, pictures);
		form.addPicture(null);
		AddPictureActivity reopened = AppRun.next(form, AddPictureActivity.class);
		// The reopened picture screen shows the nine kept pictures, so the draft survived closing
		// the screen.
		assertEquals(9, ((GridView) reopened.findViewById(R.id.gv_down)).getAdapter().getCount());
	}

	@Test
	public void parametersAndPriceFollowTheirRules() {
		PublishProductDetailActivity form = form().get();
		form.doEditparameter(null);
		EditParms_Activity params = AppRun.next(form, EditParms_Activity.class);
		AppRun.settle();
		// Index 1 of a row's texts is its value (index 0 is the key). This row shows a fixed value
		// and is not edited.
		assertEquals("Intel", AppRun.texts(row(params, "平台")).get(1)); // read-only
		// With no price entered, dofinish refuses with the price prompt.
		params.dofinish(null);
		assertEquals("买家最关心的是价格呦，请填写价格再发布吧！", ShadowToast.getTextOfLatestToast());

		row(params, "重量").performClick();
		((EditText) ((ViewGroup) row(params, "重量").findViewById(R.id.rl_for_et_tv)).getChildAt(0)).setText("1.2");
		row(params, "型号").performClick();
		((EditText) ((ViewGroup) row(params, "型号").findViewById(R.id.rl_for_et_tv)).getChildAt(0)).setText("Air 13\" [2016]");
		WheelView wheel = wheel(params, "处理器");
		// A single-select wheel takes the current item when its popup's finish button is tapped.
		wheel.setCurrentItem(1);
		finishWheel(wheel);
		assertEquals("Intel Core i7", AppRun.texts(row(params, "处理器")).get(1));
		wheel = wheel(params, "接口");
		wheel.setCurrentItem(1);
		((ViewGroup) wheel.getParent()).getChildAt(1).performClick(); // the blue band ticks the row
		finishWheel(wheel);
		assertEquals("USB-C,", AppRun.texts(row(params, "接口")).get(1));

		params.findViewById(R.id.rl_price).performClick();
		EditText price = (EditText) ((ViewGroup) params.findViewById(R.id.rl_for_et_tv_special)).getChildAt(0);
		// A non-numeric price is rejected as invalid. A price of 0 gets the same prompt as a
		// missing price, and the screen stays open.
		price.setText("abc");
		params.dofinish(null);
		assertEquals("价格不合法", ShadowToast.getTextOfLatestToast());
		price.setText("0");
		params.dofinish(null);
		assertEquals("买家最关心的是价格呦，请填写价格再发布吧！", ShadowToast.getTextOfLatestToast());
		assertFalse(params.isFinishing());
		price.setText("5999");
		params.dofinish(null);
		// A valid price makes the screen set result 305 with the parameters as JSON. The weight
		// carries its kg unit, and the untouched fixed row is sent as well.
		assertEquals(305, shadowOf(params).getResultCode());
		String sent = shadowOf(params).getResultIntent().getStringExtra("params");
		for (String pair : new String[] { "{\"id\":\"101\",\"value\":\"1.2kg\"}", "{\"id\":\"102\",\"value\":\"Intel Core i7\"}",
				"{\"id\":\"103\",\"value\":\"USB-C\"}", "{\"id\":\"104\",\"value\":\"Intel\"}" }) {
			assertTrue(sent, sent.contains(pair));
		}
		back(form, params);

		form.doEditparameter(null);
		// Reopening from the form restores every typed, wheel and price value the form kept.
		EditParms_Activity reopened = AppRun.next(form, EditParms_Activity.class);
		AppRun.settle();
		assertEquals("1.2", AppRun.texts(row(reopened, "重量")).get(1));
		assertEquals("Air 13\" [2016]", AppRun.texts(row(reopened, "型号")).get(1));
		assertEquals("Intel Core i7", AppRun.texts(row(reopened, "处理器")).get(1));
		assertEquals("USB-C,", AppRun.texts(row(reopened, "接口")).get(1));
		assertEquals("5999", AppRun.texts(reopened.findViewById(R.id.rl_price)).get(1));
		// Ticking item 3 on the reopened wheel keeps the earlier tick, so the row lists both
		// values in the order they were ticked.
		wheel = wheel(reopened, "接口"); // the one kept value stays ticked beside a new one
		wheel.setCurrentItem(3);
		((ViewGroup) wheel.getParent()).getChildAt(1).performClick();
		finishWheel(wheel);
		assertEquals("USB-C,雷电,", AppRun.texts(row(reopened, "接口")).get(1));
		wheel = wheel(reopened, "无线"); // a second multi-select row ticked, then emptied: it is no longer saved
		((ViewGroup) wheel.getParent()).getChildAt(1).performClick();
		finishWheel(wheel);
		wheel = wheel(reopened, "无线");
		((ViewGroup) wheel.getParent()).getChildAt(1).performClick();
		finishWheel(wheel);
		reopened.dofinish(null);
		sent = shadowOf(reopened).getResultIntent().getStringExtra("params");
		assertFalse(sent, sent.contains("\"106\""));
		back(form, reopened);
		form.doEditparameter(null);
		EditParms_Activity third = AppRun.next(form, EditParms_Activity.class);
		AppRun.settle();
		assertEquals("点击填写", AppRun.texts(row(third, "无线")).get(1));
		String shown = AppRun.texts(row(third, "接口")).get(1);
		// The order of the two ticked values may change on restore. "USB-C," is 6 characters and
		// "雷电," is 3, so a length of 9 with both present means exactly these two.
		assertTrue(shown, shown.length() == 9 && shown.contains("USB-C,") && shown.contains("雷电,"));
	}

	@Test
	public void formLightsItsStepsAndPublishesOnlyWithEveryStepDone() {
		StandInServer server = AppRun.server();
		AppRun.login("wangwu@example.com", "123456");
		// The controller is kept so the form can be recreated later in the test.
		ActivityController<PublishProductDetailActivity> controller = form();
		PublishProductDetailActivity form = controller.get();
		form.doEdittitle(null);
		// answer() feeds each editor's result straight to the form. The indicator counts down:
		// title 5→4, abstract 4→3, manufacturer 3→2.
		answer(form, 301, new Intent().putExtra("title", "计算棒 Mini"));
		assertEquals("还有4步便可完成发布", text(form, R.id.tv_indicator));
		form.doEditabstract(null);
		answer(form, 302, new Intent().putExtra("abstract", "口袋电脑 & 配件"));
		form.doEditManufacturer(null);
		answer(form, 303, new Intent().putExtra("manufactor", "示例创客").putExtra("manufactor_desc", "开源硬件"));
		form.doEditparameter(null);
		answer(form, 305, new Intent().putExtra("params", "[{\"id\":\"104\",\"value\":\"Intel\"}]").putExtra("price", "0"));
		// A price of 0 does not complete the parameter step, so 2 steps remain. A price of 899
		// completes it (1 left), and the picture list completes the last step.
		assertEquals("还有2步便可完成发布", text(form, R.id.tv_indicator));
		form.doEditparameter(null);
		answer(form, 305, new Intent().putExtra("params", "[{\"id\":\"104\",\"value\":\"Intel\"}]").putExtra("price", "899"));
		// The picture is given as a /temp URL on the server. After publishing, the product is
		// expected to hold it under /pic instead.
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList(server.url() + "/temp/mini.jpg"));
		form.addPicture(null);
		answer(form, 304, new Intent().putStringArrayListExtra("imgs", urls));
		assertEquals("发布产品", text(form, R.id.tv_indicator));

		form.addPicture(null);
		// An empty picture list undoes that step: the count goes back to 1, the step's bar image
		// is cleared, and the publish tap shows no new dialog.
		answer(form, 304, new Intent().putStringArrayListExtra("imgs", new ArrayList<String>())); // every picture deleted
		assertEquals("还有1步便可完成发布", text(form, R.id.tv_indicator));
		assertNull(((ImageView) form.findViewById(R.id.iv_bar_06)).getDrawable());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(R.id.tv_indicator).performClick();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		form.addPicture(null);
		answer(form, 304, new Intent().putStringArrayListExtra("imgs", urls));
		// Recreating the activity must keep the draft and the done steps, so the recreated form
		// can publish at once.
		form = controller.recreate().get();
		assertEquals(View.GONE, form.findViewById(R.id.tv_big).getVisibility()); // the cover stays
		form.findViewById(R.id.tv_indicator).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		synchronized (server.data) {
			// Products are found by the unique title, and the saved URL and description are
			// checked inside the data lock.
			for (Data.Product p : server.data.products.values()) {
				if (p.name.equals("计算棒 Mini")) {
					assertEquals(Arrays.asList(server.url() + "/pic/mini.jpg"), p.pics);
					assertEquals("口袋电脑 & 配件", p.description);
				}
			}
		}
	}

	// ------------------------------------------------ helpers

	/** A new publish form for 轻薄本 (category 111), as levelThree opens it. */
	private static ActivityController<PublishProductDetailActivity> form() {
		// The server is started before the activity, whose first requests need it. setup() takes
		// the form through create, start and resume.
		AppRun.server();
		return Robolectric.buildActivity(PublishProductDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PublishProductDetailActivity.class).putExtra("id", "111")).setup();
	}

	/** Answers the editor that the form just opened with this result. */
	private static void answer(Activity form, int code, Intent data) {
		// getNextStartedActivity consumes the intent the form started, so this must follow the
		// call that opened the editor, once for each editor.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), code, data);
	}

	private static String nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String repeat(String s, int n) {
		// A char array of n NULs is turned into n copies of s. For example, ("本", 40) gives 40
		// characters.
		return new String(new char[n]).replace("\0", s);
	}

	/** Taps a parameter row and returns the wheel of the popup it opens. */
	private static WheelView wheel(EditParms_Activity params, String name) {
		row(params, name).performClick();
		// The tap only posts the popup. advance(300) runs that work so the latest popup exists
		// before its wheel is read.
		AppRun.advance(300);
		return (WheelView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.city);
	}

	private static void finishWheel(WheelView wheel) {
		// The finish button lives in the popup's view tree, which is reached through the wheel's
		// root view.
		wheel.getRootView().findViewById(R.id.tv_finish).performClick();
	}

	/** The category row (levelTwo, levelThree: label tv_filter) or parameter row (tv_key) showing this name. */
	/** A level-three screen of 内存与存储 (31) with a sub-category added under 固态硬盘, which is shown and tapped. */
	static Activity tapSubCategory(Class<? extends Activity> level) {
		StandInServer server = AppRun.server();
		// The sub-category is added to the server's tree before the screen loads. The finally
		// block removes it even when an assertion fails, so other tests see the tree unchanged.
		Data.Category nvme = new Data.Category();
		nvme.id = "3111";
		nvme.name = "NVMe 固态硬盘";
		nvme.code = "03010101";
		synchronized (server.data) {
			server.data.categoryById.get("311").children.add(nvme);
		}
		try {
			// The screen is built directly with the intent extra a parent screen would pass, and
			// settled so its rows are loaded.
			Activity three = Robolectric.buildActivity(level, new Intent(RuntimeEnvironment.getApplication(), level).putExtra("id", "31")).setup().get();
			AppRun.settle();
			ViewGroup ssd = (ViewGroup) row(three, "固态硬盘");
			// Tapping the row expands it, and its sub-rows are appended as children after its own
			// views.
			ssd.performClick();
			View sub = ssd.getChildAt(ssd.getChildCount() - 2); // the sub-row, then its line
			assertEquals("NVMe 固态硬盘", ((TextView) sub.findViewById(R.id.tv_filter)).getText().toString());
			sub.performClick();
			return three;
		} finally {
			synchronized (server.data) {
				server.data.categoryById.get("311").children.remove(nvme);
			}
		}
	}

	private static View row(Activity a, String name) {
		// Parameter screens list rows under ll_main, labelled by tv_key. Category screens use
		// ll_down and tv_filter. The first matching child is returned, and when none matches, the
		// error lists every text shown.
		ViewGroup rows = (ViewGroup) a.findViewById(a instanceof EditParms_Activity ? R.id.ll_main : R.id.ll_down);
		int label = a instanceof EditParms_Activity ? R.id.tv_key : R.id.tv_filter;
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = (TextView) rows.getChildAt(i).findViewById(label);
			if (t != null && name.equals(t.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name + " in " + AppRun.texts(rows));
	}

	/** A picture in the device's camera folder, as the album lists it. */
	private static File picture(String name) throws Exception {
		// The folder is created if it is missing. The file is a solid 800×600 JPEG written at
		// quality 90.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(30, 136, 229));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A modification time one second ahead makes this the newest file, which the album lists
		// first (asserted in addFromAlbum).
		file.setLastModified(System.currentTimeMillis() + 1000);
		return file;
	}

	/** 添加 → 相册 → the newest picture (the one just written) → 确定. */
	private static void addFromAlbum(AddPictureActivity pictures, File file) {
		pictures.clickaddbutton(null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
		PhotoAlbumActivity album = AppRun.next(pictures, PhotoAlbumActivity.class);
		// The album is searched by view type: its first ListView holds the files, and its first
		// Button confirms the choice.
		ListView list = find(album.getWindow().getDecorView(), v -> v instanceof ListView);
		assertEquals(file.getName(), list.getAdapter().getItem(0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		find(album.getWindow().getDecorView(), v -> v instanceof Button).performClick();
		// The album's result is passed back to the picture screen by hand, with its own intent,
		// code and data.
		shadowOf(pictures).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
	}

	/** 添加 → 拍照 → the camera writes this picture where it was asked to. */
	private static void takePhoto(AddPictureActivity pictures, File file) throws Exception {
		// The photo path needs mounted storage and a media provider registered under MediaStore's
		// authority.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's card
		Robolectric.setupContentProvider(ProfileTest.Media.class, MediaStore.AUTHORITY);
		pictures.clickaddbutton(null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popwindow_tile).performClick();
		Intent camera = shadowOf(pictures).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is copied to the path in EXTRA_OUTPUT, and the result carries no data, as
		// with a camera that writes to the given location.
		Files.copy(file.toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(pictures).receiveResult(camera, Activity.RESULT_OK, null);
		// advance(0) runs the work the result posted, such as adding the cell and starting its
		// upload.
		AppRun.advance(0);
	}

	/** The first view under v (v included) that matches. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Predicate<View> match) {
		// The search is depth-first and checks a view before its children. It returns null when
		// nothing matches, and the cast trusts the caller's type.
		if (match.test(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), match);
			if (found != null) {
				return (T) found;
			}
		}
		return null;
	}

	/** The product count ("N个产品") under this category's name on the home screen. */
	private static View categoryCount(MainActivity main, String name) {
		View label = find(main.getWindow().getDecorView(),
				v -> v.getId() == R.id.tv_classifyname && name.equals(((TextView) v).getText().toString()));
		// The count view sits in the same parent as the matching category name.
		return ((View) label.getParent()).findViewById(R.id.tv_productnumber);
	}

	/** The grid cell has dropped its spinner: the picture is uploaded. */
	private static boolean uploaded(AddPictureActivity pictures, int cell) {
		GridView grid = (GridView) pictures.findViewById(R.id.gv_down);
		// A fresh cell view is built from the adapter, so the check reads the adapter's current
		// state rather than a view that may not be drawn.
		View view = grid.getAdapter().getView(cell, null, grid);
		return view.findViewById(R.id.pb_bar).getVisibility() != View.VISIBLE;
	}
}
