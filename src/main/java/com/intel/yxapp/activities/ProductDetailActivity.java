/*
 * Shows one product's details, either fetched by id from the server or, when the "type" extra is
 * 200001, assembled locally from the current user's saved publish data and profile. onCreate only
 * reads extras and starts loading; the layout is inflated later in setViewWithData, which looks up
 * views in initElements and fills them through setData and setView, so every view field stays null
 * until then. A picture pager, comment summary, parameter table, publisher info and up to three
 * similar products are all built from the Product_Detail held in mDetail. Calls to the publisher
 * are tracked through a call-state listener plus stored call data, while collecting and WeChat
 * sharing run as separate requests.
 */
package com.intel.yxapp.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.intel.yxapp.Chat_Activity;
import com.intel.yxapp.CommentActivity;
import com.intel.yxapp.R;
import com.intel.yxapp.ShowMoreCommentActivity;
import com.intel.yxapp.ShowProductDetailActivity;
import com.intel.yxapp.UserInfo_OtherActivity;
import com.intel.yxapp.beans.AddPictureItem_bean;
import com.intel.yxapp.beans.Classify_bean;
import com.intel.yxapp.beans.CommentBean;
import com.intel.yxapp.beans.Product_Detail;
import com.intel.yxapp.beans.Product_Param;
import com.intel.yxapp.beans.Product_bean;
import com.intel.yxapp.beans.ShareBean;
import com.intel.yxapp.callbacks.CallBackForSinaWeiboShare;
import com.intel.yxapp.callbacks.ProductDetailCallBack;
import com.intel.yxapp.callbacks.ProductDetail_Main;
import com.intel.yxapp.custom.CustomDisplayer_rectangle_MyCollection;
import com.intel.yxapp.custom.CustomDisplayer_rectangle_Product_Detail;
import com.intel.yxapp.custom.UninterceptableViewPager;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.CallBackForCallRecord;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.DateTimeFormat;
import com.intel.yxapp.utils.MakeTextBeauTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.SharedPreToolForPublish;
import com.intel.yxapp.utils.SharedPre_For_CallRecord;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 产品详情界面
 * 
 */
public class ProductDetailActivity extends BaseImageLoaderAndUmengActivity {

	private TextView tv_title;
	private TextView tv_productName;
	private RatingBar ratingBar;
	private TextView tv_commentNumber;
	private TextView tv_readMore;
	private ImageView iv_product03;
	private ImageView iv_product04;
	private TextView tv_docomment;
	private TextView tv_sendMessage;
	private TextView tv_description;
	private TextView tv_publisher;
	private LinearLayout ll_product_config;
	private LinearLayout ll_comment;
	private TextView tv_commentator_name;
	private TextView tv_comment_time;
	private TextView tv_comment_content;
	private TextView tv_moreComment;
	private ImageView iv_user;
	private LinearLayout ll_similar;
	private LinearLayout ll_similar_01;
	private LinearLayout ll_similar_02;
	private LinearLayout ll_similar_03;
	/**
	 * WeChat API handle, created by the share methods and unregistered in onDestroy.
	 */
	protected IWXAPI api;
	/**
	 * Product being shown; set by setViewWithData and read by the click handlers, which therefore
	 * expect data to have been shown already.
	 */
	private Product_Detail mDetail;
	private ArrayList<View> views;
	private int itpStatus;
	private String itpGrade;
	/**
	 * Replaced by the "id" extra in reSetmView and sent as the product id in the server request.
	 */
	private String mProductId = "1";
	private LinearLayout ll_root;
	/**
	 * Value of the "type" extra; 200001 selects the local preview path and disables commenting,
	 * sharing, the profile link, chat and calling.
	 */
	private int mTYPE = 0;
	/**
	 * Only the value 200003 changes anything here: it makes generateProductPics keep remote
	 * picture addresses as they are.
	 */
	private int mType_Edit_orFirst = 0;// 编辑产品界面跳转过来
	private TextView tv_publisher_city;
	private TextView tv_publisher_reg_time;
	private String strangerpicklink;
	private String mItpGrade;
	/**
	 * Publisher's phone number; "0", empty and "null" are all treated as no number when calling.
	 */
	private String mPhoneNumber = "0";
	/**
	 * Copy of the picture list taken before padding and handed to the image browser, so padded
	 * duplicates never appear there.
	 */
	private ArrayList<String> productPic_init = new ArrayList<String>();
	/**
	 * Public so code outside this class can fill it; the WeChat share bodies read its product URL
	 * and name.
	 */
	public ShareBean share_bean = new ShareBean();
	private StringCallBack callBack_product_detail;
	private StringCallBack callBack_collect;
	private LinearLayout ll_childofscrollview;
	private ImageView iv_itp_product_detail;
	/**
	 * Set true by domFinish just before finish.
	 */
	public boolean isFinished = false;
	/**
	 * Takes a View so it can act as a click handler; delegates to domFinish so the cleanup there
	 * runs.
	 */
	public void dofinish(View v) {
		domFinish();
	}

