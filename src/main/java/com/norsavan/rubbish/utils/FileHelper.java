/*
 * Static file helpers: a canonical path with an absolute-path fallback, a case-insensitive ".apk"
 * suffix test, and recursive size and delete walks that treat any entry whose listFiles() returns
 * null as a plain file.
 */
package com.norsavan.rubbish.utils;

import java.io.File;
import java.io.IOException;

public class FileHelper {

    /**
     * 获得文件的路径 <br>
     *
     * @param file OriFile<br>
     * @return String<br>
     */
    public static String getFilePath(File file) {
        String filePath = null;
        try {
            // A null file gives null; if canonical resolution throws IOException, the absolute
            // path is used instead.
            filePath = (file == null) ? null : file.getCanonicalPath();
        } catch (IOException e) {
            filePath = file.getAbsolutePath(); // 返回路径
        }

        return filePath;
    }


    /**
     * 是否是apk文件 <br>
     *
     * @param file File <br>
     * @return boolean <br>
     */
    public static boolean isApkFile(File file) {
        String fileName = file.getName();
        return isApkFile(fileName);
    }


    public static boolean isApkFile(String fileName) {
        boolean flag = false;
        if (fileName != null && fileName.length() > 0) {
            try {
                // Uses the last dot, so "a.tar.apk" yields "apk" while "name." yields an empty
                // suffix and no match.
                int point = fileName.lastIndexOf("."); // 判断是否存在.
                if (point != -1) // 存在.
                {
                    flag = fileName.substring(point + 1)
                            .equalsIgnoreCase("apk"); // 获得后缀
                }
            } catch (Exception e) {
            }
        }

        return flag;
    }

    /**
     * 文件或目录（含其内容）的大小 <br>
     */
    public static long getFileSize(File file) {
        File[] files = file.listFiles();
        // Only file lengths are summed; a directory's own length is not added, so an empty
        // directory gives 0.
        if (files == null) return file.length();
        long total = 0;
        for (File f : files) {
            total += getFileSize(f);
        }
        return total;
    }

    /**
     * 删除文件或目录（含其内容） <br>
     */
    public static boolean deleteFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFile(f);
            }
        }
        // Children go first because File.delete() fails on a non-empty directory; a child's
        // failure shows only as false here.
        return file.delete();
    }
}
