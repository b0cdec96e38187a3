/*
 * Single-method callback: implementers put the action to run inside doCallBack.
 */
package com.intel.yxapp.interfaces_base;

public interface DoCallBack {
    void doCallBack();
}
