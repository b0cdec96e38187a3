/*
 * Keeps call-record state in the private "CallRecord" SharedPreferences file: a new-call flag, a
 * start time, an end time and a stranger id. setStartTime and setEndTime take no value and store
 * the current System.currentTimeMillis() as a decimal string. Calling them at the start and end of
 * a call and subtracting the parsed getters gives its length; for example, "1000" and "61000" give
 * 60000 ms. Setters return false for a null context.
 */
package com.intel.yxapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPre_For_CallRecord {
	
	public static boolean setnewCall(final Context context, boolean isnew) {
		boolean result = false;
		if (context != null) {
			final SharedPreferences sp = context.getSharedPreferences( "CallRecord", Context.MODE_PRIVATE);
			result = sp.edit().putBoolean("newCall", isnew).commit();
		}
		return result;
	}

	public static boolean getnewCall(final Context context) {
		if (context != null) {
			final SharedPreferences sp = context.getSharedPreferences("CallRecord", Context.MODE_PRIVATE);
			return sp.getBoolean("newCall", false );
		}
		return false;
	}

	public static boolean setStartTime(final Context context){
		boolean result = false;
		if (context != null) {
			final SharedPreferences sp = context.getSharedPreferences("CallRecord", Context.MODE_PRIVATE);
			result = sp.edit().putString("starttime", System.currentTimeMillis()+"").commit();
		}
		return result;
	}
	public static String getEndTime(final Context context){
		// The fallback is the current time, both for a null context and for a missing key, so an
		// unrecorded end reads as now.
		String endtime = System.currentTimeMillis()+"";
		if (context != null) {
			final SharedPreferences sp = context.getSharedPreferences("CallRecord", Context.MODE_PRIVATE);
			endtime =  sp.getString("endtime", System.currentTimeMillis()+"");
		}
		return endtime;
	}
	
	public static String getStartTime(final Context context){
		String starttime = System.currentTimeMillis()+"";
		if (context != null) {
			final SharedPreferences sp = context.getSharedPreferences("CallRecord", Context.MODE_PRIVATE);
			// Likewise an unset start reads as now, so with both unset, end minus start comes out
			// close to 0 rather than failing.
			starttime =  sp.getString("starttime", System.currentTimeMillis()+"");
		}
		return starttime;
	}
	
	public static boolean setEndTime(final Context context){
		boolean result = false;
		if (context != null) {
			final SharedPreferences sp = context.getSharedPreferences("CallRecord", Context.MODE_PRIVATE);
			result = sp.edit().putString("endtime", System.currentTimeMillis()+"").commit();
		}
		return result;
	}
	
	public static boolean setStrangerId(final Context context,String strangerId){
		boolean result = false;
		if (context != null) {
			final SharedPreferences sp = context.getSharedPreferences("CallRecord", Context.MODE_PRIVATE);
			result = sp.edit().putString("strangerId", strangerId).commit();
		}
		return result;
	}
	public static String getStrangerId(final Context context){

		if (context != null) {
			final SharedPreferences sp = context.getSharedPreferences("CallRecord", Context.MODE_PRIVATE);
			return sp.getString("strangerId", "");
		}
		return "";
	}
}
