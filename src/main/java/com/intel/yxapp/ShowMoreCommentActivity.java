/*
 * Shows a product's comments filtered by one of three kinds chosen with radio buttons, loading
 * them twenty at a time from a server. Checking a button sets TYPE, resets startIndex to 1 and
 * calls dogetMoreComment, which replaces the list. The list view's load-more callback calls the
 * same method to append the next page. Each response also carries the three per-kind totals. These
 * are copied into the count fields, shown in the button labels and used to decide when no further
 * page exists. CommentAdapter renders mCommentBeans with round avatars using the options built in
 * onCreate.
 */
package com.intel.yxapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.beans.CommentBean;
import com.intel.yxapp.custom.XListView;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.DateTimeFormat;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.MakeTextBeauTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ShowMoreCommentActivity extends BaseImageLoaderAndUmengActivity {

	/**
	 * Rows shown by CommentAdapter; replaced on a fresh load and appended to on load more.
	 */
	private List<CommentBean> mCommentBeans = new ArrayList<CommentBean>();
	private CommentAdapter mAdapter;
	private XListView mXlistView;
	private RadioButton mRadioButton_positive;
	private RadioButton mRadioButton_negative;
	private RadioButton mRadioButton_normal;
	private String ProductId;
	/**
	 * Kind of comments currently shown, sent as commentType; it is 0 until a radio button is first
	 * checked, then one of the three constants below.
	 */
	private int TYPE = 0;
	private final int TYPE_POSITIVE = 1;
	private final int TYPE_NORMAL = 2;
	private final int TYPE_NEGATIVE = 3;
	/**
	 * 1-based page number for the next request; reset to 1 on each kind switch and incremented
	 * after every successful response.
	 */
	private int startIndex = 1;
	/**
	 * Totals per kind, kept as strings from the server; they start at "0" so the first page-limit
	 * check passes (0 > 0 is false).
	 */
	private String commentPositive = "0";
	private String commentNegative = "0";
	private String commentNormal = "0";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// options
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_default_2)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.user_default_2)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.user_default_2)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.NONE)
				.displayer(
						new RoundedBitmapDisplayer(BitmapUtil.dip2px(this, 80)))
				.build();
		
		setContentView(R.layout.activity_show_more_comment);

		initElements();
		mAdapter = new CommentAdapter();

		mXlistView = (XListView) findViewById(R.id.mXlistView);
		mXlistView.setAdapter(mAdapter);
		// Both gestures start off; load more is switched on only after a response leaves more than
		// two comments in the list.
		mXlistView.setPullRefreshEnable(false);
		mXlistView.setPullLoadEnable(false);

		mXlistView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Keeps the current kind and appends, using the startIndex already advanced by the
				// previous response.
				dogetMoreComment(TYPE, true);
			}
		});
		// Must be read before the check below, because checking fires the listener whose request
		// sends productId.
		ProductId = getIntent().getStringExtra("pid");
		
		// Runs the positive button's listener, which triggers the first load of positive comments.
		mRadioButton_positive.setChecked(true);
	}

	private void initElements() {
		mRadioButton_positive = (RadioButton) findViewById(R.id.mRadioButton_position);
		mRadioButton_negative = (RadioButton) findViewById(R.id.mRadioButton_negative);
		mRadioButton_normal = (RadioButton) findViewById(R.id.mRadioButton_normal);
		Intent intent = getIntent();
		// Labels start from the counts passed by the caller, until the first response replaces
		// them through reFreshTitle.
		if(intent != null){
			String pcomment = getIntent().getStringExtra("pcomment");
			String ncomment = getIntent().getStringExtra("ncomment");
			String mcomment = getIntent().getStringExtra("mcomment");
			mRadioButton_positive.setText("好评"+"("+pcomment+")");
			mRadioButton_normal.setText("中评"+"("+mcomment+")");
			mRadioButton_negative.setText("差评"+"("+ncomment+")");
		}
		
		mRadioButton_positive
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A checked button turns white and reloads its kind; an unchecked one
						// turns black.
						if (isChecked) {
							mRadioButton_positive
									.setTextColor(getResources().getColor(
											android.R.color.white));
							doPostPositiveComment();
						} else {
							mRadioButton_positive
									.setTextColor(getResources().getColor(
											android.R.color.black));
						}
					}

				});

		mRadioButton_negative
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							doPostNegativeComment();
							mRadioButton_negative
									.setTextColor(getResources().getColor(
											android.R.color.white));
						} else {
							mRadioButton_negative
									.setTextColor(getResources().getColor(
											android.R.color.black));
						}
					}

				});

		mRadioButton_normal
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							doPostNormalComment();
							mRadioButton_normal
									.setTextColor(getResources().getColor(
											android.R.color.white));
						} else {
							mRadioButton_normal
									.setTextColor(getResources().getColor(
											android.R.color.black));
						}
					}

				});
	}

	/**
	 * Switches to the neutral kind and reloads from the first page, replacing the list.
	 */
	protected void doPostNormalComment() {
		TYPE = TYPE_NORMAL;
		startIndex = 1;
		dogetMoreComment(TYPE, false);
	}

	protected void doPostNegativeComment() {
		TYPE = TYPE_NEGATIVE;
		startIndex = 1;
		dogetMoreComment(TYPE, false);
	}

	/**
	 * by default should load positive commments
	 */
	protected void doPostPositiveComment() {
		TYPE = TYPE_POSITIVE;
		startIndex = 1;
		dogetMoreComment(TYPE, false);
	}

	/**
	 * 
	 * @param type
	 *            1 = positive 2= normal 3=negative
	 */
	private void dogetMoreComment(final int type, final boolean loadmore) {

		// Stops when earlier pages already cover the total for this kind. With a total of 45 and
		// startIndex 3, 40 > 45 is false, so page 3 is requested; startIndex then becomes 4, 60 >
		// 45 holds, and loading ends. TYPE 0 takes the default case and skips the check.
		switch (type) {
		case TYPE_POSITIVE:
			if ((startIndex-1) * 20 > Integer.valueOf(commentPositive)) {
				Toast.makeText(this, "已加载到最后", Toast.LENGTH_SHORT).show();
				mXlistView.stopLoadMore();
				return;
			}
			break;
		case TYPE_NORMAL:
			if ((startIndex-1) * 20 > Integer.valueOf(commentNormal)) {
				Toast.makeText(this, "已加载到最后", Toast.LENGTH_SHORT).show();
				mXlistView.stopLoadMore();
				return;
			}
			break;

		case TYPE_NEGATIVE:
			if ((startIndex-1) * 20 > Integer.valueOf(commentNegative)) {
				Toast.makeText(this, "已加载到最后", Toast.LENGTH_SHORT).show();
				mXlistView.stopLoadMore();
				return;
			}
			break;

		default:
			break;
		}

		// The progress dialog stays up until the callback dismisses it, on either success or
		// error.
		final Dialog dialog = ShowDialog.getProgressDialog(this);
		dialog.show();
		String url = UrlTool
				.getGetEncryptionUrl("https://api.example/comment/getByProductId?");

		// The body uses the field TYPE rather than the type parameter; every caller passes TYPE,
		// so the two match.
		String postBody = "commentType=" + TYPE + "&productId=" + ProductId
				+ "&searchNum=20" + "&startIndex=" + startIndex;
		VolleyCallBackUtil.DoPostStringResult(url, this,
				new StringCallBack() {

					@Override
					public String getResult(String response) {
						List<CommentBean> mbeans = JsonUtil
								.getMoreComments(response);
						// A fresh load replaces the list object with the parsed one; load more
						// appends to the current list.
						if (!loadmore) {
							mCommentBeans = mbeans;

						} else {
							mCommentBeans.addAll(mbeans);
						}
						// Each comment carries the three totals, so the first one refreshes the
						// counts and the button labels.
						if (mCommentBeans != null && mCommentBeans.size()>0) {
							CommentBean bean = mCommentBeans.get(0);
							commentPositive = bean.getPositiveCommentCount();
							commentNormal = bean.getModeRateCommentCount();
							commentNegative = bean.getNagetiveCommentCount();
							reFreshTitle();
							
						}
						if (mCommentBeans != null && mCommentBeans.size() > 2) {
							mXlistView.setPullLoadEnable(true);
						}
						// The page advances only on success, so a failed load more retries the
						// same page.
						startIndex += 1;
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						mXlistView.stopLoadMore();
						if (dialog != null) {
							dialog.dismiss();
						}
						return null;
					}

					@Override
					public Void getError(VolleyError error) {
						// On failure, startIndex and the list stay unchanged; only the dialog and
						// the load-more footer are reset.
						if (dialog != null) {
							dialog.dismiss();
						}
						mXlistView.stopLoadMore();
						Toast.makeText(ShowMoreCommentActivity.this, "服务器或网络错误",
								Toast.LENGTH_SHORT).show();
						return null;
					}
				}, this,postBody);
	}

	protected void reFreshTitle() {
		
		mRadioButton_positive.setText("好评"+"("+commentPositive+")");
		mRadioButton_normal.setText("中评"+"("+commentNormal+")");
		mRadioButton_negative.setText("差评"+"("+commentNegative+")");
		
	}

	/**
	 * Reads the outer mCommentBeans on every call, so it follows the list after a fresh load swaps
	 * in a new object.
	 */
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCommentBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View return_view;
			CommentBean bean = mCommentBeans.get(position);
			String pic = bean.getCommentator_avatar();
			String name = bean.getCommentator_name();
			String time = bean.getTime();
			String content = bean.getContent();
			// Reuses a recycled row and its ViewHolder tag when it is a LinearLayout; otherwise
			// inflates a new row and caches its child views in a ViewHolder.
			if (convertView != null
					&& convertView instanceof LinearLayout) {
				return_view = convertView;
				holder = (ViewHolder) convertView
						.getTag();
			} else {
				holder = new ViewHolder();
				return_view = getLayoutInflater().inflate(
						R.layout.item_comment_morecomment, parent, false);
				holder.tv_name = (TextView) return_view
						.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) return_view
						.findViewById(R.id.tv_time);
				holder.tv_content = (TextView) return_view
						.findViewById(R.id.tv_content);
				holder.iv_avatar = (ImageView) return_view
						.findViewById(R.id.iv_user_avatar);
				return_view.setTag(holder);
			}
			
			holder.tv_content.setText(content);
			holder.tv_name.setText(MakeTextBeauTool
					.MakeNIckNotNull(name));
			// The raw time value is formatted by DateTimeFormat, and the avatar is loaded
			// asynchronously with the rounded options.
			holder.tv_time
					.setText(DateTimeFormat.TimeStampToTime_Product_detail(time));
			mImageLoader.displayImage(pic,
					holder.iv_avatar, options);
			return return_view;
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_time;
			TextView tv_content;
			ImageView iv_avatar;
		}
	}

	public void dofinish(View view) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes the screen; repeat events from a held key fall through to
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
