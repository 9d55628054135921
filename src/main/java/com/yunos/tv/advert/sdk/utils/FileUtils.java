/*
 * Static helpers for the SDK's on-disk cache: deleting files by name prefix, checking a file
 * against an expected MD5, naming cache files by hashing their URL, and storing or reading one
 * serialized object per file. Failures are logged rather than thrown, and loadObject deletes a
 * file it cannot read back so that a broken cache entry is not tried again.
 */
package com.yunos.tv.advert.sdk.utils;

import android.text.TextUtils;

import com.yunos.tv.advert.sdk.log.AdLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class FileUtils {
	/**
	 * Deletes each regular file in basedir whose name starts with fileNamePrefix except the one
	 * named exceptionFileName; with prefix "ad_" and exception "ad_2.png", "ad_1.png" is deleted
	 * while "ad_2.png" and "x.png" stay. Subdirectories are skipped, and the result is always true
	 * whatever the deletions return.
	 */
	public static boolean deleteStaleFiles(File basedir, String fileNamePrefix, String exceptionFileName) {
		if (basedir != null && basedir.exists()) {
			File[] fally = basedir.listFiles();
			if (fally != null) {
				for (File f : fally) {
					if (!f.isFile()) {
						AdLog.logError("FileUtils:", "delete " + f.getName() + " error: directory");
						continue;
					}
					AdLog.logDebug("FileUtils:", "deleteScheme name=" + f.getName() + " prefix=" + fileNamePrefix + " excep="
						+ exceptionFileName);
					if (!f.getName().startsWith(fileNamePrefix)) {
						continue;
					}
					if (exceptionFileName.equals(f.getName())) {
						continue;
					}
					AdLog.logDebugAlways("FileUtils:", "delete unneeded cache " + f.getAbsolutePath());
					deleteFile(f);
				}
			}
		}
		return true;
	}
	
	public static boolean deleteFile(File f) {
		// A null or already missing file counts as deleted and returns true.
		if (f != null && f.exists()) {
			boolean success = f.delete();
			if (!success) {
				AdLog.logError("FileUtils:", "delete " + f.getName() + " failed");
				return false;
			}
		}
		return true;
	}
	
	public static boolean verifyFile(File f, String md5) {
		// An empty or null expected MD5 means no check, so any file passes.
		if (TextUtils.isEmpty(md5)) {
			AdLog.logDebug("FileUtils:", "checkGoodness file=" + f.getAbsolutePath() + ",target=" + md5);
			return true;
		}
		String macro = Platform.computeFileMd5(f);
		AdLog.logDebug("FileUtils:", "checkGoodness file=" + f.getAbsolutePath() + ",md5=" + macro + ",target=" + md5);
		// The comparison ignores case, so an upper- or lower-case hex digest both match.
		return md5.equalsIgnoreCase(macro);
	}
	
	public static String hashFileName(String url) {
		if (url == null) { return null; }
		String name = url.substring(url.lastIndexOf('/') + 1);
		String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
		return Platform.computeMd5(url) + extension;
	}
	
	public static boolean saveObject(Object obj, File file) {
		boolean success = true;
		// A null object deletes the file and still returns true, whatever the deletion does.
		if (obj == null) {
			FileUtils.deleteFile(file);
		} else {
			ObjectOutputStream objout = null;
			try {
				objout = new ObjectOutputStream(new FileOutputStream(file));
				objout.writeObject(obj);
			} catch (FileNotFoundException e) {
				AdLog.logError("FileUtils:", "objout failed " + e);
			} catch (IOException e) {
				AdLog.logError("FileUtils:", "objout failed " + e);
			} finally {
				try {
					if (objout != null) {
						objout.close();
					}
				} catch (IOException e) {
					AdLog.logError("FileUtils:", "objout failed " + e);
					success = false;
				}
			}
			// Only a stream that could not be opened is reported as a failure; a failed write is just logged.
			if (objout == null) {
				success = false;
			}
		}
		return success;
	}
	
	public static Object loadObject(File file) {
		Object obj = null;
		// The file must not be null; a missing file returns null without logging an error or
		// deleting anything.
		if (!file.exists()) {
			AdLog.logDebug("FileUtils:", "objin no file " + file.getAbsolutePath());
		} else {
			ObjectInputStream objin = null;
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(file);
				objin = new ObjectInputStream(fin);
				obj = objin.readObject();
			} catch (StreamCorruptedException e) {
				AdLog.logError("FileUtils:", "objin failed " + e);
			} catch (FileNotFoundException e) {
				AdLog.logError("FileUtils:", "objin failed " + e);
			} catch (IOException e) {
				AdLog.logError("FileUtils:", "objin failed " + e);
			} catch (ClassNotFoundException e) {
				AdLog.logError("FileUtils:", "objin failed " + e);
			} finally {
				try {
					// Closing the ObjectInputStream also closes the FileInputStream under it, so
					// fin is closed directly only when the object stream was never created.
					if (objin != null) {
						objin.close();
					} else if (fin != null) {
						fin.close();
					}
				} catch (IOException e) {
					AdLog.logError("FileUtils:", "objin failed " + e);
				}
			}
			// A null result, whether from a read error or a stored null, deletes the file so later
			// loads find no file instead of the same failure.
			if (obj == null) {
				AdLog.logError("FileUtils:", "delete wrong active cache file for exception : " + file.getName());
				FileUtils.deleteFile(file);
			}
		}
		return obj;
	}
}
