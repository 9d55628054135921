/*
 * Path and extension helpers used by CleanManager's scans: a canonical path that falls back to the
 * absolute path, and a test for an .apk suffix in any case.
 */
package com.norsavan.rubbish.c;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	public static String resolvePath(File file) {
		String path;
		try {
			path = (file == null) ? null : file.getCanonicalPath();
		} catch (IOException e) {
			path = file.getAbsolutePath();
		}
		return path;
	}

	public static boolean isApkFile(File file) {
		return isApkName(file.getName());
	}

	public static boolean isApkName(String name) {
		boolean isApkName = false;
		if (name != null && name.length() > 0) {
			try {
				// The last dot decides the suffix, so "a.tar.apk" matches, while "apk" without a
				// dot does not.
				int index = name.lastIndexOf(".");
				if (index != -1) {
					String suffix = name.substring(index + 1);
					isApkName = suffix.equalsIgnoreCase("apk");
				}
			} catch (Exception e) {
				isApkName = false;
			}
		}
		return isApkName;
	}
}
