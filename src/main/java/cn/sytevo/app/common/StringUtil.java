/*
 * Validates user input with regular expressions that must match the whole string, and builds
 * SpannableStrings that color or resize all of their text.
 */
package cn.sytevo.app.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * 字符串校验及格式化
 */
public class StringUtil {

	/**
	 * 是否为空（null 或 ""）
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 邮箱格式，如 name@host.com
	 */
	public static boolean checkEmail(String email) {
		// Needs at least one dot in the host part, and only letters, two or more, after the last
		// dot.
		return email != null && email.matches("^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]{2,}$");
	}

	/**
	 * 密码：6-20 位数字或字母
	 */
	public static boolean checkPassord(String passwd) {
		return passwd != null && passwd.matches("^[a-zA-Z0-9]{6,20}$");
	}

	/**
	 * 大陆手机号：1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String mobile) {
		// The second digit must be 3 through 9, so numbers beginning with 10, 11 or 12 are
		// rejected.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 拼音：只含字母
	 */
	public static boolean isPinyin(String str) {
		return str != null && str.matches("^[a-zA-Z]+$");
	}

	/**
	 * 只含字母或数字
	 */
	public static boolean isCharAndNum(String str) {
		return str != null && str.matches("^[a-zA-Z0-9]+$");
	}

	/**
	 * 链接中的编号（线路ID*19+87）还原为线路ID
	 */
	public static int decodeId(int linkId) {
		// For tour 5 the link holds 5*19+87 = 182, and (182-87)/19 gives 5 back. Values that don't
		// fit the pattern are truncated by integer division.
		return (linkId - 87) / 19;
	}

	/**
	 * 带颜色的文字
	 */
	public static CharSequence getColorfulString(String str, int color) {
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * 按比例缩放字号的文字
	 */
	public static CharSequence getRelativeString(String str, float proportion) {
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(new RelativeSizeSpan(proportion), 0, spannableString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
}
