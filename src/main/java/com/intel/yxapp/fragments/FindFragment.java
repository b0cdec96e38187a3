/*
 * Shows the home "find" feed: one list that mixes a swiping classify pager, subject banners and
 * product cards, in the order the server gives. getFindContent fetches the feed, sortList turns it
 * into typed rows in listViewItems, and FindBeanAdapter draws each row by its type. A failed or
 * unparseable response falls back to the cached copy in SharedPreTool. A static Handler advances
 * the classify pager every 5 seconds between onResume and onPause and while no finger is moving on
 * it. checkUserType stores the user's lottery status, which later decides whether tapping subject
 * 402 opens the lottery screen.
 */
package com.intel.yxapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.AirbnbAPP;
import com.intel.yxapp.CourseActivity;
import com.intel.yxapp.Lottery_Activity;
import com.intel.yxapp.R;
import com.intel.yxapp.activities.FiltrateActivity;
import com.intel.yxapp.activities.LoginActivity;
import com.intel.yxapp.activities.MainActivity;
import com.intel.yxapp.activities.ProductDetailActivity;
import com.intel.yxapp.activities.WebViewActivity;
import com.intel.yxapp.beans.Classify_bean;
import com.intel.yxapp.beans.Find_list_item_bean;
import com.intel.yxapp.beans.Product_bean;
import com.intel.yxapp.beans.ResponseData_find;
import com.intel.yxapp.beans.Subject_bean;
import com.intel.yxapp.interfaces_base.BaseUmengFragment;
import com.intel.yxapp.interfaces_base.CallBackForLotteryActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.MakeTextBeauTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.SharedPreUtilForLottery;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The deprecation warning is suppressed for calls such as AlertDialog.setButton and setButton2,
 * and HandlerLeak for the nested Handler subclass.
 */
