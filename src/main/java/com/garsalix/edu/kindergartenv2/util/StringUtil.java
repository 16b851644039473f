/*
 * Static text helpers. The two getString forms read resources through the application context.
 * getSpannable swaps face markers for images from ChatToolBar.imageIds. The phone helpers check
 * and mask 11-digit mobile numbers.
 */
package com.garsalix.edu.kindergartenv2.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.garsalix.edu.kindergartenv2.view.ChatToolBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/** 表情标记 fx_0NN, NN 为 ChatToolBar.imageIds 的下标 **/
	private static final Pattern FACE = Pattern.compile("fx_0([0-9]{2})");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 通过 Application 读取, 无需 Activity, 任何线程可用 **/
	public static String getString(int resId) {
		return AppUtil.getAppContext().getString(resId);
	}

	/** 资源中的 %d 替换为 num **/
	public static String getString(int resId, int num) {
		return AppUtil.getAppContext().getString(resId, num);
	}

	/** 设置文本, 表情标记显示为图片 **/
	public static void getSpannable(TextView tv, String text) {
		if (isEmpty(text)) {
			tv.setText(text);
			return;
		}
		SpannableString ss = new SpannableString(text);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			// Example: in "hi fx_012" the group is "12", so index 12 is used and the span covers
			// the six characters "fx_012".
			int i = Integer.parseInt(m.group(1));
			// A marker whose index is not below the array length stays as plain text.
			if (i < ChatToolBar.imageIds.length)
				ss.setSpan(new ImageSpan(tv.getContext(), ChatToolBar.imageIds[i]), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ss);
	}

	/** 路径最后一段, 用作本地文件名 **/
	public static String getFileName(String path) {
		// With no slash, lastIndexOf returns -1 and the whole string is returned. A trailing slash
		// gives an empty name.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 11 位大陆手机号 **/
	public static boolean checkPhoneNumber(String phone) {
		// matches tests the whole string: 11 digits, beginning with 1 followed by a digit from 3
		// to 9.
		return phone != null && phone.matches("1[3-9][0-9]{9}");
	}

	/** 隐藏中间四位, 如 138****5678 **/
	public static String hidePhoneNumber(String phone) {
		if (phone == null || phone.length() < 11)
			return phone;
		// Characters from index 7 on are kept, so input longer than 11 characters keeps its extra
		// tail.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** 如 00:00:05 **/
	public static String formatDuration(int h, int m, int s) {
		return String.format("%02d:%02d:%02d", h, m, s);
	}
}
