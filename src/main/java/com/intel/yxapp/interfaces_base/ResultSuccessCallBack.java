/*
 * Single callback that receives whether an operation succeeded as a boolean.
 */
package com.intel.yxapp.interfaces_base;

public interface ResultSuccessCallBack {
	void getResult(boolean isSuccess);
}
