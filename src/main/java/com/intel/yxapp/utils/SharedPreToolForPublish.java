/*
 * Keeps a publish draft in SharedPreferences, separated by a timestamp string that callers pass to
 * every getter and setter. Plain text fields (title, abstract, manufacturer, price, parameters,
 * parent class id) share one file named Sp_For_Publish, with the timestamp put in front of each
 * key. Upload progress, pause flags, upload URLs, network parameters and picture beans each get
 * their own file, named by the matching constant plus the timestamp. The setters write lists by
 * hand as JSON-array strings, and the getters parse them back with org.json, so a getter only sees
 * what its paired setter wrote under the same timestamp. Every setter returns the result of
 * commit, or false when the context is null.
 */
package com.intel.yxapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.intel.yxapp.beans.AddPictureItem_bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布商品时使用到的和 SharedPreference 有关的工具类。
 * 列表类数据（如 ArrayList<Boolean>）以 JSON 数组格式的 String 保存，读取时再解析为列表。
 */
public class SharedPreToolForPublish {
	/** 该记录包含了发布时的所有的其他字段 */
	public static final String Sp_For_Publish = "Sp_For_Publish";
	/** 保存图片上传地址的 sp */
	public static final String Sp_For_Publish_uploadUrls = "Sp_For_Publish_uploadUrls";
	/** 该记录是记录每张图片的上传进度的 */
	public static final String Sp_For_Publish_uploadProgress = "Sp_For_Publish_Progress";
	/**
	 * Name prefix of the file that holds the per-picture pause flags; the timestamp is appended to
	 * form the real file name.
	 */
	public static final String Sp_For_Publish_uploadProgress_Stop = "Sp_For_Publish_Progress_Stop";

	/**
	 * Prefix of the file that stores the serialized picture-bean list under the fixed key
	 * "mBeans".
	 */
	public static final String Sp_For_Publish_photo_bean = "Sp_For_Publish_Progress_Stop_photobean";
	/** 保存网络参数的 sp */
	public static final String Sp_For_Publish_Param_Net = "Sp_For_Publish_Param_Net";

	/**
	 * 设置之前的上传过程中的，针对当前进度条位置的上传暂停状态
	 * 
	 * @param isCurrent_timeStamp
	 * @param context
	 * @param mProgress_stop
	 * @return
	 */
	public static boolean SetmProgressStop(String isCurrent_timeStamp, Context context, List<Boolean> mProgress_stop) {
		boolean result = false;
		if (context != null && mProgress_stop != null) {
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish_uploadProgress_Stop
					+ isCurrent_timeStamp, Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			StringBuilder builder = new StringBuilder();
			builder.append("[");

			for (int i = 0; i < mProgress_stop.size(); i++) {
				// Each flag is written inside quotes, so [true,false] is stored as
				// ["true","false"]; GetmProgress_Stop still reads these as booleans because
				// optBoolean converts the strings "true" and "false".
				builder.append("\"" + mProgress_stop.get(i) + "\"");
				if (i != mProgress_stop.size() - 1) {
					builder.append(",");
				}
			}
			builder.append("]");

			// The key is the timestamp plus "mProgress_stop", inside a file also named by the
			// timestamp, which is the pair GetmProgress_Stop reads back; commit writes
			// synchronously, so the returned boolean reports whether the write succeeded.
			result = editor.putString(isCurrent_timeStamp + "mProgress_stop", builder.toString()).commit();
		}
		return result;
	}

