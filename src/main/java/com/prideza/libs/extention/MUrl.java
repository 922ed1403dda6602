/*
 * Wraps URLEncoder for query values.
 */
package com.prideza.libs.extention;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MUrl {

	/**
	 * URL-encodes a value as UTF-8; null gives "".
	 */
	public static String encode(String str) {
		if (str == null)
			return "";
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so returning the raw value here is not expected
			// to happen.
			return str;
		}
	}
}
