/*
 * Wraps message text in a SpannableString so EaseChatFragment can set it as a SPANNABLE buffer.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 消息文字转成可显示的 Spannable。本项目没有表情图片,文字原样显示。
 */
public class EaseSmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text);
	}
}
