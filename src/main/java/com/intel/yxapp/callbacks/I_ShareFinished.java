/*
 * Single-method listener that implementers use to react once a share has completed.
 */
package com.intel.yxapp.callbacks;

public interface I_ShareFinished {

    /**
     * 分享成功后触发的回调
     */
    public void onShareComplete();
    
}