	private Button btn_context_seller;
	/**
	 * Created in onCreate, registered for call-state changes there, and unregistered and cleared
	 * in onDestroy.
	 */
	private PhoneStateListener mPhoneListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Product picture options: disk and memory caching, ALPHA_8 bitmaps, power-of-two
		// downsampling. Stored in the inherited options field that displayImage and the thumbnails
		// use.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.ALPHA_8)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new CustomDisplayer_rectangle_Product_Detail(0))
				.build();
		// The listener must exist before tm.listen registers it on the next line.
		initPhoneListener();
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Service.TELEPHONY_SERVICE);
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Extras are read before reSetmView because getProductInfoFromServer branches on mTYPE.
		mTYPE = getIntent().getIntExtra("type", 0);
		mItpGrade = getIntent().getStringExtra("itpGrade");
		mType_Edit_orFirst = getIntent().getIntExtra("Edit_orFirst", 0);
		reSetmView();
	}

	@SuppressLint("HandlerLeak")
	private void initPhoneListener() {
		// Works with docontactpublisher: going off-hook marks a new call in stored preferences,
		// and the next IDLE state consumes that mark and posts one call record. RINGING does
		// nothing.
		mPhoneListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				try {
					switch (state) {
					case TelephonyManager.CALL_STATE_IDLE: // 无任何状态时
						// Clearing the flag before posting means repeated IDLE events after one
						// call post the record only once.
						if (SharedPre_For_CallRecord
								.getnewCall(ProductDetailActivity.this)) {
							SharedPre_For_CallRecord.setnewCall(
									ProductDetailActivity.this, false);
							doPostCallRecord();
						}
						break;
					case TelephonyManager.CALL_STATE_RINGING: // 电话等待接听时

						break;
					case TelephonyManager.CALL_STATE_OFFHOOK: // 接起电话时

						SharedPre_For_CallRecord.setnewCall(
								ProductDetailActivity.this, true);

						break;
					default:
						Toast.makeText(ProductDetailActivity.this,
								"Unknown phone state=" + state,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		};

	}

	/**
	 * Sends one call record: the caller is the logged-in user, the answerer is the id stored when
	 * dialing, and the start and end times come from the call-record store, reformatted before
	 * sending.
	 */
	protected void doPostCallRecord() {
		String url = UrlTool
				.getGetEncryptionUrl("https://api.example/callRecord/saveRecord?");
		String callStartTime = SharedPre_For_CallRecord
				.getStartTime(getApplicationContext());
		String callEndTime = SharedPre_For_CallRecord
				.getEndTime(getApplicationContext());
		callStartTime = DateTimeFormat
				.TimeStampToTime_Product_detail(callStartTime);
		callEndTime = DateTimeFormat.TimeStampToTime_Product_detail(callEndTime);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		BasicNameValuePair pair1 = new BasicNameValuePair("callCallerId",
				SharedPreTool.getUserId(getApplicationContext()));
		BasicNameValuePair pair2 = new BasicNameValuePair("callAnsweredId",
				SharedPre_For_CallRecord.getStrangerId(getApplicationContext()));
		BasicNameValuePair pair3 = new BasicNameValuePair("callStartTime",
				callStartTime);
		BasicNameValuePair pair4 = new BasicNameValuePair("callEndTime",
				callEndTime);
		pairs.add(pair1);
		pairs.add(pair2);
		pairs.add(pair3);
		pairs.add(pair4);
		// The form body is joined by hand from the same four values and begins with "&".
		String body = "&callCallerId="
				+ SharedPreTool.getUserId(getApplicationContext())
				+ "&callAnsweredId="
				+ SharedPre_For_CallRecord
						.getStrangerId(getApplicationContext())
				+ "&callStartTime=" + callStartTime + "&callEndTime="
				+ callEndTime;
		// The request is tagged with the class's simple name; the reply goes to
		// CallBackForCallRecord.
		VolleyCallBackUtil.DoPostStringResult(url, getClass().getSimpleName(),
				new CallBackForCallRecord(), getApplicationContext(), body);
	}

	/**
	 * Reloads using the current intent's id; it also runs after a comment returns, so the page is
	 * rebuilt with fresh counts.
	 */
	private void reSetmView() {
		mProductId = getIntent().getStringExtra("id");
		getProductInfoFromServer();
	}

	/**
	 * Chooses the data source by mTYPE. With 200001 it builds mDetail synchronously and shows it
	 * at once. Any other value shows a progress dialog and posts a request whose callback receives
	 * this activity, the current mDetail and the dialog.
	 */
	private void getProductInfoFromServer() {
		if (mTYPE == 200001) {
			// This timestamp keys every saved publish value read below.
			String timeStamp = getIntent().getStringExtra("isCurrent_timeStamp");
			mDetail = new Product_Detail();
			mDetail.setStrangerId(SharedPreTool.getUserId(this));
			mDetail.setClsID(getIntent().getStringExtra("cid"));
			mDetail.setName(SharedPreToolForPublish.getTitle(timeStamp, this));
			mDetail.setPrice(SharedPreToolForPublish.getPrice(timeStamp, this));
			mDetail.setDescription(SharedPreToolForPublish.getAbstract(
					timeStamp, this));
			// A preview has no ratings or comments yet, so the grade and count start at zero.
			mDetail.setCommentGrade("0.0");
			mDetail.setPublishName(SharedPreTool.getUserName(this));
			mDetail.setCommentNum("0");
			mDetail.setItpStatus(SharedPreTool
					.getItpStatus(getApplicationContext()));
			mDetail.setItpGrade(SharedPreTool
					.getItpGrade(getApplicationContext()));

			// params holds the chosen parameter ids and values; paramsAll holds the class's full
			// parameter definitions, taken from a cached server response keyed by class id.
			String params = SharedPreToolForPublish.getParams_selected(
					timeStamp, this);
			String paramsAll = SharedPreToolForPublish.getParams_Net(
					"1422767876" + mDetail.getClsID(), this);
			Log.i("aaa", paramsAll);
			Log.i("bbb", params);
			List<Product_Param> selectedParams = new ArrayList<Product_Param>();
			try {
				JSONArray paramsJsonaArrayAll = new JSONObject(paramsAll)
						.optJSONObject("responseData").optJSONArray(
								"paramClassifyBean");
				JSONArray params_select = new JSONArray(params);
				// Nested match: for each defined parameter, every selected entry with the same id
				// adds one pair, taking the name from the definition and the value from the
				// selection. Example: definition {id 7, 颜色} with selections {7, 红} and {7, 蓝}
				// gives two pairs, which ReFactmParams later merges.
				for (int i = 0; i < paramsJsonaArrayAll.length(); i++) {
					JSONObject obj = paramsJsonaArrayAll.optJSONObject(i);
					if (obj != null) {
						String pid = obj.optString("id");
						for (int j = 0; j < params_select.length(); j++) {
							JSONObject selected = params_select.optJSONObject(j);
							if (selected != null) {
								String selectedId = selected.optString("id");
								if (pid.equals(selectedId)) {
									Product_Param bean = new Product_Param();
									bean.setPname(obj.optString("name"));
									bean.setPvalue(selected.optString("value"));
									selectedParams.add(bean);
								}
							}
						}
					}
				}
			} catch (JSONException e) {

			}
			mDetail.setParameters(selectedParams);
			mDetail.setPublisherPicLink(SharedPreTool.getUserAvatar(this));
			// Pictures come from the saved draft items, turned into loader URIs.
			ArrayList<String> mproducts = generateProductPics(timeStamp);
			mDetail.setProduct_pics(mproducts);
			setViewWithData(mDetail);
		} else {

			Dialog dialog = ShowDialog.getProgressDialog(this);
			dialog.show();
			String url = UrlTool
					.getGetEncryptionUrl("https://api.example/product/getByProductId?");
			String postBody = "";
			// Logged-in requests also send the user id.
			if (SharedPreTool.isLogin(this)) {
				postBody = "id=" + mProductId + "&userid="
						+ SharedPreTool.getUserId(this);
			} else {
				postBody = "id=" + mProductId;
			}
			// Kept in a field so domFinish can drop the reference.
			callBack_product_detail = new ProductDetail_Main(this, mDetail, dialog);
		
			VolleyCallBackUtil.DoPostStringResult(url, getClass()
					.getSimpleName(), callBack_product_detail,
					getApplicationContext(), postBody);
		}

	}

	private ArrayList<String> generateProductPics(String timeStamp) {
		ArrayList<String> mproducts = null;
		if (mType_Edit_orFirst == 200003) {

			ArrayList<AddPictureItem_bean> getmbeans = SharedPreToolForPublish
					.getmbeans(timeStamp, this);
			mproducts = new ArrayList<String>();
			for (int i = 0; i < getmbeans.size(); i++) {
				String pic = getmbeans.get(i).getmPhotoList();
				if (pic != null && pic.contains("http")) {	
					mproducts.add(pic);
				} else {
					pic = "file://" + pic;
					mproducts.add(pic);
				}
			}
		} else {
			ArrayList<AddPictureItem_bean> getmbeans = SharedPreToolForPublish
					.getmbeans(timeStamp, this);
			mproducts = new ArrayList<String>();
			for (int i = 0; i < getmbeans.size(); i++) {
				mproducts.add("file://"+getmbeans.get(i).getmPhotoList());
			}
		}
		return mproducts;
	}

	/**
	 * Inflates the layout. It runs again on every rebuild through setViewWithData, replacing the
	 * earlier views, so initElements must always run after it.
	 */
	protected void setmContentView() {
		setContentView(R.layout.activity_product_detail);
		btn_context_seller = (Button) findViewById(R.id.btn_contect_seller);
	}

	

	/**
	 * Public, so a failed load can close the page through domFinish.
	 */
	public void showFailView() {
		domFinish();
	}

	/**
	 * Copies publisher, phone, price and pictures into fields, pads the picture list, and inflates
	 * one pager page per padded picture. It then builds the page and requests share data. A null
	 * detail does nothing.
	 */
	protected void setData(Product_Detail mDetail) {
		if (mDetail != null) {
			itpStatus = SharedPreTool.getItpStatus(getApplicationContext());
			itpGrade = SharedPreTool.getItpGrade(getApplicationContext());
			strangerName = mDetail.getPublishName();
			strangerId = mDetail.getStrangerId();
			strangerpicklink = mDetail.getPublisherPicLink();
			mPhoneNumber = mDetail.getMobilePhone();
			product_pics = mDetail.getProduct_pics();
			// Copy taken before padding, so the image browser gets only the real pictures.
			productPic_init = new ArrayList<String>(product_pics);
			price = mDetail.getPrice();
			// size_less3 keeps the real count; the pager's getCount and the thumbnail choice use
			// it rather than the padded size.
			size_less3 = product_pics.size();
			// pad short picture lists so the pager always has enough pages
			if (product_pics.size() == 1) {
				// One picture becomes three copies: [a] becomes [a,a,a].
				product_pics.add(product_pics.get(0));
				product_pics.add(product_pics.get(0));
			}
			// Two pictures become four: [a,b] becomes [a,b,a,b]. After the first branch the size
			// is 3, so the two branches never both run.
			if (product_pics.size() == 2) {
				product_pics.add(product_pics.get(0));
				product_pics.add(product_pics.get(1));
			}
			// Pages are inflated unattached; the adapter adds them to the pager in
			// instantiateItem.
			views = new ArrayList<View>();
			for (int i = 0; i < product_pics.size(); i++) {
				View view = getLayoutInflater().inflate(
						R.layout.item_productdetail_viewpager, cvp, false);
				views.add(view);
			}
			// Avatar options: a default picture while loading and for empty or failed URIs, with
			// corners rounded at a 120dp radius.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.user_default_2)
					.showImageForEmptyUri(R.drawable.user_default_2)
					.showImageOnFail(R.drawable.user_default_2)
					.cacheOnDisc(true).cacheInMemory(true)
					.bitmapConfig(Bitmap.Config.ALPHA_8)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(
							this, 120))).build();

			setView(mDetail, options);
			// Share data is requested last because its body uses mDetail's id.
			getShareData();
		}
	}

	/**
	 * Posts the product id and user id; the reply goes to CallBackForSinaWeiboShare, which is
	 * given this activity.
	 */
	private void getShareData() {
		String url = UrlTool
				.getGetEncryptionUrl("https://api.example/product/share?");
		String postBody = "id=" + mDetail.getId() + "&userId="
				+ SharedPreTool.getUserId(this);
		VolleyCallBackUtil.DoPostStringResult(url, this,
				new CallBackForSinaWeiboShare(this), getApplicationContext(),
				postBody);
	}

	private UninterceptableViewPager cvp;
	/**
	 * Kept so doPostCollect can refresh the collect icon on the pages.
	 */
	private MyViewPagerAdapter_Top adapter_top;
	/**
	 * The pager layout is inflated on each setView call and inserted at the top of the scroll
	 * content.
	 */
	private View mJumpViewpagerParent;
	private ViewPager mJumpViewViewpager;

	@SuppressLint("NewApi")
	private void setView(Product_Detail mDetail, DisplayImageOptions options) {
		List<Classify_bean> classifies = new ArrayList<Classify_bean>();
		adapter_top = new MyViewPagerAdapter_Top();
		mJumpViewpagerParent = getLayoutInflater().inflate(
				R.layout.productmviewpagerlayout, ll_childofscrollview, false);
		mJumpViewViewpager = (ViewPager) mJumpViewpagerParent
				.findViewById(R.id.pmviewpager);
		// The adapter is bound to an empty list; its pages come from product_pics and views, not
		// from this list.
		adapter_top.BindData(classifies);
		// With no pictures the pager gets no adapter and stays empty.
		if (product_pics.size() > 0) {
			mJumpViewViewpager.setAdapter(adapter_top);
		}
		ll_childofscrollview.addView(mJumpViewpagerParent, 0);
		mImageLoader.displayImage(mDetail.getPublisherPicLink(), iv_user,
				options);
		tv_productName.setText(mDetail.getName());
		String rating = mDetail.getCommentGrade();
		// A rating of "null" counts as 0.0; any other value must parse as a float.
		ratingBar.setRating(Float.valueOf("null".equals(rating) ? "0.0"
				: rating));
		String commentNumber = mDetail.getCommentNum();
		// A decimal count is cut at the point, so "3.0" becomes "3".
		if (commentNumber != null && commentNumber.contains(".")) {
			commentNumber = commentNumber.substring(0,
					commentNumber.indexOf("."));
		}
		commentNumber_ = "null".equals(commentNumber) ? "0" : commentNumber;
		tv_commentNumber.setText(commentNumber_ + "人评价");
		// With no comments, the comment area is replaced by one centred 142x48dp button. It opens
		// CommentActivity for result 2001, except in preview, when logged out, or when the product
		// is the user's own.
		if ("0".equals(commentNumber_)) {
			ll_comment.removeAllViews();
			TextView textView = new TextView(this);
			textView.setBackgroundResource(R.drawable.circle_bg_detail);
			textView.setText("评价这个产品");
			textView.setTextColor(0xff34a5f9);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setText("评价这个产品");
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					BitmapUtil.dip2px(this, 142), BitmapUtil.dip2px(this, 48));
			lp.setMargins(0, BitmapUtil.dip2px(this, 20), 0, 0);
			textView.setLayoutParams(lp);
			ll_comment.setGravity(Gravity.CENTER_HORIZONTAL);
			ll_comment.addView(textView);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!(mTYPE == 200001)) {
						if (!SharedPreTool
								.isLogin(ProductDetailActivity.this)) {
							ShowDialog.doUserNotLogin(ProductDetailActivity.this);
						} else {
							if (SharedPreTool
									.getUserId(ProductDetailActivity.this)
									.equals(strangerId)) {
								Toast.makeText(ProductDetailActivity.this,
										"您不能自己评价自己的产品",
										Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent = new Intent(
									ProductDetailActivity.this,
									CommentActivity.class);
							intent.putExtra("pid", mDetail.getId());
							startActivityForResult(intent, 2001);
						}
					}
				}
			});
		} else if ("1".equals(commentNumber_)) {
			// Exactly one comment exists and is already shown inline, so the more-comments button
			// is disabled.
			tv_moreComment
					.setBackgroundResource(R.drawable.more_comment_not_enable);
			tv_moreComment.setClickable(false);
			tv_moreComment.setText("");

		} else {
			// With two or more comments, the button opens the full list, passing positive,
			// negative and moderate counts when a comment summary exists.
			tv_moreComment.setBackgroundResource(R.drawable.circle_bg_detail);
			tv_moreComment.setText("查看更多评价");
			tv_moreComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProductDetailActivity.this,
							ShowMoreCommentActivity.class);
					intent.putExtra("pid", mDetail.getId());
					CommentBean comment = mDetail.getComment_bean();
					if (comment != null) {
						intent.putExtra("pcomment", comment
								.getPositiveCommentCount());
						intent.putExtra("ncomment", comment
								.getNagetiveCommentCount());
						intent.putExtra("mcomment", comment
								.getModeRateCommentCount());
					}
					startActivity(intent);
				}
			});
		}

		// The latest comment shows its author name (made non-null), its content and a formatted
		// time.
		if (mDetail.getComment_bean() != null) {
			
				CommentBean comment = mDetail.getComment_bean();
				tv_commentator_name
						.setText(MakeTextBeauTool.MakeNIckNotNull(comment
								.getCommentator_name()));
				tv_comment_content.setText(comment.getContent());

				String time = DateTimeFormat.TimeStampToTime_Product_detail(comment.getTime());
				tv_comment_time.setText(time);
			

		}
		tv_title.setText(mDetail.getParent_name());
		tv_publisher
				.setText("发布者："
						+ MakeTextBeauTool.MakeBeNotNull(mDetail
								.getPublishName()));
		tv_description.setText(mDetail.getDescription());
		
		// Descriptions longer than 60 characters get an active read-more link that opens the full
		// text; shorter ones get a disabled look.
		if (mDetail.getDescription() != null
				&& mDetail.getDescription().length() > 60) {
			tv_readMore.setClickable(true);
			tv_readMore.setText("阅读更多");
			tv_readMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProductDetailActivity.this,
							ShowProductDetailActivity.class);
					intent.putExtra("product_desc", mDetail.getDescription());
					startActivity(intent);
				}
			});

		} else {
			tv_readMore.setBackgroundResource(R.drawable.readmore_not_enable);
			tv_readMore.setClickable(false);
		}

		if (mDetail.getParameters() != null) {
			// Parameters are merged by name first, so each name appears as a single row.
			ReFactmParams(mDetail);
			for (int i = 0; i < mDetail.getParameters().size(); i++) {
				View child = View.inflate(this, R.layout.item_product_config,
						null);
				TextView tv_param_key = (TextView) child
						.findViewById(R.id.tv_param_key);
				tv_param_key
						.setText(mDetail.getParameters().get(i).getPname());
				TextView tv_param_value = (TextView) child
						.findViewById(R.id.tv_param_value);
				// Each comma starts a new line, and one trailing separator is trimmed: "红,蓝,"
				// becomes "红,\r\n蓝".
				String replaceAll = mDetail.getParameters().get(i).getPvalue()
						.replaceAll(",", ",\r\n");
				if (replaceAll.endsWith(",\r\n")) {
					replaceAll = replaceAll.substring(0,
							replaceAll.length() - 3);
				}
				tv_param_value.setText(replaceAll);
				// Values longer than 20 characters are capped at 160dp wide, left-aligned, set to
				// 18sp and given a transparent background.
				if (tv_param_value.getText().length() > 20) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_param_value
							.getLayoutParams();
					tv_param_value.setMaxWidth(BitmapUtil.dip2px(this, 160));
					tv_param_value.setLayoutParams(lp);
					tv_param_value.setTextSize(18);
					tv_param_value.setGravity(Gravity.LEFT);
                    tv_param_value.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				ll_product_config.addView(child);

			}
		}
		// Chooses the thumbnails and their 1-based positions for browseImage1 and browseImage2.
		// Two pictures show the second twice (positions 2 and 2); one picture shows it twice (1
		// and 1); three or more show pictures 2 and 3 (2 and 3). With none, nothing loads and the
		// positions keep their values.
		if (size_less3 == 2) {
			position1 = 2;
			position2 = 2;
			mImageLoader.displayImage(product_pics.get(1), iv_product03, this.options);
			mImageLoader.displayImage(product_pics.get(1), iv_product04, this.options);
		} else if (size_less3 == 1) {
			mImageLoader.displayImage(product_pics.get(0), iv_product03, this.options);
			mImageLoader.displayImage(product_pics.get(0), iv_product04, this.options);
			position1 = 1;
			position2 = 1;
		} else if (product_pics != null) {
			if (product_pics.size() >= 3) {
				position1 = 2;
				position2 = 3;
				mImageLoader.displayImage(product_pics.get(1), iv_product03,
						this.options);
				mImageLoader.displayImage(product_pics.get(2), iv_product04,
						this.options);
			}
		}

		// Unlike the empty-comment button, this handler checks only login.
		tv_docomment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SharedPreTool
						.isLogin(ProductDetailActivity.this)) {
					ShowDialog.doUserNotLogin(ProductDetailActivity.this);
				} else {
					Intent intent = new Intent(ProductDetailActivity.this,
							CommentActivity.class);
					intent.putExtra("pid", mDetail.getId());
					startActivityForResult(intent, 2001);
				}
			}
		});

		// An empty or "null" city shows the fixed unknown-city text.
		tv_publisher_city
				.setText("城市："
						+ (TextUtils.isEmpty(mDetail.getuCreate_city())
								|| "null".equals(mDetail.getuCreate_city()) ? "未知城市"
								: mDetail.getuCreate_city()));
		createtime = mDetail.getuCreate_time();
		// The registration time is a millisecond timestamp string; "null" in any letter case
		// leaves the label without a date.
		if (createtime == null || createtime.toLowerCase().equals("null")) {
			tv_publisher_reg_time.setText("注册时间：");
		} else {
			time = Long.parseLong(createtime);
			regTime = dateToStrLong(new Date(time));
			tv_publisher_reg_time.setText("注册时间：" + regTime);

		}

		// Options for similar-product pictures, using the collection-style rectangle displayer.
		DisplayImageOptions options_bottom = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ALPHA_8)
				.displayer(new CustomDisplayer_rectangle_MyCollection(0))
				.build();
		// With no similar products the section is hidden. Otherwise up to three slots fill in
		// order, and each opens another instance of this activity with that product's id.
		if (mDetail.getmSimilar_productList() == null
				|| mDetail.getmSimilar_productList().size() <= 0) {
			ll_similar.setVisibility(View.GONE);
		} else {
			if (mDetail.getmSimilar_productList().size() > 0) {
				ll_similar_01.setVisibility(View.VISIBLE);
				ll_similar_01.setClickable(true);
				ll_similar_01.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProductDetailActivity.this,
								ProductDetailActivity.class);
						intent.putExtra("id", mDetail.getmSimilar_productList()
								.get(0).getId());
						startActivity(intent);
					}
				});
				((TextView) ll_similar_01
						.findViewById(R.id.tv_product_similar_01))
						.setText(mDetail.getmSimilar_productList().get(0)
								.getName());
				((TextView) ll_similar_01
						.findViewById(R.id.tv_product_simliar_commentnubmer_01))
						.setText(MakeTextBeauTool.MakeBeNotNull(mDetail
								.getmSimilar_productList().get(0)
								.getCommentNumber())
								+ "人评价");
				((TextView) ll_similar_01
						.findViewById(R.id.tv_product_simliar_price_01))
						.setText("￥"
								+ MakeTextBeauTool.MakeBeNotNull(mDetail
										.getmSimilar_productList().get(0)
										.getPrice()));
				mImageLoader.displayImage(mDetail.getmSimilar_productList()
						.get(0).getPicLink(), (ImageView) ll_similar_01
						.findViewById(R.id.iv_product_similar_01),
						options_bottom);
			}

			// The second slot appears only when at least two items exist.
			if (mDetail.getmSimilar_productList().size() > 1) {
				ll_similar_02.setVisibility(View.VISIBLE);
				ll_similar_02.setClickable(true);
				ll_similar_02.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProductDetailActivity.this,
								ProductDetailActivity.class);
						intent.putExtra("id", mDetail.getmSimilar_productList()
								.get(1).getId());
						startActivity(intent);
					}
				});
				((TextView) ll_similar_02
						.findViewById(R.id.tv_product_similar_02))
						.setText(mDetail.getmSimilar_productList().get(1)
								.getName());
				((TextView) ll_similar_02
						.findViewById(R.id.tv_product_simliar_commentnubmer_02))
						.setText(MakeTextBeauTool.MakeBeNotNull(mDetail
								.getmSimilar_productList().get(1)
								.getCommentNumber())
								+ "人评价");
				((TextView) ll_similar_02
						.findViewById(R.id.tv_product_simliar_price_02))
						.setText("￥"
								+ MakeTextBeauTool.MakeBeNotNull(mDetail
										.getmSimilar_productList().get(1)
										.getPrice()));
				mImageLoader.displayImage(mDetail.getmSimilar_productList()
						.get(1).getPicLink(), (ImageView) ll_similar_02
						.findViewById(R.id.iv_product_similar_02),
						options_bottom);

			}
			// The third slot appears only when at least three exist; any further items are not
			// shown.
			if (mDetail.getmSimilar_productList().size() > 2) {
				ll_similar_03.setVisibility(View.VISIBLE);
				ll_similar_03.setVisibility(View.VISIBLE);
				ll_similar_03.setClickable(true);
				ll_similar_03.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProductDetailActivity.this,
								ProductDetailActivity.class);
						intent.putExtra("id", mDetail.getmSimilar_productList()
								.get(2).getId());
						startActivity(intent);
					}
				});
				((TextView) ll_similar_03
						.findViewById(R.id.tv_product_similar_03))
						.setText(mDetail.getmSimilar_productList().get(2)
								.getName());
				((TextView) ll_similar_03
						.findViewById(R.id.tv_product_simliar_commentnubmer_03))
						.setText(MakeTextBeauTool.MakeBeNotNull(mDetail
								.getmSimilar_productList().get(2)
								.getCommentNumber())
								+ "人评价");
				((TextView) ll_similar_03
						.findViewById(R.id.tv_product_simliar_price_03))
						.setText("￥"
								+ MakeTextBeauTool.MakeBeNotNull(mDetail
										.getmSimilar_productList().get(2)
										.getPrice()));
				mImageLoader.displayImage(mDetail.getmSimilar_productList()
						.get(2).getPicLink(), (ImageView) ll_similar_03
						.findViewById(R.id.iv_product_similar_03),
						options_bottom);

			}

		}
	}

	

	/**
	 * Results of parsing the registration date in setView.
	 */
	private long time;
	private String regTime;
	private String createtime;
	/**
	 * Static, so the most recently formatted value is shared by all instances.
	 */
	private static String dateString;

	/**
	 * Formats a Date as year-month-day in the default time zone, using a new formatter on each
	 * call.
	 */
	public static String dateToStrLong(Date dateDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		dateString = formatter.format(dateDate);
		return dateString;
	}

	/**
	 * Groups parameters by name on the field mDetail. Names that occur once keep their entries in
	 * the original order; each repeated name becomes one merged entry, appended after them in
	 * first-seen order. In preview, merged values are comma-joined, otherwise joined with nothing
	 * between. Example in preview: [颜色:红, 尺寸:L, 颜色:蓝] becomes [尺寸:L, 颜色:红,蓝]; outside preview, 颜色
	 * becomes 红蓝.
	 */
	private void ReFactmParams(Product_Detail mDetail2) {
		List<Product_Param> parameters = mDetail.getParameters();
		List<Product_Param> parametersRef = new ArrayList<Product_Param>();
		List<Product_Param> parametersRef_multi = new ArrayList<Product_Param>();
		for (int i = 0; i < parameters.size(); i++) {
			Product_Param product_Param = parameters.get(i);
			// Counts how many entries share this name, itself included, so 1 means the name is
			// unique.
			int time = 0;
			for (int j = 0; j < parameters.size(); j++) {
				Product_Param product_Param_ = parameters.get(j);
				if (product_Param_.getPname().equals(product_Param.getPname())) {
					time++;
				}
			}
			if (time == 1) {
				parametersRef.add(product_Param);
			} else {
				parametersRef_multi.add(product_Param);
			}

		}
		// Collects the distinct repeated names in first-seen order.
		List<String> pname = new ArrayList<String>();
		for (int i = 0; i < parametersRef_multi.size(); i++) {
			Product_Param product_Param = parametersRef_multi.get(i);
			String key = product_Param.getPname();
			if (!pname.contains(key)) {
				pname.add(key);
			}
		}
		for (int i = 0; i < pname.size(); i++) {
			String key = pname.get(i);
			Product_Param params = new Product_Param();
			params.setPname(key);
			String value = "";
			for (int j = 0; j < parametersRef_multi.size(); j++) {
				String subKey = parametersRef_multi.get(j).getPname();
				if (key.equals(subKey)) {
					if (!(mTYPE == 200001)) {
						value = value + parametersRef_multi.get(j).getPvalue();
					} else {
						// The comma is dropped only for the last item of the whole repeated list,
						// not for the last item of each name. With [a:1, a:2, b:3, b:4], a gets
						// "1,2," and b gets "3,4"; setView later trims the trailing separator.
						if (j == parametersRef_multi.size() - 1) {
							value = value + parametersRef_multi.get(j).getPvalue();
						} else {
							value = value
									+ parametersRef_multi.get(j).getPvalue() + ",";
						}
					}
				}
			}
			params.setPvalue(value);
			parametersRef.add(params);
		}
		mDetail.setParameters(parametersRef);
	}

	/***
	 * 评论成功之后重设View
	 */
	private void reFreshmCommentView(CommentBean comment) {
		// Adds one to the count: empty, "null" or "0" become 1, and "4" becomes 5. The new comment
		// becomes the one shown, and the whole layout is rebuilt through setViewWithData.
		if (mDetail != null) {
			String commentNubmer = mDetail.getCommentNum();
			int commentnubmer_i;
			if (TextUtils.isEmpty(commentNubmer)
					|| "null".equals(commentNubmer)
					|| "0".equals(commentNubmer)) {
				commentnubmer_i = 1;
			} else {
				commentnubmer_i = Integer.valueOf(mDetail.getCommentNum()) + 1;
			}
			mDetail.setCommentNum(commentnubmer_i + "");
			mDetail.setComment_bean(comment);
			setViewWithData(mDetail);
		}
	}

	/**
	 * Looks up views in the newly inflated layout and attaches the handlers that do not depend on
	 * the data; it must run after setmContentView.
	 */
	private void initElements() {
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ll_similar = (LinearLayout) findViewById(R.id.ll_similar);
		ll_similar_01 = (LinearLayout) findViewById(R.id.ll_similar_01);
		ll_similar_02 = (LinearLayout) findViewById(R.id.ll_similar_02);
		ll_similar_03 = (LinearLayout) findViewById(R.id.ll_similar_03);
		tv_publisher_city = (TextView) findViewById(R.id.tv_publisher_city);
		tv_publisher_reg_time = (TextView) findViewById(R.id.tv_publisher_createtime);
		tv_commentator_name = (TextView) findViewById(R.id.tv_commentator_name);
		tv_comment_time = (TextView) findViewById(R.id.tv_commentator_time);
		tv_comment_content = (TextView) findViewById(R.id.tv_comment_content);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		tv_readMore = (TextView) findViewById(R.id.tv_readmore);
		tv_moreComment = (TextView) findViewById(R.id.tv_moreComment);
		iv_product03 = (ImageView) findViewById(R.id.iv_product03);
		iv_product04 = (ImageView) findViewById(R.id.iv_product04);
		tv_docomment = (TextView) findViewById(R.id.tv_comment_product);
		ll_childofscrollview = (LinearLayout) findViewById(R.id.ll_childofscrollview);
		iv_user = (ImageView) findViewById(R.id.iv_user);
		// Opens the publisher's profile, except in preview, where the publisher is the current
		// user.
		iv_user.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!(mTYPE == 200001)) {
					Intent intent = new Intent(ProductDetailActivity.this,
							UserInfo_OtherActivity.class);
					intent.putExtra("userid", mDetail.getStrangerId());
					intent.putExtra("type", "other");
					startActivity(intent);

				}
			}
		});

		tv_sendMessage = (TextView) findViewById(R.id.tv_sendmessage);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_publisher = (TextView) findViewById(R.id.tv_publisher);

		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_productName = (TextView) findViewById(R.id.tv_productname);
		ratingBar = (RatingBar) findViewById(R.id.rbar_product);
		tv_commentNumber = (TextView) findViewById(R.id.tv_commentnumber);
		ll_product_config = (LinearLayout) findViewById(R.id.ll_product_config);

		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				domFinish();

			}
		});
		((ImageView) findViewById(R.id.iv_search))
				.setImageResource(R.drawable.icon_share);
		// The search slot shows a share icon, which opens the share dialog only outside preview.
		if (mTYPE == 200001) {
			findViewById(R.id.iv_search).setClickable(false);
		} else {
			findViewById(R.id.iv_search).setClickable(true);
			findViewById(R.id.iv_search)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							doShare();
						}
					});
		}

		// Chat requires login, is refused for one's own product, and does nothing in preview.
		tv_sendMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SharedPreTool.isLogin(ProductDetailActivity.this)) {
					ShowDialog.doUserNotLogin(ProductDetailActivity.this);
				} else {
					if (!(mTYPE == 200001)) {

						if (SharedPreTool.getUserId(ProductDetailActivity.this)
								.equals(strangerId)) {
							Toast.makeText(ProductDetailActivity.this,
									"您不能自己给自己发消息", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(ProductDetailActivity.this,
								Chat_Activity.class);
						intent.putExtra("strangerName", strangerName);
						intent.putExtra("strangerId", strangerId);
						intent.putExtra("strangerpicklink", strangerpicklink);
						startActivity(intent);

					}
				}
			}
		});

	}

	/**
	 * Calls the publisher after a confirmation dialog warning that a call costs 5 points. Preview,
	 * logged-out and own-product cases stop before the dialog appears.
	 */
	public void docontactpublisher(View v) {
		if (!(mTYPE == 200001)) {

			if (!SharedPreTool.isLogin(this)) {
				ShowDialog.doUserNotLogin(this);
			} else {

				if (SharedPreTool.getUserId(this).equals(strangerId)) {
					Toast.makeText(this, "您不能自己给自己打电话",
							Toast.LENGTH_SHORT).show();
					return;
				}
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case Dialog.BUTTON_POSITIVE:
							dialog.dismiss();
							// A record is prepared only when a real number exists. Otherwise
							// nothing is dialed.
							final boolean isNubmerExist = !("0"
									.equals(mPhoneNumber)
									|| TextUtils.isEmpty(mPhoneNumber) || "null"
										.equals(mPhoneNumber));
							Intent intent;
							if (isNubmerExist) {
								// The start time and answerer id are stored before dialing, so the
								// call-state listener can post the record once the call ends.
								SharedPre_For_CallRecord
										.setStartTime(ProductDetailActivity.this);
								SharedPre_For_CallRecord
										.setStrangerId(
												ProductDetailActivity.this,
												mDetail.getStrangerId());
								// ACTION_CALL dials directly without the dialer's confirmation
								// step, which requires the CALL_PHONE permission.
								intent = new Intent(Intent.ACTION_CALL, Uri
										.parse("tel:" + mPhoneNumber));
							} else {
								Toast.makeText(ProductDetailActivity.this, "发布者没有留下电话", Toast.LENGTH_SHORT).show();
								break;
							}
							startActivity(intent);
							break;
						case Dialog.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						}
					}

				};
				// Built on a light AppCompat theme wrapper; setButton and setButton2 assign the
				// positive and negative buttons that the listener switches on.
				AlertDialog alertDialog = new AlertDialog.Builder(
						new ContextThemeWrapper(this,
								R.style.Theme_AppCompat_Light)).create();
				alertDialog.setTitle("联系发布者");

				alertDialog.setMessage("拨打电话将消耗5个积分,确定吗");
				alertDialog.setButton("确定", listener);
				alertDialog.setButton2("取消", listener);
				alertDialog.show();
			}
		}

	}

	/**
	 * Share dialog, kept so each share action can dismiss it.
	 */
	private Dialog dialog_Share;

	protected void doShare() {
		dialog_Share = ShowDialog.getShareDialog(this);
		dialog_Share.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.product_detail, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Releases the WeChat registration, then stops call-state updates.
		if (api != null) {
			api.unregisterApp();
		}
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Service.TELEPHONY_SERVICE);
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		mPhoneListener = null;

	}

	protected void doPostCollect(String id) {
		// The static flag allows only one collect request at a time; the callback clears it. The
		// request is tagged with this activity, so leaving the screen does not cancel it.
		if (!ProductDetailCallBack.OneRequestFlag) {
			ProductDetailCallBack.OneRequestFlag = true;
			// The collect state is flipped before the request and the pager is redrawn, so the
			// icon changes at once. The new state then decides between the save and cancel
			// endpoints.
			mDetail.setCollect(mDetail.isCollect() ? false : true);
			if (adapter_top != null) {
				adapter_top.notifyDataSetChanged();
			}
			String url;
			String postBody;
			if (mDetail.isCollect()) {
				url = UrlTool
						.getGetEncryptionUrl("https://api.example/store/save?");
				postBody = "userId=" + SharedPreTool.getUserId(this)
						+ "&productId=" + id;
			} else {
				url = UrlTool
						.getGetEncryptionUrl("https://api.example/store/cancel?");
				postBody = "userId=" + SharedPreTool.getUserId(this)
						+ "&productId=" + id;
			}
			// The callback receives mDetail and the adapter along with this activity.
			callBack_collect=new ProductDetailCallBack(
					mDetail, this, adapter_top);
			VolleyCallBackUtil.DoPostStringResult(url,
					this, callBack_collect,
					getApplicationContext(), postBody);
		}
	}

	private List<String> product_pics = new ArrayList<String>();
	/**
	 * Real picture count before padding; it is also the pager's page count.
	 */
	private int size_less3 = 1;
	private String strangerId;
	private String strangerName;
	private String price;
	/**
	 * Normalized comment-count text that chooses the comment-area layout.
	 */
	private String commentNumber_ = "";
	/**
	 * 1-based picture positions opened by the two thumbnails.
	 */
	private int position1 = 1;
	private int position2 = 1;

	/**
	 * Pager adapter over the shared views list. Pages map onto product_pics by index, and each one
	 * shows the price, collect icon, membership badge, page indicator and picture.
	 */
	public class MyViewPagerAdapter_Top extends PagerAdapter {

		/**
		 * Countdown set by notifyDataSetChanged so that getItemPosition forces every existing page
		 * to rebuild.
		 */
		private int mChildCount = 0;
		private List<Classify_bean> classifies;

		public MyViewPagerAdapter_Top() {

		}

		/**
		 * Records the page count before notifying. Each following getItemPosition call returns
		 * POSITION_NONE and counts down, so the pager rebuilds all pages and the collect icon
		 * updates.
		 */
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		public void BindData(Object object) {
			this.classifies = (List<Classify_bean>) object;

		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			// Only real pictures become pages, even when product_pics has been padded.
			return size_less3;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Page positions stay below size_less3, which never exceeds the padded size, so the
			// modulo leaves them unchanged.
			final int mpositonReal = position % product_pics.size();
			// Views are reused, and destroyItem leaves them attached when there are fewer than
			// five pictures, so any current parent is detached first.
			ViewGroup group = (ViewGroup) views.get(mpositonReal).getParent();
			if (group != null) {
				group.removeView(views.get(mpositonReal));
			}
			((ViewPager) container).addView(views.get(mpositonReal));
			TextView tv_indicator = (TextView) views.get(mpositonReal)
					.findViewById(R.id.tv_indicator);
			// With fewer than three real pictures the indicator counts against size_less3, so page
			// 1 of 2 shows "2/2"; otherwise it counts against the list size.
			if (size_less3 < 3) {
				tv_indicator.setText(position % size_less3 + 1 + "/"
						+ size_less3);
			} else {
				tv_indicator.setText(mpositonReal + 1 + "/"
						+ product_pics.size());
			}

			ImageView iv_collect = (ImageView) views.get(mpositonReal)
					.findViewById(R.id.iv_collect);
			iv_collect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!SharedPreTool
							.isLogin(ProductDetailActivity.this)) {
						ShowDialog.doUserNotLogin(ProductDetailActivity.this);
					} else {
						doPostCollect(mDetail.getId());
					}
				}
			});
			// The icon reflects mDetail's collect flag, which doPostCollect flips.
			if (mDetail != null && mDetail.isCollect()) {
				iv_collect.setImageResource(R.drawable.collect_have);
			} else {
				iv_collect.setImageResource(R.drawable.collect_not);
			}

			TextView tv_price = (TextView) views.get(mpositonReal)
					.findViewById(R.id.tv_price);
			tv_price.setText("￥" + price);
			displayImage(product_pics.get(mpositonReal),
					(ImageView) views.get(mpositonReal).findViewById(R.id.iv_bg));
			ImageView iv_itp_product_detail = (ImageView) views
					.get(mpositonReal).findViewById(R.id.iv_itp_product_detail);
			// The membership badge shows only for status 3, and the grade text picks one of three
			// images; any other grade keeps the layout's own image.
			if (mDetail != null && mDetail.getItpStatus() == 3) {

				iv_itp_product_detail.setVisibility(View.VISIBLE);
				if ("菁英会员".equals(mDetail.getItpGrade())) {
					iv_itp_product_detail
							.setImageResource(R.drawable.itp_normalplus);
				} else if ("至尊会员".equals(mDetail.getItpGrade())) {
					iv_itp_product_detail
							.setImageResource(R.drawable.itp_normal_pplus);
				} else if ("普通会员".equals(mDetail.getItpGrade())) {
					iv_itp_product_detail.setImageResource(R.drawable.itp_normal);
				}
			} else {
				iv_itp_product_detail.setVisibility(View.INVISIBLE);
				
			}

			views.get(mpositonReal).setClickable(true);
			views.get(mpositonReal).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ProductDetailActivity.this, ImageBrowsingActivity.class);
							intent.putStringArrayListExtra("urlList", productPic_init);
							// imagePos is 1-based.
							intent.putExtra("imagePos",mpositonReal+1);
							startActivity(intent);
						}
					});

			return views.get(mpositonReal);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			int mpositonReal = position % product_pics.size();
			// Pages are removed only when there are five or more pictures; smaller sets keep their
			// views attached, and instantiateItem reattaches them.
			if (product_pics.size() >= 5) {
				((ViewPager) container).removeView(views.get(mpositonReal));

			}
		}
	}

	private void displayImage(String url, final ImageView iv_bg) {
		// Uses the product-picture options built in onCreate.
		mImageLoader.displayImage(url, iv_bg, options);
	}

	public void browseImage1(View v) {
		// Opens the image browser at the first thumbnail's position, passing the unpadded list.
		Intent intent = new Intent(this, ImageBrowsingActivity.class);
		intent.putStringArrayListExtra("urlList", productPic_init);
		intent.putExtra("imagePos", position1);
		startActivity(intent);
	}

	public void browseImage2(View v) {
		Intent intent = new Intent(this, ImageBrowsingActivity.class);
		intent.putExtra("imagePos", position2);
		intent.putStringArrayListExtra("urlList", productPic_init);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2001 is the CommentActivity request; a result that carries data reloads the page.
		switch (requestCode) {
		case 2001:
			if (data != null) {
				reSetmView();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public void setViewWithData(Product_Detail mDetail) {
		// Full rebuild: stores the detail, inflates a new layout, looks up the views and fills
		// them. Public, so loaded data can be shown from outside this class.
		this.mDetail = mDetail;
		setmContentView();
		initElements();
		setData(mDetail);
	}
	public void domFinish() {
		// Replaces the layout with an empty view and drops the callbacks, image options and loader
		// before finishing; any later use of options or mImageLoader on this instance finds null.
		setContentView(new TextView(this));
		callBack_product_detail = null;
		callBack_collect = null;
		options = null;
		mImageLoader = null;
        isFinished = true;
		finish();
	}
	public void doshareFriendCircle(View v){
		// Dismisses the share dialog, then shares to the WeChat timeline.
		if(dialog_Share!=null){
			dialog_Share.dismiss();
		}
		 doweixinFriendCircleShare();
	}
	public void doshareSinaWeibo(View v){
		// Only dismisses the dialog and shows a coming-soon toast; nothing is shared.
		if(dialog_Share!=null){
			dialog_Share.dismiss();
		}
		Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
	}
	public void doshareWeiXinFriend(View v){
		if(dialog_Share!=null){
			dialog_Share.dismiss();
		}
		doweixinFriendShare();
	}
	
	public void doshareTencentWeibo(View v){
		Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
		if(dialog_Share!=null){
			dialog_Share.dismiss();
		}
	}
	protected void doweixinFriendShare() {
		// Any existing API handle is unregistered and a new one created, so each share starts from
		// a fresh registration.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		}

		api.unregisterApp();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		doweixinFriendShare_Body(api);
	}
	protected void doweixinFriendCircleShare() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		}

		api.unregisterApp();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		doWeixinFriendCircleShare_Body(api);
	}

	protected void doWeixinFriendCircleShare_Body(IWXAPI api) {
		// Shares the product link with the product name as title and description and the launcher
		// icon as thumbnail, sent to the timeline scene.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = share_bean.getProduct_Url();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = share_bean.getProduct_name();
		msg.description = share_bean.getProduct_name();
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	protected String buildTransaction(final String type) {
		// Transaction id made of the type followed by the current milliseconds, for example
		// "webpage" plus the time; a null type gives the time alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	protected void doweixinFriendShare_Body(IWXAPI api) {
		// Builds the same message as the timeline share but sends it to a chat session.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = share_bean.getProduct_Url();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = share_bean.getProduct_name();
		msg.description = share_bean.getProduct_name();
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press goes through domFinish for cleanup; repeats fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			domFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
