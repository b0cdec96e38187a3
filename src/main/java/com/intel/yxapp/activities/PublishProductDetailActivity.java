/*
 * Runs a six-step form for publishing a product. Each row opens an editor screen with
 * startActivityForResult, and onActivityResult reads the returned result code, stores the value
 * and sets the matching flag in steps. refreshStep turns those flags into the progress bar and
 * indicator text, and refreshText copies the stored values into the rows. When all six flags are
 * set, the indicator becomes a button that asks for confirmation and then posts every value as one
 * form body. Draft values and flags survive recreation through the instance-state bundle, and
 * isCurrent_timeStamp is handed to every editor screen.
 */
package com.intel.yxapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.EditParms_Activity;
import com.intel.yxapp.EditProductManufacturerActivity;
import com.intel.yxapp.EditProductTextActivity;
import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishProductDetailActivity extends BaseImageLoaderAndUmengActivity {

	protected String final_SHowText = "发布产品";
	private LinearLayout ll_addPicture;
	private ImageView iv_addpicture;
	private TextView tv_title;
	private TextView tv_title_sub;
	private TextView tv_abstract;
	private TextView tv_abstract_sub;
	private TextView tv_manufactor;
	private TextView tv_manufactor_desc;
	private ImageView iv_bg;
	private View checkbox1;
	private View checkbox2;
	private View checkbox3;
	private View checkbox4;
	private View checkbox5;
	private ImageView iv_step1;
	private ImageView iv_step2;
	private ImageView iv_step3;
	private ImageView iv_step4;
	private ImageView iv_step5;
	private ImageView iv_step6;
	private ImageView[] ivs;
	/**
	 * Image address shown in the large picture area. After the picture step it is the last
	 * returned address, and just before upload it is switched to the first.
	 */
	protected String pic_show;
	/**
	 * Six completion flags. Index 0 is set when the array is created, and 1 to 5 follow result
	 * codes 301 to 305 (title, abstract, manufacturer, pictures, and parameters with price).
	 */
	protected boolean[] steps;
	private TextView tv_params;
	private TextView tv_params_sub;
	protected String id;
	/**
	 * Milliseconds since the epoch as text, taken once on a fresh start and restored afterwards,
	 * so every editor opened during this draft gets the same value.
	 */
	protected String isCurrent_timeStamp;
	private RelativeLayout rl_bg;
	private TextView tv_big;
	private TextView tv_upload_product;
	private String doPreView;
	protected String m_ProductId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// On recreation the draft is read back under the same keys onSaveInstanceState writes.
		// publish_urls, pic_show and price are restored only here, not in onRestoreInstanceState.
		if (savedInstanceState != null) {
			savedInstanceState.getString("");
			m_ProductId=savedInstanceState.getString("m_ProductId");
			title = savedInstanceState.getString("name");
			abstract_ = savedInstanceState.getString("description");
			manufactor = savedInstanceState.getString("manufacturer");
			manufactor_desc = savedInstanceState.getString("manufactor_desc");
			publish_params = savedInstanceState.getString("parameter");
			id = savedInstanceState.getString("c_id");
			picurl = savedInstanceState.getString("images");
			steps = savedInstanceState.getBooleanArray("steps");
			isCurrent_timeStamp = savedInstanceState
					.getString("isCurrent_timeStamp");
			mprice = savedInstanceState.getString("price");
			publish_urls = savedInstanceState.getStringArrayList("publish_urls");
			pic_show = savedInstanceState.getString("pic_show");
		} else {
			id = getIntent().getStringExtra("id");
			isCurrent_timeStamp = System.currentTimeMillis() + "";
		}

		// The category id is read from the launching intent in both branches, so a restored c_id
		// is replaced here until onRestoreInstanceState runs and sets it again.
		id = getIntent().getStringExtra("id");
		setContentView(R.layout.activity_publish_product_deatail);
		initTitles();
		// initElements must run before refreshStep, because it creates steps when none were
		// restored and fills ivs and the checkbox views that refreshStep uses.
		initElements();

		refreshStep();
		refreshText();
	}

	public void dofinish(View v) {
		finish();
	}

	/**
	 * A row shows its stored value and hides its hint only when the value is non-empty; an empty
	 * value leaves the row as it was. manufactor_desc and publish_params are kept but not shown
	 * here.
	 */
	private void refreshText() {
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
			tv_title_sub.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(abstract_)) {
			tv_abstract.setText(abstract_);
			tv_abstract_sub.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mprice)) {
			tv_params.setText("价格:" + mprice);
			tv_params_sub.setVisibility(View.GONE);
		}
		// Once a picture exists, the placeholder background turns transparent and both prompt
		// texts are hidden so the loaded image shows.
		if (!TextUtils.isEmpty(pic_show)) {
			mImageLoader.displayImage(pic_show, iv_bg, options);
			rl_bg.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			tv_big.setVisibility(View.GONE);
			tv_upload_product.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(manufactor)) {
			tv_manufactor.setText(manufactor);
			tv_manufactor_desc.setVisibility(View.GONE);
		}
	}

	private void initElements() {
		rl_bg = (RelativeLayout) findViewById(R.id.rl_big);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// ALPHA_8: 每像素只保存8位透明度
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
		Bitmap pic = BitmapFactory.decodeResource(getResources(),
				R.drawable.addpicture_bg, opt);
		rl_bg.setBackgroundDrawable(new BitmapDrawable(pic));

		tv_big = (TextView) findViewById(R.id.tv_big);
		tv_upload_product = (TextView) findViewById(R.id.tv_upload_product);

		tv_title = (TextView) findViewById(R.id.tv_title_down);
		tv_title_sub = (TextView) findViewById(R.id.tv_title_sub);

		tv_abstract = (TextView) findViewById(R.id.tv_abstract);
		tv_abstract_sub = (TextView) findViewById(R.id.tv_abstract_sub);

		tv_params = (TextView) findViewById(R.id.tv_params);
		tv_params_sub = (TextView) findViewById(R.id.tv_params_sub);

		tv_manufactor = (TextView) findViewById(R.id.tv_manufactor);
		tv_manufactor_desc = (TextView) findViewById(R.id.tv_manufactor_sub);

		iv_bg = (ImageView) findViewById(R.id.iv_bg_big);
		// Only a fresh start creates the flags. Step 0 starts as done, so a new draft shows one
		// filled bar and five steps left.
		if (steps == null) {
			steps = new boolean[6];
			steps[0] = true;
		}
		checkbox1 = findViewById(R.id.iv_checkbox_title);
		checkbox2 = findViewById(R.id.iv_checkbox_abstract);
		checkbox3 = findViewById(R.id.iv_checkbox_manufactor);
		// Looked up with the same id as iv_addpicture below, so both fields refer to one view.
		checkbox4 = findViewById(R.id.iv_addpicture);
		checkbox5 = findViewById(R.id.iv_params);
		iv_step1=(ImageView) findViewById(R.id.iv_bar_upload_01);
		iv_step2=(ImageView) findViewById(R.id.iv_bar_upload_02);
		iv_step3=(ImageView) findViewById(R.id.iv_bar_upload_03);
		iv_step4=(ImageView) findViewById(R.id.iv_bar_04);
		iv_step5=(ImageView) findViewById(R.id.iv_bar_05);
		iv_step6=(ImageView) findViewById(R.id.iv_bar_06);
		// Bars in screen order. refreshStep fills them from the left by the count of finished
		// steps, not by which steps finished.
		ivs = new ImageView[] { iv_step1,  iv_step2,
				iv_step3,  iv_step4,
				iv_step5,  iv_step6 };
		iv_addpicture = (ImageView) findViewById(R.id.iv_addpicture);
		iv_addpicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
	}

	/**
	 * Editors use request code 201 and pictures use 199. onActivityResult ignores the request code
	 * and tells replies apart by result code only, 301 for the title.
	 */
	public void doEdittitle(View v) {
		Intent intent = new Intent(this, EditProductTextActivity.class);
		intent.putExtra("type", "title");
		intent.putExtra("isCurrent_timeStamp", isCurrent_timeStamp);
		startActivityForResult(intent, 201);
	}

	protected void initTitles() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("发布信息");
		((TextView) findViewById(R.id.tv_title)).setTextSize(18);

	}

	/**
	 * The picture screen's reply is handled under result code 304, with the full image list under
	 * imgs.
	 */
	public void addPicture(View v) {
		Intent intent = new Intent(this, AddPictureActivity.class);
		intent.putExtra("isCurrent_timeStamp", isCurrent_timeStamp);
		int count = 0;
		for (int i = 0; i < steps.length; i++) {
			if (steps[i])
				count++;
		}

		startActivityForResult(intent, 199);

	}

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	public void doEditabstract(View v) {
		Intent intent = new Intent(this, EditProductTextActivity.class);
		intent.putExtra("type", "abstract");
		intent.putExtra("isCurrent_timeStamp", isCurrent_timeStamp);
		startActivityForResult(intent, 201);
	}

	public void doEditManufacturer(View v) {
		Intent intent = new Intent(this, EditProductManufacturerActivity.class);
		intent.putExtra("type", "abstract");
		intent.putExtra("isCurrent_timeStamp", isCurrent_timeStamp);
		startActivityForResult(intent, 201);
	}

	/**
	 * Only this editor also receives the category id. Its reply, code 305, carries the parameter
	 * text and the price.
	 */
	public void doEditparameter(View v) {
		Intent intent = new Intent(this, EditParms_Activity.class);
		intent.putExtra("type", "abstract");
		intent.putExtra("id", id);
		intent.putExtra("isCurrent_timeStamp", isCurrent_timeStamp);
		startActivityForResult(intent, 201);
	}

	protected String title = "";
	protected String abstract_ = "";
	protected String manufactor = "";
	protected String manufactor_desc = "";
	protected String publish_params = "";
	protected ArrayList<String> publish_urls = new ArrayList<String>();
	protected String mprice = "";

	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent data) {

		super.onActivityResult(requestCode, resultcode, data);

		// Each result code sets one value and one flag. A reply with any other code changes
		// nothing but still redraws.
		if (resultcode == 301) {

			title = data.getStringExtra("title");
			checkbox1.setVisibility(View.VISIBLE);
			steps[1] = true;
		}
		if (resultcode == 302) {
			abstract_ = data.getStringExtra("abstract");
			checkbox2.setVisibility(View.VISIBLE);
			steps[2] = true;
		}
		if (resultcode == 303) {
			manufactor = data.getStringExtra("manufactor");
			manufactor_desc = data.getStringExtra("manufactor_desc");
			checkbox3.setVisibility(View.VISIBLE);
			steps[3] = true;
		}
		if (resultcode == 304) {
			publish_urls = data.getStringArrayListExtra("imgs");
			if (publish_urls != null && publish_urls.size() > 0) {

				// The last address in the list becomes the preview: for [a, b, c] that is c.
				pic_show = publish_urls.get(publish_urls.size() - 1);

				checkbox4.setVisibility(View.VISIBLE);
				steps[4] = true;
			} else {

				// An empty or missing list is the one reply that clears a flag, hiding its tick
				// and dropping the picture step.
				pic_show = "";
				checkbox4.setVisibility(View.INVISIBLE);
				steps[4] = false;
			}
		}
		if (resultcode == 305) {
			publish_params = data.getStringExtra("params");
			mprice = data.getStringExtra("price");
			// Parameters count as done only with non-empty text and a price that is present and
			// not exactly "0". A reply that fails this still overwrites both values but leaves an
			// earlier flag set.
			if (publish_params != null
					&& !TextUtils.isEmpty(publish_params)
					&& (mprice != null && !"0".equals(mprice))) {
				checkbox5.setVisibility(View.VISIBLE);
				steps[5] = true;
			}
		}
		refreshStep();
		refreshText();
	}

	protected void refreshStep() {
		int index = 0;
		// Paints one bar per set flag and shows the tick for each finished step; ticks are never
		// hidden here.
		for (int i = 0; i < steps.length; i++) {
			if (steps[i]) {
				ivs[index].setImageResource(R.color.blue_bar_top_choose);
				index++;
				switch (i) {
				case 0:
					break;
				case 1:
					checkbox1.setVisibility(View.VISIBLE);
					break;
				case 2:
					checkbox2.setVisibility(View.VISIBLE);
					break;
				case 3:
					checkbox3.setVisibility(View.VISIBLE);
					break;
				case 4:
					checkbox4.setVisibility(View.VISIBLE);
					break;
				case 5:
					checkbox5.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		}
		// With every flag set, the indicator text becomes final_SHowText and a click starts
		// doPublishProduct.
		if (index == 6) {
			((TextView) findViewById(R.id.tv_indicator)).setText(final_SHowText);
			findViewById(R.id.tv_indicator)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doPublishProduct();

						}
					});
		} else {
			// Below six the click is removed and the bar right after the filled ones is cleared;
			// index is at most 5 here, so ivs[index] is in range. Example: flags 0, 1 and 3 give
			// index 3, bars 0 to 2 filled, bar 3 cleared, and text asking for three more steps.
			findViewById(R.id.tv_indicator).setOnClickListener(null);
			ivs[index].setImageDrawable(null);
			((TextView) findViewById(R.id.tv_indicator)).setText("还有"
					+ (6 - index) + "步便可完成发布");
		}
	}

	protected void doPublishProduct() {

		// While an upload is running no dialog is offered. The flag is raised only in
		// doPublish_net, after the user confirms.
		if (!isPublishing) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						// Upload starts only from the positive button; the negative one does
						// nothing further.
						doPublish_net();
						break;
					case DialogInterface.BUTTON_NEGATIVE:

						break;
					default:
						break;
					}
				}
			};

			AlertDialog alertDialog = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light))
					.create();
			// 设置对话框标题
			alertDialog.setTitle("提示");
			// 设置对话框消息
			alertDialog.setMessage("做为卖家，您将收到其他用户的垂询电话。");
			// 添加选择按钮并注册监听
			alertDialog.setButton("确定", listener);
			// setButton and setButton2 attach the listener as the positive and negative buttons,
			// which is what the switch above tests.
			alertDialog.setButton2("取消", listener);
			// 显示对话框
			alertDialog.show();
		}
	}

	boolean isPublishing = false;

	private int index = 0;

	private void doPublish_net() {

		// Raised first so doPublishProduct refuses another dialog until a reply or an error resets
		// it.
		isPublishing = true;
		String url = UrlTool
				.getGetEncryptionUrl("https://api.example/product/save?");
		// The first image becomes pic_show, replacing the last one chosen in onActivityResult.
		if (publish_urls.size() > 0)
			pic_show = publish_urls.get(0);

		picurl = "";
		// Joins the addresses with commas and no trailing comma: [a, b, c] gives a,b,c, and an
		// empty list gives an empty string.
		for (int i = 0; i < publish_urls.size(); i++) {
			if (i == publish_urls.size() - 1) {
				picurl += publish_urls.get(i);
			} else {
				picurl += publish_urls.get(i) + ",";
			}

		}

		BasicNameValuePair parms = new BasicNameValuePair("parameter", publish_params);
		List<BasicNameValuePair> parmsList = new ArrayList<BasicNameValuePair>();
		parmsList.add(parms);
		// format yields "parameter=<encoded value>", which is why the body below joins it with a
		// bare "&". The typed texts are URL-encoded as well.
		String paramsvalue = URLEncodedUtils.format(parmsList, "utf-8");
		// uId, cId, images and pPrice are appended as they are, without encodeParam.
		final String body = "pName=" + encodeParam(title) + "&pDescription=" + encodeParam(abstract_)
				+ "&pManufacturer=" + encodeParam(manufactor) + "&pManufacturerDesc="
				+ encodeParam(manufactor_desc) + "&uId=" + SharedPreTool.getUserId(this)
				+ "&" + paramsvalue + "&cId=" + id + "&images=" + picurl
				+ "&pPrice=" + mprice;
		// Sends the body as a POST to the built url. The callback answers through getResult on a
		// reply or getError on failure.
		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

			@Override
			public String getResult(String result) {

				try {
					JSONObject jsonobj = new JSONObject(result);
					String res = jsonobj.getString("responseCode");
					String message = jsonobj.getString("alertViewContent");
					// responseCode "100" shows the message unless it is the literal text "null"; any
					// other code shows the failure toast. The screen closes whatever the code, and
					// also after a JSON error.
					if ("100".equals(res)) {
						if (message != null && !"null".equals(message))
							Toast.makeText(PublishProductDetailActivity.this,
									message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PublishProductDetailActivity.this, "发布失败",
								Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Every reply path closes the screen, whether the server accepted the product,
				// refused it, or sent unreadable JSON.
				finish();
				isPublishing = false;
				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				Toast.makeText(PublishProductDetailActivity.this, "发布失败",
						Toast.LENGTH_SHORT).show();
				isPublishing = false;
				finish();
				return null;
			}
		}, this, body);

	}

	/**
	 * Comma-joined image addresses, rebuilt on each upload and saved under the key images.
	 */
	protected String picurl = "";

	/** URL-encodes a typed text for a form body; null is sent empty. */
	protected static String encodeParam(String value) {
		// For example, a space becomes + and a non-ASCII character becomes its percent-escaped
		// UTF-8 bytes.
		try {
			// UTF-8 is always supported, so the catch does not trigger.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys here must match both restore paths. m_ProductId, price, publish_urls and pic_show
		// are read back only in onCreate.
		outState.putString("name", title);
		outState.putString("description", abstract_);
		outState.putString("manufacturer", manufactor);
		outState.putString("manufactor_desc", manufactor_desc);
		outState.putString("parameter", publish_params);
		outState.putString("c_id", id);
		outState.putString("images", picurl);
		outState.putStringArrayList("publish_urls", publish_urls);
		outState.putString("pic_show", pic_show);
		outState.putBooleanArray("steps", steps);
		outState.putString("isCurrent_timeStamp", isCurrent_timeStamp);
		outState.putString("price", mprice);
		outState.putString("m_ProductId", m_ProductId);
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onCreate, so these values overwrite the ones onCreate set,
		// including id from c_id. Nothing is redrawn here; onCreate already drew from the same
		// bundle.
		if (savedInstanceState != null) {
			savedInstanceState.getString("");
			title = savedInstanceState.getString("name");
			abstract_ = savedInstanceState.getString("description");
			manufactor = savedInstanceState.getString("manufacturer");
			manufactor_desc = savedInstanceState.getString("manufactor_desc");
			publish_params = savedInstanceState.getString("parameter");
			id = savedInstanceState.getString("c_id");
			picurl = savedInstanceState.getString("images");
			steps = savedInstanceState.getBooleanArray("steps");
			isCurrent_timeStamp = savedInstanceState
					.getString("isCurrent_timeStamp");

		}

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Opens the preview screen with the shared draft timestamp and the category id; no result
	 * comes back to this screen.
	 */
	public void doPreView(View v) {

		Intent intent2product_detail = new Intent(this,
				ProductDetailActivity.class);
		intent2product_detail.putExtra("type", 200001);
		intent2product_detail.putExtra("isCurrent_timeStamp", isCurrent_timeStamp);
		intent2product_detail.putExtra("Edit_orFirst", 200002);
		intent2product_detail.putExtra("cid", id);
		
		startActivity(intent2product_detail);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the screen and consumes the key. Repeat events from a held
		// key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
