/*
 * Tests whether the app can write under external storage plus dbUpdateDir by creating, writing and
 * deleting a small file there, not by querying declared permissions.
 * DownloadConfig.getDownloadFile uses the result to choose between external storage and the cache
 * directory.
 */
package com.dalvino.downloader;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SdCardChecker {
    public static boolean hasWritePermission() {
        boolean writePermission = false;
        String pathName = Environment.getExternalStorageDirectory().toString()+DownloadConfig.getInstance().dbUpdateDir;
        File file = new File(pathName);
        // The directory is created as a side effect when missing; if that fails the method returns
        // false without touching any file.
        if(file.isDirectory() || file.mkdirs()) {
            // Write and delete a test file to check write access
            File f = new File(pathName,"dbmt.txt");
            try {
                if(f.exists()){
                    f.delete();
                }
                if(f.createNewFile()) {
                    try (OutputStream out = new FileOutputStream(f)) {
                        String str = "abcdefghi!@#$%^";
                        byte[] buf = str.getBytes();
                        out.write(buf);
                        out.flush();
                    }
                    Log.d("test","SDPermission: f's length "+f.length());
                    f.delete();
                    // Set only after the write and flush succeed; any IOException leaves it false.
                    writePermission = true;
                    Log.d("test","SDPermission: it has the permission to write");
                }
            } catch (FileNotFoundException fileNotFoundException) {
                Log.d("test","SDPermission: fileNotFoundException");
            } catch (IOException ioException) {
                Log.d("test","SDPermission: IOException");
            }
        }
        return writePermission;
    }
}
