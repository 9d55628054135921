/*
 * Tests whether external storage accepts writes by creating and then deleting a probe file in its
 * DCIM folder, making that folder first if it is missing.
 */
package com.norsavan.rubbish.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件存储工具类
 * 
 */
public class SDPermission {

	/**
	 * 判断SD卡是否可写
	 */
	public static boolean checkFsWritable() {
		String dir_str = Environment.getExternalStorageDirectory().toString() + "/DCIM";
		File dir = new File(dir_str);
		boolean can = false;
		if (dir.isDirectory() || dir.mkdirs()) {
			File testFile = new File(dir_str, ".probe");
			try {
				if (testFile.exists()) {
					testFile.delete();
				}
				// A probe left over from a failed delete makes createNewFile return false, so
				// storage counts as not writable.
				if (testFile.createNewFile()) {
					testFile.delete();
					can = true;
				}
			} catch (IOException ex) {
				can = false;
			}
		}
		return can;
	}
}
