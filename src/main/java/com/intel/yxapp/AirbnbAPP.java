/*
 * Sets up the whole process: it installs the crash handler, starts push, configures the shared
 * image loader and, in the main process for a logged-in user, signs in to RongIM chat. The chat
 * login runs as a chain. doRongLogic either fetches a token from the server or connects with the
 * stored one, doGetToken stores a fresh token and then connects, and a TOKEN_INCORRECT connect
 * error starts another fetch. Static fields expose the application instance, the image loader and
 * shared data lists to the rest of the app.
 */
package com.intel.yxapp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.intel.yxapp.beans.Classify_bean;
import com.intel.yxapp.beans.UnReadBean;
import com.intel.yxapp.exceptionandutil.CrashHandler;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AirbnbAPP extends Application {
	/**
	 * Public static value that starts at -1; this class never changes it.
	 */
	public static int loginstate = -1;
	private static AirbnbAPP mApplication = null;
	private String ProcessName = "";
	private String mAPPprocessName = "com.intel.yxapp";
	private boolean mIsMain = true;
	/**
	 * Process-wide static list that stays null until assigned; this class never assigns it.
	 */
	public static List<Classify_bean> mClassify;
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();  
        // 注册crashHandler  
        crashHandler.init(getApplicationContext());  
        // getInstance and getContext return null until this line runs.
        mApplication = this;
        
        // onCreate runs once in every process the app starts, so the process name decides whether
        // the chat login below happens. If getCurProcessName finds no matching pid it returns
        // null, StringUtils.equals(null, name) is false, and mIsMain becomes false.
        ProcessName = getCurProcessName(this);
		mIsMain = StringUtils.equals(ProcessName, mAPPprocessName);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
        
        initImageLoader(getApplicationContext());
        // 仅在主进程中登录融云
        if(mIsMain){
			  if (SharedPreTool.isLogin(AirbnbAPP.this)) {
				   doRongLogic();
				  }
			}
	}
	/*
	 * ================================*rong 推送处理*==================================
	 */
	public void doRongLogic(){
		// An empty or missing stored token must be fetched first. doGetToken connects on success,
		// so both branches end in doRongHaveGotTokenLogic.
		if(TextUtils.isEmpty(SharedPreTool.getUserChatToken(this))){
			   doGetToken();
		  } else {
			  doRongHaveGotTokenLogic();
		  }
	   }
	private void doRongHaveGotTokenLogic() {
		// init must run before connect and before RongIM.getInstance() in initRongMessage. It runs
		// again every time a token arrives.
		RongIM.init(this,"YOUR_RONG_APP_KEY",R.drawable.ic_launcher);
		try {
			RongIM.connect(SharedPreTool.getUserChatToken((this)),new RongIMClient.ConnectCallback() {
				 @Override
				 public void onSuccess(String userId) {
					Log.d("Connect:", "Login successfully.");
					SharedPreTool.setRongConnectStatus(getApplicationContext(), true);
				 }
				 @Override
				 public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
					// On TOKEN_INCORRECT a new token is requested, and its success path connects
					// again. Every error also records the connect status as false.
					if (errorCode != null
							&& errorCode == RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT) {
						doGetToken();// 重新获取token连接。
					}
					SharedPreTool.setRongConnectStatus(getApplicationContext(), false);
					Log.d("Connect:", "Login failed.");
			  }
			});
		} catch (Exception e) {}
        // The listener is registered right after connect is called, without waiting for its
        // callback.
        initRongMessage();
	}
	
	private void doGetToken() {
		String url=UrlTool.getGetEncryptionUrl("https://api.example/rongcloud/token?");
        String id=SharedPreTool.getUserId(this);
       String head = SharedPreTool.getUserAvatar(this);
       // Form body built by plain concatenation, for example userId=42&reqTag=true&headUrl=
       // followed by the avatar value.
       String postBody = "userId="+id+"&reqTag=true&headUrl="+head;
       VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack(){
    	   @Override
    	public String getResult(String response) {
    		 try {
				// Only a responseCode of "100" stores responseData.token and connects. Other codes
				// and parse errors fall through to the base callback.
				if ("100".equals(new JSONObject(response).optString("responseCode"))) {
					try {
						String token = new JSONObject(response).optJSONObject("responseData").optString("token");
						SharedPreTool.setUserChatToken(token, AirbnbAPP.this);
						doRongHaveGotTokenLogic();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				  }
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		 return super.getResult(response);
    	}
    	   
    	   @Override
    	public Void getError(VolleyError error) {
    		   return super.getError(error);
    	}
       }, this, postBody);
	}

	private void initRongMessage() {
		RongIM.getInstance().setReceiveMessageListener(new RongIM.OnReceiveMessageListener() {
							@Override
							public void onReceived(RongIMClient.Message message, int arg1) {
								// Each non-null incoming message sends a broadcast with action
								// newMessage and a fixed msg extra.
								if (message != null) {
									isBackground(AirbnbAPP.this);
									Intent intent = new Intent();
									intent.setAction("newMessage");
									intent.putExtra("msg", "hello");
									sendBroadcast(intent);
								}
							}
						});
	}
	/**
	 * 判断当前应用程序处于前台还是后台
	 */
	public static boolean isBackground(Context context) {
		// Finds this package's process among the running processes. It returns true only when that
		// process's importance is IMPORTANCE_BACKGROUND, and false for any other importance or
		// when no process with that name is listed.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : tasks) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("后台", appProcess.processName);
					return true;
				} else {
					Log.i("前台", appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}
	    public static String getCurProcessName(Context context) {
		   // Matches this process's pid against the running processes and returns null if none
		   // matches.
		   int pid = android.os.Process.myPid();
		   ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		   for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
		    if (appProcess.pid == pid) {
		     return appProcess.processName;
		   }
		   }
		   return null;
		  }
	 /*
	  * ========================================*以上为rong数据 处理*===========================================
	  */
	 /*
	  * =============================*初始化ILoader*===============================================
	  */
		public static ImageLoader mImageLoader;

		private void initImageLoader(Context applicationContext) {
			// The disk cache is 30 * 1024 * 1024 = 31,457,280 bytes with MD5 file names. LIFO
			// loads the most recently queued image first, and only one size of each image is kept
			// in memory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(30 * 1024 * 1024) // 30 Mb
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			mImageLoader = ImageLoader.getInstance();
			ImageLoader.getInstance().init(config);
		}

		/**
		 * Falls back to the library singleton when initImageLoader has not run yet.
		 */
		public static ImageLoader getmLoader() {
			return mImageLoader != null ? mImageLoader : ImageLoader
					.getInstance();
		}

		public static ContextWrapper getContext() {
			return mApplication;
		}
		public static AirbnbAPP getInstance() {
			return mApplication;
		}
	  /*
	   * ==========================*以上为ILoader沟通*===============================================
	   */
		/*
		 * ==========================*所有部分的存储数据*===============================================
		 */
		public static List<UnReadBean> mUnReadbeans;
		 /*
		 * ==========================*以上所有部分的存储数据*===============================================
		 */
}
