/*
 * Loads one product's detail from the server and shows it as an editable listing, with delete,
 * edit, favorite, chat, comment and picture-browsing actions. onCreate reads the "id" and
 * "isSoldOut" extras and starts the request. The layout is set, views are looked up (initElements)
 * and filled (setData, then setView) only when a usable response arrives, so every view field
 * stays null until then. setData fills product_pics, views and size_less3, which the inner pager
 * adapter reads to build its pages. doEditProduct saves mDetail and derived picture and parameter
 * data to shared preferences before opening the publish editor, and the no-argument
 * doDeleteProduct closes the screen after its request ends, whatever the outcome.
 */
package com.intel.yxapp.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.Chat_Activity;
import com.intel.yxapp.CommentActivity;
import com.intel.yxapp.EditUserInfo_FirstLoginActivity;
import com.intel.yxapp.R;
import com.intel.yxapp.ShowMoreCommentActivity;
import com.intel.yxapp.ShowProductDetailActivity;
import com.intel.yxapp.beans.AddPictureItem_bean;
import com.intel.yxapp.beans.Classify_bean;
import com.intel.yxapp.beans.CommentBean;
import com.intel.yxapp.beans.Product_Detail;
import com.intel.yxapp.beans.Product_Param;
import com.intel.yxapp.custom.CustomDisplayer_rectangle_MyCollection;
import com.intel.yxapp.custom.CustomDisplayer_rectangle_Product_Detail;
import com.intel.yxapp.custom.UninterceptableViewPager;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.DateTimeFormat;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.MakeTextBeauTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.SharedPreToolForPublish;
import com.intel.yxapp.utils.SharedPreTool_ForCurrent_Edit_Product;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Edit_ProductDetailActivity extends BaseImageLoaderAndUmengActivity
{
	private TextView tv_sendMessage;
	private TextView tv_title;
	private TextView tv_description;
	private Product_Detail mDetail;
	private ImageView iv_user;
	private TextView tv_readMore;
	private TextView tv_publisher;
	private String price;
	/**
	 * Overwritten in onCreate by the "id" extra; if that extra is absent the value becomes null
	 * and the request body then carries the text "null".
	 */
	private String mProductId = "1";
	private String strangerName;
	private String strangerId;
	/**
	 * Set by doFinish; the fetch callback checks it so no layout is built for a screen that is
	 * already closing.
	 */
	public boolean isFinished = false;
	private ImageView iv_product03;
	private ImageView iv_product04;
	private String strangerpicklink;
	private TextView tv_productName;
	private RatingBar ratingBar;
	private TextView tv_commentNumber;
	private LinearLayout ll_product_config;
	private TextView btn_edit_product;
	/**
	 * Filled from the detail in setData.
	 */
	private String mPhoneNumber = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Inherited options used for the product pictures in the pager and the two lower
		// thumbnails; setData builds a separate rounded set for the publisher avatar.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE).displayer(new CustomDisplayer_rectangle_Product_Detail(0)).build();
		mProductId = getIntent().getStringExtra("id");
		// 2 labels the edit button as edit, 1 as republish, any other value keeps the layout's
		// text; initElements reads it after the response, so it must be set here first.
		isSoldOut = getIntent().getIntExtra("isSoldOut", 0);
		// Nothing else is drawn before this request answers; the layout itself is set inside the
		// callback.
		getProductInfoFromServer();
	}

	/**
	 * Closes directly without setting isFinished, unlike doFinish.
	 */
	public void dofinish(View v)
	{
		finish();
	}

	/**
	 * 从服务器获取商品信息
	 */
	private void getProductInfoFromServer()
	{
		// 如果用户已经登陆，则请求要带上userid参数：id=1&userid=222，否则请求参数为 id=1
		final Dialog dialog = ShowDialog.getProgressDialog(this);
		dialog.show();
		String urlString = UrlTool.getGetEncryptionUrl("https://app.example/product/getByProductId?");
		String postBody = "";
		if (SharedPreTool.isLogin(this))
		{
			postBody = "id=" + mProductId + "&userid=" + SharedPreTool.getUserId(this);
		} else
		{
			postBody = "id=" + mProductId;
		}
		VolleyCallBackUtil.DoPostStringResult(urlString, this, new StringCallBack()
		{

			@Override
			public String getResult(String response)
			{
				try
				{
					JSONObject jo = new JSONObject(response);
					// optString returns an empty string when the key is missing, so a response
					// without a code takes the parsing branch below.
					String responseCode = jo.optString("responseCode");
					// A responseCode of "200" closes the screen with a failure toast; any other
					// code is treated as carrying product data.
					if ("200".equals(responseCode))
					{
						showFailView();
						Toast.makeText(Edit_ProductDetailActivity.this, "访问失败", Toast.LENGTH_SHORT).show();
					} else
					{

						// The response text is parsed a second time here, and only its
						// "responseData" object is handed to JsonUtil.
						mDetail = JsonUtil.getProductDetail(new JSONObject(response).optJSONObject("responseData"));// mDetail 最主要的内容.
						// isFinished is true when back was pressed or a failure path ran while the
						// request was pending, so views are not built for a closing activity.
						if (!isFinished)
						{
							// Order matters: the layout must exist before initElements can find
							// views, and setData writes into those views.
							setmContentView();
							initElements();
							setData(mDetail);
						}
					}
					dialog.dismiss();
				} catch (JSONException e)
				{
				}
				return null;
			}

			@Override
			public Void getError(VolleyError error)
			{
				dialog.dismiss();
				Toast.makeText(Edit_ProductDetailActivity.this, "产品已被删除或下架", Toast.LENGTH_SHORT).show();
				showFailView();
				return null;
			}

		}, this, postBody);

	}

	/**
	 * Called from the response callback rather than onCreate, so the screen shows only the
	 * progress dialog until data arrives.
	 */
	protected void setmContentView()
	{
		setContentView(R.layout.activity_product_detail_edit);
	}

	/**
	 * 获取详情失败时关闭界面
	 */
	protected void showFailView()
	{
		// Going through doFinish marks isFinished, which stops a late response from building
		// views.
		doFinish();

	}

	private void doFinish()
	{
		isFinished = true;
		finish();
	}

	/**
	 * 实现系统实体键盘的返回键功能
	 */
	@Override
	public void onBackPressed()
	{
		// Shares the isFinished path so a back press during loading also cancels the later view
		// setup.
		doFinish();
	}

	/**
	 *  到了产品详情界面之后，一次性设置好所有的控件
	 * @param mDetail
	 */
	protected void setData(Product_Detail mDetail)
	{
		// A null detail leaves the freshly set layout empty; none of the fields below are filled.
		if (mDetail != null)
		{
			strangerName = mDetail.getPublishName();
			strangerId = mDetail.getStrangerId();
			strangerpicklink = mDetail.getPublisherPicLink();
			mPhoneNumber = mDetail.getMobilePhone();
			// product_pics now refers to the detail's own list; productPic_init collects a
			// separate copy that is passed to the image browser.
			product_pics = mDetail.getProduct_pics();
			productPic_init.addAll(product_pics);
			price = mDetail.getPrice();
			// size_less3 becomes the picture count and is what the pager adapter returns as its
			// page count.
			size_less3 = product_pics.size();
			views = new ArrayList<View>();
			// 需要将这里的商品图片的view显示出来
			for (int i = 0; i < product_pics.size(); i++)
			{
				// Inflated without attaching; the adapter adds each page to the ViewPager when it
				// is instantiated.
				View view = getLayoutInflater().inflate(R.layout.item_productdetail_viewpager, cvp, false);
				// The badge settings are read per page: status 3 shows the badge, and the grade
				// string picks one of three drawables, while an unmatched grade keeps the layout's
				// image.
				int itpStatus = SharedPreTool.getItpStatus(getApplicationContext());
				String itpGrade = SharedPreTool.getItpGrade(getApplicationContext());
				ImageView iv_itp_product_detail = (ImageView) view.findViewById(R.id.iv_itp_product_detail);
				// instantiateItem later sets this badge's visibility again from mDetail.isITP(),
				// so the visibility chosen here holds only until a page is shown.
				if (itpStatus == 3)
				{
					iv_itp_product_detail.setVisibility(View.VISIBLE);
					if ("菁英会员".equals(itpGrade))
					{
						iv_itp_product_detail.setImageResource(R.drawable.itp_normalplus);
					} else if ("至尊会员".equals(itpGrade))
					{
						iv_itp_product_detail.setImageResource(R.drawable.itp_normal_pplus);
					} else if ("普通会员".equals(itpGrade))
					{
						iv_itp_product_detail.setImageResource(R.drawable.itp_normal);
					}
				} else
				{
					iv_itp_product_detail.setVisibility(View.INVISIBLE);
				}
				views.add(view);
			}
			// This local set shadows the field and is used only for the publisher avatar, rounded
			// with a radius of 120dp converted to pixels.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_default_2).showImageForEmptyUri(R.drawable.user_default_2).showImageOnFail(R.drawable.user_default_2)
					.cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE).displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(this, 120))).build();
			setView(mDetail, options);
		}
	}

	/**
	 * 设置控件属性
	 */
	private void setView(final Product_Detail mDetail, DisplayImageOptions options)
	{
		// 添加ViewPager
		List<Classify_bean> classifies = new ArrayList<Classify_bean>();
		// The adapter is bound to an empty list; its page count comes from size_less3, not from
		// this list.
		adapter_top = new MyViewPagerAdapter_Top();
		// The pager container is inserted at index 0, so it sits above everything already in the
		// scroll content.
		mJumpViewpagerParent = getLayoutInflater().inflate(R.layout.productmviewpagerlayout, ll_childofscrollview, false);
		mJumpViewViewpager = (ViewPager) mJumpViewpagerParent.findViewById(R.id.pmviewpager);
		adapter_top.BindData(classifies);

		// With no pictures the adapter is never attached, which also keeps instantiateItem from
		// taking a modulo by zero.
		if (product_pics.size() > 0)
		{
			mJumpViewViewpager.setAdapter(adapter_top);
		}
		// Added even when there are no pictures, in which case the pager area stays empty.
		ll_childofscrollview.addView(mJumpViewpagerParent, 0);

		// 添加控件详情数据
		mImageLoader.displayImage(mDetail.getPublisherPicLink(), iv_user, options);
		tv_productName.setText(mDetail.getName());
		String rating = mDetail.getCommentGrade();
		// The literal string "null" maps to a rating of 0; for example "4.5" gives 4.5 stars.
		ratingBar.setRating(Float.valueOf("null".equals(rating) ? "0.0" : rating));
		String commentNumber = mDetail.getCommentNum();
		// Drops the fractional part, so "3.0" becomes "3", which the branch checks below can then
		// match.
		if (commentNumber != null && commentNumber.contains("."))
		{
			commentNumber = commentNumber.substring(0, commentNumber.indexOf("."));
		}
		commentNumber_ = "null".equals(commentNumber) ? "0" : commentNumber; //有几条评论在最新一条的下面显示查看更多评论。没有一条时，显示评论这个商品
		tv_commentNumber.setText(commentNumber_ + "人评价");
		// Three layouts: no comments replaces the comment area with a single button, one comment
		// greys out "more", and two or more enable a link to the full list.
		if ("0".equals(commentNumber_))
		{
			// 没有评价按钮
			ll_comment.removeAllViews();
			TextView textView = new TextView(this);
			textView.setBackgroundResource(R.drawable.circle_bg_detail);
			textView.setText("评价这个产品");
			textView.setTextColor(0xff34a5f9);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(BitmapUtil.dip2px(this, 142), BitmapUtil.dip2px(this, 48));
			lp.setMargins(0, BitmapUtil.dip2px(this, 20), 0, 0);
			textView.setLayoutParams(lp);
			ll_comment.setGravity(Gravity.CENTER_HORIZONTAL);
			ll_comment.addView(textView);
			textView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The signed-in user id is compared with the publisher id, blocking a comment
					// on one's own product.
					if (!SharedPreTool.isLogin(Edit_ProductDetailActivity.this))
					{
						ShowDialog.doUserNotLogin(Edit_ProductDetailActivity.this);
					} else if (SharedPreTool.getUserId(Edit_ProductDetailActivity.this).equals(strangerId))
					{
						Toast.makeText(Edit_ProductDetailActivity.this, "您不能自己评价自己的产品", Toast.LENGTH_SHORT).show();
					} else
					{
						Intent intent = new Intent(Edit_ProductDetailActivity.this, CommentActivity.class);
						intent.putExtra("pid", mDetail.getId());
						startActivity(intent);
					}
				}
			});
		} else if ("1".equals(commentNumber_))
		{
			// 一条评论
			tv_moreComment.setBackgroundResource(R.drawable.more_comment_not_enable);
			// With exactly one comment it is already shown below, so there is nothing more to
			// open.
			tv_moreComment.setClickable(false);
		} else
		{
			// 多条评论
			tv_moreComment.setTextColor(0xff34a5f9);
			tv_moreComment.setGravity(Gravity.CENTER);
			tv_moreComment.setTextSize(18);
			tv_moreComment.setText("查看更多评价");
			tv_moreComment.setBackgroundResource(R.drawable.circle_bg_detail);
			tv_moreComment.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (!SharedPreTool.isLogin(Edit_ProductDetailActivity.this))
					{
						ShowDialog.doUserNotLogin(Edit_ProductDetailActivity.this);
					} else
					{
						Intent intent = new Intent(Edit_ProductDetailActivity.this, ShowMoreCommentActivity.class);
						intent.putExtra("pid", mDetail.getId());
						startActivity(intent);
					}
				}
			});
		}
		// When present, the latest comment fills the preview; otherwise the layout's placeholder
		// text stays.
		if (mDetail.getComment_bean() != null)
		{
			CommentBean comment = mDetail.getComment_bean();
			tv_commentator_name.setText(comment.getCommentator_name());
			tv_comment_content.setText(comment.getContent());
			String time = DateTimeFormat.TimeStampToTime_Product_detail(comment.getTime());
			tv_comment_time.setText(time);
		}
		tv_title.setText(mDetail.getParent_name());
		tv_publisher.setText("发布者：" + MakeTextBeauTool.MakeBeNotNull(mDetail.getPublishName()));
		tv_description.setText(mDetail.getDescription());
		// 描述较长时显示“阅读更多”
		if (mDetail.getDescription() != null && mDetail.getDescription().length() > 60)
		{
			tv_readMore.setClickable(true);
			tv_readMore.setBackgroundResource(R.drawable.circle_bg_detail);
			tv_readMore.setTextColor(0xff34a5f9);
			tv_readMore.setTextSize(18);
			tv_readMore.setText("阅读更多");
			tv_readMore.setGravity(Gravity.CENTER);
			tv_readMore.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(Edit_ProductDetailActivity.this, ShowProductDetailActivity.class);
					intent.putExtra("product_desc", mDetail.getDescription());
					startActivity(intent);

				}
			});
		} else
		{
			tv_readMore.setBackgroundResource(R.drawable.readmore_not_enable);
			tv_readMore.setClickable(false);
		}
		if (mDetail.getParameters() != null)
		{
			// Adds one key/value row per parameter to ll_product_config.
			for (int i = 0; i < mDetail.getParameters().size(); i++)
			{
				View child = View.inflate(this, R.layout.item_product_config, null);

				TextView tv_param_key = (TextView) child.findViewById(R.id.tv_param_key);
				tv_param_key.setText(mDetail.getParameters().get(i).getPname());
				TextView tv_param_value = (TextView) child.findViewById(R.id.tv_param_value);
				String text_show = mDetail.getParameters().get(i).getPvalue();
				// Breaks the value after each comma, so "red,blue" becomes "red," and "blue" on
				// two lines.
				text_show = text_show.replaceAll(",", ",\r\n");
				tv_param_value.setText(text_show);

				// The length is measured after the line breaks are added; past 20 characters the
				// value is capped at 160dp wide and left-aligned.
				if (tv_param_value.getText().length() > 20)
				{
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_param_value.getLayoutParams();
					tv_param_value.setMaxWidth(BitmapUtil.dip2px(this, 160));
					tv_param_value.setLayoutParams(lp);
					tv_param_value.setTextSize(18);
					tv_param_value.setGravity(Gravity.LEFT);
					tv_param_value.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				ll_product_config.addView(child);
			}
		}
		// Picks the pictures for the two lower thumbnails and the positions sent to the image
		// browser, each one more than the list index shown. Two pictures show index 1 twice, with
		// positions 2 and 2; one picture shows index 0 twice, with 1 and 1; three or more show
		// indexes 1 and 2, with 2 and 3. With no pictures both positions stay at 1.
		if (size_less3 == 2)
		{
			position1 = 2;
			position2 = 2;
			mImageLoader.displayImage(product_pics.get(1), iv_product03, this.options);
			mImageLoader.displayImage(product_pics.get(1), iv_product04, this.options);
		} else if (size_less3 == 1)
		{
			mImageLoader.displayImage(product_pics.get(0), iv_product03, this.options);
			mImageLoader.displayImage(product_pics.get(0), iv_product04, this.options);
			position1 = 1;
			position2 = 1;
		} else if (product_pics != null && product_pics.size() >= 3)
		{
			position1 = 2;
			position2 = 3;
			mImageLoader.displayImage(product_pics.get(1), iv_product03, this.options);
			mImageLoader.displayImage(product_pics.get(2), iv_product04, this.options);
		}

		// This button checks only login; the own-product check is made on the no-comments button
		// in the empty case.
		tv_docomment.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!SharedPreTool.isLogin(Edit_ProductDetailActivity.this))
				{
					ShowDialog.doUserNotLogin(Edit_ProductDetailActivity.this);
				} else
				{
					Intent intent = new Intent(Edit_ProductDetailActivity.this, CommentActivity.class);
					intent.putExtra("pid", mDetail.getId());
					startActivity(intent);
				}
			}
		});

		// 发布者所在城市
		tv_publisher_city.setText("城市：" + (TextUtils.isEmpty(mDetail.getuCreate_city()) || "null".equals(mDetail.getuCreate_city()) ? "未知城市" : mDetail.getuCreate_city()));
		// 注册时间
		tv_publisher_reg_time.setText("注册时间：" + DateTimeFormat.TimeStampToTime_Product_detail_Publisher(mDetail.getuCreate_time()));

		// 相似产品
		DisplayImageOptions options_bottom = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE).displayer(new CustomDisplayer_rectangle_MyCollection(0))
				.build();

		// Up to three similar products fill fixed slots, each opening ProductDetailActivity with
		// that product's id; entries past the third are not shown.
		if (mDetail.getmSimilar_productList() == null || mDetail.getmSimilar_productList().size() <= 0)
		{
			ll_similar.setVisibility(View.GONE);
		} else
		{
			if (mDetail.getmSimilar_productList().size() > 0)
			{
				ll_similar_01.setVisibility(View.VISIBLE);
				ll_similar_01.setClickable(true);
				ll_similar_01.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(Edit_ProductDetailActivity.this, ProductDetailActivity.class);
						intent.putExtra("id", mDetail.getmSimilar_productList().get(0).getId());
						startActivity(intent);
					}
				});
				((TextView) ll_similar_01.findViewById(R.id.tv_product_similar_01)).setText(mDetail.getmSimilar_productList().get(0).getName());
				((TextView) ll_similar_01.findViewById(R.id.tv_product_simliar_commentnubmer_01)).setText(MakeTextBeauTool.MakeBeNotNull(mDetail.getmSimilar_productList().get(0).getCommentNumber()) + "人评价");
				((TextView) ll_similar_01.findViewById(R.id.tv_product_simliar_price_01)).setText("￥" + MakeTextBeauTool.MakeBeNotNull(mDetail.getmSimilar_productList().get(0).getPrice()));
				mImageLoader.displayImage(mDetail.getmSimilar_productList().get(0).getPicLink(), (ImageView) ll_similar_01.findViewById(R.id.iv_product_similar_01), options_bottom);
			}
			if (mDetail.getmSimilar_productList().size() > 1)
			{
				ll_similar_02.setVisibility(View.VISIBLE);
				ll_similar_02.setClickable(true);
				ll_similar_02.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(Edit_ProductDetailActivity.this, ProductDetailActivity.class);
						intent.putExtra("id", mDetail.getmSimilar_productList().get(1).getId());
						startActivity(intent);
					}
				});
				((TextView) ll_similar_02.findViewById(R.id.tv_product_similar_02)).setText(mDetail.getmSimilar_productList().get(1).getName());
				((TextView) ll_similar_02.findViewById(R.id.tv_product_simliar_commentnubmer_02)).setText(MakeTextBeauTool.MakeBeNotNull(mDetail.getmSimilar_productList().get(1).getCommentNumber()) + "人评价");
				((TextView) ll_similar_02.findViewById(R.id.tv_product_simliar_price_02)).setText("￥" + MakeTextBeauTool.MakeBeNotNull(mDetail.getmSimilar_productList().get(1).getPrice()));
				mImageLoader.displayImage(mDetail.getmSimilar_productList().get(1).getPicLink(), (ImageView) ll_similar_02.findViewById(R.id.iv_product_similar_02), options_bottom);
			}
			if (mDetail.getmSimilar_productList().size() > 2)
			{
				ll_similar_03.setVisibility(View.VISIBLE);
				ll_similar_03.setVisibility(View.VISIBLE);
				ll_similar_03.setClickable(true);
				ll_similar_03.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(Edit_ProductDetailActivity.this, ProductDetailActivity.class);
						intent.putExtra("id", mDetail.getmSimilar_productList().get(2).getId());
						startActivity(intent);
					}
				});
				((TextView) ll_similar_03.findViewById(R.id.tv_product_similar_03)).setText(mDetail.getmSimilar_productList().get(2).getName());
				((TextView) ll_similar_03.findViewById(R.id.tv_product_simliar_commentnubmer_03)).setText(MakeTextBeauTool.MakeBeNotNull(mDetail.getmSimilar_productList().get(2).getCommentNumber()) + "人评价");
				((TextView) ll_similar_03.findViewById(R.id.tv_product_simliar_price_03)).setText("￥" + MakeTextBeauTool.MakeBeNotNull(mDetail.getmSimilar_productList().get(2).getPrice()));
				mImageLoader.displayImage(mDetail.getmSimilar_productList().get(2).getPicLink(), (ImageView) ll_similar_03.findViewById(R.id.iv_product_similar_03), options_bottom);
			}
		}
	}

	private List<ImageView> generatePagerItem(List<String> product_pics)
	{
		return null;
	}

	/**
	 * Host for the inflated picture pager, which setView inserts at its top.
	 */
	private LinearLayout ll_childofscrollview; // 产品图片
	private ViewPager mJumpViewViewpager;
	private View mJumpViewpagerParent;
	private UninterceptableViewPager cvp;
	private MyViewPagerAdapter_Top adapter_top;
	/**
	 * One inflated page per picture, in the same order as product_pics; the adapter indexes both
	 * lists together.
	 */
	private ArrayList<View> views;
	private List<String> product_pics = new ArrayList<String>();// 产品的所有图片
	private LinearLayout ll_similar_01;
	private LinearLayout ll_similar_02;
	private LinearLayout ll_similar_03;
	private LinearLayout ll_similar;
	private TextView tv_commentator_name;
	private TextView tv_comment_time;
	private LinearLayout ll_comment;
	private TextView tv_comment_content;
	private TextView tv_moreComment;
	private ImageView iv_itp_product_detail;
	private TextView tv_docomment;
	/**
	 * Picture count set in setData and used as the pager's page count.
	 */
	private int size_less3 = 1;

	/**
	 * 获取控件对象
	 */
	private void initElements()
	{
		// ll_similar & ll_similar_01 & ll_similar_02 & ll_similar_03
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
		iv_product03 = (ImageView) findViewById(R.id.iv_product03);// 滚屏下来显示的图标
		iv_product04 = (ImageView) findViewById(R.id.iv_product04);
		tv_docomment = (TextView) findViewById(R.id.tv_comment_product);
		ll_childofscrollview = (LinearLayout) findViewById(R.id.ll_childofscrollview);
		iv_user = (ImageView) findViewById(R.id.iv_user);
		// Tapping the avatar opens EditUserInfo_FirstLoginActivity without passing any extras.
		iv_user.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Edit_ProductDetailActivity.this, EditUserInfo_FirstLoginActivity.class);
				startActivity(intent);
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
		btn_edit_product = (TextView) findViewById(R.id.btn_edit_product);
		// The button text follows the isSoldOut extra read in onCreate.
		if (isSoldOut == 2)
		{
			btn_edit_product.setText("编辑产品");
		} else if (isSoldOut == 1)
		{
			btn_edit_product.setText("重新发布");
		}

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		((ImageView) findViewById(R.id.iv_search)).setImageResource(R.drawable.icon_delete);
		findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				doDeleteProduct(null);
			}
		});
		tv_sendMessage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Chat needs a login and is refused when the signed-in user is the publisher; the
				// publisher's name, id and picture link are passed to Chat_Activity.
				if (!SharedPreTool.isLogin(Edit_ProductDetailActivity.this))
				{
					ShowDialog.doUserNotLogin(Edit_ProductDetailActivity.this);
				} else if (SharedPreTool.getUserId(Edit_ProductDetailActivity.this).equals(strangerId))
				{
					Toast.makeText(Edit_ProductDetailActivity.this, "您不能自己给自己发消息", Toast.LENGTH_SHORT).show();
				} else
				{
					Intent intent = new Intent(Edit_ProductDetailActivity.this, Chat_Activity.class);
					intent.putExtra("strangerName", strangerName);
					intent.putExtra("strangerId", strangerId);
					intent.putExtra("strangerpicklink", strangerpicklink);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 删除当前产品的事件处理函数
	 */
	public void doDeleteProduct(final View v)
	{
		// Signed-out users get the login prompt and no dialog is shown.
		if (!SharedPreTool.isLogin(this))
		{
			ShowDialog.doUserNotLogin(this);
		} else
		{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
					case DialogInterface.BUTTON_NEGATIVE:// 第二个按钮
						break;
					// Only the "yes" button leads to the no-argument overload, which performs the
					// actual request.
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						doDeleteProduct(); // 去删除
						break;
					} // switch
				}
			};

			AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light)).create();
			alertDialog.setTitle("删除产品");
			alertDialog.setMessage("确定删除产品吗");
			// setButton sets the positive button and setButton2 the negative one in these older
			// AlertDialog calls, matching the switch above.
			alertDialog.setButton("是", listener);
			alertDialog.setButton2("否", listener);
			alertDialog.show();
		}
	}

	/**
	 * 删除当前商品
	 */
	protected void doDeleteProduct()
	{

		final Dialog dialog = ShowDialog.getProgressDialog(this);
		dialog.show();
		String urlString = UrlTool.getGetEncryptionUrl("https://app.example/product/delProductById?");
		// Without a loaded detail, pId keeps its "-1" default and that value is sent.
		if (mDetail != null)
		{
			pId = mDetail.getId();
		}
		// The id is appended after the URL returned by UrlTool with a leading "&".
		urlString = urlString + "&pId=" + pId;
		VolleyCallBackUtil.DogetStringResult(urlString, this, new StringCallBack()
		{

			@Override
			public String getResult(String response)
			{

				try
				{
					JSONObject jo = new JSONObject(response);
					String responseCode = jo.optString("responseCode");
					// "100" is the success code for deletion; any other code shows the failure
					// toast.
					if ("100".equals(responseCode))
					{
						Toast.makeText(Edit_ProductDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("pId", pId);
						intent.putExtra("delete", true);
						// Result 201 carries the deleted id and a delete flag so the calling
						// screen can drop the item; it is set before doFinish so it goes out with
						// the finish.
						setResult(201, intent);
					} else
					{
						Toast.makeText(Edit_ProductDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e)
				{
				} finally
				{
					if (dialog != null)
					{
						dialog.dismiss();
					}
					// Runs in the finally block, so the screen closes after success, a failure
					// code or a JSON parse error.
					doFinish();
				}
				return null;
			}

			@Override
			public Void getError(VolleyError error)
			{
				Toast.makeText(Edit_ProductDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				if (dialog != null)
				{
					dialog.dismiss();
				}
				// A network error also closes the screen rather than leaving it open for a retry.
				doFinish();
				return null;
			}
		}, this);

	}

	// 发布者注册时间
	private TextView tv_publisher_reg_time;
	// 发布者所在城市
	private TextView tv_publisher_city;
	/**
	 * Default sent by the delete request when no detail has been loaded.
	 */
	private String pId = "-1";

	/**
	 * 顶部产品图片ViewPager的适配器
	 */
	private class MyViewPagerAdapter_Top extends PagerAdapter
	{
		private List<Classify_bean> classifies;
		/**
		 * Number of upcoming getItemPosition calls that should report POSITION_NONE.
		 */
		private int mChildCount = 0;

		@Override
		public void notifyDataSetChanged()
		{
			// Recording the count makes the next getCount() calls to getItemPosition return
			// POSITION_NONE, so the pager rebuilds those pages and redraws the favorite icon.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		// 把外界绑定好的数据拿过来用
		public void BindData(List<Classify_bean> classifies)
		{
			this.classifies = classifies;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// With 3 pages, the next three calls return POSITION_NONE and later calls fall back to
			// the default.
			if (mChildCount > 0)
			{
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public int getCount()
		{
			return size_less3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, final int position)
		{
			// The position is folded onto the picture list, so page views are reused rather than
			// duplicated.
			int mpositonReal = position % (product_pics.size());
			// A view can have only one parent, so a page still attached from earlier is detached
			// before it is added again.
			ViewGroup parent = (ViewGroup) views.get(mpositonReal).getParent();
			if (parent != null)
			{
				parent.removeView(views.get(mpositonReal));
			}

			((ViewPager) container).addView(views.get(mpositonReal));
			TextView tv_indicator = (TextView) views.get(mpositonReal).findViewById(R.id.tv_indicator);
			if (size_less3 < 3)
			{
				// With fewer than three pictures the label uses the raw position; for example two
				// pictures at position 1 give "2/2".
				tv_indicator.setText(((position) % size_less3 + 1) + "/" + size_less3);
			} else
			{
				tv_indicator.setText((mpositonReal + 1) + "/" + product_pics.size());
			}
			ImageView iv_collect = (ImageView) views.get(mpositonReal).findViewById(R.id.iv_collect);
			iv_collect.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!SharedPreTool.isLogin(Edit_ProductDetailActivity.this))
					{
						ShowDialog.doUserNotLogin(Edit_ProductDetailActivity.this);
					} else
					{
						// The favorite toggle uses the product id from the loaded detail.
						doPostCollect(mDetail.getId());
					}
				}
			});
			// Shows the current favorite state, which doPostCollect flips before its request is
			// answered.
			if (mDetail != null && mDetail.isCollect())
			{
				iv_collect.setImageResource(R.drawable.collect_have);
			} else
			{
				iv_collect.setImageResource(R.drawable.collect_not);
			}
			TextView tv_price = (TextView) views.get(mpositonReal).findViewById(R.id.tv_price);
			tv_price.setText("￥" + price);
			// Uses the rectangle options field through displayImage, not the rounded avatar
			// options.
			displayImage(product_pics.get(mpositonReal), (ImageView) views.get(mpositonReal).findViewById(R.id.iv_bg));
			iv_itp_product_detail = (ImageView) views.get(mpositonReal).findViewById(R.id.iv_itp_product_detail);
			if (mDetail != null && mDetail.isITP())
			{
				iv_itp_product_detail.setVisibility(View.VISIBLE);
			} else
			{
				iv_itp_product_detail.setVisibility(View.INVISIBLE);
			}
			return views.get(mpositonReal);
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			// Pages are removed only when there are five or more pictures; with fewer they stay
			// attached and instantiateItem re-parents them.
			int mpositonReal = position % (product_pics.size());
			// 图片较少时页面复用，只在图片较多时移除
			if (product_pics.size() >= 5)
			{
				((ViewPager) container).removeView(views.get((mpositonReal)));
			}
		}
	}

	protected void doPostCollect(String id)
	{
		// OneRequestFlag allows one favorite request at a time; taps while one is pending are
		// ignored.
		if (!OneRequestFlag)
		{
			OneRequestFlag = true;
			// The state is flipped before the request so the icon changes at once; the flipped
			// value then chooses between the save and cancel endpoints.
			mDetail.setCollect(mDetail.isCollect() ? false : true);
			if (adapter_top != null)
			{
				adapter_top.notifyDataSetChanged();
			}
			String urlString;
			String postBody = "";
			if (mDetail.isCollect())
			{
				urlString = UrlTool.getGetEncryptionUrl("https://app.example/store/save?");
				postBody = "userId=" + SharedPreTool.getUserId(this) + "&productId=" + id;
			} else
			{
				urlString = UrlTool.getGetEncryptionUrl("https://app.example/store/cancel?");
				postBody = "userId=" + SharedPreTool.getUserId(this) + "&productId=" + id;
			}
			// Both endpoints take the same body of user id and product id.
			VolleyCallBackUtil.DoPostStringResult(urlString, this, new StringCallBack()
			{

				@Override
				public String getResult(String result)
				{
					if (mDetail.isCollect())
					{
						Toast.makeText(Edit_ProductDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(Edit_ProductDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					}
					if (adapter_top != null)
					{
						adapter_top.notifyDataSetChanged();
					}
					// Clearing the flag here and in getError lets the next tap send a new request.
					OneRequestFlag = false;
					return null;
				}

				@Override
				public Void getError(VolleyError error)
				{
					OneRequestFlag = false;
					if (mDetail.isCollect())
					{
						Toast.makeText(Edit_ProductDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(Edit_ProductDetailActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
					}
					// On error the earlier flip is undone: a product flipped to favorite by a tap
					// goes back to not favorite, and the pager is refreshed to show that.
					mDetail.setCollect(mDetail.isCollect() ? false : true);
					if (adapter_top != null)
					{
						adapter_top.notifyDataSetChanged();
					}
					return null;
				}

			}, this, postBody);
		}
	}

	/**
	 * Draws with the options field set in onCreate.
	 */
	private void displayImage(String imgurl, ImageView iv_bg)
	{
		mImageLoader.displayImage(imgurl, iv_bg, options);
	}

	/*
	 * 当用户点击当前界面（Edit_ProductDetail）的图片（即产品的图片）以后，出现对应的大图去浏览
	 */

	private int position1 = 1;
	/**
	 * Both positions are set in setView from the picture count and stay at 1 when there are no
	 * pictures.
	 */
	private int position2 = 1;
	/**
	 * True while a favorite request is pending.
	 */
	private boolean OneRequestFlag = false;
	/**
	 * Filled once per loaded detail in setData and passed whole to ImageBrowsingActivity.
	 */
	private ArrayList<String> productPic_init = new ArrayList<String>();

	/**
	 * Opens the browser on the first lower thumbnail's picture, using position1.
	 */
	public void browseImage1(View v) // 浏览大图事件响应
	{
		Intent intent = new Intent(this, ImageBrowsingActivity.class);
		intent.putStringArrayListExtra("urlList", productPic_init);
		intent.putExtra("imagePos", position1);
		startActivity(intent);
	}

	public void browseImage2(View v)
	{
		// Same as browseImage1 but starts from the second thumbnail's position.
		Intent intent = new Intent(this, ImageBrowsingActivity.class);
		intent.putExtra("imagePos", position2);
		intent.putStringArrayListExtra("urlList", productPic_init);
		startActivity(intent);
	}

	/**
	 * 处理“编辑产品”事件
	 * @param v
	 */
	public void doEditProduct(View v)
	{
		// 现在需要的数据是
		// 1.编辑的对应的商品数据对象：mDetail对象 --> SharedPreTool_ForCurrent_Edit_Product保存
		// 2.产品对应的详情图片列表 --> SharedPreToolForPublish保存，为图片已经上传成功了的数据，需要完整赋值AddPictureItem_bean
		// 3.产品对应的多选参数列表 --> SharedPreToolForPublish保存为字符串
		// 接着调用PublishProductActivity_Edit页面
		SharedPreTool_ForCurrent_Edit_Product.setCurrentProduct(this, mDetail);
		// 第2步：保存图片列表，需要保存为AddPictureItem_bean类型
		ArrayList<AddPictureItem_bean> mGridViewBeans = new ArrayList<>();
		AddPictureItem_bean item;
		for (int i = 0; i < mDetail.getProduct_pics().size(); i++)
		{
			String pictureurl = mDetail.getProduct_pics().get(i);
			item = new AddPictureItem_bean(); // 循环创建对象
			item.setmProgress(100); // 都一样
			item.setmPhotoList(pictureurl); // 循环
			item.setmUploadUrls(pictureurl); // 循环
			mGridViewBeans.add(item); // 封装好了
		}
		// The same key is used for the picture list here and the parameter string below.
		SharedPreToolForPublish.setmPictureBeans("1422767876", this, mGridViewBeans);
		// 第3步：保存多选参数类型的Params_selected_MultiEnd，格式为：{"id":10,"isMulti":1,"value":"17"},{"id":10,"isMulti":1,"value":"18"}
		List<Product_Param> parameters = mDetail.getParameters();
		StringBuilder mBuilder = new StringBuilder();
		for (int i = 0; i < parameters.size(); i++)
		{
			Product_Param product_Param = parameters.get(i);
			if (product_Param.isMulti())
			{
				// Each value of a multi-choice parameter becomes its own entry. For example, id 5
				// with "3,4" gives {"id":5,"isMulti":1,"value":"3"},{"id":5,"isMulti":1,"value":"4"}.
				// Single-choice parameters are skipped.
				String[] vals = product_Param.getPvalue().split(",");
				for (int j = 0; j < vals.length; j++)
				{
					mBuilder.append("{");
					mBuilder.append("\"id\":" + product_Param.getPid() + ",");
					mBuilder.append("\"isMulti\":1,");
					mBuilder.append("\"value\":\"" + vals[j] + "\"");
					mBuilder.append("},");
				}
			}
		}
		// The loop leaves a trailing comma after the last entry; it is cut off here, and an empty
		// result stays empty.
		String string_result = mBuilder.toString();
		if (!TextUtils.isEmpty(string_result))
		{
			string_result = string_result.substring(0, string_result.length() - 1);
		}
		SharedPreToolForPublish.SetParams_selected_MultiEnd("1422767876", this, string_result);
		// 跳转到发布页
		Intent intent = new Intent(this, PublishProductActivity_Edit.class);
		startActivity(intent);
	}

	// 处理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back key press is consumed here with a plain finish(), which does not set
		// isFinished; repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		// The listener is registered in onResume and unregistered in onDestroy.
		super.onResume();
		// 注册来电监听
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The listener is registered on every resume and removed in onDestroy. Its handler only
		// reacts to states outside idle, off-hook and ringing, with a toast.
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onDestroy()
	{
		// LISTEN_NONE removes every event registration for this listener.
		super.onDestroy();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
	}

	private PhoneStateListener mPhoneListener = new PhoneStateListener()
	{
		// 来电状态监听: state 电话状态  incomingNumber  来电号码
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			switch (state)
			{
			case TelephonyManager.CALL_STATE_IDLE:// 空闲、无任何活动
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机状态，至少有个电话处于活动中
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 来电铃声响起，或者正在通话时来电话
				break;
			default:
				// The toast is wrapped so that a failure to show it does not escape the callback.
				try
				{
					Toast.makeText(Edit_ProductDetailActivity.this, "Unknown phone state=" + state, Toast.LENGTH_SHORT).show();
				} catch (Exception e)
				{
				}
				break;
			}
		}
	};
	/**
	 * Comment count after cutting off any decimals and mapping "null" to "0"; setView compares it
	 * with "0" and "1".
	 */
	private String commentNumber_ = "";

	/**
	 * Read from the intent in onCreate and used only to label the edit button.
	 */
	private int isSoldOut;

}
