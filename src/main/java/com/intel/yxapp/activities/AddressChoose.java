/*
 * Lets the user pick a province and then a city from the local land-division database, and sends
 * the chosen pair to the server. initData loads every row whose superior is "1" into the province
 * list, and initElements then builds the adapters and listeners over that list. Tapping a province
 * looks up its code by name, loads the rows that have that code as superior into the city list,
 * and switches from the first panel to the second. Tapping a city shows both names and posts them.
 * The activity finishes when the reply's responseCode is "100".
 */
package com.intel.yxapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.bean.LandDivide;
import com.intel.yxapp.db.LandDivideDB;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址选择
 */
public class AddressChoose extends Activity {
	private TextView tv_title;
	private ImageView iv_back;
	private ListView mListView1,mListView2;
	private LinearLayout mLinearLayout1,mLinearLayout2;
	private TextView tv_finish;

	private ArrayAdapter<String> shengAdapter,shiAdapter;
	/**
	 * Backing list for shengAdapter; the adapter wraps this same list, so it is filled in initData
	 * before the adapter is built.
	 */
	private List<String> sheng = new ArrayList<String>();
	/**
	 * Static, so the selected province is shared by every instance of this activity; the city
	 * handler reads it to build the saved location.
	 */
	private static  String shengStr;
	/**
	 * Backing list for shiAdapter; it is cleared and refilled in place on each province tap, then
	 * the adapter is notified.
	 */
	private List<String> shi = new ArrayList<String>();
	private static  String shiStr;
	private ImageView iv_back_left;
	private TextView shengTxt2,shengTxt3,shiTxt3;
	private LandDivideDB landDivideDB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_set_addresschoose);
		initData();
	}

	/**
	 * Runs before initElements, so the province list already holds its names when shengAdapter
	 * wraps it.
	 */
	private void initData() {
		try {
			landDivideDB = LandDivideDB.getInstance(getBaseContext());
			List<LandDivide> landDivide = landDivideDB.queryAddress("superior=?",
					new String[] { "1" });//查询他上一级是1的，也就是省的所有数据
			if (landDivide != null) {
				for (LandDivide l : landDivide) {
					sheng.add(l.getName());    //得到sheng这个list准备市的加载
					Log.v("sheng",l.getName());
				}
				tv_title = (TextView) findViewById(R.id.tv_title);
				tv_title.setText("选择省");

			}
		} catch (Exception e) {
			Log.v("e",e.toString());
			e.printStackTrace();
		}finally{
			// The finally block makes sure views and listeners are wired even when the database
			// query throws; in that case the province list stays empty.
			initElements();
		}
	}

	private void initElements() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// The header's own back and finish views are hidden; iv_back_left is the back control used
		// on this screen.
		iv_back.setVisibility(View.GONE);

		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_finish.setVisibility(View.GONE);

		mLinearLayout1=(LinearLayout) findViewById(R.id.my_set_adresschoose_1);
		mLinearLayout2=(LinearLayout) findViewById(R.id.my_set_adresschoose_2);
		// The screen opens on the province panel with the city panel hidden.
		mLinearLayout1.setVisibility(View.VISIBLE);
		mLinearLayout2.setVisibility(View.GONE);
		iv_back_left=(ImageView) findViewById(R.id.iv_back_left);

		shengTxt2=(TextView) findViewById(R.id.my_set_adresschoose_sheng_2);
		shengTxt3=(TextView) findViewById(R.id.my_set_adresschoose_sheng_3);
		shiTxt3=(TextView) findViewById(R.id.my_set_adresschoose_shi_3);
		shengAdapter = new ArrayAdapter<String>(this,
				R.layout.my_set_addresschoose_listview_item,
				R.id.my_set_adresschoose_textview,
				sheng);
		shiAdapter = new ArrayAdapter<String>(this,
				R.layout.my_set_addresschoose_listview_item,
				R.id.my_set_adresschoose_textview,
				shi);
		mListView1=(ListView) findViewById(R.id.my_set_adresschoose_listview_1);
		mListView1.setAdapter(shengAdapter);
		mListView2=(ListView) findViewById(R.id.my_set_adresschoose_listview_2);
		mListView2.setAdapter(shiAdapter);

		// One listener serves four views: both province labels return to the province panel, and
		// the city label reopens the city panel.
		View.OnClickListener click=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back_left:
					finish();
					break;
				case R.id.my_set_adresschoose_sheng_2:
					mLinearLayout1.setVisibility(View.VISIBLE);
					mLinearLayout2.setVisibility(View.GONE);
					break;
				case R.id.my_set_adresschoose_sheng_3:
					mLinearLayout1.setVisibility(View.VISIBLE);
					mLinearLayout2.setVisibility(View.GONE);
					break;
				case R.id.my_set_adresschoose_shi_3:
					mLinearLayout1.setVisibility(View.GONE);
					mLinearLayout2.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		shengTxt2.setOnClickListener(click);
		shengTxt3.setOnClickListener(click);
		shiTxt3.setOnClickListener(click);
		iv_back_left.setOnClickListener(click);
		
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
                     tv_title=(TextView) findViewById(R.id.tv_title);
                     tv_title.setText("选择市");
					 mLinearLayout1.setVisibility(View.GONE);
					 mLinearLayout2.setVisibility(View.VISIBLE);
					 // Clearing first keeps the previous province's cities from staying in the
					 // list.
					 shi.clear();
					String shengStr2 = sheng.get(position);
					String superCode=null;
					List<LandDivide> landDivide1 = landDivideDB.queryAddress("name=?",
							new String[] {shengStr2 });
					// Only the first row that matches the name supplies the code; any later rows
					// with the same name are ignored.
					for(LandDivide l:landDivide1){
						superCode = l.getCode();
						break;
					}
					List<LandDivide> landDivide2 = landDivideDB.queryAddress("superior=?",
							new String[] { superCode });
					for(LandDivide m:landDivide2){
						shi.add(m.getName());
					}
					// Stored only after the city list is built, so the city handler pairs the city
					// with the province that produced the list.
					shengStr=shengStr2;
					shengTxt2.setText(shengStr2);
					// The adapter holds the shi list itself, so this call is what makes the
					// refilled cities appear.
					shiAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
                     tv_title=(TextView) findViewById(R.id.tv_title);
                     tv_title.setText("选择市");
                     String shiStr2 = shi.get(position);
         			 String superCode=null;
         			List<LandDivide> landDivide1 = landDivideDB.queryAddress("name=?",
 							new String[] {shiStr2 });
 					for(LandDivide l:landDivide1){
 						superCode = l.getCode();
 						break;
 					}
 					List<LandDivide> landDivide2 = landDivideDB.queryAddress("superior=?",
 							new String[] { superCode });
 					if (landDivide2 != null) {
 						for (LandDivide l : landDivide2) {
 						}
 					}
         			shiStr=shiStr2;
     				shengTxt3.setText(shengStr);
     				shiTxt3.setText(shiStr2);
     				// For province "A" and city "B" the value sent is "A B ", with a trailing
     				// space.
     				savePositionToNet(shengStr+" "+shiStr+" ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the request URL with UrlTool and stores the body in the field, then hands both to
	 * VolleyCallBackUtil as a POST, with the body as the last argument.
	 */
	protected void savePositionToNet(String province_city) {
		String url = UrlTool.getGetEncryptionUrl("https://app.example/user/modify?");
		// The location and the stored user id go in the body as "&uLocation=…&id=…".
		body = "&uLocation=" + province_city+ "&id=" + SharedPreTool.getUserId(this);
		VolleyCallBackUtil.DoPostStringResult(url, getApplicationContext(),
				new StringCallBack() {
					private String responseCode;
					private JSONObject object;

					@Override
					public String getResult(String response) {
						try {
							object = new JSONObject(response);
							responseCode = object.optString("responseCode");
								// Any other code leaves the screen open, and a reply that cannot
								// be parsed is only logged.
								if ("100".equals(responseCode)) {
									finish();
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
				}, getApplicationContext(), body);
		
	}
	private String body;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the activity; repeated events while the key is
		// held go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
		 && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