	/**
	 * 获取之前 在上传过程中的，针对当前进度条位置，的进度条暂停状态
	 * 
	 * @param isCurrent_timeStamp
	 * @param context
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public static ArrayList<Boolean> GetmProgress_Stop(String isCurrent_timeStamp, Context context) {
		ArrayList<Boolean> mList = null;
		if (context == null) {
			return null;
		} else {
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish_uploadProgress_Stop
					+ isCurrent_timeStamp, Context.MODE_PRIVATE);
			// When nothing has been saved, the default "" is not a JSON array, so the JSONArray
			// constructor throws and null is returned instead of an empty list; callers must
			// handle null both for a null context and for a missing or unparseable record.
			String mProgress_stop = sp.getString(isCurrent_timeStamp + "mProgress_stop", "");
			try {
				JSONArray mJsonArray = new JSONArray(mProgress_stop);
				mList = new ArrayList<Boolean>();
				for (int i = 0; i < mJsonArray.length(); i++) {
					// optBoolean gives false for any element it cannot read as a boolean, so a bad
					// entry becomes false rather than raising an error.
					mList.add(Boolean.valueOf(mJsonArray.optBoolean(i)));
				}
				return mList;
			} catch (JSONException e) {
				return null;
			}
		}

	}

	/**
	 * 独立的 保存 进度条位置信息的方法, 保存的数据类型为 String [0,1,2,3]
	 * 
	 * @param isCurrent_timeStamp
	 *            时间戳信息
	 * @param context
	 * @param mProgress
	 * @return
	 */
	public static boolean SetmProgress(String isCurrent_timeStamp, Context context, List<Integer> mProgress) {
		boolean result = false;
		if (context != null && mProgress != null) {
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish_uploadProgress + isCurrent_timeStamp,
					Context.MODE_PRIVATE);
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			for (int i = 0; i < mProgress.size(); i++) {
				// Integers are written without quotes, so the list [0, 50, 100] is stored as the
				// string "[0,50,100]".
				builder.append("" + mProgress.get(i));

				if (i != mProgress.size() - 1) {
					builder.append(",");
				}
			}

			builder.append("]");
			String needstr = builder.toString();
			result = sp.edit().putString(isCurrent_timeStamp + "mProgress", needstr).commit();
		}
		return result;

	}

	/**
	 * 获取独立的 保存 进度条位置信息的方法,隶属于 Sp_For_Publish_uploadProgress
	 * 
	 * @param isCurrent_timeStamp
	 *            时间戳信息
	 * @param context
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public static ArrayList<Integer> GetmProgress(String isCurrent_timeStamp, Context context) {
		ArrayList<Integer> mList = null;
		if (context == null) {
			return null;
		} else {
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish_uploadProgress + isCurrent_timeStamp,
					Context.MODE_PRIVATE);
			// A missing key returns the same null as GetmProgress_Stop: "" fails to parse as an
			// array and the catch returns null.
			String mProgress = sp.getString(isCurrent_timeStamp + "mProgress", "");
			try {
				JSONArray mJsonArray = new JSONArray(mProgress);
				mList = new ArrayList<Integer>();
				for (int i = 0; i < mJsonArray.length(); i++) {
					// optInt returns 0 for any element that is not numeric.
					mList.add(Integer.valueOf(mJsonArray.optInt(i)));
				}
				return mList;
			} catch (JSONException e) {
				return null;
			}

		}
	}

	/**
	 * 获取独立的 保存 进度条位置信息的方法,隶属于 Sp_For_Publish_uploadProgress 保存的类型为Map<Integer,
	 * Integer> Key 代表id位置信息， value 代表当前的进度
	 * 
	 * @param isCurrent_timeStamp
	 *            时间戳信息
	 * @param context
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, Integer> GetmProgress_map(String isCurrent_timeStamp, Context context) {
		Map<Integer, Integer> return_map = null;
		if (context == null) {
			return null;
		} else {
			return_map = new HashMap<Integer, Integer>();
			// Reads a different file from the list form, because "map" follows the timestamp in
			// its name; an empty or absent file gives an empty map, not null.
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish_uploadProgress + isCurrent_timeStamp
					+ "map", Context.MODE_PRIVATE);
			// getAll returns every entry in the file, and the unchecked cast depends on
			// SetmProgress_Map having written only int values under decimal-string keys.
			Map<String, Integer> mSet = (Map<String, Integer>) sp.getAll();
			Iterator<Entry<String, Integer>> it = mSet.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, Integer> mEntry = it.next();
				// A stored pair "2" → 40 becomes map entry 2 → 40; a key that is not a decimal
				// number makes Integer.valueOf throw NumberFormatException.
				return_map.put(Integer.valueOf(mEntry.getKey()), mEntry.getValue());
			}
			return return_map;

		}
	}

	/**
	 * 独立的 保存 进度条位置信息的方法,隶属于 Sp_For_Publish_uploadProgress 保存的类型为Map<Integer,
	 * Integer> Key 代表id位置信息， value 代表当前的进度
	 * 
	 * @param isCurrent_timeStamp
	 *            时间戳信息
	 * @param context
	 * @param mProgress
	 * @return
	 */
	public static boolean SetmProgress_Map(String isCurrent_timeStamp, Context context, Map<Integer, Integer> mProgress) {
		boolean result = false;
		if (context != null && mProgress != null) {
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish_uploadProgress + isCurrent_timeStamp
					+ "map", Context.MODE_PRIVATE);
			Editor mEditor = sp.edit();
			// All entries go into one editor and are committed together; nothing is removed first,
			// so positions saved earlier but missing from mProgress keep their old values.
			Iterator<Entry<Integer, Integer>> it = mProgress.entrySet().iterator();
			while (it.hasNext()) {
				Entry<Integer, Integer> mEntry = it.next();
				// 0 + key is integer addition before the string concatenation, so key 3 becomes
				// "3", the form GetmProgress_map parses back.
				mEditor.putInt(0 + mEntry.getKey() + "", mEntry.getValue());
			}
			return mEditor.commit();

		}
		return result;

	}

	/** 获取上传图片的连接信息 */
	public static ArrayList<String> getProduct_Pics_UploadUrls(String isCurrent_timeStamp, Context context) {
		ArrayList<String> list = null;
		if (context == null) {
			return null;
		} else {
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish_uploadUrls + isCurrent_timeStamp,
					Context.MODE_PRIVATE);
			// Reads the list written by SetProduct_Pics_UploadUrls; as with the other list
			// getters, a missing record makes the parse fail and null is returned.
			String photolist_local = sp.getString(isCurrent_timeStamp + "photolist_local", "");
			try {
				JSONArray mJsonArray = new JSONArray(photolist_local);
				list = new ArrayList<String>();
				for (int i = 0; i < mJsonArray.length(); i++) {
					list.add(mJsonArray.optString(i));
				}
				return list;
			} catch (JSONException e) {
				return null;
			}

		}
	}

	/** 只负责 保存 图片的uploadUrl */
	public static boolean SetProduct_Pics_UploadUrls(String isCurrent_timeStamp, Context context,
			ArrayList<String> photolist_local) {
		boolean result = false;
		if (context != null && photolist_local != null) {
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish_uploadUrls + isCurrent_timeStamp,
					Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			StringBuilder builder = new StringBuilder();

			builder.append("[");

			for (int i = 0; i < photolist_local.size(); i++) {
				// Each URL is wrapped in double quotes as it is, so [a.jpg, b.jpg] becomes
				// ["a.jpg","b.jpg"].
				builder.append("\"" + photolist_local.get(i) + "\"");

				if (i != photolist_local.size() - 1) {
					builder.append(",");
				}
			}

			builder.append("]");

			result = editor.putString(isCurrent_timeStamp + "photolist_local", builder.toString()).commit();
		}
		return result;

	}

	/** 保存本地图片地址信息 */
	public static boolean SetProduct_Pics(String isCurrent_timeStamp, Context context, ArrayList<String> photolist_local) {
		boolean result = false;
		if (context != null && photolist_local != null) {
			// Uses the same key "photolist_local" as SetProduct_Pics_UploadUrls, but in the file
			// Sp_For_Publish plus the timestamp, so local paths and upload URLs are kept apart and
			// neither overwrites the other; getProduct_Pics_UploadUrls does not read this file.
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish + isCurrent_timeStamp,
					Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			StringBuilder builder = new StringBuilder();

			builder.append("[");

			for (int i = 0; i < photolist_local.size(); i++) {
				builder.append("\"" + photolist_local.get(i) + "\"");

				if (i != photolist_local.size() - 1) {
					builder.append(",");
				}
			}

			builder.append("]");

			result = editor.putString(isCurrent_timeStamp + "photolist_local", builder.toString()).commit();
		}
		return result;

	}

	// -----------------------------------------------------------------------------------------------------------------------

	/**
	 * 获取已选择的参数信息
	 * 
	 * @param isCurrent_timeStamp
	 * @param context
	 * @return
	 */
	public static String getParams_selected(String isCurrent_timeStamp, Context context) {
		if (context == null) {
			return "";
		} else {

			// This file name has no timestamp: every draft shares Sp_For_Publish and is told apart
			// only by the timestamp on each key. SharedPreTool_ForCurrent_Edit_Product writes into
			// this same file, so its values show up here when called with its fixed mTimeStamp.
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);
			// Returns "" both for a null context and for a missing key, so callers cannot tell the
			// two cases apart.
			return sp.getString(isCurrent_timeStamp + "params", "");

		}
	}

	/**
	 * 设置已选择的参数信息
	 * 
	 * @param isCurrent_timeStamp
	 * @param context
	 * @param params
	 * @return
	 */
	public static boolean SetParams_selected(String isCurrent_timeStamp, Context context, String params) {
		boolean result = false;
		if (context != null) {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			// Key is the timestamp plus "params"; getParams_Net uses the same key suffix but in
			// its own timestamped file, so the two values do not collide.
			result = editor.putString(isCurrent_timeStamp + "params", params).commit();
		}
		return result;
	}

	public static boolean SetParams_selected_MultiEnd(String isCurrent_timeStamp, Context context, String params) {
		boolean result = false;
		if (context != null) {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			// Stored under the suffix "params_multi", apart from SetParams_selected's "params"
			// entry in the same file; getParams_selected_MultiEnd reads it back.
			result = editor.putString(isCurrent_timeStamp + "params_multi", params).commit();
		}
		return result;
	}

	public static String getParams_selected_MultiEnd(String isCurrent_timeStamp, Context context) {
		if (context == null) {
			return "";
		} else {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);
			return sp.getString(isCurrent_timeStamp + "params_multi", "");

		}
	}

	public static String getPrice(String isCurrent_timeStamp, Context context) {
		if (context == null) {
			return "";
		} else {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);

			return sp.getString(isCurrent_timeStamp + "price", "");

		}
	}

	public static boolean SetPrice(String isCurrent_timeStamp, Context context, String price) {
		boolean result = false;
		if (context != null) {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);

			// Price is kept as the caller's string, with no number conversion in either direction.
			result = sp.edit().putString(isCurrent_timeStamp + "price", price).commit();

		}
		return result;
	}

	public static String getParams_Net(String isCurrent_timeStamp, Context context) {
		if (context == null) {
			return "";
		} else {

			// Network parameters live in their own file, Sp_For_Publish_Param_Net plus the
			// timestamp, not in the shared Sp_For_Publish file.
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish_Param_Net + isCurrent_timeStamp,
					Context.MODE_PRIVATE);

			return sp.getString(isCurrent_timeStamp + "params", "");

		}
	}

	public static boolean SetParams_Net(String isCurrent_timeStamp, Context context, String params) {
		boolean result = false;
		// Unlike the other text setters, a null params is refused and false is returned, so this
		// method never clears a stored value.
		if (context != null && params != null) {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish_Param_Net + isCurrent_timeStamp,
					Context.MODE_PRIVATE);

			result = sp.edit().putString(isCurrent_timeStamp + "params", params).commit();

		}
		return result;
	}

	/**
	 * 获取商品名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getTitle(String isCurrent_timeStamp, Context context) {
		if (context == null) {
			return "";
		} else {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);

			return sp.getString(isCurrent_timeStamp + "title", "");

		}
	}

	/**
	 * 设置商品名称
	 * 
	 * @param context
	 * @param title
	 */
	public static boolean SetTitle(String isCurrent_timeStamp, Context context, String title) {
		boolean result = false;
		if (context != null) {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);

			// Passing a null title makes putString remove the key, after which getTitle falls back
			// to ""; the same holds for the other text setters that accept null.
			result = sp.edit().putString(isCurrent_timeStamp + "title", title).commit();

		}
		return result;
	}

	/**
	 * 获取商品摘要
	 * 
	 * @param context
	 * @return
	 */
	public static String getAbstract(String isCurrent_timeStamp, Context context) {
		if (context == null) {
			return "";
		} else {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);

			return sp.getString(isCurrent_timeStamp + "abstract", "");

		}

	}

	/**
	 * 设置商品摘要
	 * 
	 * @param context
	 * @param abstract_
	 */
	public static boolean SetAbstract(String isCurrent_timeStamp, Context context, String abstract_) {
		boolean result = false;
		if (context != null) {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);

			result = sp.edit().putString(isCurrent_timeStamp + "abstract", abstract_).commit();

		}
		return result;
	}

	/**
	 * 获取 制造商信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getManufactor(String isCurrent_timeStamp, Context context) {
		if (context == null) {
			return "";
		} else {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);

			return sp.getString(isCurrent_timeStamp + "manufactor", "");

		}
	}

	/**
	 * 获取父级分类 id
	 * 
	 * @param isCurrent_timeStamp
	 * @param context
	 * @return
	 */
	public static String getCFatherId(String isCurrent_timeStamp, Context context) {
		if (context == null) {
			return "";
		} else {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);

			// setCurrentProduct in SharedPreTool_ForCurrent_Edit_Product also writes this key
			// under its fixed mTimeStamp.
			return sp.getString(isCurrent_timeStamp + "cfatherId", "");

		}
	}

	/**
	 * 设置父级分类 id
	 * 
	 * @param isCurrent_timeStamp
	 * @param context
	 * @param cfatherId
	 * @return
	 */
	public static boolean SetCFatherId(String isCurrent_timeStamp, Context context, String cfatherId) {
		boolean result = false;
		if (context != null) {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);

			result = sp.edit().putString(isCurrent_timeStamp + "cfatherId", cfatherId).commit();

		}
		return result;
	}

	/**
	 * 设置 制造商信息
	 * 
	 * @param context
	 * @param manufactor
	 */
	public static boolean SetManufactor(String isCurrent_timeStamp, Context context, String manufactor) {
		boolean result = false;
		if (context != null) {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);

			result = sp.edit().putString(isCurrent_timeStamp + "manufactor", manufactor).commit();

		}
		return result;
	}

	/**
	 * 获取制造商描述信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getManufactor_Desc(String isCurrent_timeStamp, Context context) {
		if (context == null) {
			return "";
		} else {

			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);

			return sp.getString(isCurrent_timeStamp + "manufactor_desc", "");

		}
	}

	/**
	 * 保存制造商描述信息
	 * 
	 * @param context
	 * @param manufactor_desc
	 */
	public static boolean SetManufactor_Desc(String isCurrent_timeStamp, Context context, String manufactor_desc) {
		boolean result = false;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish, Context.MODE_PRIVATE);
			Editor mEditor = sp.edit();

			result = mEditor.putString(isCurrent_timeStamp + "manufactor_desc", manufactor_desc).commit();
		}
		return result;
	}

	//=========================================下边是保存了 每一个子控件内容的--上传进度,上传照片,上传url===========================
