/*
 * Lists the user's inbox conversations. When a network is available, SetListViewData attaches
 * MMessageAdapter after 500 ms and first shows the app-wide unread sessions in
 * AirbnbAPP.mUnReadbeans. It then loads read message records page by page through getHasReadData,
 * which load-more also calls. The adapter's list holds both kinds, with repeated sessions dropped
 * on bind, and each row shows the other party of the conversation. Tapping a row marks it as
 * history and opens Chat_Activity for that party.
 */
package com.intel.yxapp.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.AirbnbAPP;
import com.intel.yxapp.Chat_Activity;
import com.intel.yxapp.R;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.beans.UnReadBean;
import com.intel.yxapp.custom.XListView;
import com.intel.yxapp.interfaces_base.BaseUmengFragment;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.DateTimeFormat;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.MakeTextBeauTool;
import com.intel.yxapp.utils.NetUtil;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.intel.yxapp.utils.VolleyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends BaseUmengFragment  {

	private XListView lv_main;
	private MMessageAdapter adapter_main;
	private LinearLayout ll_nomessage;
	/**
	 * lastPageSize holds the size of the last page fetched, and startIndex is the one sent to the
	 * server, starting at 1.
	 */
	private int lastPageSize = 1, startIndex = 1;
	/**
	 * Backing list of the adapter, created in the constructor so getCount and bindData can use it
	 * before any data arrives.
	 */
	private List<UnReadBean> list;

	public InboxFragment() {
		list = new ArrayList<UnReadBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.placeholder_chat)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.placeholder_chat)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.placeholder_chat)
				// 设置图片加载或解码过程中发生错误显示的图片
				.bitmapConfig(Bitmap.Config.ALPHA_8).cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
				.displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(getActivity()
						, 120))).build();
		View view = inflater.inflate(R.layout.fragmetn_inbox, null);
		ll_nomessage = (LinearLayout) view.findViewById(R.id.ll_nomessage);
		lv_main = (XListView) view.findViewById(R.id.lv_main);
		// Both start off; bindData turns load-more on once the list holds 7 or more entries.
		lv_main.setPullRefreshEnable(false);
		lv_main.setPullLoadEnable(false);
		lv_main.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				getHasReadData();
			}
		});
		// With no network, no adapter is attached and nothing is fetched until the view is created
		// again.
		if (!NetUtil.isNetworkAvailable(getActivity()))
			Toast.makeText(getActivity(), "暂无网络，请检查网络设置", Toast.LENGTH_SHORT).show();
		else
			SetListViewData();

		return view;
	}

	private void SetListViewData() {
		adapter_main = new MMessageAdapter();
		lv_main.postDelayed(new Runnable() {
			@Override
			public void run() {
				lv_main.setAdapter(adapter_main);
				lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item is read through the ListView's adapter, so positions offset by
						// header views still map to the right bean.
						UnReadBean bean = (UnReadBean) ((ListView) parent)
								.getItemAtPosition(position);
						// Marked as history so getView hides its unread badge; onResume redraws
						// the list when the user comes back from the chat.
						bean.setHistory(true);
						Intent intent = new Intent(getActivity(),
								Chat_Activity.class);
						intent.putExtra("sessionId", bean.getSessionId());
						intent.putExtra("userId", SharedPreTool.getUserId(getActivity()));
						String strangerName;
						// The other party is the receiver when the current user sent the session,
						// otherwise the sender; a null senderId selects the sender fields.
						if(bean.getSenderId()!=null&&bean.getSenderId().equals(SharedPreTool.getUserId(getActivity())))
							strangerName=bean.getReciverName();
						else
							strangerName=bean.getSenderName();
						String strangerId;
						if(bean.getSenderId()!=null&&bean.getSenderId().equals(SharedPreTool.getUserId(getActivity())))
							strangerId=bean.getReceiverId();
						else
							strangerId=bean.getSenderId();
						intent.putExtra("strangerId",strangerId);
						// Same choice of party, applied to the avatar.
						intent.putExtra("strangerpicklink",
								(bean.getSenderId()
										.equals(SharedPreTool.getUserId(getActivity())) ? bean
										.getReceiverAvatar() : bean
										.getSenderAvatar()));
						intent.putExtra("strangerName", strangerName);
						startActivity(intent);
						return;
					}

				});
				// Unread sessions go in first, so later read pages that repeat one of these
				// sessions are dropped by bindData.
				if (AirbnbAPP.mUnReadbeans != null
						&& AirbnbAPP.mUnReadbeans.size() > 0) {
					adapter_main.bindData(AirbnbAPP.mUnReadbeans);
					ll_nomessage.setVisibility(View.INVISIBLE);
					adapter_main.notifyDataSetChanged();
				}
				getHasReadData();
			}
		}, 500);

	}

	// 获取消息记录
	private void getHasReadData() {
		// A page is requested on the first call, or while the last page's size is larger than
		// startIndex.
		if (startIndex == 1 || startIndex < lastPageSize) {
			// Paging example: the first call sends startIndex 1, and the reply moves it to 2. A
			// 10-item page sets lastPageSize 10, so the next load-more sends 2. If that page holds
			// 2 items, startIndex 3 is not below 2, and load-more is switched off.
			Dialog dialog = ShowDialog.getProgressDialog(getActivity());
			// When the user is not logged in, neither the dialog nor the request happens, and
			// startIndex stays unchanged.
			if (dialog != null && SharedPreTool.isLogin(getActivity()))
				dialog.show();
			if (SharedPreTool.isLogin(getActivity())) {
				String url = UrlTool
						.getGetEncryptionUrl("https://mobileapp.example/message/getReadOrMsg?");
				// Parameters go in the POST body, starting with "&"; msgState is always 0 here.
				String body = "&userId=" + SharedPreTool.getUserId(getActivity()) + "&startIndex="
						+ startIndex + "&msgState=0";
				// Passes this fragment; onDestroy cancels queued requests whose tag is this
				// fragment.
				VolleyCallBackUtil.DoPostStringResult(url, this,
						new StringCallBack() {
							@Override
							public Void getError(VolleyError error) {
								// startIndex is not advanced on a network error, so the next
								// load-more asks for the same page again.
								dialog.dismiss();
								lv_main.stopLoadMore();
								return null;
							}

							@Override
							public String getResult(String result) {
								try {
									JSONObject obj = new JSONObject(result)
											.optJSONObject("responseData");
									if (obj != null) {
										List<UnReadBean> beans = JsonUtil
												.getUnreadMessage_enforced(obj
														.optJSONArray("messageRecordList"));
										// lastPageSize counts the records after JsonUtil's
										// conversion and drives the next getHasReadData check.
										lastPageSize = beans.size();
										// An empty page ends loading more; the first one shows the
										// no-message panel even if unread sessions are already listed.
										if (beans != null && beans.size() > 0) {
											// bindData may drop records whose session is already
											// listed before it appends the rest.
											adapter_main.bindData(beans);
											adapter_main.notifyDataSetChanged();
											ll_nomessage
													.setVisibility(View.INVISIBLE);
										} else {
											lv_main.setPullLoadEnable(false);
											if (startIndex == 1)
												ll_nomessage
														.setVisibility(View.VISIBLE);
										}
										return null;
									}
								} catch (JSONException e) {
									// Returning from the try or the catch still runs the finally
									// block, so a page that fails to parse is skipped rather than
									// retried.
									return null;
								} finally {
									// Runs for every response that reaches getResult, including
									// one without responseData.
									startIndex++;
									dialog.dismiss();
									lv_main.stopLoadMore();
								}
								return null;
							}
						}, getActivity(), body);
			}
		} else
			lv_main.setPullLoadEnable(false);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Shows a toast with the class name and "Create" each time the options menu is created.
		Toast.makeText(getActivity(),
				getClass().getSimpleName() + "Create", Toast.LENGTH_SHORT).show();
		super.onCreateOptionsMenu(menu, inflater);
	}

	private class MMessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();

		}

		/**
		 * Removes from the passed list itself, not from a copy, each bean whose sessionId is
		 * already in list, then appends what remains. When list is empty nothing is removed, and
		 * passing AirbnbAPP.mUnReadbeans changes that shared list.
		 */
		public void bindData(List<UnReadBean> mUnReadbeans) {
			if(mUnReadbeans!=null&&list!=null&&list.size()>0){
				// 去掉已在列表中的会话
				for(int i=0;i<mUnReadbeans.size();i++){
					for(int j=0;j<list.size()&&list.size()!=0&&mUnReadbeans.size()!=0;j++){
						if(mUnReadbeans.get(i).getSessionId()
								.equals(list.get(j).getSessionId())) {
							// i-- keeps the element shifted into index i from being skipped:
							// removing index 2 of 5 moves old index 3 to 2, which the next pass
							// checks.
							mUnReadbeans.remove(i);
							i--;
							break;
						}
					}
				}
			}
			
			list.addAll(mUnReadbeans);
			// For example, 6 entries leave load-more off, while 7 turn it on.
			if (list!=null&&list.size() < 7) {
				lv_main.setPullLoadEnable(false);
			} else
				lv_main.setPullLoadEnable(true);
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			final View return_View;
			// A new row is inflated and its views are cached in a ViewHolder tag, which recycled
			// rows reuse.
			if (convertView == null) {
				return_View = View.inflate(getActivity(),
						R.layout.item_inboxmessage, null);
				ViewHolder holder = new ViewHolder();
				holder.iv_stranger = (ImageView) return_View
						.findViewById(R.id.iv_stranger);
				holder.tv_stranger = (TextView) return_View
						.findViewById(R.id.tv_stranger);
				holder.tv_message = (TextView) return_View
						.findViewById(R.id.tv_message);
				holder.tv_time = (TextView) return_View
						.findViewById(R.id.tv_time);
				holder.tv_message_count = (TextView) return_View
						.findViewById(R.id.tv_messagecount);
				return_View.setTag(holder);
			} else
				return_View = convertView;
			ViewHolder holder = (ViewHolder) return_View.getTag();
			UnReadBean bean = list
					.get(position);
			String strangerName;
			if(bean.getSenderId()!=null&&bean.getSenderId().equals(SharedPreTool.getUserId(getActivity())))
				strangerName=bean.getReciverName();
			else
				strangerName=bean.getSenderName();
			holder.tv_stranger.setText(MakeTextBeauTool
					.MakeNIckNotNull(strangerName));
			holder.tv_message.setText(bean.getStranger_message_one());
			// The first 10 characters of the time are parsed as seconds, so a 13-digit millisecond
			// string keeps its leading 10 digits.
			holder.tv_time.setText(DateTimeFormat.TimStampToHumanFormat(Long
					.valueOf(bean.getTime().substring(0, 10))));
			String count = bean.getCount();
			// The badge appears only for a real count: not the text "null", not empty, and not for
			// a session already opened from this list.
			if (!"null".equals(count) && !TextUtils.isEmpty(count) && !bean.isHistory()) {
				holder.tv_message_count.setText(count);
				holder.tv_message_count.setVisibility(View.VISIBLE);
			} else {
				holder.tv_message_count.setVisibility(View.GONE);
			}
			// Same other-party rule as for the name: the receiver's avatar when the current user
			// is the sender.
			String strangerAvatar = bean
					.getSenderId()
					.equals(SharedPreTool.getUserId(getActivity())) ? bean
					.getReceiverAvatar() : bean.getSenderAvatar();
			mImageLoader.displayImage(strangerAvatar, holder.iv_stranger, options);
			return return_View;
		}

		class ViewHolder {
			ImageView iv_stranger;
			TextView tv_stranger, tv_message, tv_time, tv_message_count;
		}
	}

	/**
	 * Requires the host activity to be MainActivity; any other activity makes the cast throw
	 * ClassCastException.
	 */
	public void ReFresh() {
		((MainActivity) getActivity()).refreshInbox(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VolleyUtils.getRequestQueue(getActivity()).cancelAll(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows so that sessions marked as history lose their unread badge when the
		// user returns.
		if (adapter_main != null)
			adapter_main.notifyDataSetChanged();
	}
}
