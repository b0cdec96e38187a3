/*
 * Shows the certificates of the user id stored in SharedPreTool as a list. onCreate sets the
 * layout, image options, title and back button, then calls initData. initData requests page 1 to
 * learn pageCount. loadCertificates then fetches the entries and turns each one into a Certificate
 * in myCertificate. When a response arrives, it calls initElements, which wires the upload button
 * and either attaches MyAdapter or shows the empty view. Both requests go through
 * VolleyCallBackUtil and answer in StringCallBack.getResult.
 */
package com.intel.yxapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.faizmalkani.floatingactionbutton.FloatingActionButton;
import com.intel.yxapp.AirbnbAPP;
import com.intel.yxapp.R;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的凭证
 */
public class MyCertificateActivity extends Activity {

    private FloatingActionButton fabbutton_uploading;
    private LinearLayout ll_nomessage;
    private JSONObject responseData;
    private JSONArray certificateList;
    /**
     * certificate, certificateSingle, imageList, id, image, refusedReason, status and name are
     * overwritten for every entry parsed in loadCertificates. Each entry's values survive only in
     * the Certificate added to myCertificate.
     */
    private Certificate certificate;
    private JSONObject certificateSingle;
    private ListView list_my_certificate;
    private JSONArray imageList;
    private String id;
    private String image;
    private String refusedReason;
    private int status;
    private String name;

    /**
     * 对象封装数据的集合
     */
    List<Certificate> myCertificate = new ArrayList<Certificate>();
    private MyAdapter adapter;
    private List<View> viewList = new ArrayList<View>();
    private String postBody;
    private String responseCode;
    private Dialog dialog;
    private TextView tv_title;
    /**
     * currentPage stays 1. pageCount starts at 1 until initData replaces it from the first
     * response, and loadCertificates compares the two.
     */
    private int currentPage = 1;
    private int pageCount = 1;
    private int pageNo;
    private List<Certificate> pagelist = new ArrayList<Certificate>();

