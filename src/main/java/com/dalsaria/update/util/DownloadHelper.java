/*
 * Starts an APK download unless a finished copy already exists, in which case it installs that
 * copy instead. startDownload chooses between the nested dalvino fields and ApkInfo's own fields.
 * It calls installIfDownloaded first and only then queues a DownloadEntry with DownloadManager.
 * installIfDownloaded reads the stored status for the app id: it removes errored records, installs
 * completed ones whose file is whole, and removes the rest.
 */
package com.dalsaria.update.util;

import android.content.Context;

import com.dalsaria.update.bean.ApkInfo;
import com.dalvino.downloader.DownloadConfig;
import com.dalvino.downloader.DownloadManager;
import com.dalvino.downloader.db.DownloadStore;
import com.dalvino.downloader.model.DownloadEntry;
import com.dalvino.downloader.model.DownloadStatus;

import java.io.File;

public class DownloadHelper{
    /**
     * Returns false when an existing download was installed and true when a new download was
     * queued. needExchange selects info.dalvino instead of info's top-level fields.
     */
    public static boolean startDownload(Context context,ApkInfo info,boolean needExchange){
        DownloadEntry entry = null;
        if (needExchange){
            // Checking first avoids queueing a second download of an APK that is already complete.
            if(DownloadHelper.installIfDownloaded(context,info.dalvino.appid)){

                return false;
            }
            entry = new DownloadEntry(info.dalvino.appid,
                    info.dalvino.dbsc_downurl,
                    info.dalvino.reurl,
                    info.dalvino.reurl2,
                    info.dalvino.md5v,
                    info.dalvino.content_length);

            DownloadManager.getInstance(context).startDownload(entry);
        } else {

            if(DownloadHelper.installIfDownloaded(context,info.appid)){
                return false;
            }

            entry = new DownloadEntry(info.appid,
                    info.apk_url,
                    info.reurl,
                    info.reurl2,
                    info.md5v,
                    info.content_length);
            DownloadManager.getInstance(context).startDownload(entry);

        }
        return true;
    }
    public static boolean installIfDownloaded(Context context,String appid) {

        boolean downloaded = false;
        DownloadStatus status = DownloadStore.getInstance(context).getStatus(appid);
        // Any status other than error or completed leaves the record untouched and returns false.
        switch (status) {
            case error:
                DownloadEntry entry = DownloadManager.getInstance(context).getEntry(appid);
                if (entry != null) {
                    // Removing the errored record lets the caller's following startDownload create
                    // a fresh entry.
                    DownloadManager.getInstance(context).removeDownload(true,entry.url,appid);
                }
                break;
            case completed:
                entry = DownloadManager.getInstance(context).getEntry(appid);
            	if (entry != null) {
	            	File apk = DownloadConfig.getInstance().getDownloadFile(entry.url, context);
	            	// The file counts as complete only when its size equals the recorded
	            	// totalLength. For example, a 5,000,000-byte record with a 4,200,000-byte file
	            	// falls through to removal.
	            	if (apk.exists() && apk.length() == entry.totalLength) {
	            		ApkInstaller.install(context,apk);
	            		downloaded = true;
	            		// The break skips the removal below, so the installed file's record is
	            		// kept.
	            		break;
	            	}
            	}
                // Reached when entry is null or the file is missing or has the wrong size.
                if (entry != null) {
                    DownloadManager.getInstance(context).removeDownload(true,entry.url,appid);
                }
                System.out.println(" delete recode ");
                break;
            default:
                break ;
        }
        return downloaded;
    }


}
