/*
 * Loads one product's detail for the detail activity: it parses the response, either fills the
 * screen, shows a fail view, or closes the activity when no product comes back, then dismisses the
 * loading dialog. Both result and error end by clearing the activity and dialog references, so an
 * instance serves one request. setCancel(true) before the response arrives stops the view update
 * and the finish call.
 */
package com.intel.yxapp.callbacks;

import android.app.Dialog;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.activities.ProductDetailActivity;
import com.intel.yxapp.beans.Product_Detail;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail_Main extends StringCallBack {

    private Product_Detail mDetail;
    private ProductDetailActivity activity;

    private Dialog dialog;

    /**
     * When true, getResult skips setViewWithData, the removed-product toast and domFinish.
     */
    private boolean isCancel = false;

    public ProductDetail_Main(ProductDetailActivity activity, Product_Detail mDetail, Dialog dialog) {
        this.activity = activity;
        this.mDetail = mDetail;
        this.dialog = dialog;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    @Override
    public String getResult(String result) {
        try {
            String responseCode = new JSONObject(result).optString("responseCode");
            // A responseCode of "200" goes to the fail view; any other value, including an absent
            // one that optString returns as "", is parsed as product data.
            if ("200".equals(responseCode)) {
                activity.showFailView();
                Toast.makeText(activity, "访问失败", Toast.LENGTH_SHORT).show();
            } else {
                // Reassigns this callback's field only, so the Product_Detail passed to the
                // constructor is not changed here.
                mDetail = JsonUtil.getProductDetail(new JSONObject(result).optJSONObject("responseData"));
                if (mDetail != null) {
                    // Checks the activity is still set and not finishing before touching its
                    // views.
                    if (!isCancel && activity != null && !activity.isFinished) {
                        activity.setViewWithData(mDetail);
                    }
                } else {
                    if (!isCancel) {
                        Toast.makeText(activity, "产品下架或删除", Toast.LENGTH_SHORT).show();
                        activity.domFinish();
                    }
                }

            }
            // Reached only when parsing succeeds; on JSONException the dialog stays open, though
            // the finally block still clears references.
            dialog.dismiss();
        } catch (JSONException e) {
            return null;
        } finally {
            ClearReference();
        }
        return null;
    }
    
    /**
     * Leaves mDetail in place; only the activity and dialog are released.
     */
    public void ClearReference(){
        activity=null;
        dialog=null;
    }

    @Override
    public Void getError(VolleyError error) {
        // Dismisses, toasts and shows the fail view before ClearReference, since those calls need
        // the dialog and activity.
        dialog.dismiss();
        Toast.makeText(activity, "网络不好或者产品已被删除或下架", Toast.LENGTH_SHORT).show();
        activity.showFailView();
        ClearReference();
        return null;
    }

}
