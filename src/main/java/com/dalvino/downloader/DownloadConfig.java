/*
 * Holds download settings in one lazily created instance and resolves the local file for a url.
 * getDownloadFile first looks the url up in DownloadStore and reuses a stored non-empty filePath.
 * Otherwise it picks a directory from the external storage state, SdCardChecker's write test and
 * free space, creates the directory and an empty file, and loosens their permissions with
 * grantPermission. The chosen directory lives in the static storageDir, so getDownloadFile is
 * synchronized on the instance.
 */
package com.dalvino.downloader;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.dalvino.downloader.db.DownloadStore;
import com.dalvino.downloader.model.DownloadEntry;
import com.dalvino.downloader.util.FileNameUtil;

import java.io.File;

/**
 * Configuration class for the downloads: the number of retries, the interval
 * between download requests and the location of the downloaded files.
 */
public class DownloadConfig {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile DownloadConfig instance = null;
    /**
     * Holds the directory last chosen by getDownloadFile; it is shared by all callers and
     * overwritten each time a path is rebuilt, under the lock of the one instance.
     */
    private static String storageDir="";
    // Factory method
    public static DownloadConfig getInstance() {
        if (instance == null) {
            synchronized (DownloadConfig.class) {
                if (instance == null) {
                    instance = new DownloadConfig();
                }
            }
        }
        return instance;
    }

    //  下载目录
    public final String dbUpdateDir="/DB_update";
    private int retryCount;
    private int threadCount = 1;
    /**
     * Minimum gap in milliseconds between accepted requests; DownloadManager compares it with
     * differences of System.currentTimeMillis.
     */
    private int interval = 1000;
    private boolean enabled;

    /**
     * Fallback context that getDownloadFile uses when a caller passes null.
     */
    public static Context appContext;

    private DownloadConfig() {
        retryCount = 2;
        interval = 1000;
        enabled = true;
    }

    public int getRetryCount() {
        return retryCount;
    }


    public int getInterval() {
        return interval;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Calculate the complete file with it's whole path
     *
     * @param url
     * @return - the file to save/saved to.
     */
    public synchronized File getDownloadFile(String url, Context context) {
        if(context == null){
            context = appContext;
        }
        DownloadEntry entry = DownloadStore.getInstance(context).getEntryByUrl(url);

        File f;

        // A stored path is returned as is, with no directory or file created; only an unknown url
        // or an empty path goes through the selection below.
        if (entry == null || TextUtils.isEmpty(entry.filePath)) {

            boolean sdCardExist = false;
            boolean hasPermission = false;
            boolean hasSpace = false;
            String sdcard = Environment.getExternalStorageState();
            if (!TextUtils.isEmpty(sdcard)) {
                sdCardExist = sdcard.equals(Environment.MEDIA_MOUNTED);
            }
            // The write test runs even when storage is not mounted; its result only matters inside
            // the mounted branch.
            hasPermission = SdCardChecker.hasWritePermission();
            if (sdCardExist) {
                // Example: mounted, writable and 150 MB free leaves hasSpace false, so the file
                // goes to the cache directory; 201 MB or more selects external storage plus
                // dbUpdateDir.
                if (hasPermission && getAvailableSpaceMb() > 200) {
                    hasSpace = true;
                }
                //有权限有空间
                if (hasPermission && hasSpace) {
                    storageDir = Environment.getExternalStorageDirectory()
                            .toString().trim()+dbUpdateDir+"/";
                }else{
                    storageDir = context.getCacheDir().toString()+"/";
                }
            } else {
                storageDir = context.getCacheDir().toString()+"/";
            }
            File store = new File(storageDir);
            if (!store.exists())
                store.mkdirs();
            // Both the directory and the file get readable-by-all permissions, so the whole path
            // can be reached.
            grantPermission(store.getPath());
            String fileName = FileNameUtil.getFileName(url);
            f = new File(storageDir, fileName);
            try {
                if (!f.exists()) {
                    // An empty file is created up front; a failure here is only printed, and the
                    // File is still returned.
                    f.createNewFile();
                }
                grantPermission(f.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            f = new File(entry.filePath);
        }

        return f;
    }

    /**
     * Makes the path readable and executable by every user but writable only by the owner; the
     * boolean results of the setters are ignored.
     */
    public void grantPermission(String path) {
        try {
            File target = new File(path);
            target.setReadable(true, false);
            target.setExecutable(true, false);
            target.setWritable(true, true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算外部存储剩余空间
     *
     * @return 剩余空间大小 (MB)
     */
    public long getAvailableSpaceMb() {

        long sdcardSpace = 0;
        try {
            String innerDirPath = Environment.getExternalStorageDirectory().getPath();
            StatFs stat = new StatFs(innerDirPath);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Example: 500000 available blocks of 4096 bytes is 2048000000 bytes, which the two
            // integer divisions turn into 1953 MB. Any exception yields 0, which fails the 200 MB
            // check in getDownloadFile.
            sdcardSpace = availableBlocks * blockSize / 1024 / 1024;
        } catch (Exception e) {
            e.printStackTrace();
            sdcardSpace = 0;
        }
        return sdcardSpace;
    }
}