    /**
     * mImageLoader is taken from AirbnbAPP in onCreate; MyAdapter uses it with options to load
     * each row's image.
     */
    protected ImageLoader mImageLoader;
    protected DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_certificate);
        mImageLoader = AirbnbAPP.getmLoader();
        // Images are cached on disc but not in memory and shown unscaled. A missing, empty or
        // failed load shows the same placeholder drawable.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .showStubImage(R.drawable.place_holder_last)
                .showImageForEmptyUri(R.drawable.place_holder_last)
                .showImageOnFail(R.drawable.place_holder_last)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.NONE)
                .build();
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的凭证");

        // The list, empty view and upload button are only set up after the second request
        // completes (or the first reports no page), so nothing below the title bar is wired until
        // then.
        initData();
    }


    private void initData() {
        // The query starts with '&' and is appended after the string getGetEncryptionUrl returns,
        // so it is not part of what that method receives.
        postBody = "&" + "userId=" + SharedPreTool.getUserId(this) + "&" + "pageNo=1";
        String url = UrlTool.getGetEncryptionUrl("https://api.example/certificate/myCertificate?");
        url = url + postBody;
        VolleyCallBackUtil.DogetStringResult(url, this, new StringCallBack() {
            @Override
            public String getResult(String str) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(str);
                    responseCode = obj.optString("responseCode");
                    // Only a responseCode of "100" goes on to loadCertificates. Any other code, or
                    // a JSON failure, ends here with nothing below the title bar set up.
                    if ("100".equals(responseCode)) {
                        responseData = obj.optJSONObject("responseData");
                        // pageCount bounds the page check in loadCertificates; a value below 1 means no
                        // second request is made.
                        pageCount = responseData.getInt("pageCount");
                        loadCertificates();
                    }
                } catch (JSONException e) {

                }
                return null;
            }

            @Override
            public Void getError(VolleyError error) {
                // Errors of this first request are left to StringCallBack's default handling.
                return super.getError(error);
            }
        }, MyCertificateActivity.this);
    }

    /**
     * Requests only while currentPage is within 1..pageCount, e.g. 1 with pageCount 3; with no
     * page (pageCount 0) it shows the empty view at once. Entries are appended to myCertificate
     * and nothing here clears it, so another call adds them again.
     */
    private void loadCertificates() {
        if (currentPage > 0 && currentPage <= pageCount) {
            // Unlike initData, the user id and page number go into the string passed to
            // getGetEncryptionUrl. The page requested is 1 whatever currentPage holds.
            String url = UrlTool.getGetEncryptionUrl("https://api.example/certificate/myCertificate?" + "userId="
                    + SharedPreTool.getUserId(this) + "&" + "pageNo=1" + "&");
            VolleyCallBackUtil.DogetStringResult(url, this, new StringCallBack() {
                @Override
                public String getResult(String str) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(str);
                        responseCode = obj.optString("responseCode");
                        if ("100".equals(responseCode)) {
                            responseData = obj.optJSONObject("responseData");
                            certificateList = responseData.optJSONArray("certificateList");
                            // Each element becomes a new Certificate. The opt reads give "" for a
                            // missing string and 0 for a missing number, so a missing status
                            // leaves the row without a status text in MyAdapter.
                            for (int i = 0; i < certificateList.length(); i++) {
                                certificateSingle = certificateList.getJSONObject(i);
                                certificate = new Certificate();
                                pageNo = certificateSingle.optInt("pageNo");
                                name = certificateSingle.optString("name");
                                imageList = certificateSingle.optJSONArray("imageList");
                                // An empty or absent imageList stores "" so the loader shows its
                                // empty-URI placeholder; otherwise only the first image is kept.
                                if (imageList == null || imageList.length() == 0) {
                                    image = "";
                                } else
                                    image = imageList.get(0).toString();
                                refusedReason = certificateSingle.optString("refusedReason");
                                status = certificateSingle.optInt("status");
                                id = certificateSingle.optString("id");
                                certificate.name = name;
                                certificate.image = image;
                                certificate.refusedReason = refusedReason;
                                certificate.status = status;
                                certificate.id = id;
                                myCertificate.add(certificate);

                            }
                        }
                    } catch (JSONException e) {
                    } finally {
                        // This runs after a parse failure too, so the list or empty view is still
                        // set up. Entries added before a failing element stay in myCertificate.
                        initElements();
                    }

                    return null;
                }

                @Override
                public Void getError(VolleyError error) {
                    // initElements is not called here, so after a failed request the list, empty
                    // view and upload button stay unset.
                    return super.getError(error);
                }
            }, MyCertificateActivity.this);
        } else {
            initElements();
        }
    }

    /**
     * 设置适配器
     */
    private void initElements() {
        ll_nomessage = (LinearLayout) findViewById(R.id.ll_nomessage);

        fabbutton_uploading = (FloatingActionButton) findViewById(R.id.fabbutton_uploading);
        // Opening the upload screen also finishes this activity, so backing out of the upload
        // screen does not return to this list.
        fabbutton_uploading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCertificateActivity.this,UpLoadingSellProof.class);
                MyCertificateActivity.this.startActivity(intent);
                MyCertificateActivity.this.finish();
            }
        });
        try {
            // A new MyAdapter is attached on every call, and the list only gets its click and
            // touch listeners when there is at least one entry.
            if (myCertificate != null && myCertificate.size() > 0) {

                // INVISIBLE hides the empty view but keeps its layout space.
                ll_nomessage.setVisibility(View.INVISIBLE);
                list_my_certificate = (ListView) findViewById(R.id.list_my_certificate);

                adapter = new MyAdapter();
                list_my_certificate.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                list_my_certificate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent intent = new Intent(MyCertificateActivity.this, CertificateDetailsActivity.class);
                        // position indexes myCertificate directly, the same collection getCount
                        // reports, and the entry's id travels as the "id" extra.
                        intent.putExtra("id", myCertificate.get(position).id);
                        startActivity(intent);
                    }
                });

                list_my_certificate.setOnTouchListener(new View.OnTouchListener() {
                    // downY is kept per listener and holds the Y of the last ACTION_DOWN, or -1
                    // before any.
                    int downY = -1;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downY = (int) event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:

                                // dy is the drag distance from the touch-down point in pixels. For
                                // example, down at 800 and a move to 600 gives -200, which is
                                // below -150, so hide(true) is called. A move to 700 gives -100
                                // and calls hide(false).
                                int dy = (int) (event.getY() - downY);
                                if (dy < -150) {
                                    fabbutton_uploading.hide(true);
                                } else {
                                    fabbutton_uploading.hide(false);
                                }

                                break;
                        }
                        // Returning false leaves the event to the ListView, so scrolling and item
                        // clicks still work.
                        return false;
                    }
                });
            }else {
                ll_nomessage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    class MyAdapter extends BaseAdapter {

        /**
         * holder is shared across getView calls, and each call replaces it with a fresh holder.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            return myCertificate.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself, boxed, rather than the Certificate.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            holder = new ViewHolder();
            // A new row is inflated on every call and convertView is never reused, so each row
            // starts from the item layout's defaults.
            final View view = View.inflate(getApplicationContext(), R.layout.item_upload_certificate, null);

            holder.iv_my_certificate = (ImageView) view.findViewById(R.id.iv_my_certificate);
            holder.tv_certificatename = (TextView) view.findViewById(R.id.tv_certificatename);
            holder.tv_judge_check = (TextView) view.findViewById(R.id.tv_judge_check);
            holder.tv_noseccess_reason = (TextView) view.findViewById(R.id.tv_noseccess_reason);
            holder.ll_noseccess_reason = (LinearLayout) view.findViewById(R.id.ll_noseccess_reason);

            viewList.add(view);

            view.setTag(holder);

            holder = (ViewHolder) view.getTag();
            if (myCertificate.get(position).image == null) {
                holder.iv_my_certificate.setImageResource(R.drawable.place_holder_last);
            }

            // Status 1 and 2 hide the refusal row, and 3 shows it with refusedReason. Any other
            // value sets no status text and leaves the row as inflated.
            if (myCertificate.get(position).status == 1) {
                holder.ll_noseccess_reason.setVisibility(View.INVISIBLE);
                holder.tv_judge_check.setText("已通过审核");
            }

            if (myCertificate.get(position).status == 2) {
                holder.ll_noseccess_reason.setVisibility(View.INVISIBLE);
                holder.tv_judge_check.setText("等待审核");
            }

            if (myCertificate.get(position).status == 3) {
                holder.tv_judge_check.setText("审核失败");
                holder.ll_noseccess_reason.setVisibility(View.VISIBLE);
            }
            mImageLoader.displayImage(myCertificate.get(position).image, holder.iv_my_certificate, options);

            holder.tv_certificatename.setText(myCertificate.get(position).name);
            holder.tv_noseccess_reason.setText(myCertificate.get(position).refusedReason);

            return view;
        }

    }

    /**
     * 清空数据
     *
     * @param holder
     */
    public void resetViewHolder(ViewHolder holder) {
        // Setting image resource 0 clears the picture; the visibility of ll_noseccess_reason is
        // not touched.
        holder.tv_certificatename.setText(null);
        holder.iv_my_certificate.setImageResource(0);
        holder.tv_noseccess_reason.setText(null);
        holder.tv_judge_check.setText(null);
    }

    /**
     * Holds the views of one item_upload_certificate row, filled in MyAdapter.getView.
     */
    public class ViewHolder {
        ImageView iv_my_certificate;
        TextView tv_certificatename;
        TextView tv_judge_check;
        TextView tv_noseccess_reason;
        LinearLayout ll_noseccess_reason;
    }

    /**
     * One entry parsed from certificateList. image is the first image URL or "", and MyAdapter
     * reads status as 1, 2 or 3.
     */
    public class Certificate {

        public String name;
        public String image;
        public String refusedReason;
        public int status;
        public String id;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event finishes the activity; held-key repeats and other keys
        // go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
