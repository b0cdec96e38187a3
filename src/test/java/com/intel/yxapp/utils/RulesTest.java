/*
 * Checks the app's helpers against the server's real replies and on-device effects. fetch sends a
 * GET through VolleyCallBackUtil to the URL that UrlTool.getGetEncryptionUrl makes, then settles
 * and returns the reply body, which the JsonUtil test parses into finder, category-tree, product
 * and comment objects. The other tests cover RegTool's account patterns, BitmapUtil scaling and
 * writing a 1600×1200 picture, and the land-division service, started as MainActivity starts it,
 * filling LandDivideDB with provinces and their cities.
 */
package com.intel.yxapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.intel.yxapp.AppRun;
import com.intel.yxapp.bean.LandDivide;
import com.intel.yxapp.beans.Classify_Child;
import com.intel.yxapp.beans.ResponseData_find;
import com.intel.yxapp.db.LandDivideDB;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.location.service.landDivideServeice;

/** The rules the jobs rest on, through the app's own helpers as the screens call them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	private static String fetch(String path) {
		AppRun.server();
		// A one-element array lets the anonymous callback hand back the reply. It stays null if no
		// reply came before settle returned.
		final String[] answer = new String[1];
		VolleyCallBackUtil.DogetStringResult(UrlTool.getGetEncryptionUrl("https://api.example" + path), "rules",
				new StringCallBack() {
					@Override
					public String getResult(String response) {
						return answer[0] = response;
					}
				}, RuntimeEnvironment.getApplication());
		AppRun.settle();
		return answer[0];
	}

	@Test
	public void jsonUtilReadsTheServersAnswers() throws Exception {
		ResponseData_find find = JsonUtil.getResponseData_find(fetch("/home/finder?"), RuntimeEnvironment.getApplication());
		assertFalse(find.getContentOrder().isEmpty());
		assertFalse(find.getClassifies().isEmpty());
		// Text that is not JSON gives null rather than an exception.
		assertNull(JsonUtil.getResponseData_find("not json", RuntimeEnvironment.getApplication()));

		JSONArray classifies = new JSONObject(fetch("/classify/getAllClassfies?")).getJSONArray("responseData");
		// The category tree keeps the server's order: the first top category is 电脑, and its first
		// child is 笔记本.
		ArrayList<Classify_Child> tree = JsonUtil.getChildForSlideUp(classifies);
		assertEquals("电脑", tree.get(0).getName());
		assertEquals("笔记本", tree.get(0).getChildrenClassifies().get(0).getName());

		JSONObject detail = new JSONObject(fetch("/product/getByProductId?id=1&")).getJSONObject("responseData");
		assertEquals(detail.getString("name"), JsonUtil.getProductDetail(detail).getName());
		// A null product gives null, and an empty object gives an empty comment list, not an
		// exception.
		assertNull(JsonUtil.getProductDetail(null));
		assertTrue(JsonUtil.getMoreComments("{}").isEmpty());
	}

	@Test
	public void regToolTellsAccountsApart() {
		assertTrue(RegTool.isValidEmail("lisi@example.com"));
		// An address with no dot suffix after the @ is refused.
		assertFalse(RegTool.isValidEmail("lisi@example"));
		// Eleven digits starting with 1 pass; ten digits, or a leading 2, fail.
		assertTrue(RegTool.isMobileNO_Low("13800000002"));
		assertFalse(RegTool.isMobileNO_Low("1380000000"));
		assertFalse(RegTool.isMobileNO_Low("23800000002"));
		assertTrue(RegTool.doCheckIsMobilePhoneOrEmail("13800000002"));
		assertFalse(RegTool.doCheckIsMobilePhoneOrEmail("lisi"));
		// isNull treats both the literal "null" and the empty string as empty, but not "0".
		assertTrue(RegTool.isNull("null"));
		assertTrue(RegTool.isNull(""));
		assertFalse(RegTool.isNull("0"));
	}

	@Test
	public void bitmapUtilScalesAndWritesPictures() throws Exception {
		File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Bitmap big = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(src)) {
			big.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Scaling to width 480 keeps the 4:3 ratio: 1200 × 480 / 1600 = 360.
		Bitmap scaled = BitmapUtil.getScaledBitmap(src.getPath(), 480);
		assertEquals(480, scaled.getWidth());
		assertEquals(360, scaled.getHeight());
		Bitmap avatar = BitmapUtil.getScaledBitmap_Avatar(src.getPath(), 240);
		// The avatar comes out square, whatever the source's ratio.
		assertEquals(avatar.getWidth(), avatar.getHeight());
		assertNull(BitmapUtil.getScaledBitmap(new File(src.getParent(), "none.png").getPath(), 480));

		String written = BitmapUtil.WriteBitmapToDisk(scaled, src.getPath());
		// Writing the same bitmap for the same source path twice gives the same path, so the
		// output path follows from the source path. The file decodes back to the 480-pixel width.
		assertEquals(written, BitmapUtil.WriteBitmapToDisk(scaled, src.getPath()));
		assertEquals(480, BitmapFactory.decodeFile(written).getWidth());
	}

	@Test
	public void landDivideDbHoldsProvincesAndTheirCities() {
		// as MainActivity starts it
		Robolectric.buildService(landDivideServeice.class).create().startCommand(0, 1);
		LandDivideDB db = LandDivideDB.getInstance(RuntimeEnvironment.getApplication());
		// The rows may not be there when startCommand returns, so the test polls until the entries
		// under superior "1" appear.
		AppRun.waitFor("the provinces", () -> !db.queryAddress("superior=?", new String[] { "1" }).isEmpty());
		List<LandDivide> provinces = db.queryAddress("superior=?", new String[] { "1" });
		// The entries whose superior is "1" are the provinces, 34 of them.
		assertEquals(34, provinces.size());
		LandDivide guangdong = db.queryAddress("name=?", new String[] { "广东省" }).get(0);
		List<String> cities = new ArrayList<String>();
		// A province's cities are the rows whose superior is that province's code. For 广东省 they
		// include 广州市.
		for (LandDivide city : db.queryAddress("superior=?", new String[] { guangdong.getCode() })) {
			cities.add(city.getName());
		}
		assertTrue(cities.toString(), cities.contains("广州市"));
		// An unknown name gives an empty list, not null.
		assertTrue(db.queryAddress("name=?", new String[] { "无此地" }).isEmpty());
	}
}
