/*
 * Callback with one no-argument hook, doGotLottery, that implementers run when called.
 */
package com.intel.yxapp.interfaces_base;

public interface CallBackForLotteryActivity {
	void doGotLottery();
}
