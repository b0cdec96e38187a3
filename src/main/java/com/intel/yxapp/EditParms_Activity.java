/*
 * Loads the parameter definitions for one product category from the network, builds one row per
 * parameter, and lets the user fill each row by typing, by reading a fixed value, or by picking
 * from a wheel popup that is either single- or multi-select, next to a price field. A draft saved
 * earlier under the timestamp extra is read back through SharedPreToolForPublish to prefill rows,
 * the price and the checked-box maps. Three structures carry the state: params_result maps a
 * parameter id to an edit view or a chosen String, mCheckedBoxIndexMapList holds the ticked wheel
 * indexes per multi-select id, and mMultiEnd_Map holds their JSON fragments. On finish doAddFinish
 * merges single and multi values into one JSON array, saves it with the price and returns both
 * with result code 305. onCreate must read the extras before initElements and getNetData, and
 * beans must be set before SetData_sub runs, because doSetMulti reads it.
 */
package com.intel.yxapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.beans.Params_bean;
import com.intel.yxapp.custom.MaxLengthWatcher;
import com.intel.yxapp.custom.Point_Two_Watcher;
import com.intel.yxapp.interfaces_base.BaseEdit_PublishProduct_Activity;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.JsonUtil;
import com.intel.yxapp.utils.MakeTextBeauTool;
import com.intel.yxapp.utils.PopWindowUtil;
import com.intel.yxapp.utils.SharedPreToolForPublish;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数编辑页面，只做逻辑和数据传递
 */
