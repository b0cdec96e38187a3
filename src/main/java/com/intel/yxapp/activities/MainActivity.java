package com.intel.yxapp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.intel.yxapp.AboutActivity;
import com.intel.yxapp.AirbnbAPP;
import com.intel.yxapp.CourseActivity;
import com.intel.yxapp.EditUserInfo_FirstLoginActivity;
import com.intel.yxapp.InviteFriendActivity;
import com.intel.yxapp.R;
import com.intel.yxapp.Setting_Activity;
import com.intel.yxapp.beans.UnReadBean;
import com.intel.yxapp.fragments.FindFragment;
import com.intel.yxapp.fragments.ITPFragment;
import com.intel.yxapp.fragments.InboxFragment;
import com.intel.yxapp.fragments.MyCollectionFragment;
import com.intel.yxapp.fragments.MyInformationFragment;
import com.intel.yxapp.fragments.MyPublishFragment;
import com.intel.yxapp.fragments.MyScoreFragment;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActionbarActivity;
import com.intel.yxapp.interfaces_base.CallBackForLotteryActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.location.service.landDivideServeice;
import com.intel.yxapp.service.DownloadService;
import com.intel.yxapp.utils.BackHandledFragment;
import com.intel.yxapp.utils.BackHandledInterface;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.CommitSuicideTool;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.MD5;
import com.intel.yxapp.utils.RegTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.SharedPreUtilForLottery;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.SoundPlayTool;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseImageLoaderAndUmengActionbarActivity
		implements BackHandledInterface {
	private static final String TAG = MainActivity.class.getSimpleName();

	private TextView tv_find, tv_inbox, tv_myproduct, tv_myCollection,
			tv_integral_shopping_mall, tv_myScore, tv_askfriend,
			tv_publishproduct, tv_teachyou, tv_setting, tv_about,
			tv_messagecount;
	private ImageView tvRedPoint;

	public void dofinish(View v) {
		finish();
	}

	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private String[] mPlanetTitles;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private SearchView mSearchView;
	private LocationManager locationManager;
	private MenuItem item;
	private String latitude;
	private String longitude;
	private String city;
	private FrameLayout fl_vis;
	private RelativeLayout rl_find_front;
	private int mActionbarState = 0;
	private boolean extendOperation = true;
	private String drawableTitle;
	private boolean change = false;
	private Menu menu;
	private boolean flag = false;
	private boolean mRedPoint_Show_State = false;
	boolean clickinvite = false;
	private TextView tv_ITP;
	private LinearLayout ll_useravatar;
	private TextView tv_username;
	private TextView tv_doedituserinfo;
	private ImageView iv_user_avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Avatar images use a rounded displayer with a 120dp radius. The default avatar is shown
		// while loading, for an empty link and on failure.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.NONE)
				.showImageOnFail(R.drawable.user_default_2)
				.showImageForEmptyUri(R.drawable.user_default_2)
				.showStubImage(R.drawable.user_default_2)
				.displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(this, 120)))
				.build();
		
		String url = UrlTool
				.getGetEncryptionUrl("https://backend.example/lastVersion?");
		final boolean isLogin = SharedPreTool
				.isLogin(MainActivity.this);
		String postBody = "userid=" + SharedPreTool.getUserId(MainActivity.this);

		VolleyCallBackUtil.DoPostStringResult(url,
				this.getClass().getSimpleName(), new StringCallBack() {
					public String getResult(String response) {
						try {
							String responseCode = new JSONObject(response)
									.optString("responseCode");
							String alertViewContent = new JSONObject(response).getString("alertViewContent");
							if (isLogin) {
								// The toast is skipped when the server sends the literal text
								// "null".
								if(alertViewContent!=null && !"null".equals(alertViewContent)){
									Toast.makeText(MainActivity.this.getApplicationContext(), alertViewContent, Toast.LENGTH_LONG).show();
								}
								String version = new JSONObject(response)
										.optJSONObject("responseData").optString(
												"version");// 远端版本
								// A remote version of "1.0" ends the check with no dialog.
								if ("1.0".equals(version)) {
									return "";
								}
								String url = new JSONObject(response)
										.optJSONObject("responseData").optString(
												"downloadUrl");
								boolean isForceUpdate = new JSONObject(response)
										.optJSONObject("responseData").optBoolean(
												"isForceUpdate");

								if ("100".equals(responseCode)) {
									// The remote version is parsed as an integer and compared with
									// the installed versionCode. For example, "12" against 11
									// shows the update dialog. A non-numeric value throws and ends
									// in the catch below.
									int Version_online = Integer
											.parseInt(version);// 比较远端版本与本地版本大小
									int VersionNative = MainActivity.this
											.getPackageManager().getPackageInfo(
													"com.intel.yxapp", 0).versionCode;
									if (Version_online > VersionNative) {
										ShowUpdate(MainActivity.this, url, isForceUpdate);
									}
								}
							} else {
							String version = new JSONObject(response)
									.optJSONObject("responseData").optString(
											"version");// 远端版本
							if ("1.0".equals(version)) {
								return "";
							}
							String url = new JSONObject(response)
									.optJSONObject("responseData").optString(
											"downloadUrl");
							boolean isForceUpdate = new JSONObject(response)
									.optJSONObject("responseData").optBoolean(
											"isForceUpdate");

							if ("100".equals(responseCode)) {
								int Version_online = Integer
										.parseInt(version);// 比较远端版本与本地版本大小
								int VersionNative = MainActivity.this
										.getPackageManager().getPackageInfo(
												"com.intel.yxapp", 0).versionCode;
								if (Version_online > VersionNative) {
									ShowUpdate(MainActivity.this, url, isForceUpdate);
								}
							}
							}
						} catch (Exception e1) {
							// Any exception here finishes the activity, including a missing
							// alertViewContent (getString throws), a missing responseData, or an
							// unparsable version.
							MainActivity.this.finish();
						}
						return super.getResult(response);
					}

					@Override
					public Void getError(VolleyError error) {
						return super.getError(error);
					}

				}, MainActivity.this, postBody);

		// The first-install flag is cleared before the dialog is shown, so the dialog appears only
		// once. Only the positive button records consent to collect location; cancel stores
		// nothing.
		if (SharedPreTool.isFirstInstall(MainActivity.this)) {
			SharedPreTool.setisFirstInstall(this);
			OnClickListener listener1 = new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {
					case AlertDialog.BUTTON_POSITIVE:// "确认"按钮同意收集地理信息

						SharedPreTool
								.setGeographicInformation(MainActivity.this);

						break;
					default:
						break;
					}
				}
			};
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("提示");
			alertDialog.setMessage("硬享公社将收集您的地理信息");
			alertDialog.setButton("确定", listener1);
			alertDialog.setButton2("取消", listener1);
			alertDialog.show();
		}
		// When this flag is set, all stored preferences are cleared through deleteSharedPreTool.
		if (SharedPreTool.isFirstInstall_leveoTwo(MainActivity.this)) {
			SharedPreTool.deleteSharedPreTool(MainActivity.this);
		}
		goSplashActivity();
		try {
			// Thread.sleep is static, so this pauses the calling UI thread for one second, not the
			// new Thread object.
			new Thread().sleep(1000);
			// The theme must be set before setContentView so the layout inflates with it.
			// initMainActivityView must come after, because it looks up views in that layout.
			setTheme(R.style.Theme_AppCompat_Light);
			setContentView(R.layout.activity_main);

			initMainActivityView(savedInstanceState);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Intent i = new Intent(MainActivity.this, landDivideServeice.class);
		startService(i);

	}

	private static void setupDownloadThread(String url, Context context) {
		Intent intent = new Intent(context, DownloadService.class);
		// DownloadService receives the download address under the "url" extra.
		intent.putExtra("url", url);
		System.out.println("url==" + url);
		context.startService(intent);
	}

	public Dialog ShowUpdate(final Activity context, final String url,
			final boolean isForceUpdate) {
		OnClickListener listener1 = new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:// "确认"按钮
					// 下载apk 升级
					dialog.dismiss();

					// While the download runs, the front overlay is shown, the drawer is locked
					// closed, and the search item and home button are disabled.
					rl_find_front.setVisibility(View.VISIBLE);
					mDrawerLayout
							.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

					flag = true;

					item.setEnabled(false);
					getSupportActionBar().setHomeButtonEnabled(false);
					setupDownloadThread(url, context);

					break;
				case AlertDialog.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
					dialog.dismiss();
					// Declining a forced update calls CommitSuicideTool instead of just closing
					// the dialog.
					if (isForceUpdate) {
						CommitSuicideTool.DoCommitSuicide(context);
					}
					break;
				default:
					break;
				}
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(
				context, R.style.Theme_AppCompat_Light)).create();
		dialog.setTitle("更新提示");
		dialog.setMessage("目前有新的版本，您是否需要更新？");
		dialog.setCancelable(!isForceUpdate);
		dialog.setButton("是", listener1);
		dialog.setButton2("否", listener1);

		dialog.show();
		return dialog;
	}

	private void obtainMyPosition() {
		// 获取用户城市
		String url = UrlTool
				.getGetEncryptionUrl("https://backend.example/position/getByLatAndLng?");

		// Latitude and longitude are appended as query parameters. The city from the reply is
		// stored in the field that modifyULocation sends.
		url += "&lat=" + latitude + "&lng=" + longitude;

		VolleyCallBackUtil.DogetStringResult(url, getApplicationContext(),
				new StringCallBack() {
					private JSONObject object;
					private String province;

					public String getResult(String response) {
						try {
							object = new JSONObject(response);
							province = object.optString("province");
							city = object.optString("city");
							modifyULocation();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return super.getResult(response);
					}

					@Override
					public Void getError(VolleyError error) {
						return super.getError(error);
					}
				}, getApplicationContext());
	}

	private void modifyULocation() {
		String url = UrlTool
				.getGetEncryptionUrl("https://backend.example/user/modify?");
		String contentBody = "id=" + SharedPreTool.getUserId(MainActivity.this)
				+ "&uLocation=" + city;

		VolleyCallBackUtil.DoPostStringResult(url, this,
				new StringCallBack() {

					@Override
					public String getResult(String response) {

						// A null response sends the same modify request again.
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								if ("100".equals(obj.optString("responseCode"))) {
								}
							} catch (JSONException e) {
							}
						} else {
							modifyULocation();
						}

						return null;
					}

					@Override
					public Void getError(VolleyError error) {
						return null;
					}

				}, MainActivity.this, contentBody);
	}

	private void initMainActivityView(Bundle savedInstanceState) {
		initMenus();
		getSupportActionBar().setIcon(new BitmapDrawable());
		getSupportActionBar().setHomeButtonEnabled(true);
		initState();
		mTitle = mDrawerTitle = getTitle();
		mPlanetTitles = getResources().getStringArray(R.array.planets_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this,
				mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
				Options options = new Options();
				// ALPHA_8 keeps only the alpha channel of the decoded avatar.
				options.inPreferredConfig = Config.ALPHA_8;
				Bitmap bt = BitmapFactory.decodeResource(getResources(),
						R.drawable.user, options);
				BitmapUtil.toAvatarBitmap(bt, MainActivity.this);

				mRedPoint_Show_State = false;
				if (tvRedPoint != null) {
					tvRedPoint.setVisibility(View.INVISIBLE);// 隐藏红点
				}
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {

				getSupportActionBar().setTitle(mDrawerTitle);
				if (mSearchView != null) {
					mSearchView.setVisibility(View.VISIBLE);
				}

				// Refreshes the unread count without navigating to the inbox.
				refreshInbox(false);
				syncState();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				if (mSearchView != null) {
					mSearchView.setVisibility(View.VISIBLE);
					// Fades the search view as the drawer opens. An offset of 0.25 gives alpha
					// 0.75.
					setAlpha(mSearchView, 1 - slideOffset);
				}
			}

		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// extendOperation starts true, so the drawer is open on first launch.
		if (extendOperation) {
			mDrawerLayout.openDrawer(mDrawerList);
		}

		Intent intent = getIntent();
		if (intent.getData() != null) {

			String scheme = intent.getData().getScheme();

			// A "rong" deep link opens the inbox once the unread refresh returns. Without a link,
			// only a fresh start selects Find; a restore leaves the fragments to the
			// FragmentManager.
			if ("rong".equals(scheme)) {
				// 收件箱
				goToInbox();

			}
		} else if (savedInstanceState == null) {
			setSelection(0);
			selectItem(0);
		}

		getSupportFragmentManager().addOnBackStackChangedListener(
				new OnBackStackChangedListener() {

					@Override
					public void onBackStackChanged() {

						// Every back stack entry is named by its drawer position (see selectItem),
						// so the top entry's name parses as an int and indexes planets_array. For
						// example, entry "8" sets the title to mPlanetTitles[8].
						BackStackEntry be = getSupportFragmentManager()
								.getBackStackEntryAt(
										getSupportFragmentManager()
												.getBackStackEntryCount() - 1);
						String entryName = be.getName();
						int position = Integer.valueOf(entryName);
						drawableTitle = mPlanetTitles[position];
						setTitle(mPlanetTitles[position]);
					}

				});

	}

	protected void refreshTitle(int position) {
	}

	/**
	 * The splash screen is started from a new thread at priority 10, the maximum. The priority is
	 * set after start().
	 */
	private void goSplashActivity() {
		class MyThread extends Thread {
			@Override
			public void run() {
				startActivity(new Intent(MainActivity.this, SplashActivity.class));
				// The same animation on both sides of the transition.
				MainActivity.this.overridePendingTransition(R.anim.keepsliencezero,
						R.anim.keepsliencezero);
			}
		}
		MyThread mt = new MyThread();
		mt.start();
		mt.setPriority(Thread.MAX_PRIORITY);
	}

	private void goToInbox() {
		refreshInbox(true);
	}

	@SuppressLint("NewApi")
	public static void setAlpha(View view, float alpha) {
		// View.setAlpha needs API 11. Below that, a zero-length AlphaAnimation with fillAfter
		// holds the alpha value.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
			alphaAnimation.setDuration(0);
			alphaAnimation.setFillAfter(true);
			view.startAnimation(alphaAnimation);
		} else {
			view.setAlpha(alpha);
		}
	}

	public void clickinbox(View view) {
		if (setSelection(1)) {
			selectItem(1);
		}
	}

	public void clickmyinformation(View view) {

		if (setSelection(2)) {
			selectItem(2);
		}
	}

	public void doIntegral(View v) {
		if (setSelection(11)) {
			selectItem(11);
		}
	}

	private boolean setSelection(int position) {
		// Positions 1, 5 and 8 to 13 require login. For these a not-logged-in dialog is shown and
		// false is returned, so callers must open nothing when the result is false.
		if (position == 1 || position == 5 || position == 8 || position == 9
				|| position == 10 || position == 11 || position == 12
				|| position == 13) {
			if (!SharedPreTool.isLogin(MainActivity.this)) {
				ShowDialog.doUserNotLogin(this);
				return false;
			}
		}
		// Pops everything above the root entry so each selection stacks at most one fragment on
		// it. doBackLogic relies on this when it treats a count of 1 as "only the root is left".
		while (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStackImmediate();
		}
		tv_find.setSelected(false);
		tv_inbox.setSelected(false);
		tv_myproduct.setSelected(false);
		tv_myScore.setSelected(false);
		tv_myCollection.setSelected(false);
		tv_ITP.setSelected(false);
		tv_integral_shopping_mall.setSelected(false);
		tv_askfriend.setSelected(false);
		tv_publishproduct.setSelected(false);
		tv_teachyou.setSelected(false);
		tv_setting.setSelected(false);
		tv_about.setSelected(false);

		tv_username.setSelected(false);
		tv_doedituserinfo.setSelected(false);
		ll_useravatar.setSelected(false);

		switch (position) {
		case 0:
			tv_find.setSelected(true);
			break;
		case 1:
			tv_inbox.setSelected(true);
			break;
		case 2:
			break;
		case 5:
			tv_myproduct.setSelected(true);
			break;
		case 8:
			tv_myScore.setSelected(true);
			break;
		case 9:
			tv_myCollection.setSelected(true);
			break;
		case 10:
			tv_ITP.setSelected(true);
			break;
		case 11:
			tv_integral_shopping_mall.setSelected(true);
			break;
		case 12:
			tv_askfriend.setSelected(true);
			break;
		case 13:
			tv_publishproduct.setSelected(true);
			break;
		case 14:
			tv_teachyou.setSelected(true);
			break;
		case 15:
			tv_setting.setSelected(true);
			break;
		case 16:
			tv_about.setSelected(true);
			break;
		// Position 17 highlights the whole user header: avatar row, name and edit link.
		case 17:
			ll_useravatar.setSelected(true);
			tv_username.setSelected(true);
			tv_doedituserinfo.setSelected(true);
		default:
			break;
		}
		// Records the selected position as the action bar state, even for positions that launch an
		// activity instead of a fragment.
		changeActionbar(position);
		return true;

	}

	private void changeActionbar(int position) {
		mActionbarState = position;
		// Invalidating the menu makes onCreateOptionsMenu rebuild it for the new state.
		supportInvalidateOptionsMenu();
	}

	public void Tv_publish_product_click(View view) {
		if (setSelection(13)) {
			if (!SharedPreTool.isLogin(MainActivity.this)) {

				ShowDialog.doUserNotLogin(MainActivity.this);
			} else {
				String nickName = SharedPreTool.getNickName(MainActivity.this);
				String avatar = SharedPreTool.getUserAvatar(MainActivity.this);
				String userName = SharedPreTool.getRealName(MainActivity.this);
				boolean Valid = true;
				if (RegTool.isNull(nickName) || RegTool.isNull(avatar)
						|| RegTool.isNull(userName))
					Valid = false;
				if (Valid) {
					Intent intent = new Intent(MainActivity.this,
							PublishProductActivity.class);
					startActivity(intent);
					changeActionbar(0);
				} else {
					ShowDialog.doUserNickNameOrAvatarNotValid(this);
				}
			}
		}
	}

	private void initMenus() {
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_doedituserinfo = (TextView) findViewById(R.id.tv_doedituserinfo);
		iv_user_avatar = (ImageView) findViewById(R.id.iv_user_avatar);
		iv_user_avatar.setClickable(true);
		tv_publishproduct = (TextView) findViewById(R.id.tv_publish_product);
		tv_find = (TextView) findViewById(R.id.tv_find);
		tv_inbox = (TextView) findViewById(R.id.tv_inbox);
		tv_myScore = (TextView) findViewById(R.id.tv_myscore);
		tv_myproduct = (TextView) findViewById(R.id.tv_myproduct);
		tv_myCollection = (TextView) findViewById(R.id.tv_mycollect);
		tv_askfriend = (TextView) findViewById(R.id.tv_askfriend);
		tv_doedituserinfo = (TextView) findViewById(R.id.tv_doedituserinfo);
		ll_useravatar = (LinearLayout) findViewById(R.id.ll_useravatar);
		tv_ITP = (TextView) findViewById(R.id.tv_itp);
		tv_integral_shopping_mall = (TextView) findViewById(R.id.tv_integral_shopping_mall);
		tv_teachyou = (TextView) findViewById(R.id.tv_teachyou);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_messagecount = (TextView) findViewById(R.id.tv_messagecount);
		rl_find_front = (RelativeLayout) findViewById(R.id.rl_find_front);
        mImageLoader.displayImage(SharedPreTool.getUserPicLink(this), iv_user_avatar, options);

	}

	public void dotvfind(View view) {
		if (setSelection(0)) {
			selectItem(0);
		}
	}

	public void click_tv_myproduct(View view) {

		if (setSelection(5)) {
			selectItem(5);
		}
	}

	private void initState() {
		SharedPreferences preferences = getSharedPreferences("APPCONFIG",
				Context.MODE_PRIVATE);
		// A missing ISUSERLOGIN value defaults to true, so loginstate becomes 1 unless false was
		// stored.
		boolean isUserLogin = preferences
				.getBoolean("ISUSERLOGIN", true);
		if (isUserLogin) {
			AirbnbAPP.loginstate = 1;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// mActionbarState, set by changeActionbar, decides which menu is inflated. The item field
		// is reassigned to whichever item was found last.
		switch (mActionbarState) {
		case 0:
			if ("发现".equals(drawableTitle)) {
				inflater.inflate(R.menu.main, menu);
				item = menu.findItem(R.id.search);
				item.setVisible(true);
				item.setOnMenuItemClickListener(new OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent_search = new Intent(MainActivity.this,
								Search_Activity.class);
						startActivity(intent_search);
						return true;
					}
				});
				break;
			}
			// 收件箱标题时继续按收件箱处理，其他标题不加菜单
			if (!"收件箱".equals(drawableTitle)) {
				break;
			}
		case 1:
			// With change true the search menu is used; otherwise the inbox refresh menu, which
			// assumes content_frame holds an InboxFragment.
			if (change) {
				inflater.inflate(R.menu.main, menu);
				item = menu.findItem(R.id.search);
				item.setVisible(true);
				item.setOnMenuItemClickListener(new OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent_search = new Intent(MainActivity.this,
								Search_Activity.class);
						startActivity(intent_search);
						return true;
					}
				});
			}
			if (!change) {
				inflater.inflate(R.menu.main_inbox, menu);
				item = menu.findItem(R.id.refresh);
				item.setOnMenuItemClickListener(new OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						((InboxFragment) getSupportFragmentManager()
								.findFragmentById(R.id.content_frame))
								.ReFresh();
						return true;
					}
				});
			}
			break;
		case 2:
			inflater.inflate(R.menu.main_myinformation, menu);
			item = menu.findItem(R.id.edit);
			item.setOnMenuItemClickListener(new OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Intent intent = new Intent(MainActivity.this,
							EditUserInfo_FirstLoginActivity.class);
					startActivity(intent);
					changeActionbar(0);
					return true;
				}
			});
			break;

		default:
			break;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		@SuppressWarnings("unused")
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Swaps fragments in the main content view
	 */
	private void selectItem(int position) {
		// Create the fragment for the given position
		Fragment fragment = getFragmentByPosition(position);

		if (fragment != null) {
			// The position is stored before the transaction is committed.
			SharedPreTool.setITPFragmentPosition(MainActivity.this, position);
			FragmentManager fragmentManager = getSupportFragmentManager();
			// The entry name is the position as a string, and the back stack listener parses it
			// back into a title index. Any other addToBackStack name would make Integer.valueOf
			// throw there.
			fragmentManager
					.beginTransaction()
					.addToBackStack(position + "")
					// Backstack entry
					// name =>
					// position
					// string
					.replace(R.id.content_frame, fragment).commit();

			// Update the title and close the drawer
			setTitle(mPlanetTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);

		}
	}

	/**
	 * Only positions 0, 1, 2, 5, 8, 9 and 10 map to fragments. For any other position null is
	 * returned and selectItem does nothing.
	 */
	private Fragment getFragmentByPosition(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new FindFragment();
			break;
		case 1:
			fragment = new InboxFragment();
			break;
		case 2:
			fragment = new MyInformationFragment();
			break;
		case 5:
			fragment = new MyPublishFragment();
			break;
		case 8:
			fragment = new MyScoreFragment();
			break;
		case 9:
			fragment = new MyCollectionFragment();
			break;
		case 10:
			fragment = new ITPFragment();
			break;
		default:
			break;
		}
		return fragment;
	}

	/**
	 * Fragment that appears in the "content_frame", shows a planet
	 */
	public static class PlanetFragment extends Fragment {
		public static final String ARG_PLANET_NUMBER = "planet_number";

		public PlanetFragment() {
			// Empty constructor required for fragment subclasses
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_planet,
					container, false);
			// Requires the ARG_PLANET_NUMBER argument. It must be a valid index into
			// planets_array.
			int i = getArguments().getInt(ARG_PLANET_NUMBER);
			String planet = getResources()
					.getStringArray(R.array.planets_array)[i];

			// The drawable is looked up by the lowercased planet name; getIdentifier returns 0
			// when there is none.
			int imageId = getResources().getIdentifier(
					planet.toLowerCase(Locale.getDefault()), "drawable",
					getActivity().getPackageName());
			((ImageView) rootView.findViewById(R.id.image))
					.setImageResource(imageId);
			getActivity().setTitle(planet);
			return rootView;
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and
	 * onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (myNetReceiver != null) {
			unregisterReceiver(myNetReceiver);
		}
	}

	public void clickregorlogin(View v) {
		mDrawerLayout.closeDrawer(mDrawerList);
		// The 400 ms delay lets the drawer close before LoginActivity starts.
		mDrawerLayout.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				changeActionbar(0);
			}
		}, 400);
	}

	public void clickmyscores(View v) {
		if (setSelection(8)) {

			selectItem(8);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		RefreshView();

		checkUserType(null);

		// 获取到最上层
		if (tvRedPoint == null) {
			// The action bar's container holds the AppCompat Toolbar, the row that holds the title.
			// The red dot is appended there, after the title.
			FrameLayout actionBarContainer = getActionBarContainer();
			ViewGroup ll_p = (ViewGroup) actionBarContainer.getChildAt(0);

			tvRedPoint = new ImageView(this);
			// A 7dp square dot with a 10dp top margin.
			LinearLayout.LayoutParams lp_red = new LinearLayout.LayoutParams(
					BitmapUtil.dip2px(this, 7), BitmapUtil.dip2px(this, 7));
			lp_red.gravity = Gravity.TOP;
			lp_red.topMargin = 0;
			lp_red.topMargin = BitmapUtil.dip2px(this, 10);
			tvRedPoint.setLayoutParams(lp_red);
			tvRedPoint.setImageResource(R.drawable.oval_bg_red_newmessage);
			ll_p.addView(tvRedPoint);
		}

		// Restores the dot from mRedPoint_Show_State. The "newMessage" receiver sets that state,
		// and closing the drawer clears it.
		if (mRedPoint_Show_State) {
			if (tvRedPoint != null) {
				tvRedPoint.setVisibility(View.VISIBLE);
			}
		} else {
			if (tvRedPoint != null) {
				tvRedPoint.setVisibility(View.INVISIBLE);// 隐藏红点
			}
		}

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("newMessage");
		registerReceiver(myNetReceiver, mFilter);

	}

	private void checkUserType(final CallBackForLotteryActivity callback) {
		String url = UrlTool.getGetEncryptionUrl("https://backend.example/user/show?");
		url += "&userId=" + SharedPreTool.getUserId(this);

		VolleyCallBackUtil.DogetStringResult(url, this, new StringCallBack() {
			@Override
			public String getResult(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					String response_code = responseJson
							.getString("responseCode");
					if ("100".equals(response_code)) {
						JSONObject responseData_ = responseJson
								.getJSONObject("responseData");
						int status = responseData_.getInt("status");
						// Status 0 or 2 is stored as is. Other statuses query itpDetail, and there
						// firstOrNot stores status 3. The callback runs in both cases when
						// present.
						if (status == 0 || status == 2) {
							if (callback != null) {
								callback.doGotLottery();
							}
							SharedPreUtilForLottery.setItpStatus_ForLottery(
									MainActivity.this, status);
						} else {

							String url = UrlTool
									.getGetEncryptionUrl("https://backend.example/user/itpDetail?");
							String postBody = "userId="
									+ SharedPreTool
											.getUserId(MainActivity.this);

							VolleyCallBackUtil.DoPostStringResult(url, this,
									new StringCallBack() {
										@Override
										public String getResult(String response) {
											try {
												JSONObject responseJson = new JSONObject(
														response);
												String response_code = responseJson
														.getString("responseCode");
												if ("100".equals(response_code)) {
													JSONObject responseData_ = responseJson
															.getJSONObject("responseData");
													Boolean firstOrNot = responseData_
															.getBoolean("firstOrNot");
													if (firstOrNot) {
														if (callback != null) {
															callback.doGotLottery();
														}
														SharedPreUtilForLottery
																.setItpStatus_ForLottery(
																		MainActivity.this,
																		3);
													} else {
														if (callback != null) {
															callback.doGotLottery();
														}
													}
												}
											} catch (JSONException e) {
												Log.e(MainActivity.this
														.getClass().getName(),
														e.toString());
											}
											return super.getResult(response);
										}

										@Override
										public Void getError(VolleyError error) {
											Toast.makeText(MainActivity.this,
													"网络错误,请稍后重试", Toast.LENGTH_SHORT).show();
											return super.getError(error);
										}
									}, MainActivity.this, postBody);
						}
					}
				} catch (JSONException e) {
					Log.e(MainActivity.this.getClass().getName(), e.toString());
				}
				return super.getResult(response);
			}

			@Override
			public Void getError(VolleyError error) {
				Toast.makeText(MainActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				return super.getError(error);
			}
		}, getApplicationContext());
	}

	private FrameLayout getActionBarContainer() {
		FrameLayout fl = null;
		int actionBarContainerId = 0;
		// The support action bar's container id comes from the app package (AppCompat's
		// resources). Lookup failures leave the result null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			actionBarContainerId = getResources().getIdentifier(
					"action_bar_container", "id", "com.intel.yxapp");
		} else {
			actionBarContainerId = getResources().getIdentifier(
					"action_bar_container", "id", "com.intel.yxapp");
		}
		try {
			fl = (FrameLayout) getWindow().getDecorView().findViewById(
					actionBarContainerId);
		} catch (Exception e) {
		}
		return fl;
	}

	private void RefreshView() {
		if (SharedPreTool.isLogin(MainActivity.this)) {

			// The avatar is replaced only when a picture link is stored.
			if (!TextUtils.isEmpty(SharedPreTool
					.getUserPicLink(MainActivity.this)))
				mImageLoader.displayImage(
						SharedPreTool.getUserPicLink(MainActivity.this),
						iv_user_avatar, options);

			tv_doedituserinfo.setVisibility(View.VISIBLE);
			tv_doedituserinfo.setText("编辑个人资料");

			String userName = SharedPreTool.getUserName(MainActivity.this);
			// Falls back to a placeholder for null, empty, or any case of "null".
			if ((userName != null) && (!TextUtils.isEmpty(userName))
					&& !"null".equals(userName.toLowerCase())) {
				tv_username.setText(userName);
			} else {
				tv_username.setText("昵称未填写");
			}

			tv_username.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 17 is not a login-gated position, so this only highlights the header before
					// opening the editor.
					if (setSelection(17)) {

						Intent intent = new Intent(MainActivity.this,
								EditUserInfo_FirstLoginActivity.class);
						startActivity(intent);
						changeActionbar(0);
					}
				}
			});
			iv_user_avatar.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (setSelection(17)) {
						Intent intent = new Intent(MainActivity.this,
								EditUserInfo_FirstLoginActivity.class);
						startActivity(intent);
						changeActionbar(0);
					}
				}
			});
		} else {
			iv_user_avatar.setImageResource(R.drawable.user_default_2);
			tv_doedituserinfo.setVisibility(View.GONE);
			tv_username.setText("注册或登录");
			tv_username
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (setSelection(17)) {
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);
								changeActionbar(0);
							}
						}
					});

			iv_user_avatar.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(setSelection(17)){
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
					changeActionbar(0);
					}
				}
			});
		}
	}

	public void doSetting(View view) {
		if (setSelection(15)) {
			// 15 is not login-gated in setSelection, so login is checked here instead.
			if (!SharedPreTool.isLogin(MainActivity.this)) {
				ShowDialog.doUserNotLogin(this);
			} else {
				Intent intent = new Intent(MainActivity.this,
						Setting_Activity.class);
				startActivity(intent);
				changeActionbar(0);
			}
		}
	}

	public void refreshInbox(final boolean gotoInbox) {
		if (SharedPreTool.isLogin(MainActivity.this)) {
			String url = UrlTool
					.getGetEncryptionUrl("https://backend.example/message/getReadOrMsg?");
			// Requests records with msgState 1, up to 100 of them, starting at index 1.
			String body = "&userId="
					+ SharedPreTool.getUserId(MainActivity.this)
					+ "&msgState=1&searchNum=100&startIndex=1";
			VolleyCallBackUtil.DoPostStringResult(url, this,
					new StringCallBack() {
						@Override
						public String getResult(String response) {
							try {
								JSONObject object = new JSONObject(response)
										.optJSONObject("responseData");
								if (object != null) {
									List<UnReadBean> unread = JsonUtil
											.getUnreadMessage(object
													.getJSONArray("messageRecordList"));
									// The unread list is kept in AirbnbAPP.mUnReadbeans, which
									// showUnreadCount reads for the badge count and sound digest.
									AirbnbAPP.mUnReadbeans = unread;
									if (unread != null && unread.size() > 0) {
										// 有新信息
										showUnreadCount(true);
									} else {
										showUnreadCount(false);
									}
								}
								// Navigation to the inbox happens only after the unread request
								// returns, so the badge is already updated. It still runs when
								// responseData is absent, but not after a JSONException.
								if (gotoInbox) {
									clickinbox(null);
								}
							} catch (JSONException e) {
							}
							return null;
						}

						@Override
						public Void getError(VolleyError error) {
							return null;
						}
					}, MainActivity.this, body);
		}
	}

	public void showUnreadCount(boolean hasUnread) {

		if (tv_inbox != null && hasUnread) {
			String count = "";
			if (AirbnbAPP.mUnReadbeans != null) {
				count = AirbnbAPP.mUnReadbeans.size() + "";
			}
			// The badge is shown only for a non-empty count other than "0".
			if (!TextUtils.isEmpty(count) && !"0".equals(count)) {
				tv_messagecount.setVisibility(View.VISIBLE);

				tv_messagecount.setText(count);
			}

			// 检测是否需要播放新消息提示音
			if (AirbnbAPP.mUnReadbeans != null) {
				String digest = MD5.getMD5(AirbnbAPP.mUnReadbeans.toString());
				String storedDigest = SharedPreTool.getRemindSoundDig(MainActivity.this);

				// The unread list's toString is hashed with MD5, and the sound plays only when
				// that digest differs from the stored one. Storing the new digest keeps the same
				// unread set from triggering it again.
				if (!digest.equals(storedDigest)) {
					doRemindSound();
					SharedPreTool.setRemindSoundDig(MainActivity.this, digest);
				}
			}

		} else {
			tv_messagecount.setVisibility(View.INVISIBLE);
			tv_inbox.setText("收件箱");
		}
	}

	private void doRemindSound() {
		SoundPlayTool.playSound(R.raw.remind, this);
	}

	public void clickmycollections(View v) {

		if (setSelection(9)) {
			selectItem(9);
		}
	}

	public void doSetting_userinfo(View view) {
		if (setSelection(17)) {
			if (SharedPreTool.isLogin(MainActivity.this)) {
				Intent intent = new Intent(MainActivity.this,
						EditUserInfo_FirstLoginActivity.class);
				startActivity(intent);
				changeActionbar(0);
			}

		}
	}

	public void doITP(View v) {
		if (setSelection(10)) {
			selectItem(10);
		}
	}

	public void integralShoppingMall(View view) {
		// 11 is login-gated, so only logged-in users reach the mall.
		if (setSelection(11)) {
			Intent intent = new Intent(this, IntegralShoppingMall.class);
			startActivity(intent);
			changeActionbar(0);
		}
	}

	public void doAbout(View v) {
		if (setSelection(16)) {
			Intent intent = new Intent(MainActivity.this, AboutActivity.class);
			startActivity(intent);
			changeActionbar(0);
		}
	}

	public void doaskFriend(View v) {
		if (setSelection(12)) {
			if (!SharedPreTool.isLogin(MainActivity.this)) {
				doLogin();
			} else {
				doGetUserInfo();
			}
		}
	}

	private void doLogin() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:// "确认"按钮跳转登录
					dialog.dismiss();
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
					changeActionbar(0);

					break;
				default:
					break;
				}
			}
		};
		AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(
				MainActivity.this, R.style.Theme_AppCompat_Light)).create();
		alertDialog.setTitle("登录硬享公社");
		alertDialog.setMessage("请先登录再进行操作。");
		alertDialog.setButton("确定", listener);
		alertDialog.setButton2("取消", listener);
		alertDialog.show();
	}

	private void doGetUserInfo() {
		String url = UrlTool.getGetEncryptionUrl("https://backend.example/user/show?");
		url += "&userId=" + SharedPreTool.getUserId(MainActivity.this);

		VolleyCallBackUtil.DogetStringResult(url, MainActivity.this,
				new StringCallBack() {
					public String getResult(String response) {
						try {
							JSONObject jsonRes = new JSONObject(response);
							String code = jsonRes.optString("responseCode");
							if ("100".equals(code)) {
								String inviteCode = jsonRes.optJSONObject(
										"responseData").optString("inviteCode");
								// The share text embeds the user's invite code from user/show.
								String shareUrl = "和我一起加入英特尔硬享公社吧！点击  http://backend.example/share.html 下载硬享公社APP，完成注册。这里是Intel平台智能硬件产品及相关组件的专业产品库，Intel物联网合作伙伴（IoT Partner）会员申请直通车。别忘了输入我的邀请码"
										+ inviteCode + ",为我增加积分喔！";
								Intent intent = new Intent(MainActivity.this,
										InviteFriendActivity.class);
								intent.putExtra("from", "Main");
								intent.putExtra("shareUrl", shareUrl);
								startActivity(intent);
								changeActionbar(0);
							}
						} catch (JSONException e) {
							Toast.makeText(MainActivity.this, "网络数据格式错误",
									Toast.LENGTH_SHORT).show();
							Log.e(MainActivity.this.getClass().getName(),
									e.toString());
						}
						return response;
					}

					@Override
					public Void getError(VolleyError error) {
						Toast.makeText(MainActivity.this, "网络错误, 请稍后重试",
								Toast.LENGTH_SHORT).show();
						return null;
					}
				}, getApplicationContext());
	}

	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Showing the dot and recording the state lets onResume restore it after the activity
			// returns to the foreground.
			if (intent.getAction().equals("newMessage")) {

				tvRedPoint.setVisibility(View.VISIBLE);
				mRedPoint_Show_State = true;
			}
		}

	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getData() != null) {
			String scheme = intent.getData().getScheme();

			if ("rong".equals(scheme)) {

				goToInbox();
			}
		}
		if (intent != null) {
			// A missing "new" extra counts as true, so such an intent resets to Find and hides the
			// badge.
			boolean isNew = intent.getBooleanExtra("new", true);
			if (isNew) {

				dotvfind(null);
				tv_inbox.setText("收件箱");

				tv_messagecount.setVisibility(View.INVISIBLE);
			}
		}
		if (intent != null) {
			// A missing "extend" extra stores false, but the drawer is opened regardless.
			extendOperation = intent.getBooleanExtra(
					"extend", false);
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	private void doBackLogic() {
		try {
			int count = getSupportFragmentManager().getBackStackEntryCount();
			// A count of 1 means only the root fragment remains, so back asks whether to exit.
			// Otherwise the stack is popped to the root and the action bar goes back to state 0.
			if (count == 1) {
				change = false;

				OnClickListener listener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序
							finish();
							break;
						default:
							break;
						}
					}
				};
				AlertDialog alertDialog = new AlertDialog.Builder(
						new ContextThemeWrapper(MainActivity.this,
								R.style.Theme_AppCompat_Light)).create();
				alertDialog.setTitle("系统提示");
				alertDialog.setMessage("确定要退出吗");
				alertDialog.setButton("确定", listener);
				alertDialog.setButton2("取消", listener);
				alertDialog.show();
			} else {
				while (getSupportFragmentManager().getBackStackEntryCount() > 1) {
					getSupportFragmentManager().popBackStackImmediate();
					changeActionbar(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs doBackLogic first. super.onBackPressed runs only when no BackHandledFragment
		// consumed the press and the back stack is empty.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			doBackLogic();
			if (mBackHandedFragment == null
					|| !mBackHandedFragment.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					super.onBackPressed();
				}
			}
		}
		// Back is consumed here; other keys, such as volume, go on to the default key handling.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void dotechTakePicture(View view) {
		if (setSelection(14)) {
			Intent intent = new Intent(MainActivity.this, CourseActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			changeActionbar(0);
		}
	}

	private BackHandledFragment mBackHandedFragment;

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		// Fragments register themselves here so back presses can be offered to them first.
		this.mBackHandedFragment = selectedFragment;
	}

	public boolean onKeyDown1(int keyCode, KeyEvent event, Menu menu) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
