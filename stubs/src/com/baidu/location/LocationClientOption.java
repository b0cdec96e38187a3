/*
 * Stand-in for the Baidu location SDK: the settings of a LocationClient (mode, request interval,
 * whether an address is wanted).
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int mScanSpan;

	/** The fix always comes from the device's last known location, whatever the mode. */
	public void setLocationMode(LocationMode mode) {
	}

	/** Interval in ms between fixes while started; below 1000 means one fix per start. */
	public void setScanSpan(int span) {
		mScanSpan = span;
	}

	/** No address lookup here: a fix holds only latitude and longitude. */
	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
