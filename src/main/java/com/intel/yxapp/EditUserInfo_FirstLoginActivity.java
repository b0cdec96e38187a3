/*
 * Shows and completes the signed-in user's profile on first login. Fields are filled from the
 * locally stored user record (SharedPreTool) and from the server's user/show reply. onCreate
 * starts a location client, and its first fix is sent to the server to resolve a province and
 * city. If the user has no stored city, that result is posted back as their location. getItpGrade
 * writes uLocation and location, which the later location callback and modifyULocation read, so
 * what those show depends on which reply arrives first. A new avatar goes through a camera/album
 * popup, a crop, a multipart upload on a background thread and a setPic post. The back key and the
 * back/finish handlers post the stored profile fields to user/modify, but only when a nickname is
 * set.
 */
package com.intel.yxapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.intel.yxapp.activities.AddressChoose;
import com.intel.yxapp.activities.EditUserInfo_Confirm;
import com.intel.yxapp.activities.IntegralRule;
import com.intel.yxapp.beans.User_Info;
import com.intel.yxapp.custom.CameraPopWindow;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.CameraUtilForUserAvatar;
import com.intel.yxapp.utils.FileUtil;
import com.intel.yxapp.utils.MakeTextBeauTool;
import com.intel.yxapp.utils.PopWindowUtil;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfo_FirstLoginActivity extends BaseImageLoaderAndUmengActivity implements OnItemClickListener{
	/**
	 * Set only when a user/show reply carries responseData; it holds the score rule link, and
	 * doSeeScoreRule does nothing while it is null.
	 */
	private User_Info user_info;
	private LocationManager locationManager;
    private ImageView iv_useravatar;
    private RelativeLayout rl_city,rl_telephone,rl_email;
    private LinearLayout ll_ITP, ll_position,ll_score;
	private CameraPopWindow cameraPopWindow;
	private List<String> mIndustry = new ArrayList<>();
	private PopupWindow mPopWindow;
    private ListView mProductCatalogListView;
    private TextView tv_u_nickName,tv_u_nickName_top,tv_u_email,tv_u_mobile_phone,tv_u_real_name,tv_u_industry,tv_u_company,tv_u_position,tv_province_city,LocationResult,iv_score;
    
    /**
     * Record last loaded by setValues; the nickname checks in the back and finish handlers read
     * it, so they need setValues to have run first.
     */
    private User_Info info;
    private TextView tv_u_city,tv_u_create_time;
    /**
     * Static, so it is shared by every instance and overwritten by each dateToStrLong call.
     */
    private static String dateString;
    private String nickName;
    private  User_Info userinfo;
    private String imageList;
    private String nickname_s,company_s,email_s,mobile_phone_s,name_s,industry_s,position_s,integral,createtime,regTime;
    private long time;
	private Dialog dialog;
	private LocationClient mLocationClient;
	/**
	 * location is the city text stored on this device; uLocation is the one returned by user/show.
	 * Both stay null until their source has answered.
	 */
	private String userId,itpGrade,location,uLocation,cityText,myposition;
	private ImageView iv_icon,iv_grade_itp;
	private String province,city;
	private int itpStatus;
	/**
	 * Coordinates of the first fix, kept as text to be appended to the position query.
	 */
	private String longitude,latitude;
	private Button startLocation;
	private boolean open ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // options is inherited from the base activity and is used only by showUserAvatar; the
        // corner radius is 44 dp converted to pixels, and memory and disk caching are both off.
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.user_info_image)// 设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.user_info_image)// 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.user_info_image)// 设置图片加载或解码过程中发生错误显示的图片
        .cacheOnDisc(false)
        .cacheInMemory(false)
        .imageScaleType(ImageScaleType.NONE)// 保留原比例
        .displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(this, 44)))
        .build();
		
		setContentView(R.layout.activity_edit_userinfo_first_login_copy);
		
		// The listener is registered before InitLocation starts the client, so the first fix
		// reaches MyLocationListener.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListener());
	    InitLocation();
		// Must follow setContentView, because initElements looks up every view by id.
		initElements();
	}

	
	 /**
	  * Takes the first fix only: it records latitude and longitude as strings (a latitude of 31.2
	  * becomes "31.2"), then stops the client so the 1000 ms scan span yields no further fixes,
	  * then resolves the fix to a city through obtainMyPosition.
	  */
	 public class MyLocationListener implements BDLocationListener {

			@Override
			public void onReceiveLocation(BDLocation location) {
				
				latitude = location.getLatitude()+"";
				longitude = location.getLongitude()+"";
				
				mLocationClient.stop();
				obtainMyPosition();
			}
	    	
	    }
	 
	 /**
	  * Binds the views used by every later method and hides the header's finish and back controls.
	  * It then fills the screen from local data first and from the server second.
	  */
	 private void initElements() {
			tv_province_city = (TextView) findViewById(R.id.tv_province_city);
			ll_ITP = (LinearLayout) findViewById(R.id.ll_ITP);
			ll_score = (LinearLayout) findViewById(R.id.ll_score);
			rl_city = (RelativeLayout)findViewById(R.id.rl_city);
			
			// AddressChoose is started without asking for a result; the city shown is refreshed
			// when onResume calls setValues, which in turn calls getItpGrade.
			rl_city.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(EditUserInfo_FirstLoginActivity.this,AddressChoose.class);
					EditUserInfo_FirstLoginActivity.this.startActivity(intent);
				}
			});
			
			iv_grade_itp = (ImageView) findViewById(R.id.iv_grade_itp);
			ll_position = (LinearLayout) findViewById(R.id.ll_position);
			tv_province_city = (TextView) findViewById(R.id.tv_province_city);
			iv_score = (TextView) findViewById(R.id.iv_score);
			rl_telephone = (RelativeLayout) findViewById(R.id.rl_telephone);
			rl_email = (RelativeLayout) findViewById(R.id.rl_email);
			iv_useravatar=(ImageView) findViewById(R.id.iv_useravatar);
			
			findViewById(R.id.tv_finish).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_finish).setClickable(false);
			findViewById(R.id.iv_vertical_line).setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_back).setClickable(false);
			tv_u_nickName_top = (TextView) findViewById(R.id.tv_username_top);
			tv_u_create_time = (TextView) findViewById(R.id.tv_u_create_time);
			tv_u_email = (TextView) findViewById(R.id.tv_u_email);
			tv_u_mobile_phone = (TextView) findViewById(R.id.tv_u_mobile_phone);
			tv_u_real_name = (TextView) findViewById(R.id.tv_u_real_name);
			tv_u_industry = (TextView) findViewById(R.id.tv_u_industry);
			tv_u_company = (TextView) findViewById(R.id.tv_u_company);
			tv_u_position = (TextView) findViewById(R.id.tv_u_position);
			tv_u_nickName = (TextView)findViewById(R.id.tv_nick_name);
			
			// Ten labels in display order; onItemClick stores the label at the tapped position, so
			// reordering them changes what each row saves.
			mIndustry.add("芯片厂商(IC)");
			mIndustry.add("方案设计公司(IDH)");
			mIndustry.add("独立软件开发商(ISV)");
			mIndustry.add("ODM/OEM厂商");
			mIndustry.add("系统集成商(SI)");
			mIndustry.add("代工厂(EMS)");
			mIndustry.add("创客(Maker)");
			mIndustry.add("互联网(Internet)");
			mIndustry.add("学生");
			mIndustry.add("其他");
			
			// setValues already calls getItpGrade once iv_score is bound (it is bound above), so
			// the user/show request is sent from both of these calls.
			showUserAvatar();
			setValues();
			getItpGrade();
		}
	
	/**
	 * Fetches the user record from user/show and applies it to the score, ITP badge, city,
	 * creation date and province/city rows. It also stores the integral and keeps the score rule
	 * link in user_info.
	 */
	private void getItpGrade() {
		userId = SharedPreTool.getUserId(this);
		String url = new StringBuilder(String.valueOf(UrlTool.getGetEncryptionUrl(
				"https://ccemobileapp.example/user/show?")))
				.append("&userId=").append(SharedPreTool.getUserId(this))
				.toString();// 链接URL加密处理
		
		VolleyCallBackUtil.DogetStringResult(url,  this, new StringCallBack(){
					
					@Override
					public String getResult(String response) {
						// A null response skips all view updates.
						if (response != null) {
							JSONObject object;
							JSONObject responseData;
							try {
								object = new JSONObject(response);
								responseData = object.optJSONObject("responseData");
								
								if (responseData != null) {
									// getInt and getString throw JSONException when the key is
									// missing, which jumps to the catch and leaves the remaining
									// fields of this reply unapplied.
									SharedPreTool.setIntegraL(getApplicationContext(),
											responseData.getInt("integral"));
									
									/* ITP积分规则 */
									user_info = new User_Info();
									user_info.setRuleUrl(responseData.getString("itgRuleUrl"));
									/*--------------*/
									
									userinfo = SharedPreTool.getUserInfo(getApplicationContext());
									// The score is read back from the stored user record, fetched
									// after setIntegraL has written the new value.
									iv_score.setText(userinfo.getIntegral());
									itpStatus = userinfo.getItpStatus();
									
									itpGrade = responseData.optString("itpGrade");
									uLocation = responseData.optString("uLocation");
									JSONArray array = responseData.optJSONArray("imageList");
									// Only the first image is kept; with no array present it
									// becomes an empty string.
									imageList = array == null ? "" : array.optString(0);
									createtime = responseData.getString("createtime");
									location = SharedPreTool.getULoacation(getApplicationContext());
									// The ITP row is shown only for status 3, 5 or 6; the badge
									// image is picked by exact match on the grade text, and any
									// other grade keeps the layout's image.
									if (itpStatus == 3 || itpStatus ==5 || itpStatus == 6) {
										ll_ITP.setVisibility(View.VISIBLE);
										if ("菁英会员".equals(itpGrade)) {
											iv_grade_itp.setImageResource(R.drawable.itp_normalplus);
										}
										if ("至尊会员".equals(itpGrade)) {
											iv_grade_itp.setImageResource(R.drawable.itp_normal_pplus);
										}
										if ("普通会员".equals(itpGrade)) {
											iv_grade_itp.setImageResource(R.drawable.itp_normal);
										}
									}else {
										ll_ITP.setVisibility(View.GONE);
									}
									
									tv_u_city = (TextView) findViewById(R.id.tv_u_city);
									
									// When the server has no city (empty or the literal text
									// "null"), the city stored on this device is shown instead;
									// for example uLocation "null" with location "P C " shows "P C
									// ".
									if ((uLocation==null||"".equals(uLocation)||"null".equals(uLocation))&&(location!=null||!"".equals(location)||!"null".equals(location))) {
										tv_u_city.setText(location+"");
									}else {
										tv_u_city.setText(uLocation);
									}
									
									
									// The literal "null", in any letter case, is shown as blank.
									if (createtime==null||createtime.toLowerCase().equals("null")) {
										tv_u_create_time.setText("");
									}else {
										// parseLong reads the value as milliseconds since the
										// epoch, which is what Date(long) takes; it is then
										// formatted as yyyy-MM-dd.
										time = Long.parseLong(createtime);
										regTime = dateToStrLong(new Date(time));  
										tv_u_create_time.setText(regTime);
									}
									
									
										//用户同意收集地理信息时显示本地保存的位置
										if (SharedPreTool.canCollectGeographicInformation(getApplicationContext()) ) {
											// An empty or "null" stored location shows the
											// placeholder 未知.
											if (!"null".equals(location)&&!"".equals(location)) {
												tv_province_city.setText(location+"");
											}else {
												tv_province_city.setText("未知");
											}
											
									}else {
										
										tv_province_city = (TextView) findViewById(R.id.tv_province_city);
										tv_province_city.setText("未知");
									}
								}
								if (dialog != null)
									dialog.dismiss();
							} catch (JSONException e) {
								if (dialog != null)
									dialog.dismiss();
							} finally {
								if (dialog != null)
									dialog.dismiss();
							}
						}
						if (dialog != null)
							dialog.dismiss();
						return super.getResult(response);
					}

					@Override
					public Void getError(VolleyError error) {
						if (dialog != null)
							dialog.dismiss();
						return super.getError(error);
					}
			
		},this);
		}
	
	
	/**
	 * High-accuracy mode with a 1000 ms scan span and address lookup. start() is called only here,
	 * from onCreate.
	 */
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);//设置定位模式
		int span=1000;
		option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	 /**
	  * Date only, in the device's default time zone; a new formatter is built on each call, and
	  * the result is also left in the static dateString.
	  */
	 public static String dateToStrLong(java.util.Date dateDate)  
	    {  
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
	        dateString = formatter.format(dateDate);  
	        return dateString;  
	    }
	 
	 
	@Override
	protected void onResume() {
		super.onResume();
		// The edit screens this one opens are started without a result, so the stored record is
		// re-read whenever this screen returns to the front.
		setValues();
	}
	
	@Override
	protected void onStop() {
		// Location updates stop while the screen is hidden; MyLocationListener also stops the
		// client after the first fix.
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * Copies the stored user record into the text views. It may be called only after initElements
	 * has bound them; once iv_score exists it also refreshes from the server through getItpGrade.
	 */
	private void setValues() {
		info = SharedPreTool.getUserInfo(EditUserInfo_FirstLoginActivity.this);
		
		if(iv_score!=null){
			getItpGrade();
		}
		
		nickName = info.getName();
		
		// An empty name or the literal text "null" is shown as the placeholder, matching the
		// nickname checks in the back and finish handlers.
		if (TextUtils.isEmpty(info.getName())
				|| info.getName().equals("null")) {
			nickName = "昵称未填写";
		}
		
		tv_u_nickName.setText(nickName);
		tv_u_nickName_top.setText(nickName);
		
		tv_u_email.setText(MakeTextBeauTool.MakeBeNotNull(info.getEmail()));
		tv_u_mobile_phone.setText(MakeTextBeauTool.MakeBeNotNull(info.getMobilephone()));
		tv_u_real_name.setText(MakeTextBeauTool.MakeBeNotNull(info.getRealName()));
		tv_u_industry.setText(MakeTextBeauTool.MakeBeNotNull(info.getIndustry()));
		tv_u_company.setText(MakeTextBeauTool.MakeBeNotNull(info.getCompany()));
		tv_u_position.setText(MakeTextBeauTool.MakeBeNotNull(info.getmPosition()));
		
		// A confirmed email or phone row is made unclickable and its arrow icon hidden; nothing in
		// this class re-enables them.
		if (SharedPreTool.getUEmailState(this) == SharedPreTool.TYPE_STATUS_CONFIRM) {
			rl_email.setClickable(false);
			rl_email.findViewById(R.id.iv_icon).setVisibility(View.INVISIBLE);
		}
		
		if (SharedPreTool.getuMobilePhoneState(this) == SharedPreTool.TYPE_STATUS_CONFIRM) {
			rl_telephone.setClickable(false);
			rl_telephone.findViewById(R.id.iv_icon).setVisibility(View.INVISIBLE);
		}
		
		
	}
	
	/**
	 * Sends the fix to position/getByLatAndLng and stores the returned province and city locally
	 * as "province city ", with a trailing space. It fills the province/city row, then falls back
	 * to this position for the user's city when the server has none.
	 */
	private void obtainMyPosition() {
		String url = new StringBuilder(String.valueOf(UrlTool
				.getGetEncryptionUrl("https://ccemobileapp.example/position/getByLatAndLng?")))
				.append("&lat=").append(latitude).append("&lng=")
				.append(longitude).toString();// 链接URL加密处理
		
		VolleyCallBackUtil.DogetStringResult(url, getApplicationContext(),new StringCallBack(){

			private JSONObject object;
			private JSONObject responseData;

			@Override
			public String getResult(String response) {
				try{
					SharedPreTool.setClickStatus(getApplicationContext(), "click", true);
					object = new JSONObject(response);
					// getJSONObject throws when responseData is missing; the catch then skips
					// every step below.
					responseData = object.getJSONObject("responseData");
					
					province = responseData.optString("province");
					city = responseData.optString("city");
					SharedPreTool.setULoacation(getApplicationContext(),province+" "+city+" ");
					
					tv_u_city = (TextView) findViewById(R.id.tv_u_city);
					
					// uLocation comes from getItpGrade; if its reply has not arrived yet, it is
					// still null and the placeholder is shown.
					if (uLocation==null||"".equals(uLocation)||"null".equals(uLocation)) {
						tv_u_city.setText("未知");
					}else {
						tv_u_city.setText(uLocation);
					}
					
					if (SharedPreTool.canCollectGeographicInformation(getApplicationContext())) {
							tv_province_city = (TextView) findViewById(R.id.tv_province_city);
							// optString returns "" for a missing key. Province "" and city "" are
							// equal, so the row becomes " ", and myposition below trims that to
							// "". A single value for both, such as "X" and "X", is shown once as
							// "X ".
							if ("null".equals(province)&&"null".equals(city)) {
								tv_province_city.setText("未知");
							}else if(province.equals(city)){
								tv_province_city.setText(city+" ");
							}else {
								tv_province_city.setText(province+" "+city+" ");
							}
					}else {
						// tv_province_city is only bound by initElements here, so this relies on
						// onCreate having run.
						tv_province_city.setText("未知");
					}
					
					// cityText is the user's stored city ("" when it has none, null until
					// getItpGrade has answered). Trimmed text is compared so that the trailing
					// spaces added above do not count as content, and the placeholder 未知 counts
					// as no position.
					cityText = "null".equals(uLocation) ? "" : uLocation;
					myposition = tv_province_city.getText().toString().replace("未知", "").trim();
					
					// When cityText is null, neither test matches and tv_u_city keeps the text set
					// above.
					if ("".equals(cityText)&&!"".equals(myposition)) {
						tv_u_city.setText(myposition);
						modifyULocation();
					}
					
					if ("".equals(cityText)&&"".equals(myposition)) {
						
						tv_u_city.setText("未知");
					} 
					
				}catch (JSONException e) {
					e.printStackTrace();
				}
				return super.getResult(response);
			}
			
			@Override
			public Void getError(VolleyError error) {
				return super.getError(error);
			}
		},getApplicationContext());
	}
	
	/**
	 * Posts the resolved position to user/modify as the user's uLocation. It is reached only from
	 * obtainMyPosition, when the server had no city and a position was found.
	 */
	private void modifyULocation() {
		String url = UrlTool
				.getGetEncryptionUrl("https://ccemobileapp.example/user/modify?");
		// An empty or "null" position is replaced by the city stored on this device.
		if ((myposition==null||"".equals(myposition)||"null".equals(myposition))&&(location!=null||!"".equals(location)||!"null".equals(location))) {
			myposition = location;
		}
		
		String contentBody = "id=" + SharedPreTool.getUserId(this)
				+"&uLocation="+ myposition;

		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {
			
			@Override
			public String getResult(String response) {
				JSONObject object;
				if (response != null) {
					try {
						object = new JSONObject(response);

						String responseCode = object.optString("responseCode");
						if ("100".equals(responseCode)) {

						}
					} catch (JSONException e) {
					}
				}else{
					// Each null response sends the whole request again.
					modifyULocation();
				}
				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				return null;
			}

		}, this, contentBody);
	}
	
	
	/**
	 * Layout click handler. It opens a popup with camera and album buttons; the chosen source
	 * reports back through onActivityResult.
	 */
	public void addavatar(View view) {
		cameraPopWindow = new CameraPopWindow(this, new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.btn_camera) {
					
					CameraUtilForUserAvatar.DoCamera(EditUserInfo_FirstLoginActivity.this);
					
				} else if (view.getId() == R.id.btn_album) {
					
					CameraUtilForUserAvatar.DoAlbum(EditUserInfo_FirstLoginActivity.this);
				}
				// 结束后关闭popWin
				if (cameraPopWindow != null) {
					cameraPopWindow.dismiss();
					cameraPopWindow = null;
				}
			}
		});
		// Anchored to the root layout at the bottom centre of the screen.
		cameraPopWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}
	
	public void dobacknotsave(View view) {
		// The same nickname rule as dofinish and the back handlers: a name that is empty or the
		// literal "null" blocks the post and shows a toast.
		if (!TextUtils.isEmpty(info.getName()) && !"null".equals(info.getName())) {
			doModifyUserInfo();
		}else{
			Toast.makeText(getApplicationContext(), "您还没有填写昵称", Toast.LENGTH_LONG).show();
		}
	}
	
	public void dofinish(View view) {
		if (!TextUtils.isEmpty(info.getName()) && !"null".equals(info.getName())) {
			doModifyUserInfo();
		}else{
			Toast.makeText(getApplicationContext(), "您还没有填写昵称", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				// Codes 2 and 6 both crop to 240x240 and pass 8 as the code under which the crop
				// returns. Code 2 crops the file at CameraUtilForUserAvatar.imageUri, and code 6
				// crops the file behind the Uri returned in data.
				CameraUtilForUserAvatar.cropImageUri(CameraUtilForUserAvatar.imageUri, 240, 240,8,EditUserInfo_FirstLoginActivity.this);
				break;
			case 6:
				String filepath = CameraUtilForUserAvatar.getPath(this, data.getData());
				Uri uri = Uri.fromFile(new File(filepath));
				CameraUtilForUserAvatar.cropImageUri(uri, 240, 240,8,EditUserInfo_FirstLoginActivity.this);
				break;

			case 8:
				// The crop's Bitmap arrives in the "data" extra; it is shown at once, written to
				// photocache.jpg in PHOTO_DIR, and that file path is what gets uploaded.
				Bitmap bitmapchoose = (Bitmap) data.getParcelableExtra("data");
				iv_useravatar.setImageBitmap(bitmapchoose);
				try {
					FileUtil.createFile(CameraUtilForUserAvatar.PHOTO_DIR.getAbsolutePath(), "photocache.jpg", BitmapUtil.Bitmap2Bytes(bitmapchoose));
				} catch (IOException e) {
				}
				
				updataUserAvatar(CameraUtilForUserAvatar.PHOTO_DIR+"/"+"photocache.jpg");
			default:
				break;
			}
		}
	}
	
	/**
	 * Runs the multipart upload on an AsyncTask because Android does not allow network calls on
	 * the main thread. The image link in the reply is handed to doUpload_UserAvatar.
	 */
	private void updataUserAvatar(final String bitmapchoose) {
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
			
			@Override
			protected String doInBackground(String... params) {
				
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				// The file is sent under the part name "myfiles".
				builder.addBinaryBody("myfiles", new File(bitmapchoose));
				HttpEntity entity = builder.build();

				String url = UrlTool.getGetEncryptionUrl("https://ccemobileapp.example/image/uploadHeaderImage?");
				HttpPost post = new HttpPost(url);
				HttpClient client = new DefaultHttpClient();
				post.setEntity(entity);

				try {
					HttpResponse response = client.execute(post);
					String result = EntityUtils
							.toString(response.getEntity());

					JSONObject object;
					object = new JSONObject(result);
					// The first element of the responseData array is taken as the uploaded image's
					// path; IO and JSON failures are caught with no message to the user.
					JSONArray array = object.optJSONArray("responseData");
					String pic_link = array.optString(0);
					doUpload_UserAvatar(pic_link);
					
				} catch (ClientProtocolException e) {
				} catch (IOException | JSONException e) {
				}
				return null;
			}
		};
		task.execute("");
	}
	
	/**
	 * Links the uploaded image to the user through user/setPic. It stores the avatar URL from the
	 * reply and redraws the avatar.
	 */
	protected void doUpload_UserAvatar(final String pic_link) {

		String url = UrlTool.getGetEncryptionUrl("https://ccemobileapp.example/user/setPic?");

		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {
			
			@Override
			public String getResult(String response) {
				JSONObject object;
				if (response != null) {
					try {
						object = new JSONObject(response);
						String result = object.optString("responseData");
						SharedPreTool.setUserAvatar(result,EditUserInfo_FirstLoginActivity.this);
						Toast.makeText(EditUserInfo_FirstLoginActivity.this, "修改用户头像成功", Toast.LENGTH_SHORT).show();
						showUserAvatar();
					} catch (JSONException e) {
					}
				} else {
					// A null response sends the same post again, as often as it happens.
					doUpload_UserAvatar(pic_link);
				}
				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				return null;
			}

		}, this, "userId="+SharedPreTool.getUserId(this)+"&userName="+SharedPreTool.getUserName(this)+"&imgPath="+pic_link);
	}

	/**
	 * Loads the stored avatar URL with the rounded options; an empty or failing URL shows the
	 * default user image.
	 */
	private void showUserAvatar() {
		mImageLoader.displayImage(SharedPreTool.getUserAvatar(this), iv_useravatar, options);
	}

	public void doEditUserNickName(View view){
		Intent intent = new Intent(this,EditUserInfo_Operation_Activity.class);
		// Type tells EditUserInfo_Operation_Activity which field to edit; this class passes 1, 4,
		// 6 and 7 from its four handlers.
		intent.putExtra("Type", 1);
		startActivity(intent);
	}

	public void doedituposition(View view){
		Intent intent = new Intent(this,EditUserInfo_Operation_Activity.class);
		intent.putExtra("Type", 7);
		startActivity(intent);
	}

	public void doeditucompany(View view){
		
		Intent intent = new Intent(this,EditUserInfo_Operation_Activity.class);
		intent.putExtra("Type", 6);
		startActivity(intent);
	}

	public void doeidtuserindustry(View view){
		// Builds a 264 dp tall list over mIndustry and shows it in a popup under the tapped view;
		// mPopWindow is kept so onItemClick can dismiss it.
		mProductCatalogListView = new ListView(this);
		mProductCatalogListView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, BitmapUtil.dip2px(this, 264)));
		mProductCatalogListView.setAdapter(new MySpinnerAdapter(mIndustry));
		mProductCatalogListView.setBackgroundResource(R.drawable.backgroundline_red);
		mProductCatalogListView.setOnItemClickListener(this);

		mPopWindow = PopWindowUtil.showProductCatalogPopwindow(
				mProductCatalogListView, this, view);
	}

	public void doeidtuserRealName(View view){
		Intent intent = new Intent(this,EditUserInfo_Operation_Activity.class);
		intent.putExtra("Type", 4);
		startActivity(intent);
	}
	
	public void doedituseremail(View view){
		// Email uses Type 1 and the phone row uses Type 2 on EditUserInfo_Confirm.
		Intent intent = new Intent(this,EditUserInfo_Confirm.class);
		intent.putExtra("Type", 1);
		startActivity(intent);
	}

	public void doedituser_telephone(View view){
		Intent intent = new Intent(this,EditUserInfo_Confirm.class);
		intent.putExtra("Type", 2);
		startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mPopWindow != null) {
			mPopWindow.dismiss();
		}
		// position indexes mIndustry directly. The label is saved only on this device here; it
		// reaches the server when doModifyUserInfo posts the industry field.
		SharedPreTool.setIndustry(this, mIndustry.get(position));
		setValues();
	}
	
	/**
	 * Holds the same list object it was given, so it shows mIndustry as it is at draw time.
	 */
	private class MySpinnerAdapter extends BaseAdapter {
		List<String> data = new ArrayList<String>();

		public MySpinnerAdapter(List<String> product_Catalog) {
			data = product_Catalog;
		}

		private void BindData(List<String> product_Catalog) {
			data = product_Catalog;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick uses position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View vChild = getLayoutInflater().inflate(
					R.layout.product_lib_recommend_tv_item, parent, false);
			TextView tv = (TextView) vChild
					.findViewById(R.id.tv_productlib_reomment_tvitem);
			tv.setText(data.get(position));
			return vChild;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed runs before the nickname check, so the post and toast follow the
		// call that finishes the screen.
		super.onBackPressed();
		if (!TextUtils.isEmpty(info.getName()) && !"null".equals(info.getName())) {
			doModifyUserInfo();
		}else{
			Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 修改用户信息
	 */
	private void doModifyUserInfo() {
		// Reads a fresh record rather than the info field, so edits saved by other screens since
		// the last setValues are included.
		String url = UrlTool
				.getGetEncryptionUrl("https://ccemobileapp.example/user/modify?");

		User_Info info = SharedPreTool.getUserInfo(this);

		integral = info.getIntegral();
		nickname_s = info.getName();
		email_s = info.getEmail();
		mobile_phone_s = info.getMobilephone();
		name_s = info.getRealName();
		industry_s = info.getIndustry();
		company_s = info.getCompany();
		position_s = info.getmPosition();
		
		// The values are copied into both sets of preference keys before the post is sent, so the
		// local copies change even if the request fails.
		SharedPreTool.set_ITPUSER_FirstUserName(
				EditUserInfo_FirstLoginActivity.this.getApplication(),
				name_s);
		SharedPreTool.set_ITPUSER_userName(EditUserInfo_FirstLoginActivity.this
				.getApplication(), nickname_s);
		SharedPreTool.set_ITPUSER_Company(
				EditUserInfo_FirstLoginActivity.this.getApplication(),
				company_s);
		
		SharedPreTool.setNickName(getApplication(), nickname_s);
		SharedPreTool.setRealName(getApplication(), name_s);
		SharedPreTool.setIndustry(getApplication(), industry_s);
		SharedPreTool.setCompany(getApplication(), company_s);
		SharedPreTool.setUposition(getApplication(), position_s);

		// Each text field goes through Uri.encode; for example "A B" is sent as "A%20B".
		String contentBody = "id=" + SharedPreTool.getUserId(this)
				+ "&username=" + Uri.encode(nickname_s) + "&userRealName=" + Uri.encode(name_s)
				+ "&industry=" + Uri.encode(industry_s) + "&company=" + Uri.encode(company_s)
				+ "&uPosition=" + Uri.encode(position_s);

		VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {
			@Override
			public String getResult(String response) {
				JSONObject object;
				if (response != null) {
					try {
						object = new JSONObject(response);

						String responseCode = object.optString("responseCode");
						if ("100".equals(responseCode)) {
							finish();
						}
					} catch (JSONException e) {
					}
				} else {
					// A null response sends the whole post again.
					doModifyUserInfo();
				}
				return null;
			}

			@Override
			public Void getError(VolleyError error) {
				finish();
				return null;
			}

		}, this, contentBody);
		// finish() runs as soon as the request is queued, without waiting for the reply.
		finish();
	}
	
	/**
	 * Passes the rule link from the last getItpGrade response, and a "from" marker naming this
	 * screen, to IntegralRule. Until a response has brought the link, a tap does nothing.
	 */
	public void doSeeScoreRule(View view) {
		if (user_info == null) {
			return;
		}
		String ruleUrl = user_info.getRuleUrl();
		Intent i = new Intent(EditUserInfo_FirstLoginActivity.this,IntegralRule.class);
		i.putExtra("itgRuleUrl", ruleUrl);
		i.putExtra("from", "EditUserInfo_FirstLoginActivity");
		startActivity(i);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back press (repeat count 0) is consumed; returning true skips
		// super.onKeyDown for it, and held or other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			handled = true;
			
			if (!TextUtils.isEmpty(info.getName()) && !"null".equals(info.getName())) {
				doModifyUserInfo();
			}else{
				Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_LONG).show();
			}
		
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
}
