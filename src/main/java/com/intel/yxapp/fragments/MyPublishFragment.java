/*
 * Lists the logged-in user's published products and reloads them on every resume. doGetDataFromNet
 * posts to getByPublisherId and refills mPublishs in place. setMyPublishData then has initViewList
 * build one finished row per entry into viewList and notifies the adapter, whose getView returns
 * those prebuilt rows. Tapping a product that is not taken down opens an editor for a result. The
 * floating button opens the publish screen only when a nickname and avatar are stored, and the
 * profile editor otherwise. initIndicator, getItemIntent and hideFb are protected, so a subclass
 * can replace the empty-list texts and the item target.
 */
package com.intel.yxapp.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.faizmalkani.floatingactionbutton.FloatingActionButton;
import com.intel.yxapp.EditUserInfo_FirstLoginActivity;
import com.intel.yxapp.R;
import com.intel.yxapp.activities.Edit_ProductDetailActivity;
import com.intel.yxapp.activities.PublishProductActivity;
import com.intel.yxapp.beans.MyPublish_bean;
import com.intel.yxapp.custom.CustomDisplayer_rectangle_MyCollection;
import com.intel.yxapp.interfaces_base.BaseUmengFragment;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.RegTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishFragment extends BaseUmengFragment {
	private ListView listView;
	private Myadapter adapter;
	protected String keyOfList = "publisherList";
	protected TextView tv_indicator_top;
	protected TextView tv_indicator_bottom;
	protected Dialog dialog;
	protected int Type = 1;
	private View view;
	public LinearLayout ll_hint;
	private int isSoldOut;
	private FloatingActionButton mFab;
	/**
	 * Read by the adapter and the click listener. It is cleared and refilled rather than replaced,
	 * so every reader keeps the same list object.
	 */
	protected List<MyPublish_bean> mPublishs = new ArrayList<>();
	
	/**
	 * Holds one prebuilt row per product, matched to mPublishs by index, and is rebuilt on each
	 * non-empty load.
	 */
	private List<View> viewList = new ArrayList<>();
	@Override
	public void onDetach()
	{
	super.onDetach();
	// Drop the support library's child fragment manager so a re-attach starts with a fresh one
	try {
			// A missing field or a refused access becomes a RuntimeException, which crashes the
			// detach.
			Field childFragmentManager =Fragment.class.getDeclaredField("mChildFragmentManager");																														
	childFragmentManager.setAccessible(true);
	childFragmentManager.set(this, null);
	} catch (NoSuchFieldException e) {
	throw new RuntimeException(e);
	} catch (IllegalAccessException e) {
	throw new RuntimeException(e);
	}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Rebuilt on every onCreateView. These options cache on disk and in memory, apply no
		// scaling, and use the rectangle displayer created with 0.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
				.displayer(new CustomDisplayer_rectangle_MyCollection(0))
				.build();
		// The inflated view is kept across onCreateView calls. When it is reused, it must first be
		// removed from its old parent, if it still has one, because a view can have only one parent.
		if (view == null) {
			view = initView(inflater);
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes the list after returning from the editor started with code 199
		// or from the publish screen.
		doGetDataFromNet();
	}

	protected void doGetDataFromNet() {
		String url = UrlTool
				.getGetEncryptionUrl("https://service.example/product/getByPublisherId?");
		String postBody = "";
		// When the user is not logged in, the request is still sent, with an empty body.
		if (SharedPreTool.isLogin(getActivity())) {
			postBody += "userId=" + SharedPreTool.getUserId(getActivity())
					+ "&startIndex=1" + "&searchNum=100";
		}
		// A new dialog is created for each load and dismissed on parse success, on a JSON error
		// and on a network error.
		dialog = ShowDialog.getProgressDialog(getActivity());
		dialog.show();
		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

			@Override
			public String getResult(String response) {
				try {
					JSONObject object = new JSONObject(response);
					JSONObject data = object.optJSONObject("responseData");
					// A reply without responseData lists nothing.
					List<MyPublish_bean> mPublishs_ = JsonUtil.getMyPublish(data == null ? null : data
							.optJSONArray("publisherList"));
					mPublishs.clear();
					mPublishs.addAll(mPublishs_);
					setMyPublishData();
					dialog.dismiss();
				} catch (JSONException e) {
					Log.e(getClass().getName(), e.toString());
					dialog.dismiss();
				}
				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				dialog.dismiss();
				return null;
			}
		}, getActivity(), postBody);
	}

	protected void setMyPublishData() {
		// A non-empty list hides the hint and rebuilds the rows. An empty list shows the hint and
		// leaves viewList untouched, which works because getCount returns 0. The adapter is
		// notified in both cases.
		if (mPublishs != null && mPublishs.size() > 0) {
			ll_hint.setVisibility(View.INVISIBLE);
			initViewList();
		} else {
			ll_hint.setVisibility(View.VISIBLE);
		} 
		adapter.notifyDataSetChanged();
	}
	@SuppressLint("NewApi")
	private void initViewList() {
		viewList.clear();
		int Length=mPublishs.size();
		for(int i=0;i<Length;i++)
		{
			View return_view = View.inflate(getActivity(), R.layout.item_myproduct, null);
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.iv_product = (ImageView) return_view.findViewById(R.id.iv_product);
			mViewHolder.tv_name = (TextView) return_view.findViewById(R.id.tv_productname);
			mViewHolder.tv_price = (TextView) return_view.findViewById(R.id.tv_product_price);
			mViewHolder.tv_sold_out_reason = (TextView) return_view.findViewById(R.id.tv_sold_out_reason);
			mViewHolder.ll_sold_out_reason = (LinearLayout) return_view.findViewById(R.id.ll_sold_out_reason);
			mViewHolder.tv_sold_out = (TextView) return_view.findViewById(R.id.tv_sold_out);

			// 204 of 255 makes the label background about 80% opaque.
			mViewHolder.tv_sold_out.getBackground().setAlpha(204);
			mViewHolder.tv_name.setText(mPublishs.get(i).getName());
			String price = mPublishs.get(i).getPrice();
			// A price that is empty or the literal text "null" is shown as 0.
			if ("null".equals(price) || TextUtils.isEmpty(price)) {
				price = "0";
			}
			mViewHolder.tv_price.setText(price);
			mImageLoader.displayImage(mPublishs.get(i).getImg_link(),
					mViewHolder.iv_product, options);
			isSoldOut = mPublishs.get(i).getUseable();
			// Status 1 shows the label with review text. This check is separate from the useable
			// check below, so a sold-out row may overwrite the label's visibility again.
			if (mPublishs.get(i).getStatus() == 1) {
				mViewHolder.tv_sold_out.setVisibility(View.VISIBLE);
				mViewHolder.tv_sold_out.setText("等待审核");
			}
			// Useable 2 fades the row to 30% and blocks taps in the item listener. Below API 11,
			// View.setAlpha is unavailable, so a zero-length AlphaAnimation with fillAfter holds
			// the same opacity.
			if (mPublishs.get(i).getUseable() == 2) { // 已下架
				if (Build.VERSION.SDK_INT < 11) {
					AlphaAnimation animation = new AlphaAnimation(0.3f, 0.3f);
					animation.setDuration(0);
					animation.setFillAfter(true);
					return_view.startAnimation(animation);
				} else {
					return_view.setAlpha(0.3F);
				}
			} else { // 正常状态
				// For a sold-out product, the label and reason block are shown. The reason arrives
				// URL-encoded and is decoded as UTF-8, so for example %20 becomes a space.
				if (mPublishs.get(i).getIsSoldOut() == 1) { // 售出
					mViewHolder.tv_sold_out.setVisibility(View.VISIBLE);
					mViewHolder.ll_sold_out_reason
							.setVisibility(View.VISIBLE);
					String soldOutReason = mPublishs.get(i).getSoldOutReason();
					try {
						String sor = URLDecoder.decode(soldOutReason, "UTF-8");
						mViewHolder.tv_sold_out_reason.setText(sor);
					} catch (UnsupportedEncodingException e) {
						Log.e(getActivity().getClass().getName(), e.toString());
					}
				} else {
					if (Build.VERSION.SDK_INT < 11) {
						AlphaAnimation animation = new AlphaAnimation(1f, 1f);
						animation.setDuration(0);
						animation.setFillAfter(true);
						return_view.startAnimation(animation);
					} else {
						// Resets full opacity explicitly; the row is new here, so this only makes
						// the normal state definite.
						return_view.setAlpha(1.0F);
					}
				}
			}
			viewList.add(return_view);
		}
	}
	private View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_myproduct, null);
		tv_indicator_top = (TextView) view
				.findViewById(R.id.tv_indicator_top);
		tv_indicator_bottom = (TextView) view
				.findViewById(R.id.tv_indicator_bottom);
		ll_hint = (LinearLayout) view.findViewById(R.id.ll_nomessage);
		initIndicator();
		// The list uses the platform id android.R.id.list from the layout.
		listView = (ListView) view.findViewById(android.R.id.list);
		adapter = new Myadapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The editor receives id, price and isSoldOut. Because no onActivityResult is
				// overridden here, the refresh happens in onResume.
				if (mPublishs.get(position).getUseable() != 2) {
					Intent intent = getItemIntent();
					intent.putExtra("id", mPublishs.get(position).getId());
					intent.putExtra("price", mPublishs.get(position).getPrice());
					intent.putExtra("isSoldOut",
							mPublishs.get(position).getIsSoldOut());
					startActivityForResult(intent, 199);
				}
			}
		});
		mFab = (FloatingActionButton) view
				.findViewById(R.id.fabbutton);
		mFab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickName = SharedPreTool.getNickName(getActivity());
				String avatar = SharedPreTool.getUserAvatar(getActivity());
				// Both the nickname and the avatar must pass RegTool.isNull before publishing is
				// allowed.
				boolean Valid = !RegTool.isNull(nickName)
						&& !RegTool.isNull(avatar);
				if (Valid) {
					Intent intent = new Intent(getActivity(),
							PublishProductActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(),
							"在发布产品前，请您完善您的个人信息（昵称和头像）", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(getActivity(),
							EditUserInfo_FirstLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			// Holds the Y position of the last ACTION_DOWN; -1 until the first touch.
			int y = -1;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Upward drags give a negative dy. For example, a press at 600 followed by a
					// move to 420 gives -180, which is below -150, so the button hides. A move to
					// 500 gives -100, so it shows again.
					int dy = (int) (event.getY() - y);
					if (dy < -150) {
						mFab.hide(true);
					} else {
						mFab.hide(false);
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the list, so it still scrolls and reports
				// clicks.
				return false;
			}
		});
		return view;
	}
	protected void hideFb() {
		// Removes the button from layout; this is separate from the animated hide used while
		// scrolling.
		if (mFab != null) {
			mFab.setVisibility(View.GONE);
		}
	}

	protected void initIndicator() {
		tv_indicator_top.setText("您还没有发布产品");
		tv_indicator_bottom.setText("如果您发布过产品,您会在这里看到");
	}

	protected Intent getItemIntent() {
		return new Intent(getActivity(),
				Edit_ProductDetailActivity.class);
	}

	/**
	 * Ignores convertView and recycling, and returns the row built for each position. getCount
	 * reads mPublishs, so viewList must hold at least that many rows when the list draws.
	 */
	private class Myadapter extends BaseAdapter {
		private ViewHolder mViewHolder;

		@Override
		public int getCount() {
			return mPublishs.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return viewList.get(position);
		}
	}
	
	/**
	 * Filled for each row inside initViewList only; it is never set as a view tag.
	 */
	class ViewHolder {
		ImageView iv_product;
		TextView tv_name;
		TextView tv_price;
		TextView tv_sold_out_reason;
		LinearLayout ll_sold_out_reason;
		TextView tv_sold_out;
	}
}
