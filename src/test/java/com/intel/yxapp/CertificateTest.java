/*
 * Robolectric tests of My certificates, the certificate detail screen, and uploading a sales proof
 * through the picture screen, the title screen and the publish step. Native graphics mode lets
 * real JPEG files be encoded and decoded and bitmap widths be checked. The helpers log in and open
 * the list through the ITP view, seed certificates and users into the server's data under its
 * lock, and write album files into DCIM. They pick files in PhotoAlbumActivity by view position.
 * Results from the child screens reach the form through AppRun.back, or are injected with
 * receiveResult using result codes 23 and 410.
 */
package com.intel.yxapp;

import static com.intel.yxapp.AppRun.back;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.intel.yxapp.activities.CertificateDetailsActivity;
import com.intel.yxapp.activities.EditUpLoadTextActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.MyCertificateActivity;
import com.intel.yxapp.activities.UpLoadingSellProof;
import com.intel.yxapp.activities.UploadingAddPictureActivity;
import com.photo.choosephotos.photo.PhotoAlbumActivity;

import standin.Data;
import standin.StandInServer;

/** My certificates (list, detail) and uploading a sales proof (pictures, title, publish). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificateTest {

	/** A test's last requests are answered before the next test starts. */
	@After
	public void settle() {
		// The wait means a test's last replies cannot land in the next test.
		AppRun.settle();
	}

	/** A member logged in, the app started, and My certificates opened from the ITP member card's link. */
	private static MyCertificateActivity myCertificates(String account) {
		AppRun.login(account, "123456");
		// The started-activity list is app-wide, so the activities the login opened are popped;
		// otherwise AppRun.next would find them first.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the login opened
		}
		MainActivity main = AppRun.start();
		main.doITP(null);
		AppRun.settle();
		main.findViewById(R.id.tv_uploading_sell_proof).performClick();
		MyCertificateActivity list = AppRun.next(main, MyCertificateActivity.class);
		AppRun.settle();
		return list;
	}

	/** The proof form, as the list's upload button opens it. */
	private static UpLoadingSellProof form(MyCertificateActivity list) {
		list.findViewById(R.id.fabbutton_uploading).performClick();
		// The list finishes itself when it opens the form, so the form's own exit must open the
		// list again.
		assertTrue(list.isFinishing());
		return AppRun.next(list, UpLoadingSellProof.class);
	}

	/** A picture file in the album's DCIM folder; broken = not a picture inside. */
	private static void albumFile(String name, boolean broken) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			if (broken) {
				// These bytes decode as no picture, so the upload of this file fails.
				out.write("not a picture".getBytes());
			} else {
				// A valid file is a 640 by 480 blue JPEG.
				Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
				b.eraseColor(Color.BLUE);
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
	}

	/** 添加图片 → the popup's album button → ticks the named file in the album and confirms. */
	private static void pickFromAlbum(UploadingAddPictureActivity pics, String name) {
		pics.clickaddbutton(null);
		// The most recent popup is the one the add button just opened, and its confirm button
		// leads to the album.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_confirm).performClick();
		PhotoAlbumActivity album = AppRun.next(pics, PhotoAlbumActivity.class);
		// The album has no view ids, so positions are used: in the content's root layout, child 0
		// is the file list and child 2 is the confirm button.
		ViewGroup root = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
		ListView files = (ListView) root.getChildAt(0);
		for (int i = 0; i < files.getCount(); i++) {
			if (name.equals(files.getItemAtPosition(i))) {
				// Every entry equal to the name is ticked, using its position as the item id.
				files.performItemClick(files.getChildAt(i), i, i);
			}
		}
		root.getChildAt(2).performClick();
		back(pics, album);
	}

	/** The texts of each visible row of a list. */
	private static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<>();
		// Only rows currently attached to the list are read, so rows scrolled out of view are
		// missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(AppRun.texts(list.getChildAt(i)));
		}
		return out;
	}

	private static Data.Certificate certificate(String userId, String name, int status, String reason, String... images) {
		StandInServer server = AppRun.server();
		Data.Certificate c = new Data.Certificate();
		synchronized (server.data) {
			c.id = server.data.newId();
			c.userId = userId;
			c.name = name;
			c.status = status;
			c.refusedReason = reason;
			for (String image : images) {
				// Image URLs point at the server's /img/ path. The certificate is stored under the
				// data lock, so request threads never see it half built.
				c.images.add(server.url() + "/img/" + image);
			}
			server.data.certificates.put(c.id, c);
		}
		return c;
	}

	@Test
	public void myCertificatesShowsEachStateAndOpensTheDetail() throws Exception {
		// Three certificates are seeded for user id "1" in statuses 1, 3 and 2, with the second
		// refused for a reason and holding two images.
		certificate("1", "门店销售发票", 1, "", "cert-a.png");
		Data.Certificate refused = certificate("1", "渠道销售合同", 3, "图片不清晰", "cert-b.png", "cert-c.png");
		certificate("1", "季度销售凭证", 2, "", "cert-d.png");

		MyCertificateActivity list = myCertificates("zhangsan@example.com");
		assertEquals("我的凭证", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.ll_nomessage).getVisibility());
		ListView rows = (ListView) list.findViewById(R.id.list_my_certificate);
		// Rows come newest first. Status 2 lists as waiting, 3 as refused with its reason, and 1
		// as passed.
		assertEquals(Arrays.asList(Arrays.asList("季度销售凭证", "等待审核"), Arrays.asList("渠道销售合同", "审核失败", "失败原因：", "图片不清晰"),
				Arrays.asList("门店销售发票", "已通过审核")), rows(rows).subList(0, 3));
		// A null convert view forces a new row, which has no parent yet must show the same texts.
		View again = rows.getAdapter().getView(2, null, rows); // asked again: a new row, not one already in the list
		assertNull(again.getParent());
		assertEquals(Arrays.asList("门店销售发票", "已通过审核"), AppRun.texts(again));
		AppRun.waitFor("the rows' pictures", () -> {
			for (int i = 0; i < 3; i++) {
				Drawable d = ((ImageView) rows.getChildAt(i).findViewById(R.id.iv_my_certificate)).getDrawable();
				// Thumbnails load asynchronously, so the test waits until each of the first three
				// rows holds a bitmap 320 pixels wide.
				if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != 320) {
					return false;
				}
			}
			return true;
		});

		rows.performItemClick(rows.getChildAt(1), 1, 0);
		CertificateDetailsActivity detail = AppRun.next(list, CertificateDetailsActivity.class);
		assertEquals(refused.id, detail.getIntent().getStringExtra("id"));
		AppRun.settle();
		// Two images give the page labels "1/2" and "2/2" under the title.
		assertEquals(Arrays.asList("渠道销售合同", "1/2", "2/2"), AppRun.texts(detail.getWindow().getDecorView()));

		// For this step every call goes to a temporary server whose reply names a certificate but
		// has no image list. The detail must show only the title and close its loading dialog.
		AppRun.answering("{\"responseCode\":\"100\",\"responseData\":{\"name\":\"门店销售发票\"}}", () -> {
			rows.performItemClick(rows.getChildAt(2), 2, 0); // a reply without an image list: the title, no pages
			CertificateDetailsActivity bare = AppRun.next(list, CertificateDetailsActivity.class);
			AppRun.settle();
			assertEquals(Arrays.asList("门店销售发票"), AppRun.texts(bare.getWindow().getDecorView()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void uploadingASalesProofListsItWaitingForReview() throws Exception {
		albumFile("receipt.jpg", false);
		UpLoadingSellProof form = form(myCertificates("zhangsan@example.com"));
		// Two steps remain on a new form: the pictures and the title.
		assertEquals("还有2步便可完成发布", ((TextView) form.findViewById(R.id.tv_indicator_upload)).getText().toString());

		form.findViewById(R.id.rl_big_upload).performClick();
		UploadingAddPictureActivity pics = AppRun.next(form, UploadingAddPictureActivity.class);
		pickFromAlbum(pics, "receipt.jpg");
		// The progress bar turns invisible once the album file has finished uploading.
		AppRun.waitFor("the upload", () -> pics.findViewById(R.id.pb_bar).getVisibility() == View.INVISIBLE);
		pics.dofinish(null);
		back(form, pics);
		ArrayList<String> imgs = shadowOf(pics).getResultIntent().getStringArrayListExtra("imgs");
		assertEquals(1, imgs.size());
		// The returned URL is under /temp/, the uploaded picture's address on the server.
		assertTrue(imgs.get(0), imgs.get(0).contains("/temp/"));

		// the picture screen opened again shows the draft's picture and returns it again
		form.findViewById(R.id.rl_big_upload).performClick();
		UploadingAddPictureActivity again = AppRun.next(form, UploadingAddPictureActivity.class);
		// The draft's one picture reappears, and finishing returns the same list unchanged.
		assertEquals(1, ((GridView) again.findViewById(R.id.gv_down)).getAdapter().getCount());
		again.dofinish(null);
		assertEquals(imgs, shadowOf(again).getResultIntent().getStringArrayListExtra("imgs"));
		back(form, again);

		form.findViewById(R.id.ll_write_upload).performClick();
		EditUpLoadTextActivity title = AppRun.next(form, EditUpLoadTextActivity.class);
		((EditText) title.findViewById(R.id.et_main_upLoad)).setText(" 年度经销发票 & 收据 ");
		title.findViewById(R.id.tv_finish).performClick();
		back(form, title);
		assertEquals(Arrays.asList("上传凭证", "上传凭证", "添加凭证照片", "年度经销发票 & 收据"), AppRun.texts(form.getWindow().getDecorView()));

		// Tapping the step indicator publishes once both steps are done. On success the form
		// finishes and opens the list again with the new row on top.
		form.findViewById(R.id.tv_indicator_upload).performClick();
		AppRun.settle();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		MyCertificateActivity list = AppRun.next(form, MyCertificateActivity.class);
		AppRun.settle();
		assertEquals(Arrays.asList("年度经销发票 & 收据", "等待审核"), rows((ListView) list.findViewById(R.id.list_my_certificate)).get(0));
	}

	@Test
	public void theFormShowsTheServersRefusalsAndStaysOpen() {
		StandInServer server = AppRun.server();
		Data.User u = new Data.User();
		synchronized (server.data) {
			u.id = server.data.newId();
			// The email, phone, name and invite code are built from the new id, so repeated runs
			// in one class loader never clash.
			u.email = "cert" + u.id + "@example.com";
			u.mobilephone = "1370000" + u.id;
			u.passwordMd5 = Data.md5("123456");
			u.name = "凭证" + u.id;
			u.inviteCode = "CT" + u.id;
			u.itpStatus = 3;
			server.data.users.put(u.id, u);
		}
		MyCertificateActivity list = myCertificates(u.email);
		// A user with no certificates sees the empty-list texts.
		assertEquals(Arrays.asList("我的凭证", "您还没有上传凭证", "如果您上传过销售凭证,您会在这里看到"),
				AppRun.texts(list.getWindow().getDecorView()));
		UpLoadingSellProof form = form(list);
		Intent pictures = new Intent(form, UploadingAddPictureActivity.class);
		Intent title = new Intent(form, EditUpLoadTextActivity.class);

		form.findViewById(R.id.ll_write_upload).performClick();
		// The title screen's result is injected directly with result code 410, which leaves one
		// step to go.
		shadowOf(form).receiveResult(title, 410, new Intent().putExtra("title", "经销发票"));
		assertEquals("还有1步便可完成发布", ((TextView) form.findViewById(R.id.tv_indicator_upload)).getText().toString());
		form.findViewById(R.id.rl_big_upload).performClick();
		ArrayList<String> lost = new ArrayList<>(Arrays.asList(server.url() + "/temp/expired.jpg"));
		shadowOf(form).receiveResult(pictures, 23, new Intent().putStringArrayListExtra("imgs", lost));
		// Picking pictures again and returning an empty list leaves the form with nothing to send,
		// so publishing makes no request and shows no toast.
		form.findViewById(R.id.rl_big_upload).performClick(); // every picture taken off again: nothing to send
		shadowOf(form).receiveResult(pictures, 23, new Intent().putStringArrayListExtra("imgs", new ArrayList<String>()));
		assertEquals("还有1步便可完成发布", ((TextView) form.findViewById(R.id.tv_indicator_upload)).getText().toString());
		ShadowToast.reset();
		form.findViewById(R.id.tv_indicator_upload).performClick();
		AppRun.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.rl_big_upload).performClick();
		// A /temp/ picture that the server does not hold makes the publish fail, and the form
		// stays open.
		shadowOf(form).receiveResult(pictures, 23, new Intent().putStringArrayListExtra("imgs", lost));

		form.findViewById(R.id.tv_indicator_upload).performClick();
		AppRun.settle();
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		synchronized (server.data) {
			// The membership status is changed under the data lock, so the next publish sees it
			// and is refused.
			u.itpStatus = 0; // the membership ended meanwhile
		}
		form.findViewById(R.id.tv_indicator_upload).performClick();
		AppRun.settle();
		assertEquals("您没有上传凭证的权限", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		// The form's back button finishes it and opens the list again.
		form.findViewById(R.id.iv_back).performClick();
		assertTrue(form.isFinishing());
		AppRun.next(form, MyCertificateActivity.class);
		AppRun.settle();
	}

	@Test
	public void thePictureScreenKeepsAnUnfinishedUploadBack() throws Exception {
		albumFile("held.jpg", false);
		albumFile("broken.jpg", true);
		StandInServer server = AppRun.server();
		// The form is built directly rather than opened from the list.
		UpLoadingSellProof form = Robolectric.buildActivity(UpLoadingSellProof.class).setup().get();
		form.findViewById(R.id.rl_big_upload).performClick();
		UploadingAddPictureActivity pics = AppRun.next(form, UploadingAddPictureActivity.class);
		pics.dofinish(null);
		// Finishing with no pictures is refused with a toast.
		assertEquals("您没有上传任何凭证", ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) pics.findViewById(R.id.gv_down);
		// Holding the server's data lock stalls its upload handling, so the picture stays
		// unfinished for as long as this block runs.
		synchronized (server.data) { // the server holds the upload
			pickFromAlbum(pics, "held.jpg");
			pics.dofinish(null);
			assertEquals("还有图片未上传完成,请等待", ShadowToast.getTextOfLatestToast());
			assertFalse(pics.isFinishing());
			// While the upload is pending, finishing is refused and the back key asks whether to
			// save.
			pics.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("是否保存", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();

			// idle lets the grid lay out its new cell before its delete button is clicked.
			shadowOf(Looper.getMainLooper()).idle();
			grid.getChildAt(0).findViewById(R.id.iv_delete).performClick();
			// Deleting the pending picture empties the grid before the lock is released.
			assertEquals(0, grid.getAdapter().getCount());
		}

		// The broken file's upload fails. It leaves the grid, and the screen still closes from its
		// back button.
		pickFromAlbum(pics, "broken.jpg"); // its upload fails: it leaves the grid, with a toast
		AppRun.waitFor("the failed upload", () -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, grid.getAdapter().getCount());
		pics.findViewById(R.id.iv_back_left).performClick();
		assertTrue(pics.isFinishing());
	}

	@Test
	public void theTitleScreenRefusesAnEmptyTitleAndLeavesWithoutAsking() {
		UpLoadingSellProof form = Robolectric.buildActivity(UpLoadingSellProof.class).setup().get();
		// fl_checkbox2 also opens the title screen. A title of only spaces is refused, and leaving
		// with nothing typed closes without a dialog.
		form.findViewById(R.id.fl_checkbox2).performClick();
		EditUpLoadTextActivity title = AppRun.next(form, EditUpLoadTextActivity.class);
		((EditText) title.findViewById(R.id.et_main_upLoad)).setText("   ");
		title.findViewById(R.id.tv_finish).performClick();
		assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(title.isFinishing());
		title.findViewById(R.id.iv_back_left).performClick();
		assertTrue(title.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// fl_checkbox1 also opens the title screen, and the back key on an empty title leaves
		// without asking.
		form.findViewById(R.id.fl_checkbox1).performClick();
		EditUpLoadTextActivity empty = AppRun.next(form, EditUpLoadTextActivity.class);
		empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(empty.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		form.findViewById(R.id.ll_write_upload).performClick();
		EditUpLoadTextActivity typed = AppRun.next(form, EditUpLoadTextActivity.class);
		((EditText) typed.findViewById(R.id.et_main_upLoad)).setText(" 经销发票 ");
		// Leaving with text typed asks whether to save. Saving returns result code 410 with the
		// trimmed title and leaves one step to go.
		typed.findViewById(R.id.iv_back_left).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否保存", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		back(form, typed);
		assertEquals(410, shadowOf(typed).getResultCode());
		assertEquals("经销发票", ((TextView) form.findViewById(R.id.tv_title_down_upload)).getText().toString());
		assertEquals("还有1步便可完成发布", ((TextView) form.findViewById(R.id.tv_indicator_upload)).getText().toString());
	}
}
