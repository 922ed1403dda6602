/*
 * Joins two path pieces with the platform separator after stripping repeated separators at the
 * join, so "/a//" and "//b" give "/a/b".
 */
package com.prideza.libs.extention;

import java.io.File;

public class MPath {

	/**
	 * Joins dir and name with exactly one separator, e.g. "/a/" and "b" give "/a/b".
	 */
	public static String combinePath(String dir, String name) {
		while (dir.endsWith(File.separator)) {
			dir = dir.substring(0, dir.length() - 1);
		}
		while (name.startsWith(File.separator)) {
			name = name.substring(1);
		}
		return dir + File.separator + name;
	}
}
