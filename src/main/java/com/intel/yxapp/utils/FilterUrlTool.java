/*
 * Builds the form-encoded POST body for a paged listing query. It holds either a category code or
 * a subject id, the start index, a fixed page size of 5, an optional sort key, and the user id
 * when logged in.
 */
package com.intel.yxapp.utils;

import android.content.Context;

public class FilterUrlTool {

	public static final int TYPE = 0;
	public static final int TYPE_COMPREHENSIVE = 1;
	public static final int TYPE_FROM_LOW_TO_HIGH = 2;
	public static final int TYPE_FROM_HIGH_TO_LOW = 3;
	public static final int TYPE_COMMENT_NUBMER = 4;
	public static final int TYPE_COMMENT_BEST = 5;
	public static final int TYPE_CONCERN = 6;
	private final static int SearchNumber=5;

	public static String getComprehenSivePostBody(int startindex, String mCode,
			int Type,Context context,int subjectid) {
		String body="";
		// A negative subjectid selects the category-code form, and 0 or above selects subjectId.
		// Example: startindex 10, code A, no sort, logged out gives
		// cCode=A&startIndex=10&searchNum=5.
		if(subjectid<0){
			body = "cCode=" + mCode + "&startIndex=" + startindex
					+ "&searchNum="
					+ SearchNumber;
		}
		else {
			body = "subjectId=" +  subjectid + "&startIndex=" + startindex
					+ "&searchNum="
					+ SearchNumber;
		}
		// TYPE, TYPE_COMPREHENSIVE and any unknown value reach default and add no sort key.
		switch (Type) {
		case TYPE_CONCERN:
			body += "&favType=DESC";
			break;
		case TYPE_COMMENT_BEST:
			body += "&commentOrderType=DESC";
			break;
		case TYPE_COMMENT_NUBMER:
			body += "&commentNumType=DESC";
			break;
		case TYPE_FROM_HIGH_TO_LOW:
			body += "&priceOrderType=DESC";
			break;
		case TYPE_FROM_LOW_TO_HIGH:
			body += "&priceOrderType=ASC";
			break;
		default:
			break;

		}
		if (SharedPreTool.isLogin(context)) {
			body += "&userid=" + SharedPreTool.getUserId(context);
		}
		return body;
	}

}
