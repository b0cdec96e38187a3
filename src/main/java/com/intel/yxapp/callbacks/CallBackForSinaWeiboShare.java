/*
 * Reads a share response and fills a ShareBean with the product's name, picture and URL, then
 * hands it to the product detail activity. It drops its activity reference after either a result
 * or an error, so each instance handles one response.
 */
package com.intel.yxapp.callbacks;

import com.android.volley.VolleyError;
import com.intel.yxapp.activities.ProductDetailActivity;
import com.intel.yxapp.beans.ShareBean;
import com.intel.yxapp.interfaces_base.StringCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBackForSinaWeiboShare extends StringCallBack {

    private ProductDetailActivity productDetailActivity;

    public CallBackForSinaWeiboShare(ProductDetailActivity productDetailActivity) {
        this.productDetailActivity = productDetailActivity;
    }

    @Override
    public String getResult(String result) {
        JSONObject object;
        ShareBean shareBean=new ShareBean();
        try {
            // Malformed JSON throws JSONException here; the catch then skips the assignment below,
            // leaving the activity's share_bean unchanged.
            object= new JSONObject(result).optJSONObject("responseData");
            shareBean.setProduct_name(object.optString("productName"));
            shareBean.setProduct_pic(object.optString("productPic"));
            shareBean.setProduct_Url(object.optString("productUrl"));
            // Set only after all three fields are read, so the activity never sees a half-filled
            // bean from this path.
            productDetailActivity.share_bean=shareBean;
        } catch (JSONException e) {
        }
        
        // Runs on both the success and JSONException paths, before the parent result is returned.
        ReleaseResource();
        return super.getResult(result);
    }

    @Override
    public Void getError(VolleyError error) {
        ReleaseResource();
        return super.getError(error);
    }
    
    public void ReleaseResource(){
        productDetailActivity=null;
    }
    
}