public class EditParms_Activity extends BaseEdit_PublishProduct_Activity {
    private RelativeLayout rl_price;
    private LinearLayout ll_root;
    private EditText currentEditText, et_price;
    /**
     * Popup built by doEdit after a delay; the confirm button dismisses it.
     */
    private PopupWindow mPopwindow;
    /**
     * Wheel of the most recently built popup, replaced each time initWheel runs.
     */
    private WheelView wheel_params;
    private View currentWheelView;
    /**
     * Value text of the row whose popup is open; confirm writes the chosen value into it.
     */
    private TextView mCurrentTextView;
    /**
     * View id given to whichever price EditText currently exists; the container is cleared before
     * each new one is added, so only one carries it at a time.
     */
    private int id_price_special = 22222222;
    private Dialog dialog;
    /**
     * Parameter id to either a TextView, whose trimmed text plus tag is read at save time, or a
     * String chosen on a wheel; fromArrayToJson handles both value types.
     */
    private Map<String, Object> params_result = new HashMap<String, Object>();
    /**
     * Swapped between ParamAdapter and ParamAdapter_Multi; its runtime type alone decides single
     * or multi behaviour in confirm, doClickBlue and getItem.
     */
    private ParamAdapter viewAdapter;
    /**
     * Id of the parameter the open single-select popup edits; "-1" until a row is opened.
     */
    private String currentWheelId = "-1";
    /**
     * Values shown in the wheel; positions in this list are what the checked-index maps and
     * confirm refer to.
     */
    private List<String> currentWheelString = new ArrayList<String>();
    private List<Params_bean> beans;
    private LinearLayout ll_main;
    /**
     * Classify id from the intent, sent with the request and checked against a fixed list in
     * doAddFinish.
     */
    private String id;
    /**
     * Draft key passed to every SharedPreToolForPublish read and write; it may be null when the
     * extra is absent.
     */
    private String isCurrent_timeStamp;
    /**
     * Per multi-select parameter id, a map from an index string to that index, e.g. "2" to 2, so
     * lookups by index + "" are direct.
     */
    private Map<String, Map> mCheckedBoxIndexMapList = new HashMap<String, Map>();
    /**
     * Entry of mCheckedBoxIndexMapList for the row being edited; doMultiEnd finds its id by
     * comparing map identity.
     */
    private Map<String, Integer> mCurrentCheckedBoxIndexMap;
    /**
     * Layout the next adapter is built with; it must be set before construction because
     * ParamAdapter passes it to super.
     */
    protected int item_res = R.layout.params_holo_layout;
    /**
     * Per multi-select id, its choices as JSON objects joined by commas without brackets, e.g.
     * {"id":"5","value":"a"},{"id":"5","value":"b"}.
     */
    private Map<String, String> mMultiEnd_Map = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call stays ahead of it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_params);
        initTitle();
        // A missing id falls back to "1", so the request and the finish checks always have a
        // value.
        id = getIntent().getStringExtra("id");
        if (id == null) {
            id = "1";
        }
        isCurrent_timeStamp = getIntent().getStringExtra("isCurrent_timeStamp");
        // Runs before getNetData so ll_main exists when the response adds rows, and before any
        // saved price is needed.
        initElements();
        getNetData(id);
    }

    private void initTitle() {
        TextView top_text = (TextView) findViewById(R.id.tv_title);
        top_text.setText("");
    }

    /**
     * Shows a blocking progress dialog, posts the request with classifyId as the body, caches the
     * raw response under a key built from a fixed prefix and the id, then parses it into rows. On
     * error the dialog is only dismissed, so the screen stays without parameter rows.
     */
    private void getNetData(final String id) {
        dialog = ShowDialog.getProgressDialog(this);
        dialog.show();
        String url = "https://mobileservice.example/parameter/getByClassifyId?";
        url = UrlTool.getGetEncryptionUrl(url);
        VolleyCallBackUtil.DoPostStringResult(url, this, new StringCallBack() {

            @Override
            public Void getError(VolleyError error) {
                dialog.dismiss();
                return null;
            }

            @Override
            public String getResult(String response) {

                try {
                    SharedPreToolForPublish.SetParams_Net("1422767876" + id, EditParms_Activity.this, response);
                    setmNetData(response);
                    dialog.dismiss();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                return null;
            }
        }, this, "classifyId=" + id);

    }

    /**
     * 通过网络请求得到数据
     *
     * @param response
     */
    protected void setmNetData(String response) {
        // Reads responseData.paramClassifyBean; a JSONException, such as an unparsable body or a
        // missing responseData, is swallowed, so no rows are built and no failure toast appears.
        try {
            beans = JsonUtil.getParamsBeans(new JSONObject(response).getJSONObject("responseData").optJSONArray(
                    "paramClassifyBean"));
            SetData(beans);
        } catch (JSONException e) {

        }
    }

    /**
     * 设置参数数据
     **/
    protected void SetData(List<Params_bean> beans) {
        // A null list, as JsonUtil may return, shows the failure toast instead of building rows.
        if (beans != null) {
            SetData_sub(beans);
        } else {
            Toast.makeText(this, "获取参数失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 具体设置数据
     *
     * @param params
     */
    private void SetData_sub(final List<Params_bean> params) {

        // Saved selections: a JSON array of {id,value} objects, plus the bracketless multi-select
        // fragments.
        String mParams_sp = SharedPreToolForPublish.getParams_selected(isCurrent_timeStamp, this);
        String multi_temp = SharedPreToolForPublish.getParams_selected_MultiEnd(isCurrent_timeStamp, this);

        // Filling mMultiEnd_Map first means saved multi choices are written back on finish even if
        // their popups are never reopened.
        doInitMult(multi_temp);
        try {
            // Fills the checked-index maps from the saved array; it reads beans, which setmNetData
            // set before this call.
            doSeperateMultiAndSingle(mParams_sp);
        } catch (JSONException e2) {

            e2.printStackTrace();
        }
        // Copies each saved value onto the bean with the same id; when an id appears several
        // times, as multi choices do, the last match wins.
        if (!TextUtils.isEmpty(mParams_sp)) {
            try {
                JSONArray mJsonArray = new JSONArray(mParams_sp);
                for (int i = 0; i < params.size(); i++) {

                    String id_p = params.get(i).getId();

                    for (int j = 0; j < mJsonArray.length(); j++) {
                        JSONObject mObject = mJsonArray.optJSONObject(j);
                        String id = mObject.optString("id");
                        if (id_p.equals(id)) {
                            params.get(i).setmValues_selected(mObject.optString("value"));
                        }
                    }

                }
            } catch (JSONException e) {

            }
        }

        // One inflated row per bean, in response order; each row gets its own listener bound to
        // its bean and views.
        for (int i = 0; i < params.size(); i++) {
            final Params_bean bean = params.get(i);
            String keyname = bean.getName();
            String idstmp = bean.getId();
            // Inflated against ll_main for layout params but not attached, and added at the end of
            // the loop body.
            final View itemView = getLayoutInflater().inflate(R.layout.item_editparams, ll_main, false);
            final RelativeLayout rl_for_et_tv = (RelativeLayout) itemView.findViewById(R.id.rl_for_et_tv);
            final TextView key = (TextView) itemView.findViewById(R.id.tv_key);

            key.setText(keyname);
            final TextView keyValue = (TextView) itemView.findViewById(R.id.tv_value);

            // Parsed as (saved value and fewer than 2 values) or read-only. For example, values
            // ["kg"] with a saved "10kg" gives an edit field showing "10", and pdType 1 always
            // gives the read-only text; isFromSp true keeps the keyboard closed.
            if ((!TextUtils.isEmpty(bean.getmValues_selected())) && bean.getValues().size() < 2
                    || (bean.getPdType() == 1)) {
                setmEditText(bean, rl_for_et_tv, keyValue, true);
            }

            else if (bean.getValues().size() >= 2 && !TextUtils.isEmpty(bean.getmValues_selected()) && !(bean.getIsMulti() == 1)) {
                setmTextKeyValue(bean, keyValue);
                if (!(bean.getIsMulti() == 1)) {
                    params_result.put(bean.getId(), bean.getmValues_selected());
                }
            }
            else if (bean.getValues().size() >= 2 && !TextUtils.isEmpty(bean.getmValues_selected()) && (bean.getIsMulti() == 1)) {
                setmTextKeyValue(bean, keyValue);
            }

            // Tapping calls setmEditText with isFromSp false, which opens a popup or creates an
            // edit field and shows the keyboard.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setmEditText(bean, rl_for_et_tv, keyValue, false);
                }
            });
            ll_main.addView(itemView);
        }
    }

    /**
     * 初始化多选map
     *
     * @param multi_temp
     */

    private void doInitMult(String multi_temp) {
        // The stored fragments are joined objects without brackets, so they are wrapped into an
        // array here; an empty string becomes "[]" and adds nothing.
        String s = "[" + multi_temp + "]";
        try {
            JSONArray mJsonArray = new JSONArray(s);
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject mObj = mJsonArray.optJSONObject(i);
                String id = mObj.optString("id");

                // The first object for an id starts its entry; later ones are appended after a
                // comma, keeping the stored order.
                if (mMultiEnd_Map.get(id) == null) {
                    mMultiEnd_Map.put(id, mObj.toString());
                } else {
                    mMultiEnd_Map.put(id, mMultiEnd_Map.get(id) + "," + mObj.toString());
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * 把多选和单选分离，并把多选初始化到map里
     *
     * @param mParams_sp
     * @return 只有非多选的单选项的json串
     * @throws JSONException
     */
    private String doSeperateMultiAndSingle(String mParams_sp) throws JSONException {

        // An id that occurs exactly once counts as single-select. Every choice goes to doSetMulti,
        // which keeps those of multi-select params. An empty or unparsable string throws
        // here, and the caller only logs it, so the checked-index maps stay empty.
        JSONArray mArray = new JSONArray(mParams_sp);

        JSONArray responseArray = new JSONArray();
        JSONArray multiArray = new JSONArray();
        for (int i = 0; i < mArray.length(); i++) {
            JSONObject mObj = mArray.optJSONObject(i);
            if (mObj != null) {
                int count = 0;
                for (int j = 0; j < mArray.length(); j++) {
                    JSONObject temp = mArray.optJSONObject(j);
                    String id = temp.getString("id");
                    if (id.equals(mObj.getString("id"))) {
                        count++;
                    }
                }
                if (count == 1) {
                    responseArray.put(mObj);
                } else {
                    multiArray.put(mObj);
                }
            }
        }

        doSetMulti(mArray);

        // Returns only the objects whose id occurred once, as JSON text.
        return responseArray.toString();
    }

    /**
     * For each saved {id,value}, makes sure a map exists for that id, including ids of non-multi
     * parameters, whose maps stay empty. It then records the index of every value of the matching
     * multi-select bean equal to the saved value. For example, values [red, blue, green] and a
     * saved "blue" put "1" to 1.
     */
    private void doSetMulti(JSONArray multiArray) {
        for (int i = 0; i < multiArray.length(); i++) {
            JSONObject obj = multiArray.optJSONObject(i);
            String id = obj.optString("id");
            Map<String, Integer> map;
            if (mCheckedBoxIndexMapList.get(id) == null) {
                map = new HashMap<String, Integer>();
                mCheckedBoxIndexMapList.put(id, map);
            } else {
                map = mCheckedBoxIndexMapList.get(id);
            }

            for (int j = 0; j < beans.size(); j++) {
                Params_bean temp_bean = beans.get(j);
                if ((temp_bean.getIsMulti() == 1) && id.equals(temp_bean.getId())) {
                    List<String> values = temp_bean.getValues();
                    for (int k = 0; k < values.size(); k++) {
                        if (obj.optString("value").equals(values.get(k))) {
                            map.put(k + "", k);
                        }
                    }
                }
            }

        }
    }

    /**
     * 设置key对应的value（可能有多个）
     *
     * @param bean
     * @param keyValue
     */
    private void setmTextKeyValue(Params_bean bean, TextView keyValue) {

        // Shows the saved value; for a multi-select row doSetKeyValue then replaces it with all
        // stored values for the id.
        keyValue.setText(bean.getmValues_selected());
        if (bean.getIsMulti() == 1) {
            String id = bean.getId();
            doSetKeyValue(id, keyValue);
        }
        // Wraps to content and caps the width at 160dp, so long values break onto more lines.
        LayoutParams lp = (LayoutParams) keyValue.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        keyValue.setMaxWidth(BitmapUtil.dip2px(this, 160));
        keyValue.setLayoutParams(lp);

        if (keyValue.getLineCount() >= 2) {
            keyValue.setGravity(Gravity.LEFT);
        } else {
            keyValue.setGravity(Gravity.LEFT);
        }
        keyValue.setTextSize(16);
        keyValue.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        keyValue.setTextColor(getResources().getColor(R.color.blue_bottom));
    }

    /**
     * 如果真正传回服务器时是多选多value的时候，在此处理
     *
     * @param id2
     * @param keyValue
     */
    private void doSetKeyValue(String id2, TextView keyValue) {

        // Rereads the stored fragments rather than mMultiEnd_Map and prepends each value for this
        // id, so the order is reversed with a trailing comma, e.g. stored a then b shows "b,a,".
        String param_multi = SharedPreToolForPublish.getParams_selected_MultiEnd(isCurrent_timeStamp, this);
        param_multi = "[" + param_multi + "]";
        try {
            String param_show = "";
            JSONArray mJsonArray = new JSONArray(param_multi);
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject mObj = mJsonArray.optJSONObject(i);
                String key = mObj.optString("id");
                String value = mObj.optString("value");
                if (key.equals(id2)) {
                    param_show = value + "," + param_show;
                }
            }
            keyValue.setText(param_show);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the popup wheel with the current viewAdapter, so setmEditText must set and fill
     * the adapter before calling doEdit, which leads here.
     */
    private void initWheel(View popWindowView) {

        wheel_params = (WheelView) popWindowView.findViewById(R.id.city);
        wheel_params.setVisibleItems(5);
        wheel_params.setWheelBackground(android.R.color.transparent);
        wheel_params.setWheelForeground(android.R.color.transparent);
        wheel_params.setShadowColor(0, 0, 0);
        wheel_params.setViewAdapter(viewAdapter);
        // Starts at a large index; getItem and the confirm handler reduce indexes modulo the value
        // count to reach a list entry.
        wheel_params.setCurrentItem(1073741823);
        // Re-setting the item and invalidating makes getItem restyle the centred row and recheck
        // the boxes on every change.
        wheel_params.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                wheel.setCurrentItem(newValue);
                wheel.invalidateWheel(true);
            }
        });
    }

    private void initElements() {
        findViewById(R.id.tv_title);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        // With a saved price, the placeholder is replaced at once by an editable field prefilled
        // with it; that field becomes et_price, so doAddFinish demands a price.
        if (!TextUtils.isEmpty(SharedPreToolForPublish.getPrice(isCurrent_timeStamp, this))) {
            ((ViewGroup) rl_price.findViewById(R.id.rl_for_et_tv_special)).removeAllViews();
            EditText editText = new EditText(this);
            editText.addTextChangedListener(new Point_Two_Watcher(10, editText));
            editText.setId(id_price_special);
            editText.setTextSize(16);
            editText.setPadding(0, 0, 0, 0);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            editText.setLayoutParams(lp);
            editText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            editText.setTextColor(getResources().getColor(R.color.blue_bottom));
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setMinWidth(BitmapUtil.dip2px(this, 50));
            editText.setMaxWidth(BitmapUtil.dip2px(this, 200));
            editText.setGravity(Gravity.RIGHT);
            et_price = editText;
            ((ViewGroup) rl_price.findViewById(R.id.rl_for_et_tv_special)).addView(editText);
            et_price.setText(SharedPreToolForPublish.getPrice(isCurrent_timeStamp, this));
        }

        // Each tap discards the current price field, including typed text, and generateEditText
        // adds a new one and registers it as et_price. After 100ms a watcher and focusability are
        // added, and after another 100ms focus is requested and the keyboard shown, once the new
        // view is in the layout.
        rl_price.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ViewGroup) rl_price.findViewById(R.id.rl_for_et_tv_special)).removeAllViews();
                final EditText editText = generateEditText();
                editText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        currentEditText = editText;
                        editText.addTextChangedListener(new Point_Two_Watcher(10, editText));
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.postDelayed(new Runnable() {

                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                currentEditText = editText;
                                editText.requestFocus();
                                imm.showSoftInput(editText, 0);
                            }
                        }, 100);
                    }
                }, 100);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_parms_, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }

    /**
     * Hides any open keyboard, builds the popup content at once, then after 300ms shows it sized
     * to the root width minus 30dp at fixed dp offsets. Without ll_root nothing is shown, although
     * the content and wheel were built.
     */
    public void doEdit(String title) {
        hideKeyBoard();
        final View contentview = generatePopWindowContent(title);
        if (ll_root != null) {
            ll_root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPopwindow = PopWindowUtil.getPopWindow(contentview, ll_root.getWidth()
                                    - BitmapUtil.dip2px(EditParms_Activity.this, 30), ll_root,
                            new OnDismissListener() {

                                @Override
                                public void onDismiss() {
                                }
                            }, -BitmapUtil.dip2px(EditParms_Activity.this, 170),
                            BitmapUtil.dip2px(EditParms_Activity.this, 15));

                }
            }, 300);
        }
    }

    /**
     * Builds a price field with a MaxLengthWatcher of 50, gives it the shared id, registers it as
     * et_price and adds it to the price container; callers clear the container first.
     */
    private EditText generateEditText() {
        EditText editText = new EditText(this);
        editText.addTextChangedListener(new MaxLengthWatcher(50, editText));
        editText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        editText.setTextColor(getResources().getColor(R.color.blue_bottom));
        editText.setId(id_price_special);
        editText.setTextSize(16);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setMinWidth(BitmapUtil.dip2px(this, 50));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        editText.setLayoutParams(lp);
        editText.setPadding(0, 0, 0, 0);
        editText.setSingleLine(false);
        editText.setMaxWidth(BitmapUtil.dip2px(this, 200));
        editText.setGravity(Gravity.RIGHT);
        et_price = editText;
        ((ViewGroup) rl_price.findViewById(R.id.rl_for_et_tv_special)).addView(editText);
        return editText;
    }

    /**
     * Uses the last field that took focus through this class; if none has, the keyboard is left as
     * it is.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (currentEditText != null) {
            imm.hideSoftInputFromWindow(currentEditText.getWindowToken(), 0);
        }
    }

    /**
     * Inflates the popup, sets its title and wires confirm, then binds the wheel. Confirm reads
     * either the checked indexes or the centred item, depending on the adapter type.
     */
    private View generatePopWindowContent(String title) {

        View popWindowView = View.inflate(this, R.layout.popwindow_layout_product_params_, null);
        TextView tv_confirm = (TextView) popWindowView.findViewById(R.id.tv_finish);
        TextView tv_title = (TextView) popWindowView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StringBuilder sb = new StringBuilder();
                if (wheel_params != null) {

                    if ((viewAdapter != null) && (viewAdapter instanceof ParamAdapter_Multi)) {
                        // doMultiEnd also rewrites this id's fragment in mMultiEnd_Map. The text
                        // joins values with a trailing comma in map order, e.g. indexes 0 and 2 of
                        // [a,b,c] show "a,c,".
                        List<Integer> checkedIndexes = doMultiEnd();
                        String value = "";
                        for (int i = 0; i < checkedIndexes.size(); i++) {
                            value = value + currentWheelString.get(checkedIndexes.get(i)) + ",";
                        }

                        if (mCurrentTextView != null) {
                            mCurrentTextView.setText("" + value);
                            mCurrentTextView.setGravity(Gravity.CENTER_VERTICAL);
                        }
                    } else {
                        // The wheel index is reduced modulo the value count, e.g. item 7 with 3
                        // values picks index 1. The chosen String replaces any earlier entry for
                        // this id in params_result.
                        int item = wheel_params.getCurrentItem() % currentWheelString.size();
                        String value = currentWheelString.get(item);
                        params_result.put(currentWheelId, value);
                        if (mCurrentTextView != null) {
                            mCurrentTextView.setText(value);
                            mCurrentTextView.setGravity(Gravity.CENTER_VERTICAL);
                        }
                    }
                }

                if (mPopwindow != null) {
                    mPopwindow.dismiss();
                }

            }
        });
        // Must follow inflation; it rebinds wheel_params to this popup's wheel, which confirm then
        // reads.
        initWheel(popWindowView);
        return popWindowView;
    }

    @Override
    protected void doAddFinish() {
        String result_f = fromArrayToJson();
        String addedString = getMultiString();
        if (!TextUtils.isEmpty(addedString)) {
            // A length above 2 means result_f holds at least one object, so a separating comma is
            // needed. "[]" only gets the fragment inserted before its bracket, e.g.
            // [{"id":"5","value":"a"}]. Only the closing bracket is replaced, not one in a value.
            if (result_f.length() > 2) {
                result_f = result_f.substring(0, result_f.length() - 1) + "," + addedString + "]";
            } else {
                result_f = result_f.substring(0, result_f.length() - 1) + addedString + "]";
            }
        }
        // Both values are stored before the price checks, so the draft keeps the parameters even
        // when finishing is refused.
        SharedPreToolForPublish.SetParams_selected(isCurrent_timeStamp, EditParms_Activity.this, result_f);
        SharedPreToolForPublish.SetParams_selected_MultiEnd(isCurrent_timeStamp, EditParms_Activity.this, addedString);
        Intent intent = new Intent();
        String price = "";
        // An empty trimmed price stops here; without a price field this check is skipped and the
        // last branch refuses.
        if (et_price != null) {
            price = et_price.getText().toString().trim();
            if (price.equals("")) {
                Toast.makeText(getApplicationContext(),"买家最关心的是价格呦，请填写价格再发布吧！",Toast.LENGTH_LONG).show();
                return ;
            }
        }

        // With no parameter values at all, only the category ids listed here may finish; any other
        // id gets a toast and stays on screen.
        if (et_price != null && !"".equals(et_price) && "[]".equals(result_f)) {
            if (id.equals("1036") || id.equals("1063") || id.equals("1136") || id.equals("1126") || id.equals("1113")) {

                SharedPreToolForPublish.SetPrice(isCurrent_timeStamp, EditParms_Activity.this, price);
                intent.putExtra("params", result_f);
                intent.putExtra("price", price);
                setResult(305, intent);
                finish();

            } else {
                Toast.makeText(getApplicationContext(), "为了让买家更全面的了解您的产品，请别忘了填写产品的详细技术参数呦！", Toast.LENGTH_LONG).show();
            }

        } else if (et_price != null && !"".equals(et_price) && !"null".equals(et_price)) {
            try {
                if (Double.parseDouble(price) <= 0) {
                    Toast.makeText(this, "买家最关心的是价格呦，请填写价格再发布吧！", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                Toast.makeText(this, "价格不合法", Toast.LENGTH_SHORT).show();
                return;
            }

            // Saves the price and returns params and price with result code 305.
            SharedPreToolForPublish.SetPrice(isCurrent_timeStamp, EditParms_Activity.this, price);
            intent.putExtra("params", result_f);
            intent.putExtra("price", price);
            setResult(305, intent);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "买家最关心的是价格呦，请填写价格再发布吧！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Joins the fragments of all ids with commas, skipping null values and those of length 2 or
     * less, such as "" after every box is unticked.
     */
    private String getMultiString() {
        String result = "";
        if (mMultiEnd_Map != null) {
            Iterator<Entry<String, String>> iterator = mMultiEnd_Map.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> next = iterator.next();
                String value = next.getValue();
                if (value != null && value.length() > 2) {
                    if (iterator.hasNext()) {
                        result += value + ",";
                    } else {
                        result += value;
                    }
                }
            }
            // A skipped last value leaves the comma after the one before it.
            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        }
        return result;
    }

    /**
     * Builds the single-value part of the saved JSON array from params_result; empty values are
     * skipped.
     */
    private String fromArrayToJson() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<?> iterator;
        Map<String, String> result = new HashMap<String, String>();
        if (params_result != null) {
            iterator = params_result.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry next = (Entry) iterator.next();
                // TextView values are the edit and read-only fields, and their tag is appended to
                // the text, e.g. text "10" with tag "kg" saves "10kg". String values are wheel
                // choices and are saved as they are. Values are quoted as JSON strings, so a typed
                // quote or backslash is escaped.
                if (next.getValue() instanceof TextView) {
                    TextView et = ((TextView) next.getValue());
                    if (!TextUtils.isEmpty(et.getText().toString().trim())) {
                        builder.append("{" + "\"id\":" + "\"" + next.getKey() + "\"" + ",");
                        builder.append("\"value\":" + JSONObject.quote(et.getText().toString().trim()
                                + MakeTextBeauTool.MakeBeNotNull((String) ((TextView) next.getValue()).getTag()))
                                + "},");
                    }

                }
                if (next.getValue() instanceof String) {
                    String value = (String) next.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        result.put((String) next.getKey(), value);
                        builder.append("{" + "\"id\":" + "\"" + next.getKey() + "\"" + ",");
                        builder.append("\"value\":" + JSONObject.quote(value) + "},");
                    }
                }
            }
        }
        builder.append("]");
        // Drops the comma after the last object; with no objects the result is "[]".
        return builder.toString().replaceFirst(",]", "]");
    }

    /**
     * Takes a View so it can act as a click handler; it only runs doAddFinish.
     */
    public void dofinish(View view) {
        doAddFinish();
    }

    /**
     * Chooses the editor for a row. Multi-select opens the checkbox wheel popup. Fewer than 2
     * values gives an edit field, or gray text for read-only rows. Two or more values on a tap
     * open the single-select wheel. Several branches can run in sequence, so their order matters.
     */
    private void setmEditText(final Params_bean bean, final RelativeLayout rl_for_et_tv, final TextView keyValue,
                              final boolean isFromSp) {

        boolean isJustWathc;
        if (bean.getPdType() == 1) {
            isJustWathc = true;
        } else {
            isJustWathc = false;
        }
        boolean isMulti;
        if (bean.getIsMulti() == 1) {
            isMulti = true;
        } else {
            isMulti = false;
        }

        if (isMulti) {
            // Creates the id's map on first use; reusing it keeps ticked boxes across openings of
            // the same row.
            if (mCheckedBoxIndexMapList.get(bean.getId()) == null) {
                Map<String, Integer> mMap = new HashMap<String, Integer>();
                mCheckedBoxIndexMapList.put(bean.getId(), mMap);
                mCurrentCheckedBoxIndexMap = mCheckedBoxIndexMapList.get(bean.getId());
            }
            mCurrentCheckedBoxIndexMap = mCheckedBoxIndexMapList.get(bean.getId());
            // Switches to the multi adapter, setting item_res first so the checkbox layout is
            // used.
            if ((viewAdapter == null) || (!(viewAdapter instanceof ParamAdapter_Multi))) {
                item_res = R.layout.params_holo_layout_multi;
                viewAdapter = new ParamAdapter_Multi(this);
            }

            // Data and wheel list are set before doEdit builds the popup, because initWheel binds
            // the adapter as it is then.
            viewAdapter.changeData(bean.getValues());
            currentWheelString = bean.getValues();
            currentWheelId = bean.getId();
            doEdit(bean.getName());
            mCurrentTextView = keyValue;
            mCurrentTextView.setBackgroundColor(Color.TRANSPARENT);
            mCurrentTextView.setTextColor(getResources().getColor(R.color.blue_bottom));
            mCurrentTextView.setTextSize(16);
            mCurrentTextView.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            mCurrentTextView.setLayoutParams(lp);
        }

        if (bean.getValues().size() < 2 && !isMulti && !isJustWathc) {
            // A second tap on a row that already has an edit field keeps it, so typed text is not
            // lost.
            if (rl_for_et_tv.getChildAt(0) != null && rl_for_et_tv.getChildAt(0) instanceof EditText) {
                return;
            }
            rl_for_et_tv.removeAllViews();
            final EditText editText = generateEditText02();
            rl_for_et_tv.addView(editText);

            if (bean.getValues().size() == 1) {
                // The single value becomes the tag, which fromArrayToJson appends to the text on
                // save.
                editText.setTag(MakeTextBeauTool.MakeBeNotNull(bean.getValues().get(0)));
            }
            if (!TextUtils.isEmpty(bean.getmValues_selected())) {
                List<String> hintValues = bean.getValues();
                String hintValue = "";
                if (hintValue != null && hintValues.size() > 0) {
                    hintValue = hintValues.get(0);
                }
                // 去掉保存时拼接在值后面的单位
                editText.setText(bean.getmValues_selected().replace(hintValue, ""));

            }
            // Registers the field so its text is read at save time.
            params_result.put(bean.getId(), editText);
            // The keyboard opens only on a tap, not while rows are restored at load.
            if (!isFromSp) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.postDelayed(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        currentEditText = editText;
                        editText.requestFocus();
                        imm.showSoftInput(editText, 0);
                    }
                }, 100);
            }

        }

        // Read-only rows show the first value in semi-transparent black (alpha 0x88); the tag is
        // cleared, so the save stores that shown value as it is, e.g. ["Alloy"] saves "Alloy".
        if (bean.getValues().size() < 2 && !isMulti) {
            if (isJustWathc) {
                rl_for_et_tv.removeAllViews();
                final TextView editText = generateTextView();
                rl_for_et_tv.addView(editText);

                if (bean.getValues().size() == 1) {
                    editText.setTag(MakeTextBeauTool.MakeBeNotNull(bean.getValues().get(0)));
                }
                List<String> hintValues = bean.getValues();
                String hintValue = "";
                if (hintValue != null && hintValues.size() > 0) {
                    hintValue = hintValues.get(0);
                }
                editText.setTextColor(0x88000000);
                editText.setText(hintValue);
                if (editText.getLineCount() >= 2) {
                    editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                if (isJustWathc) {
                    editText.setTag("");
                }
                params_result.put(bean.getId(), editText);
            }

        }

        // Single-select wheels open only on a tap; at load a saved choice is shown by
        // setmTextKeyValue instead.
        if (bean.getValues().size() >= 2 && !isFromSp && !isMulti) {
            if ((viewAdapter == null) || (viewAdapter instanceof ParamAdapter_Multi)) {

                item_res = R.layout.params_holo_layout;
                viewAdapter = new ParamAdapter(this);
            }

            viewAdapter.changeData(bean.getValues());
            currentWheelString = bean.getValues();
            currentWheelId = bean.getId();
            doEdit(bean.getName());
            mCurrentTextView = keyValue;
            mCurrentTextView.setBackgroundColor(Color.TRANSPARENT);
            mCurrentTextView.setTextColor(getResources().getColor(R.color.blue_bottom));
            mCurrentTextView.setTextSize(16);
            mCurrentTextView.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            mCurrentTextView.setLayoutParams(lp);
        }

    }

    /**
     * Row edit field with a MaxLengthWatcher of 15; the caller adds it to the row.
     */
    private EditText generateEditText02() {
        EditText editText = new EditText(this);
        editText.addTextChangedListener(new MaxLengthWatcher(15, editText));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        editText.setLayoutParams(lp);
        editText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        editText.setTextColor(getResources().getColor(R.color.blue_bottom));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextSize(16);
        editText.setMinWidth(BitmapUtil.dip2px(this, 50));
        editText.setMaxWidth(BitmapUtil.dip2px(this, 200));
        editText.setGravity(Gravity.RIGHT);
        editText.setPadding(0, 0, 0, 0);
        return editText;
    }

    /**
     * Read-only counterpart of generateEditText02, styled the same so rows line up.
     */
    private TextView generateTextView() {
        TextView editText = new TextView(this);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        editText.setLayoutParams(lp);
        editText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        editText.setTextColor(getResources().getColor(R.color.blue_bottom));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextSize(16);
        editText.setMinWidth(BitmapUtil.dip2px(this, 50));
        editText.setMaxWidth(BitmapUtil.dip2px(this, 200));
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setPadding(0, 0, 0, 0);
        return editText;
    }

    /**
     * In multi mode, toggles the raw current wheel index in the open row's map, then redraws so
     * the checkbox follows. In single mode it does nothing.
     */
    public synchronized void doClickBlue(View view) {
        if ((viewAdapter != null) && (viewAdapter instanceof ParamAdapter_Multi)) {
            if (mCurrentCheckedBoxIndexMap.get(wheel_params.getCurrentItem() + "") != null) {
                mCurrentCheckedBoxIndexMap.remove(wheel_params.getCurrentItem() + "");
            } else {
                mCurrentCheckedBoxIndexMap.put(wheel_params.getCurrentItem() + "", wheel_params.getCurrentItem());
            }
            viewAdapter.notifyDataChangedEvent();
        }

    }

    /**
     * Finds the map entry that is the open row's map, collects its indexes and rebuilds the id's
     * fragment. For example, id "5" with 0 and 2 ticked over [a,b,c] gives
     * {"id":"5","value":"a"},{"id":"5","value":"c"}. Other ids are left as they are.
     */
    private List<Integer> doMultiEnd() {
        List<Integer> returnList = new ArrayList<Integer>();
        Iterator<Entry<String, Map>> iterator_main = mCheckedBoxIndexMapList.entrySet().iterator();
        while (iterator_main.hasNext()) {
            Entry<String, Map> next = iterator_main.next();
            String id = next.getKey();
            Map values = next.getValue();
            if (values == mCurrentCheckedBoxIndexMap) {
                String tempValue = "";
                Iterator<Entry<String, Integer>> it = values.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, Integer> next_sub = it.next();
                    int index = next_sub.getValue();
                    if (values == mCurrentCheckedBoxIndexMap) {

                        returnList.add(index);
                    }

                    String value_ = currentWheelString.get(index);
                    tempValue = tempValue + "{" + "\"id\":" + "\"" + id + "\"" + ",";
                    tempValue = tempValue + "\"value\":" + JSONObject.quote(value_) + "},";
                }
                // With every box unticked the row's entry becomes "", which getMultiString skips.
                if (tempValue != null && tempValue.length() >= 1) {
                    tempValue = tempValue.substring(0, tempValue.length() - 1);
                }
                mMultiEnd_Map.put(id, tempValue);

            }
        }

        return returnList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes without storing anything or setting a result, so the caller receives the
        // default cancelled result.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wheel text adapter over the current value list, built with item_res and showing text in
     * city_name.
     */
    private class ParamAdapter extends AbstractWheelTextAdapter {
        List<String> params = new ArrayList<String>();

        /**
         * Constructor
         */
        protected ParamAdapter(Context context) {
            super(context, item_res, NO_RESOURCE);
            setItemTextResource(R.id.city_name);
        }

        public void changeData(List<String> params) {
            // Keeps the given list itself, so later changes to it show on the next redraw.
            this.params = params;
        }

        @Override
        public View getItem(final int index, View cachedView, ViewGroup parent) {

            // The raw wheel index is reduced modulo the list size to pick the text, while the
            // view's tag keeps the raw index.
            View view = super.getItem(index % params.size(), cachedView, parent);
            view.setTag(index);
            // The centred row is black at 17sp and the others faded at 15sp; restyling happens
            // through the changing listener.
            if (index == wheel_params.getCurrentItem()) {
                ((TextView) view.findViewById(R.id.city_name)).setTextColor(Color.BLACK);
                ((TextView) view.findViewById(R.id.city_name)).setTextSize(17);
                currentWheelView = view;
            } else {
                ((TextView) view.findViewById(R.id.city_name)).setTextColor(0x44000000);
                ((TextView) view.findViewById(R.id.city_name)).setTextSize(15);
            }
            // In multi mode each checkbox reflects whether its raw index is in the open row's map.
            if ((viewAdapter != null) && (viewAdapter instanceof ParamAdapter_Multi)) {
                if (mCurrentCheckedBoxIndexMap.get(index + "") != null) {

                    ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(true);
                } else {
                    ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(false);
                }
            }

            view.setClickable(true);
            // Tapping a wheel row only shows a toast with its index; selection comes from the
            // wheel position.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Toast.makeText(EditParms_Activity.this, "onclick" + index, Toast.LENGTH_SHORT).show();
                }
            });
            return view;
        }

        @Override
        public int getItemsCount() {
            return params.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return params.get(index);
        }
    }

    /**
     * Behaves like ParamAdapter; its type alone switches confirm, doClickBlue and getItem into
     * multi mode. It is built only after item_res is set to the layout with the checkbox.
     */
    private class ParamAdapter_Multi extends ParamAdapter {

        /**
         * Constructor
         */
        protected ParamAdapter_Multi(Context context) {
            super(context);
            setItemTextResource(R.id.city_name);
        }
    }
}
