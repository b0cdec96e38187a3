/*
 * Copies a product being edited into the publish-draft preferences. setCurrentProduct writes each
 * field into the file "Sp_For_Publish", the same file SharedPreToolForPublish uses for its text
 * fields, with every key prefixed by the fixed mTimeStamp; the publish getters called with that
 * value read these entries. Picture URLs and parameters are first turned into JSON-array strings.
 * getCurrentProductDetail rebuilds a Product_Detail from the scalar fields, while the picture list
 * and second class id come from their own getters.
 */
package com.intel.yxapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.intel.yxapp.beans.Product_Detail;
import com.intel.yxapp.beans.Product_Param;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @info 该工具类 负责用户在修改 本地数据时，对本地数据所进行的转存工作。
 */
public class SharedPreTool_ForCurrent_Edit_Product {

	/**
	 * Same string as SharedPreToolForPublish.Sp_For_Publish, so both classes read and write one
	 * preferences file.
	 */
	public static final String currentProduct_sp = "Sp_For_Publish";
	/**
	 * Fixed key prefix for the edited product; passing this value as the timestamp to
	 * SharedPreToolForPublish's text getters reads what setCurrentProduct stored.
	 */
	public static final String mTimeStamp = "1422767876";

	/**
	 * 将当前正在编辑的商品信息转存到本地
	 * 
	 * @param context
	 * @param mProduct_detail
	 * @return
	 */
	public static boolean setCurrentProduct(Context context, Product_Detail mProduct_detail) {
		boolean result = false;
		if (context == null || mProduct_detail == null)
			return false;

		// The two fromArrayToJson overloads are picked by the declared type of each argument: the
		// parameter list takes the object form, the picture list the string form.
		String params = fromArrayToJson(mProduct_detail.getParameters());
		String mproduct_urls = fromArrayToJson(mProduct_detail.getProduct_pics());

		// 将参数信息和商品图片信息进行本地转存
		SharedPreferences sp_current_edit_product = context.getSharedPreferences(currentProduct_sp,
				Context.MODE_PRIVATE);
		Editor editor = sp_current_edit_product.edit();
		// All fields go through one editor and a single commit, so they are saved together; clsId
		// and clsId_2 both get getClsID(), and SetCurrentProductCIdLevelTwo can later change only
		// the second.
		editor.putString(mTimeStamp + "title", mProduct_detail.getName())
				.putString(mTimeStamp + "abstract", mProduct_detail.getDescription())
				.putString(mTimeStamp + "manufactor", mProduct_detail.getManufacturer())
				.putString(mTimeStamp + "manufactor_desc", mProduct_detail.getManufacturerDesc())
				.putString(mTimeStamp + "price", mProduct_detail.getPrice())
				.putString(mTimeStamp + "pictureurls", mproduct_urls)
				.putString(mTimeStamp + "params", params)
				.putString(mTimeStamp + "cfatherId", mProduct_detail.getC_father_id())
				.putString(mTimeStamp + "clsId_2", mProduct_detail.getClsID())
				.putString(mTimeStamp + "clsId", mProduct_detail.getClsID())
				.putString(mTimeStamp + "m_ProductId", mProduct_detail.getId());

		editor.commit();
		// The result is true for every non-null context and product.
		result = true;

		return result;

	}

	/**
	 * 将图片地址列表转化为 JSON 数组格式的 String
	 * 
	 * @param product_pics
	 * @return
	 */
	private static String fromArrayToJson(ArrayList<String> product_pics) {
		if (product_pics != null) {
			StringBuilder builder = new StringBuilder();
			builder.append("[");

			for (int i = 0; i < product_pics.size(); i++) {
				// JSONObject.quote escapes quotes and backslashes, so a"b is written as "a\"b".
				builder.append(JSONObject.quote(product_pics.get(i)));

				if (i != product_pics.size() - 1) {
					builder.append(",");
				}
			}

			builder.append("]");
			return builder.toString();
		} else {
			return "[]";
		}

	}

