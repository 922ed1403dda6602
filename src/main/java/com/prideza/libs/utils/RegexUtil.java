/*
 * Checks whole strings against fixed phone and ID-number patterns; each check returns false for
 * null instead of throwing.
 */
package com.prideza.libs.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class RegexUtil {
	// 手机号码：1开头的11位数字
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	// 固定电话：可带区号（0开头3-4位，可加“-”），7-8位号码
	private static final Pattern TEL = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}$");
	// 身份证号：15位数字，或17位数字加数字/X
	private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	/**
	 * 电话号码：手机或固定电话
	 */
	public static boolean isTel(String str) {
		// Passes if either pattern fits; e.g. "010-12345678" fits TEL through its optional
		// area-code group.
		return str != null && (MOBILE.matcher(str).matches() || TEL.matcher(str).matches());
	}

	public static boolean isIdCardNo(String str) {
		return str != null && ID_CARD.matcher(str).matches();
	}
}
