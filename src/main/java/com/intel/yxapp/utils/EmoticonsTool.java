package com.intel.yxapp.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

public class EmoticonsTool {

	/** A tag as the chat input writes it: "[" plus one to three CJK characters, spaces or letters plus "]". */
	private static final Pattern TAG = Pattern.compile("\\[[\u4E00-\u9FA5 A-Za-z]{1,3}\\]");

	/**
	 * Shows each known tag of EmotionTool.gEmojiList (index i) as the picture expression_(i+1).
	 * Unknown tags stay as text; null content gives an empty text.
	 */
	public static Spannable getSmiledText(Context context, String content) {
		SpannableString spannable = new SpannableString(content == null ? "" : content);
		int size = BitmapUtil.dip2px(context, 20);
		Matcher matcher = TAG.matcher(spannable);
		while (matcher.find()) {
			int index = EmotionTool.gEmojiList.indexOf(matcher.group());
			if (index < 0) {
				continue;
			}
			int resId = context.getResources().getIdentifier("expression_" + (index + 1),
					"drawable", context.getPackageName());
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

}
