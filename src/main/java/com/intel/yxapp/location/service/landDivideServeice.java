package com.intel.yxapp.location.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.intel.yxapp.bean.LandDivide;
import com.intel.yxapp.db.LandDivideDB;

/**
 * 加载行政区划: fills LandDivideDB from assets/landdivide.txt (lines "code,name,superior") the
 * first time, off the main thread, then stops.
 */
public class landDivideServeice extends Service {

	private static final String TAG = "landDivideServeice";
	private static final String FILE = "landdivide.txt";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LandDivideDB db = LandDivideDB.getInstance(getApplicationContext());
					// One filling at a time, so two starts don't store the rows twice.
					synchronized (landDivideServeice.class) {
						if (db.isEmpty()) {
							db.insertAll(readLands());
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "can't read " + FILE, e);
				} finally {
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private List<LandDivide> readLands() throws IOException {
		List<LandDivide> lands = new ArrayList<LandDivide>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(FILE),
				"UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split(",");
				if (parts.length == 3) {
					LandDivide land = new LandDivide();
					land.setCode(parts[0].trim());
					land.setName(parts[1].trim());
					land.setSuperior(parts[2].trim());
					lands.add(land);
				}
			}
		} finally {
			reader.close();
		}
		return lands;
	}

}
