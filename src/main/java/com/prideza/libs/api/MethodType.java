/*
 * HTTP method names that ApiRequest compares by equals to choose GET or POST.
 */
package com.prideza.libs.api;

public interface MethodType {
	public final static String GET="GET";
	public final static String POST="POST";
}
