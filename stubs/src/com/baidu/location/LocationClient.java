/*
 * Stand-in for the Baidu location SDK (LocationClient): there is no Baidu location service here,
 * so the fix comes from the device's last known location (android.location.LocationManager, the
 * GPS provider, then the network provider). start() hands it to the registered listeners on the
 * main thread, and again every scan span (when it is 1000 ms or more) until stop(). With no known
 * location, no fix is handed over.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = lastKnownLocation();
			if (location != null) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
			if (mStarted && mOption.mScanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mHandler.post(mDeliver);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mDeliver);
	}

	private BDLocation lastKnownLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
		}
		return location == null ? null : new BDLocation(location.getLatitude(), location.getLongitude());
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
