/*
 * Formats numeric timestamp strings in the device's default time zone, falling back to the input.
 */
package work.maya.wcg.meiliao.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class Timeutils {

	/**
	 * 服务器给的时间戳(秒,13位时为毫秒)转成"yyyy-MM-dd HH:mm";不是时间戳的原样返回
	 */
	public static String stringtotime(String time) {
		try {
			long t = Long.parseLong(time.trim());
			// Up to 10 characters counts as seconds, so 1500000000 becomes 1500000000000 ms;
			// longer strings, such as 13 digits, are taken as milliseconds. A null or non-numeric
			// input throws and is returned unchanged.
			if (time.trim().length() <= 10) {
				t = t * 1000;
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(t));
		} catch (Exception e) {
			return time;
		}
	}
}
