/*
 * Normalizes strings for display: each method returns its input unless it is null, empty or the
 * literal text "null", in which case it returns a fixed default, which is empty, a placeholder
 * nickname or "0".
 */
package com.intel.yxapp.utils;

import android.text.TextUtils;

public class MakeTextBeauTool {
    /**
     * 使空字符串或"null"变成空
     */
    public static String MakeBeNotNull(String text) {
        String return_text = "";
        if (!TextUtils.isEmpty(text) && !"null".equals(text))
            return_text = text;
        return return_text;
    }

    public static String MakeNIckNotNull(String text) {
        String return_text = "昵称未填写";
        if (!TextUtils.isEmpty(text) && !"null".equals(text))
            return_text = text;
        return return_text;
    }

    public static String MakeBeNotNull_price(String text) {
        String return_text = "0";
        if (!TextUtils.isEmpty(text) && !"null".equals(text))
            return_text = text;
        return return_text;
    }
}