@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak")
public class FindFragment extends BaseUmengFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	public ListView mListView;
	/**
	 * Rows in display order, built by sortList. The field stays null until the first load, so
	 * mAdapter is attached only after it is set, because getCount reads its size.
	 */
	public List<Find_list_item_bean> listViewItems;
	public FindBeanAdapter mAdapter;
	
	/**
	 * Holds the pager most recently built by getView for a classify row. mRunnable checks this
	 * field before it advances mJumpViewViewpager.
	 */
	private View mJumpViewpagerParent;
	
	private ViewPager mJumpViewViewpager;
	private DisplayImageOptions options_userAvatar;

	//总主view
	private  View mainView;
	/**
	 * Classify page views, indexed by classify position. MyViewPagerAdapter_classify reads only
	 * the indices below the classify count.
	 */
	private List<View> classifyViews=new ArrayList<View>();
	private List<View> subjectViews=new ArrayList<View>();
	
	//Dialog
	public Dialog dialog;
	final Semaphore sp = new Semaphore(1);
	
	/**
	 * Static, so every FindFragment instance shares it. onStop sets it to null and doViewPagerJump
	 * makes a new one.
	 */
	private static Handler mHandler=new MyHandler();
	static class MyHandler extends Handler{}
	/**
	 * The auto-advance tick. It reposts itself, so at most one copy should be queued at a time.
	 */
	private Runnable mRunnable;
	private String imageTextUrl;
	

	/**
	 * Builds the avatar image options, asks checkUserType with no callback so the lottery status
	 * is refreshed without any dialog, and then builds the views, which starts the feed load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		// Publisher avatars use the default avatar for the loading, empty and failed states. They
		// are cached in memory and on disk, left unscaled, and drawn rounded with a radius of
		// 120dp converted to pixels.
		options_userAvatar=new DisplayImageOptions.Builder()
								 .showStubImage(R.drawable.user_default_2)
								.showImageForEmptyUri(R.drawable.user_default_2)
								.showImageOnFail(R.drawable.user_default_2)
								.cacheOnDisc(true) 
								.cacheInMemory(true) 
								.imageScaleType(ImageScaleType.NONE)
								.bitmapConfig(Bitmap.Config.ALPHA_8)
								.displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(getActivity(), 120))).build();
		//拉取用户类型信息来，判断是否弹窗
		checkUserType(null);
		//ui设计
		initView(inflater);
		return mainView;
	}
	
	//手势识别
	private GestureDetector mDetector;
	private GestureDetector.OnGestureListener mListener;
	
	

	/**
	 * Builds the gesture listener and detector, inflates the root layout with no parent, finds the
	 * list, creates the adapter and starts the first feed request. The adapter is not set on the
	 * list here.
	 */
	private void initView(LayoutInflater inflater) {
		//ui设计
		mListener=new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				Toast.makeText(getActivity(), "onDown", Toast.LENGTH_SHORT).show();
				return false;
			}
		};
		
		mDetector=new GestureDetector(getActivity(), mListener);
		
		// Inflated with a null parent, so the root gets its layout params from the container that
		// receives mainView.
		mainView=inflater.inflate(R.layout.fragment_find_layout, null);
		mListView=(ListView) mainView.findViewById(R.id.lv_main);
		mAdapter=new FindBeanAdapter();
		mListView.setOnItemClickListener(this);
				
		//初始化数据
		getFindContent();
	}
	
	/**
	 * Asks the hosting MainActivity to refresh its inbox. getActivity returns null once the
	 * fragment is detached, and nothing is done in that case.
	 */
	public void doRemindInbox() {
		MainActivity ma=(MainActivity) getActivity();
		if(ma!=null){
			ma.refreshInbox(false);
		}
	}
	
	//获取首页内容
	public void getFindContent() {
		//显示进度条
		dialog=ShowDialog.getProgressDialog(getActivity());
		// Each call creates a new progress dialog and stores it in dialog. The success path,
		// doGetNativeData and onStop all dismiss it through that field.
		dialog.show();
		
		
		// The user id is appended only when logged in, so a logged-out user gets the feed without
		// one.
		String url=UrlTool.getGetEncryptionUrl("https://api.example/home/finder?");
		if(SharedPreTool.isLogin(getActivity())){
			url=url+"&userId="+SharedPreTool.getUserId(getActivity());
		}
		StringCallBack callBack=new StringCallBack() {
			@Override
			public String getResult(String result) {
				// Only a non-null result is handled. A null result changes nothing and leaves the
				// dialog as it is.
				if(result!=null){
					ResponseData_find mResponse_data_find = JsonUtil.getResponseData_find(result,getActivity());
					if (mResponse_data_find!=null) {
						// A response that parses is cached. doGetNativeData replays it when a
						// later request fails.
						SharedPreTool.setFindCache(getActivity(), result);
						// listViewItems must be filled before setAdapter, because the adapter
						// reads its size at once.
						listViewItems = sortList(mResponse_data_find);
						mListView.setAdapter(mAdapter);
						dialog.dismiss();
						doRemindInbox();
					}else {
						// A response that does not parse falls back to the cache, as an error does.
						dialog.dismiss();
						doGetNativeData();
					}
				}
				return super.getResult(result);
			}
			@Override
			public Void getError(VolleyError error) {
				// A network error dismisses the dialog and shows the cached feed, if there is one.
				if(dialog!=null) dialog.dismiss();			
				doGetNativeData();
				return super.getError(error);
			}
		};
		VolleyCallBackUtil.DogetStringResult(url, this, callBack,getActivity().getApplicationContext());
	}

	/**
	 * Replays the feed string that the last good request cached. If the cache is null or empty,
	 * nothing is shown. If the cached string does not parse, a new network request is made
	 * instead.
	 */
	protected void doGetNativeData() {
		String response=SharedPreTool.getFindCache(getActivity());
		if(response!=null&&!TextUtils.isEmpty(response)){
			ResponseData_find mResponse_data_find = JsonUtil.getResponseData_find(response,getActivity());
			if (mResponse_data_find!=null) {
				listViewItems = sortList(mResponse_data_find);
				mListView.setAdapter(mAdapter);
				dialog.dismiss();
				doRemindInbox();
			}else {
				// This path and the fallbacks in getFindContent can call each other, with one
				// request per round.
				getFindContent();
			}
		}
		
	}

	/**
	 * Builds the page views for every classify row (type 1) and every subject row (type 2) in
	 * listViewItems. It reads listViewItems, so it needs a loaded feed.
	 */
	protected void initTwoViewPager() {
		for (int i = 0; i < listViewItems.size(); i++) {
			if (listViewItems.get(i).getType()==1) {
				initClassifyViews(listViewItems.get(i).getObject());
			}
			if (listViewItems.get(i).getType()==2) {
				initSubjectViews(listViewItems.get(i).getObject());
			}
		}
		
	}

	/**
	 * Maps contentOrder to typed rows: each "classify" entry adds one type 1 row that holds the
	 * whole classify list, and only when that list is non-empty. Each "subject" entry adds one
	 * type 2 row per subject, and each "product" entry adds one type 3 row per product. Unknown
	 * entries are skipped, and a repeated entry repeats its rows. For example, order
	 * ["classify","product"] with 3 classifies and 2 products gives 3 rows: one type 1 row, then
	 * two type 3 rows. A null response gives an empty list.
	 */
	public synchronized List<Find_list_item_bean> sortList(ResponseData_find responseData) {
		List<Find_list_item_bean> items = new ArrayList<Find_list_item_bean>();
		if (responseData!=null) {
			for (int i = 0; i < responseData.getContentOrder().size(); i++) {
				if (	"classify".equals(responseData.getContentOrder().get(i)) && !responseData.getClassifies().isEmpty()) {//分类
					Find_list_item_bean item =new Find_list_item_bean();
					item.setType(1);
					item.setObject(responseData.getClassifies());
					items.add(item);
					// Also publishes the classify list through the static AirbnbAPP.mClassify each
					// time a classify row is added.
					AirbnbAPP.mClassify=responseData.getClassifies();
				}
				
				if (	"subject".equals(responseData.getContentOrder().get(i))) {//专题
					for (int j = 0; j < responseData.getSubjects().size(); j++) {
						Find_list_item_bean item =new Find_list_item_bean();
						item.setType(2);
						item.setObject(responseData.getSubjects().get(j));
						items.add(item);
					}
				}
				
				if (	"product".equals(responseData.getContentOrder().get(i))) {//产品
					for (int j = 0; j < responseData.getProducts().size(); j++) {
						Find_list_item_bean item =new Find_list_item_bean();
						item.setType(3);
						item.setObject(responseData.getProducts().get(j));
						items.add(item);
					}
				}
			}
		}
		return items;
	}
	
	//点击收藏发送网络请求
	protected void doPostCollect(final int position) {
		// Toggles the favourite state before the request is sent, so the icon changes at once. The
		// new state then picks the save or the cancel endpoint. On failure the error callback
		// flips the state back. The position is read again inside the callbacks, so they use
		// whatever row is at that index when the reply comes.
		String id = ((Product_bean) listViewItems.get(position).getObject()).getId();
		
		
		((Product_bean) listViewItems.get(position).getObject()).setFavor(!((Product_bean) listViewItems.get(position).getObject()).isFavor());
		if (mAdapter!=null) {
			mAdapter.notifyDataSetChanged();
		}
		String url;
		//true就是要提交服务器
		String postBody;
		// isFavor now holds the state after the toggle. True means the product has just been
		// favourited and must be saved on the server.
		if (((Product_bean) listViewItems.get(position).getObject()).isFavor()) {
			url=UrlTool.getGetEncryptionUrl("https://api.example/store/save?");
			 postBody = "userId="+SharedPreTool.getUserId(getActivity())+"&productId="+id;
		}else {
			url=UrlTool.getGetEncryptionUrl("https://api.example/store/cancel?");
			 postBody = "userId="+SharedPreTool.getUserId(getActivity())+"&productId="+id;
		}
		
		StringCallBack callBack=new StringCallBack() {
			@Override
			public String getResult(String result) {
				
				// The toast reads the current state, which the request has just made true on the
				// server, so "saved" and "cancelled" match what was sent.
				if (((Product_bean) listViewItems.get(position).getObject()).isFavor()) {
					Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
				}
				
				if (mAdapter!=null) {
					mAdapter.notifyDataSetChanged();
				}
				
				
				return null;
			}
			@Override
			public Void getError(VolleyError error) {
				if (((Product_bean) listViewItems.get(position).getObject()).isFavor()) {
					Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
				((Product_bean) listViewItems.get(position).getObject()).setFavor(!((Product_bean) listViewItems.get(position).getObject()).isFavor());
				if (mAdapter!=null) {
					mAdapter.notifyDataSetChanged();
				}
				
				return null;
			}
		};
		
		VolleyCallBackUtil.DoPostStringResult(url, this, callBack, getActivity().getApplicationContext(), postBody);
	}
	
	/**
	 * Returns true when logged in. Otherwise it shows a dialog whose confirm button opens
	 * LoginActivity, and it returns false right away without waiting for that choice.
	 */
	private Boolean checkIsLogin(){
		Boolean isLogin=SharedPreTool.isLogin(getActivity());
		if(!isLogin){
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {   
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case AlertDialog.BUTTON_POSITIVE://确定  
						dialog.dismiss();
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						getActivity().startActivity(intent);
						break;
					case AlertDialog.BUTTON_NEGATIVE://取消  
						break;
					}
				}
			};
			AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.Theme_AppCompat_Light)).create(); 
			alertDialog.setTitle("登录硬享公社");
			alertDialog.setMessage("请先登录再进行操作。");
			alertDialog.setButton("确定", listener);
			alertDialog.setButton2("取消", listener);    
			alertDialog.show();
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Opens the lottery screen and marks the launch source as "FindFragment" in the extras.
	 */
	private void goITPVipActivity(){
		Intent intent =new Intent(getActivity(),Lottery_Activity.class);
		intent.putExtra("from","FindFragment");
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.keepslience);
	}
	
	/**
	 * Tells the user they cannot take part in the lottery. The OK handler adds nothing beyond the
	 * dialog's own dismissal.
	 */
	private void showForbidenDig(){
		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {   
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE://确定  
					break;
				}
			}
			};
			AlertDialog forbiden = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.Theme_AppCompat_Light)).create(); 
			forbiden.setTitle("提示");
			forbiden.setMessage("您不是IoT Partner的第一联系人，不能参与抽奖。");
			forbiden.setButton("确定", listener);    
			forbiden.show();
	}

	
	/**
	 * Appends one inflated item_find view per classify to classifyViews. Passing mListView with
	 * attachToRoot false gives the views list layout params without adding them to the list.
	 */
	public void initClassifyViews(Object object) {
		List<Classify_bean> classfies = (List<Classify_bean>) object;
		for (int i = 0; i < classfies.size(); i++) {
			View view_classify=FindFragment.this.getActivity().getLayoutInflater().inflate(R.layout.item_find,mListView,false);
			classifyViews .add(view_classify);
		}
	}
	
	/**
	 * Loads an image URL into the view through the inherited mImageLoader, using the inherited
	 * options.
	 */
	private void displayImage(String string, ImageView iv_bg) {
		mImageLoader.displayImage(string,iv_bg,options);
	}
	
	/**
	 * Appends one item_special view per subject to subjectViews, in subject order, so that
	 * MyViewPagerAdapter_subject can index it by position.
	 */
	public void initSubjectViews(Object object) {
		List<Subject_bean> subjects = (List<Subject_bean>) object;
		for (int i = 0; i < subjects.size(); i++) {
			View view_special = View.inflate(getActivity(),R.layout.item_special,null);
			subjectViews .add(view_special);
		}
	}
	
	
	/**
	 * 切换了布局界面
	 * 
	 */
	private class FindBeanAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listViewItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item and id 0, so callers must use listViewItems and the position
			// directly, as onItemClick does.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The list mixes three row layouts but declares no view types, so a recycled convertView
		 * may belong to another type. Each branch therefore checks the tag class before it reuses
		 * the view. Classify rows are never reused: they are rebuilt on every call.
		 */
		@SuppressLint("CutPasteId")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View returnView=null;
			switch (listViewItems.get(position).getType()) {
			case 1:
				
				// Each new classify pager replaces the field values, so the auto-advance tick
				// moves the most recently built pager.
				mJumpViewpagerParent = FindFragment.this.getActivity().getLayoutInflater().inflate(R.layout.mviewpagerlayout, parent, false);
				mJumpViewViewpager = (ViewPager) mJumpViewpagerParent.findViewById(R.id.mviewpager);
			
			
				MyViewPagerAdapter_classify adapter_classify=new MyViewPagerAdapter_classify();
				adapter_classify.BindData(listViewItems.get(position).getObject());
				List<Classify_bean> classifies=(List<Classify_bean>) listViewItems.get(position).getObject();
				// The page views must exist before setAdapter, because instantiateItem reads them
				// from classifyViews by index.
				initClassifyViews(listViewItems.get(position).getObject());
			
				mJumpViewViewpager.setAdapter(adapter_classify);
				
				// Start near the middle of the endless pager so it can be swiped both ways,
				// rounded down to a multiple of the classify count so the first page is classify
				// 0. With 4 classifies, 1073741823 % 4 = 3 and index = 1073741820; with 3
				// classifies the remainder is 0 and index stays 1073741823. sortList adds no classify
				// row for an empty list, because % by zero throws ArithmeticException.
				int index=1073741823-1073741823 %classifies.size();
				mJumpViewViewpager.setCurrentItem(index);
				// A finger move stops auto-advance. A finger lift starts a fresh 5 second wait.
				// Returning false lets the pager still handle the touch and swipe.
				mJumpViewViewpager.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE:
							doViewPagerCancelJump();
							break;
						case MotionEvent.ACTION_UP:
							doViewPagerJump();
							break;
	
						default:
							break;
						}
						return false;
					}
				});
				returnView=mJumpViewpagerParent;
				break;

			case 2:
				
				View subject_view;
				SubjectViewHolder subjectHolder = null;
				// A view is reused only if its tag is a SubjectViewHolder. Any other view is
				// replaced by a fresh inflate.
				if (convertView == null||convertView.getTag()==null||(!(convertView.getTag() instanceof SubjectViewHolder))) {
					subjectHolder = new SubjectViewHolder();
					subject_view = View.inflate(FindFragment.this.getActivity(), R.layout.item_special, null);
					
					subjectHolder.subject_view_main = subject_view;
					subjectHolder.iv_bg=(ImageView) subject_view.findViewById(R.id.iv_bg);
					subjectHolder.tv_subjectname=(TextView) subject_view.findViewById(R.id.tv_subjectname);
					//把已经初始化的控件记载到打包后的holder,并且记载到view中
					subjectHolder.tv_subjectname.setVisibility(View.INVISIBLE);
					subject_view.setTag(subjectHolder);
				}
				else {
					subject_view = convertView;
				}
				subjectHolder = (SubjectViewHolder) subject_view.getTag();
				// The placeholder is set first so that a recycled row does not show its old
				// picture while the new one loads.
				subjectHolder.iv_bg.setImageResource(R.drawable.place_holder_last);
				mImageLoader.displayImage(((Subject_bean)listViewItems.get(position).getObject()).getPicLink(),subjectHolder.iv_bg,options);
				
				returnView=subjectHolder.subject_view_main;
				break;
			case 3:
				ViewHolder productHolder = null;
				// Same reuse rule as for subjects, but keyed on ViewHolder, so subject and product
				// rows never swap layouts.
				if (convertView == null||convertView.getTag()==null||(!(convertView.getTag() instanceof ViewHolder))) {
					productHolder = new ViewHolder();
					returnView = View.inflate(FindFragment.this.getActivity(), R.layout.item_find_product, null);
					productHolder.view_main = returnView;
					
					productHolder.iv_bg=(ImageView) returnView .findViewById(R.id.iv_bg);
					productHolder.tv_productname=(TextView) returnView.findViewById(R.id.tv_productname);
					productHolder.tv_price=(TextView) returnView.findViewById(R.id.tv_price);
					productHolder.iv_collect=(ImageView) returnView.findViewById(R.id.iv_collect);
					productHolder.tv_publisher=(TextView) returnView.findViewById(R.id.tv_publisher);
					productHolder.iv_publisher=(ImageView) returnView.findViewById(R.id.iv_publisher);
					
					returnView.setTag(productHolder);
				}else {
					returnView = convertView;
				}
				productHolder = (ViewHolder) returnView.getTag();
				productHolder.iv_bg.setImageResource(R.drawable.place_holder_last);
				
				mImageLoader.displayImage(((Product_bean)listViewItems.get(position).getObject()).getPicLink(),productHolder.iv_bg, options);
				productHolder.tv_productname.setText(((Product_bean)listViewItems.get(position).getObject()).getName());
				// The price gets a yuan sign in front, after MakeBeNotNull_price has formatted it.
				productHolder.tv_price.setText("￥"+MakeTextBeauTool.MakeBeNotNull_price(((Product_bean)listViewItems.get(position).getObject()).getPrice()));
				if (((Product_bean)listViewItems.get(position).getObject()).isFavor()) {
					productHolder.iv_collect.setImageResource(R.drawable.collect_have);
				}else {
					productHolder.iv_collect.setImageResource(R.drawable.collect_not);
				}		
				// The listener is set on every bind, so it always carries this row's position. A
				// logged-out user gets the not-logged-in dialog and no request is sent.
				productHolder.iv_collect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SharedPreTool.isLogin(getActivity())) {
							doPostCollect(position);
						}else {
							ShowDialog.doUserNotLogin(getActivity());
						}
					}
				});
				
				// Avatars use options_userAvatar, so they appear rounded, with the default avatar
				// as their fallback.
				mImageLoader.displayImage(((Product_bean)listViewItems.get(position).getObject()).getOwnerHeadLink(),productHolder.iv_publisher,options_userAvatar);
				
				String publisher=((Product_bean)listViewItems.get(position).getObject()).getPublisherName();
				publisher=MakeTextBeauTool.MakeBeNotNull(publisher);
				productHolder.tv_publisher.setText(publisher);
				
				break;
		
			}
			return returnView;
			
			
			
			
		}
		//打包每个子项的控件，每次第一次生成互相都记载到里，后面只管重设内容不用每次查找操作重复创建
		class ViewHolder{
			/**
			 * Found once when the row is inflated and kept on the view's tag, so rebinding only
			 * sets content and does not search the layout again.
			 */
			View view_main;//总view
			ImageView iv_bg;//背景
			TextView tv_productname;//名称
			TextView tv_price;//价格
			ImageView iv_collect;//收藏
			TextView tv_publisher;//发布者
			ImageView iv_publisher;
		}
		class SubjectViewHolder{
			View  subject_view_main;
			ImageView iv_bg;
			TextView tv_subjectname;
		}
		
	}
	/**
	 * Opens FiltrateActivity with no extras, slid in from the right.
	 */
	@Override
	public void onClick(View v) {
		Intent intent=new Intent(getActivity(),FiltrateActivity.class);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.keepslience);
	}
	
	/**
	 * Product rows open the detail screen with the product id and price. Subject rows are routed
	 * by the subject type. Classify rows do nothing here, because their pager pages handle their
	 * own taps.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Find_list_item_bean item = listViewItems.get(position);
		if (item.getType()==3 ) {
			Intent intent =new Intent(getActivity(),ProductDetailActivity.class);
			intent.putExtra("id", ((Product_bean)item.getObject()).getId());
			intent.putExtra("price", ((Product_bean)item.getObject()).getPrice());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.keepslience);
		}else if (item.getType() == 2) {
			int type = ((Subject_bean)item.getObject()).getType();
			int subjectId = ((Subject_bean)item.getObject()).getId();
			String name=((Subject_bean)item.getObject()).getName();
			// Type -1 or 0 opens the subject as a filtered list, with the id passed as a string.
			// Type 1 goes to a special screen chosen by the subject id.
			switch (type) {
			case -1:
			case 0:
				Intent intent =new Intent(getActivity(),FiltrateActivity.class);
				intent.putExtra("id", subjectId+"");
				intent.putExtra("type", "subject");
				intent.putExtra("title", name);
				startActivity(intent);
				
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.keepslience);
				break;
			case 1:
				// Subject 402 opens the lottery, but only for a logged-in user. A cached status of
				// 0, 2 or 3 opens it at once. Any other status asks the server again through
				// checkUserType, which opens it only if the user qualifies.
				if(402==subjectId){
					if(checkIsLogin()){
						int status=SharedPreUtilForLottery.geItpStatus_ForLottery(getActivity());
						if(status==0||status==2||status==3){
							goITPVipActivity();
						}else{
							checkUserType(new CallBackForLotteryActivity() {
								public void doGotLottery() {
									goITPVipActivity();
								}
							});
						}
					}
				}else if(400==subjectId){
					Intent intent1 =new Intent(getActivity(),CourseActivity.class);
					intent1.putExtra("type", 5);
					startActivity(intent1);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.keepslience);	
				}else{	
					Intent intent2=new Intent(getActivity(), WebViewActivity.class);
					intent2.putExtra("id", subjectId);
					intent2.putExtra("name", name);
					intent2.putExtra("from","find");
					startActivity(intent2);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.keepslience);
				}
			// Case 1 has no break and falls through to here, where it only breaks.
			default:
				break;
			}
			
		}
		
	}
	/**
	 * An endless classify pager. It reports Integer.MAX_VALUE pages and maps each position onto a
	 * classify with position % count, so it needs a non-empty classify list.
	 */
	private class MyViewPagerAdapter_classify extends PagerAdapter {
		
		private int mChildCount=0;
		private List<Classify_bean> classifies;
		/**
		 * Stores the page count first, so that each of the next getItemPosition calls reports
		 * POSITION_NONE and the pager rebuilds its pages.
		 */
		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
		public void BindData(Object object){
			this.classifies=(List<Classify_bean>) object;
		}
		/**让viewpager清空缓存**/
		@Override
	    public int getItemPosition(Object object) {
	        // Each call uses up one unit of the count stored by notifyDataSetChanged. Once the
	        // count reaches zero, the default answer from PagerAdapter is used.
	        if ( mChildCount > 0) {
	           mChildCount --;
	           return POSITION_NONE;
	        }
	        return super.getItemPosition(object);
	    }
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(View container, final int position) {
			
			// Several pager positions share one page view. With 4 classifies, position 1073741821
			// and position 1 both use classifyViews.get(1).
			final int mpositonReal = position % classifies.size();
			
			// A view can have only one parent, and addView throws IllegalStateException for a view
			// that still has one. So a page view still held by the pager is detached first.
			ViewGroup group=(ViewGroup) classifyViews.get(mpositonReal).getParent();
			if (group!=null) {
				group.removeView(classifyViews.get(mpositonReal));
			}
			
			((ViewPager) container).addView(classifyViews.get(mpositonReal));
			// Both the product count text and the top area open the classify's filtered list with
			// its id, code and title.
			final TextView textView_name=(TextView) classifyViews.get(mpositonReal).findViewById(R.id.tv_classifyname);//classfiyname
			textView_name.setText(classifies.get(mpositonReal).getName());
			
			final TextView textView=(TextView) classifyViews.get(mpositonReal).findViewById(R.id.tv_productnumber);
			textView.setText(MakeTextBeauTool.MakeBeNotNull_price(classifies.get(mpositonReal).getProductNum())+"个产品");//producenumber
			textView.setOnClickListener(	new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(getActivity(),FiltrateActivity.class);
					intent.putExtra("id", classifies.get(mpositonReal).getId());
					intent.putExtra("code", classifies.get(mpositonReal).getCode());
					intent.putExtra("type", "classify");
					intent.putExtra("title", classifies.get(mpositonReal).getName());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.keepslience);
				}
			});
			ImageView view=(ImageView) classifyViews.get(mpositonReal).findViewById(R.id.iv_bg);
			
			RelativeLayout rl_top=(RelativeLayout) classifyViews.get(mpositonReal).findViewById(R.id.rl_top);
			rl_top.setClickable(true);
			rl_top.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(getActivity(),FiltrateActivity.class);
					intent.putExtra("id", classifies.get(mpositonReal).getId());
					intent.putExtra("code", classifies.get(mpositonReal).getCode());
					intent.putExtra("type", "classify");
					intent.putExtra("title", classifies.get(mpositonReal).getName());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.keepslience);
				}
			});
			displayImage(classifies.get(mpositonReal).getPicLink(),(ImageView) classifyViews.get(mpositonReal).findViewById(R.id.iv_bg));
			return classifyViews.get(mpositonReal);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			int mpositonReal = position % classifies.size();
			// With one or two classifies the current page can share this view; it stays.
			if (mpositonReal != ((ViewPager) container).getCurrentItem() % classifies.size()) {
				((ViewPager) container).removeView(classifyViews.get(mpositonReal));
			}
		}
	}
	/**
	 * A bounded subject pager: one page per subject, reading subjectViews by position.
	 * initSubjectViews must have filled that list in the same order before the adapter is set.
	 */
	private class MyViewPagerAdapter_subject extends PagerAdapter {
		private int mChildCount=0;
		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
		private List<Subject_bean> subjects;
		public void bindData(Object object) {
			this.subjects=(List<Subject_bean>) object;	
		}
		
		@Override
	    public int getItemPosition(Object object) {
	        if ( mChildCount > 0) {
	           mChildCount --;
	           return POSITION_NONE;
	        }
	        return super.getItemPosition(object);
	    }
		@Override
		public int getCount() {
			// This pager does not wrap; its positions index subjects and subjectViews directly.
			return subjects.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Detaches the view from any old parent first, for the same single-parent reason as in the
		 * classify pager. It hides the subject name and routes clicks as onItemClick does for
		 * subjects.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			
			ViewGroup group=(ViewGroup) subjectViews.get(position).getParent();
			if (group!=null) {
				group.removeView(subjectViews.get(position));
			}
			((ViewPager) container).addView(subjectViews.get(position));
			View mview = subjectViews.get(position);
			mview.setClickable(true);
			TextView textView=(TextView) mview.findViewById(R.id.tv_subjectname);
			textView.setVisibility(View.INVISIBLE);
			textView.setClickable(false);
			
			//设置监听
			mview.setOnClickListener(new View.OnClickListener() {
				private int type;
				private int id;
				private String name;

				@Override
				public void onClick(View v) {
					// The subject is read again on every click, so the type, id and name come from
					// the bound list at that moment.
					type = subjects.get(position).getType();
					id = subjects.get(position).getId();
					name=subjects.get(position).getName();
					switch (type) {
					case -1:
					case 0:
						Intent intent =new Intent(getActivity(),FiltrateActivity.class);
						intent.putExtra("id", id+"");
						intent.putExtra("type", "subject");
						intent.putExtra("title", name);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.keepslience);
						break;
					case 1:
						if(402==id){
							if(checkIsLogin()){
								int status=SharedPreUtilForLottery.geItpStatus_ForLottery(getActivity());
								if(status==0||status==2||status==3){
									goITPVipActivity();
								}else{
									checkUserType(new CallBackForLotteryActivity() {
										public void doGotLottery() {
											goITPVipActivity();
										}
									});
								}
							}
						}else if(400==id){
							Intent intent1 =new Intent(getActivity(),CourseActivity.class);
							intent1.putExtra("type", 5);
							startActivity(intent1);
							getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.keepslience);	
						}else{	
							Intent intent2=new Intent(getActivity(), WebViewActivity.class);
							intent2.putExtra("id", id);
							intent2.putExtra("name", name);
							intent2.putExtra("from","find");
							startActivity(intent2);
							getActivity().overridePendingTransition(R.anim.in_from_right,	R.anim.keepslience);
						}
					default:
						break;
					}
				}
			});
			((ImageView) subjectViews.get(position).findViewById(R.id.iv_bg)).setImageResource(R.drawable.place_holder_last);
			displayImage(subjects.get(position).getPicLink(),(ImageView) subjectViews.get(position).findViewById(R.id.iv_bg));
			return subjectViews.get(position);
		}

		/**
		 * Removes the page view but keeps it in subjectViews, so instantiateItem can add it again
		 * later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(subjectViews.get(position));
		}
		
	}
	
	/**
	 * Stops auto-advance while the fragment is not in the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		doViewPagerCancelJump();
	}

	/**
	 * Removes any queued tick. A tick that is already running reposts itself only if it is not
	 * removed again.
	 */
	private void doViewPagerCancelJump() {
		if(mRunnable!=null){
			mHandler.removeCallbacks(mRunnable);
		}
	}
	/**
	 * Restarts auto-advance with a full 5 second wait.
	 */
	@Override
	public void onResume() {
		super.onResume();
		doViewPagerJump();
	}

	/**
	 * Makes a new handler if onStop set it to null and makes the tick if none exists. It then
	 * replaces any queued tick with one that runs 5 seconds from now.
	 */
	private void doViewPagerJump() {
		if(mHandler==null){
			mHandler=new MyHandler();
		}
		if(mRunnable==null){
			mRunnable=new Runnable() {
				@Override
				public void run() {
					// mJumpViewpagerParent and mJumpViewViewpager are assigned together in
					// getView, so a non-null parent means the pager is set too.
					if(mJumpViewpagerParent!=null){
						mJumpViewViewpager.setCurrentItem(
								mJumpViewViewpager.getCurrentItem() + 1);
					}
					// The tick reposts itself, so the pager moves one page every 5 seconds until
					// the callbacks are removed.
					mHandler.postDelayed(mRunnable, 5000); 
				}
			};
		}
		
		// One tick at a time: a touch-up while a tick is queued replaces it.
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, 5000); 

	}
	/**
	 * Removes the tick and drops the shared handler and the tick, so nothing advances while the
	 * fragment is stopped. It also dismisses any progress dialog that is still open.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (	mHandler!=null) {
			mHandler.removeCallbacks(mRunnable);
			mHandler=null;
			mRunnable=null;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	/**
	 * Reads the user's status. Status 0 or 2 qualifies for the lottery at once. Any other status
	 * triggers a second request that checks whether the user is the first contact; a first contact
	 * qualifies and is stored as status 3. On success the callback runs and the status is cached.
	 * Only responses with code "100" are acted on.
	 */
	private void checkUserType(final CallBackForLotteryActivity callback){
		String url = UrlTool.getGetEncryptionUrl("https://api.example/user/show?");
		// The user id is always appended here, even when the user is not logged in.
		url = url + "&userId=" + SharedPreTool.getUserId(getActivity());

		VolleyCallBackUtil.DogetStringResult(url, this, new StringCallBack() {

					@Override
					public String getResult(String result) {

						try {
							JSONObject responseJson = new JSONObject(result);
							String response_code = responseJson.getString("responseCode");
							if ("100".equals(response_code)) {
								JSONObject responseData = responseJson.getJSONObject("responseData");
								int status=responseData.getInt("status");
								// The callback runs before the status is stored, and only when a
								// caller supplied one.
								if(status==0||status==2){
									if(callback!=null){
										callback.doGotLottery();
									}
									SharedPreUtilForLottery.setItpStatus_ForLottery(getActivity(), status);
								}else{
									// Status is neither 0 nor 2, so a second request checks the
									// first-contact flag.
									String url = UrlTool.getGetEncryptionUrl("https://api.example/user/itpDetail?");
									String postBody = "userId="+SharedPreTool.getUserId(getActivity());
									VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {
												@Override
												public String getResult(String result) {
													
													try {
														JSONObject responseJson = new JSONObject(result);
														String response_code = responseJson.getString("responseCode");
														if ("100".equals(response_code)) {
															JSONObject responseData = responseJson.getJSONObject("responseData");
															Boolean firstOrNot = responseData.getBoolean("firstOrNot");
															// A first contact qualifies and is cached as status
															// 3, which onItemClick and the subject pager accept
															// without another request.
															if(firstOrNot){
																if(callback!=null){
																	callback.doGotLottery();
																}
																SharedPreUtilForLottery.setItpStatus_ForLottery(getActivity(), 3);
															}else{
																// The refusal dialog shows only when a caller
																// supplied a callback. So the silent check from
																// onCreateView never shows it.
																if(callback!=null){
																	showForbidenDig();
																}
															}
														}
													} catch (JSONException e) {
													}
													return super.getResult(result);
												}
												@Override
												public Void getError(VolleyError error) {
													Log.e(getActivity().getClass().getName(),error.toString());
													Toast.makeText(getActivity(),"网络错误,请稍后重试", Toast.LENGTH_SHORT).show();
													return super.getError(error);
												}
											}, getActivity(),postBody);
								}
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or that lacks a field, is only logged.
							Log.e(getActivity().getClass().getName(),e.toString());
						}
						return super.getResult(result);
					}

					// Errors on the status request are passed to the base callback with no message
					// to the user.
					@Override
					public Void getError(VolleyError error) {
						return super.getError(error);
					}
				}, getActivity().getApplicationContext());
	}
	
}
