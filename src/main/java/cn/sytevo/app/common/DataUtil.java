/*
 * Converts between dp and pixels, trims trailing zeros from decimal strings, and works out
 * bookable dates. getAvailableDate builds those dates by expanding ranges into day strings through
 * addDays and filtering them with sets.
 */
package cn.sytevo.app.common;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import cn.sytevo.app.bean.TourDetail;

/**
 * 尺寸、数字及日期的处理
 */
public class DataUtil {

	public static int dp2Px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, which gives 5
		// rather than 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2Dp(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 去掉小数末尾的 0 和小数点："280.00" → "280"，"12.50" → "12.5"
	 */
	public static String subZeroAndDot(String s) {
		// Only strings with a dot after the first character are touched, so "100" keeps its zeros
		// and ".5" is left as is.
		if (s != null && s.indexOf(".") > 0) {
			s = s.replaceAll("0+$", "");
			s = s.replaceAll("[.]$", "");
		}
		return s;
	}

	/**
	 * 可预订的日期（yyyy-MM-dd，升序）：在某个可售区间内、不在任何停售区间内，且不早于今天之后
	 * daysBeforeBook 天。区间含首尾两天；无法解析的区间不计。
	 */
	public static ArrayList<String> getAvailableDate(TourDetail.RangeTime[] available,
			TourDetail.RangeTime[] disable, int daysBeforeBook) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, daysBeforeBook);
		String earliest = format.format(calendar.getTime());

		TreeSet<String> disabledDays = new TreeSet<String>();
		// Both arrays must be non-null. Overlapping ranges add each day once because the set
		// ignores duplicates.
		for (TourDetail.RangeTime range : disable) {
			addDays(disabledDays, range, format);
		}
		TreeSet<String> days = new TreeSet<String>();
		for (TourDetail.RangeTime range : available) {
			addDays(days, range, format);
		}
		days.removeAll(disabledDays);
		// yyyy-MM-dd 的字符串顺序即日期顺序
		return new ArrayList<String>(days.tailSet(earliest));
	}

	private static void addDays(TreeSet<String> days, TourDetail.RangeTime range,
			SimpleDateFormat format) {
		Date start, end;
		try {
			start = format.parse(range.getStartTime());
			end = format.parse(range.getEndTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		// A range whose end is before its start adds nothing.
		while (!calendar.getTime().after(end)) {
			days.add(format.format(calendar.getTime()));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