/**
 * 批量保存 AddPictureItem_bean 列表内容
 * @param isCurrent_timeStamp
 * @param context
 * @param mGridViewBeans
 * @return
 */
	public static boolean setmPictureBeans(String isCurrent_timeStamp, Context context,
			ArrayList<AddPictureItem_bean> mGridViewBeans) {
		boolean result = false;
		// Also needs a non-null timestamp, because the timestamp is the only thing that tells this
		// file apart from other drafts.
		if (context != null && isCurrent_timeStamp != null && mGridViewBeans != null) {
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish_photo_bean + isCurrent_timeStamp,
					Context.MODE_PRIVATE);
			StringBuilder builder = new StringBuilder();
			builder.append("[");

			for (int i = 0; i < mGridViewBeans.size(); i++) {
				builder.append("{");

				AddPictureItem_bean bean = mGridViewBeans.get(i);

				// mProgress is written as a bare number while mPhotoList and mUploadUrls are
				// quoted strings, matching the optInt and optString reads in getmbeans; a bean
				// with progress 30, photo "a" and URL "b" becomes
				// {"mProgress":30,"mPhotoList":"a","mUploadUrls":"b"}.
				builder.append("\"mProgress\":" + bean.getmProgress() + ",");
				builder.append("\"mPhotoList\":" + "\"" + bean.getmPhotoList() + "\"" + ",");
				builder.append("\"mUploadUrls\":" + "\"" + bean.getmUploadUrls() + "\"");
				builder.append("}");

				if (i != mGridViewBeans.size() - 1) {
					builder.append(",");
				}
			}

			builder.append("]");
			String needstr = builder.toString();
			// The key "mBeans" is fixed because the file name already carries the timestamp.
			result = sp.edit().putString("mBeans", needstr).commit();

		}
		return result;
	}

	public static ArrayList<AddPictureItem_bean> getmbeans(String isCurrent_timeStamp, Context context) {
		// Never returns null: a null context or timestamp, or no saved record, all give an empty
		// list.
		if (context != null && isCurrent_timeStamp != null) {
			ArrayList<AddPictureItem_bean> mbeans = new ArrayList<AddPictureItem_bean>();
			SharedPreferences sp = context.getSharedPreferences(Sp_For_Publish_photo_bean + isCurrent_timeStamp,
					Context.MODE_PRIVATE);
			String msp = sp.getString("mBeans", "");
			if (TextUtils.isEmpty(msp)) {
				mbeans = new ArrayList<AddPictureItem_bean>();
			} else {
				JSONArray mJsonarray;
				try {
					// If parsing fails partway, the catch swallows the exception and the beans
					// already added are returned as a partial list.
					mJsonarray = new JSONArray(sp.getString("mBeans", ""));
					for (int i = 0; i < mJsonarray.length(); i++) {
						AddPictureItem_bean bean = new AddPictureItem_bean();
						JSONObject mObject = mJsonarray.optJSONObject(i);
						bean.setmPhotoList(mObject.optString("mPhotoList"));
						// optInt gives 0 when mProgress is absent or not a number.
						bean.setmProgress(mObject.optInt("mProgress"));
						bean.setmUploadUrls(mObject.optString("mUploadUrls"));
						mbeans.add(bean);
					}
				} catch (JSONException e) {
				}
			}
			return mbeans;
		} else {
			ArrayList<AddPictureItem_bean> mbeans = new ArrayList<AddPictureItem_bean>();
			return mbeans;
		}

	}
}
