/*
 * Listener for validity changes, with old and new user on becoming valid.
 */
package com.intel.yxapp.callbacks;

public interface ShareEngineCallBack {
 
    /**
     * 由有效变为无效时被调用
     */
    public void onValidToInValid();
 
    /**
     * 由无效变为有效时被调用
     */
    public void onInValidToValid(String oldUser,String newUser);  
}
