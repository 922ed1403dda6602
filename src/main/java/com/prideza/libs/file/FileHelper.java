/*
 * Deletes file trees depth first.
 */
package com.prideza.libs.file;

import java.io.File;

public class FileHelper {

	/**
	 * Deletes a file, or a directory with everything under it. True when nothing is left.
	 */
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children go first because a directory can be deleted only once it is empty;
					// their results are ignored and the final check decides.
					deleteFile(child);
				}
			}
		}
		return file.delete() || !file.exists();
	}
}
