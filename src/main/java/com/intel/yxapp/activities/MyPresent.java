/*
 * Lists the gifts ordered by the user id stored in SharedPreTool. onCreate builds image options,
 * wires the back button and title, finds the empty view and calls setData. setData shows a
 * progress dialog, POSTs the user id and turns each element of orderList into a Gift in
 * myGiftList. It then calls initView, which attaches MyAdapter or shows the empty view. MyAdapter
 * binds rows from myGiftList by position and loads pictures with mImageLoader, which is inherited
 * from BaseImageLoaderAndUmengActivity.
 */
package com.intel.yxapp.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.BaseImageLoaderAndUmengActivity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的礼品
 */
public class MyPresent extends BaseImageLoaderAndUmengActivity {
    private View view;
    private ListView list;
    private Dialog mDialog;
    private LinearLayout ll_nomessage;

    private TextView tv_indicator_top, tv_indicator_bottom;
    private MyAdapter adapter;
    private ImageView iv_back;
    private TextView tv_title;
    private DisplayImageOptions options;

    /**
     * myGiftList is filled by setData and read by MyAdapter; nothing here clears it.
     */
    private List<Gift> myGiftList = new ArrayList<Gift>();
    /**
     * orderList is the raw array from the last "100" response. initView chooses between list and
     * empty view from its length, not from myGiftList.
     */
    protected JSONArray orderList;
    private String postBody;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_present);

        // Unlike the certificate screen, no disc cache is enabled. A missing, empty or failed
        // image shows the placeholder.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.place_holder_last)
                .showImageForEmptyUri(R.drawable.place_holder_last)
                .showImageOnFail(R.drawable.place_holder_last)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.NONE)
                .build();

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的礼品");

        ll_nomessage = (LinearLayout) findViewById(R.id.ll_nomessage);
        tv_indicator_top = (TextView) findViewById(R.id.tv_indicator_top);
        tv_indicator_bottom = (TextView) findViewById(R.id.tv_indicator_bottom);
        // Passing showDialog as true makes mDialog non-null, which setData's result handler needs
        // before it calls initView.
        setData(false, true);
    }


    /**
     * 获取订单信息
     *
     * @param isFirst
     * @param showDialog
     */
    private void setData(boolean isFirst, boolean showDialog) {
        // When showDialog is false, initView runs after the response only if an earlier call
        // already created mDialog.
        if (showDialog) {
            mDialog = ShowDialog.getProgressDialog(this);
            mDialog.show();
        }
        String url = UrlTool.getGetEncryptionUrl("https://api.example/order/myorders?");
        // postBody must be set before the call, since it is passed as the request body argument.
        postBody = "userid=" + SharedPreTool.getUserId(getApplicationContext());
        VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {
            @Override
            public String getResult(String str) {
                JSONObject responseJSON = null;
                try {
                    responseJSON = new JSONObject(str);
                    String responseCode = responseJSON.getString("responseCode");
                    if ("100".equals(responseCode)) {
                        JSONObject responseData = responseJSON.getJSONObject("responseData");
                        // getJSONObject, getInt and getJSONArray throw on a missing responseData,
                        // dataCount or orderList, which skips the whole loop.
                        int total = responseData.getInt("dataCount");
                        orderList = responseData.getJSONArray("orderList");
                        for (int i = 0; i < orderList.length(); i++) {
                            JSONObject oneGift = orderList.getJSONObject(i);
                            Gift gift = new Gift();
                            // getString and getInt throw on a missing field, ending the loop;
                            // gifts added before that stay in myGiftList.
                            gift.giftName = oneGift.getString("giftName");
                            gift.status = oneGift.getInt("status");
                            gift.expressNo = oneGift.getString("expressNo");
                            try {
                                // Only the first picture is kept. A missing or empty pictureList
                                // lands in the catch and stores "", which the loader shows as its
                                // empty-URI placeholder.
                                gift.pictureList = oneGift.getJSONArray("pictureList").get(0).toString();
                            } catch (Exception e) {
                                gift.pictureList = "";
                                e.printStackTrace();
                            }
                            myGiftList.add(gift);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // initView runs only when a dialog exists, and before the dialog is dismissed;
                // initView does not read the view argument.
                if (mDialog != null) {
                    initView(view);
                    mDialog.dismiss();
                }
                return null;
            }

            @Override
            public Void getError(VolleyError error) {
                // A failed request dismisses the dialog without calling initView, so neither the
                // list nor the empty view changes.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                return super.getError(error);
            }
        }, getApplicationContext(), postBody);

    }

    /**
     * 返回按钮点击事件
     *
     * @param view
     */
    public void dofinish(View view) {
        // dofinish has the public void (View) form Android needs for a layout onClick handler, and
        // it only closes the screen.
        finish();
    }

    /**
     * 适配器设置数据
     *
     * @param view
     */

    private void initView(View view) {
        try {
            // The check uses the raw orderList length, so a response whose first element failed to
            // parse still takes the list branch with an empty myGiftList.
            if (orderList.length() > 0 && orderList != null) {
                ll_nomessage.setVisibility(View.INVISIBLE);
                list = (ListView) findViewById(R.id.list_present);
                adapter = new MyAdapter();
                list.setAdapter(adapter);
            } else {
                ll_nomessage.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 适配器
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myGiftList.size();
        }

        @Override
        public Object getItem(int position) {
            // Neither getItem nor getItemId carries data; rows are bound straight from myGiftList.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view ;
            ViewHolder holder;
            // A recycled row is reused only if its tag is a ViewHolder. Status text, tracking
            // number, image and name are bound on every call, so a reused row shows its new gift.
            if(convertView == null||convertView.getTag() == null||!(convertView.getTag() instanceof ViewHolder)){
                holder = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_present, null);
                holder.iv_present = (ImageView) view.findViewById(R.id.iv_present);
                holder.tv_present_name = (TextView) view.findViewById(R.id.tv_present_name);
                holder.tv_wait_send = (TextView) view.findViewById(R.id.tv_wait_send);
                holder.tv_code = (TextView) view.findViewById(R.id.tv_code);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Status 0 hides the tracking line, and status 1 shows it with expressNo appended.
            if (myGiftList.get(position).status == 0) {
                holder.tv_wait_send.setText("等待发货");
                holder.tv_code.setVisibility(View.GONE);
            }
            if (myGiftList.get(position).status == 1) {
                holder.tv_wait_send.setText("已发货");
                holder.tv_code.setVisibility(View.VISIBLE);
                holder.tv_code.setText("运单号：" + myGiftList.get(position).expressNo);
            }
            if(myGiftList.get(position).pictureList!=null) {
                mImageLoader.displayImage(myGiftList.get(position).pictureList, holder.iv_present,options);
            }else {
                holder.iv_present.setImageResource(R.drawable.place_holder_last);
            }

            try {
                // This re-reads the holder from the tag, which getView has just set or checked, to
                // set the gift name.
                ViewHolder mHolder = (ViewHolder) view.getTag();
                mHolder.tv_present_name.setText(myGiftList.get(position).giftName);
            }catch (Exception e){
                Log.e("MyPresent",e.toString());
            }
            return view;
        }
    }
    /**
     * 数据结构
     */
    class ViewHolder {

        /**
         * Holds the views of one item_present row, kept as the row's tag so getView can reuse it.
         */
        ImageView iv_present;

        TextView tv_present_name;

        TextView tv_wait_send;

        TextView tv_code;
    }

    /**
     * 数据结构
     */
    class Gift {

        /**
         * One parsed order element. pictureList holds a single image URL or "", and a status of 0
         * or 1 picks the row's text.
         */
        public String giftName;

        public int status;
        public String expressNo;
        public String pictureList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the activity; repeats and other keys fall through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