	/**
	 * 将参数信息转化为JosnArray
	 * 
	 * @param list
	 * @return
	 */
	private static String fromArrayToJson(List<Product_Param> list) {
		if (list != null) {
			StringBuilder builder = new StringBuilder();
			builder.append("[");

			for (int i = 0; i < list.size(); i++) {

				Product_Param param = list.get(i);
				if (param.isMulti()) {
					String pvalue = param.getPvalue();// 多选参数的值以逗号分隔
					if (!TextUtils.isEmpty(pvalue)) {
						// A multi-value parameter with pid 7 and value "red,blue" becomes two
						// objects, {"id":"7","value":"red"},{"id":"7","value":"blue"}; an empty
						// value adds nothing.
						String[] values = pvalue.split(",");
						for (int j = 0; j < values.length; j++) {
							builder.append("{\"id\":\"" + param.getPid() + "\",");
							builder.append("\"value\":" + JSONObject.quote(values[j]) + "},");
						}
					}

				} else {
					// Every object ends with a comma, so the last one leaves ",]" at the close of
					// the array.
					builder.append("{\"id\":\"" + param.getPid() + "\",");
					builder.append("\"value\":" + JSONObject.quote(param.getPvalue()) + "},");
				}

			}

			builder.append("]");
			// replaceFirst drops that trailing comma, turning [{...},] into [{...}]; an empty
			// list, or one whose multi values were all empty, stays "[]".
			return builder.toString().replaceFirst(",]", "]");
		} else {
			return "[]";
		}

	}

	/** 获取当前本地保存的商品 图片地址列表 */
	public static String getCurrentProductPIc(Context context) {
		if (context == null) {
			return "";
		} else {
			SharedPreferences sp = context.getSharedPreferences(currentProduct_sp, Context.MODE_PRIVATE);
			// The default "[]" stays parseable as an empty JSON array when nothing is stored,
			// while a null context returns "".
			return sp.getString(mTimeStamp + "pictureurls", "[]");
		}

	}

	/**
	 * 获取当前本地保存的商品 的 cId;
	 * 
	 * @param context
	 * @return
	 */
	public static String getCurrentProductCId(Context context) {
		if (context == null) {
			return "";
		} else {
			SharedPreferences sp = context.getSharedPreferences(currentProduct_sp, Context.MODE_PRIVATE);
			// "1001" is returned when no class id has been stored.
			return sp.getString(mTimeStamp + "clsId", "1001");
		}
	}

	/***
	 * 获取当前本地存储的 商品的 clsId_2
	 * 
	 * @param context
	 */
	public static String getCurrentProductCIdTwo(Context context) {
		if (context == null)
			return "";
		else {
			SharedPreferences sp = context.getSharedPreferences(currentProduct_sp, Context.MODE_PRIVATE);
			return sp.getString(mTimeStamp + "clsId_2", "1001");
		}

	}

	public static boolean SetCurrentProductCId(String isCurrent_timeStamp, Context context, String cid) {
		boolean result = false;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(currentProduct_sp, Context.MODE_PRIVATE);
			Editor mEditor = sp.edit();
			// Writes into the shared file under the caller's timestamp; only calls that pass
			// mTimeStamp change what getCurrentProductCId reads.
			result = mEditor.putString(isCurrent_timeStamp + "clsId", cid).commit();
		}
		return result;

	}

	/**
	 * 保存 clsId_2
	 * 
	 * @param isCurrent_timeStamp
	 * @param context
	 * @param cid
	 * @return
	 */
	public static boolean SetCurrentProductCIdLevelTwo(String isCurrent_timeStamp, Context context, String cid) {
		boolean result = false;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(currentProduct_sp, Context.MODE_PRIVATE);
			Editor mEditor = sp.edit();
			result = mEditor.putString(isCurrent_timeStamp + "clsId_2", cid).commit();
		}
		return result;

	}

	/**
	 * 获取已经保存在本地的数据
	 * 
	 * @param context
	 * @return
	 */
	public static Product_Detail getCurrentProductDetail(Context context) {
		Product_Detail detail = null;
		if (context == null) {
			return null;
		} else {
			detail = new Product_Detail();
			SharedPreferences sp_current_edit_product = context.getSharedPreferences(currentProduct_sp,
					Context.MODE_PRIVATE);

			// Only scalar fields are restored here; pictures, parameters, cfatherId and clsId_2
			// stay in preferences and are read through getCurrentProductPIc,
			// getCurrentProductCIdTwo, or the publish-side getters with mTimeStamp.
			detail.setClsID(sp_current_edit_product.getString(mTimeStamp + "clsId", "1001"));

			detail.setName(sp_current_edit_product.getString(mTimeStamp + "title", ""));
			detail.setDescription(sp_current_edit_product.getString(mTimeStamp + "abstract", ""));
			detail.setManufacturer(sp_current_edit_product.getString(mTimeStamp + "manufactor", ""));
			detail.setManufacturerDesc(sp_current_edit_product.getString(mTimeStamp + "manufactor_desc", ""));
			detail.setPrice(sp_current_edit_product.getString(mTimeStamp + "price", ""));

			detail.setId(sp_current_edit_product.getString(mTimeStamp + "m_ProductId", ""));

			return detail;
		}

	}
}
