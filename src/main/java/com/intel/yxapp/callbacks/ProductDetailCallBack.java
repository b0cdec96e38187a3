/*
 * Handles the response to an add or remove favourite request for one product. The caller flips the
 * detail's collect state before sending, so both paths read it to choose a message; an error flips
 * it back. Each path refreshes the top adapter if one was given, clears the shared request flag
 * and drops the context.
 */
package com.intel.yxapp.callbacks;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.activities.ProductDetailActivity;
import com.intel.yxapp.beans.Product_Detail;
import com.intel.yxapp.interfaces_base.StringCallBack;

/** 
 * 发送收藏请求的回调
 */
public class ProductDetailCallBack extends StringCallBack {

    private Product_Detail mDetail;

    private Context context;
    
    private ProductDetailActivity.MyViewPagerAdapter_Top adapter_top;
    
    
    
    /**
     * Static, so shared by every instance; both result and error reset it to false, and this class
     * never sets it true.
     */
    public static boolean OneRequestFlag=false;

    public ProductDetailCallBack(Product_Detail mDetail, Context context, ProductDetailActivity.MyViewPagerAdapter_Top adapter_top) {
        this.mDetail = mDetail;
        this.context = context;
        this.adapter_top = adapter_top;
    }

    @Override
    public String getResult(String response) {
        // True here means the request was an add, so success shows the added message; false means
        // a removal.
        if (mDetail.isCollect()) {
            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
        }
        if(adapter_top!=null){
            adapter_top.notifyDataSetChanged();
        }
        OneRequestFlag=false;
        // Context is cleared after the toast, so one instance can only show a message for a single
        // response.
        context=null;
        return null;
    }

    @Override
    public Void getError(VolleyError error) {
        OneRequestFlag=false;
        // The message is chosen before the state is flipped back, so it names the action that was
        // tried.
        if (mDetail.isCollect()) {
            Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();
        }
        
        // 请求失败,恢复原来的收藏状态
        mDetail.setCollect(!mDetail.isCollect());
        if(adapter_top!=null){
            adapter_top.notifyDataSetChanged();
        }
        context=null;
        return null;
    }

    
    
}
