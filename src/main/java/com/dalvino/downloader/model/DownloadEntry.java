/*
 * Persistent, serializable record of one download, mapped to the downloadentry table by OrmLite
 * with id as primary key. DownloadStore saves and loads it, DownloadManager passes it to the
 * service inside an Intent, and DownloadConfig reads its filePath to find the file. Identity rests
 * on id alone, so two instances with the same id are equal whatever their progress or status.
 */
package com.dalvino.downloader.model;

import android.content.Context;

import com.dalvino.downloader.DownloadConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;

/**
 * Model class to holds the information needed for the download.
 * It is used for each download task inserted into the download queue.
 *
 *
 */
@DatabaseTable(tableName = "downloadentry")
public class DownloadEntry
        implements Serializable, Cloneable {

    /**
     * Primary key; createOrUpdate uses it to choose insert or update, and equals and hashCode
     * dereference it, so it must be non-null before either is called.
     */
    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String url;

    @DatabaseField
    public String reurl;

    @DatabaseField
    public String reurl2;

    @DatabaseField
    public String tempurl;

    @DatabaseField
    public int currentLength = 0;

    @DatabaseField
    public int totalLength = 0;

    @DatabaseField
    public int streamLength;

    /**
     * New and unsaved entries start idle, matching what DownloadStore.getStatus reports for a
     * missing row.
     */
    @DatabaseField
    public DownloadStatus status = DownloadStatus.idle;

    @DatabaseField
    public boolean isSupportRange;

    @DatabaseField
    public int percent;
    @DatabaseField
    public double progress;

    /**
     * When null or empty, DownloadConfig builds a fresh path from the url instead of using this
     * field.
     */
    @DatabaseField
    public String filePath;

    @DatabaseField
    public String packName;
    @DatabaseField
    public String icon;
    @DatabaseField
    public boolean isPaused = false;
    @DatabaseField
    public boolean isCannceled = false;

    @DatabaseField
    public String md5v;

    @DatabaseField
    public int trytimes;

    @DatabaseField
    public boolean isShowSpaceError;

    @DatabaseField
    public String param1;

    /**
     * No-argument constructor that OrmLite needs to build objects from database rows.
     */
    public DownloadEntry() {
    }

    /**
     * Leaves status idle, the lengths other than totalLength zero, and filePath null.
     */
    public DownloadEntry(String Id, String url, String reurl, String reurl2, String md5v, int totalLength) {
        this.url = url;
        this.id = Id;
        this.totalLength = totalLength;
        this.reurl = reurl;
        this.reurl2 = reurl2;
        this.md5v = md5v;
    }

    /**
     * Resets the downlod entry
     *
     * @param context
     */
    public void resetDownload(Context context) {
        // Clears progress and flags in memory only; nothing is saved to the database here.
        currentLength = 0;
        percent = 0;
        isPaused = false;
        isCannceled = false;
        filePath = "";
        // Delete the file
        File file = DownloadConfig.getInstance().getDownloadFile(url, context);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof DownloadEntry && id.equals(((DownloadEntry) object).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Shallow copy through Object.clone; the fields are strings, primitives and an enum, so none
     * of their values are shared mutable objects.
     */
    protected Object clone()
            throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "DownloadEntry{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", reurl='" + reurl + '\'' +
                ", reurl2='" + reurl2 + '\'' +
                ", tempurl='" + tempurl + '\'' +
                ", currentLength=" + currentLength +
                ", totalLength=" + totalLength +
                ", streamLength=" + streamLength +
                ", status=" + status +
                ", isSupportRange=" + isSupportRange +
                ", percent=" + percent +
                ", progress=" + progress +
                ", packName='" + packName + '\'' +
                ", icon='" + icon + '\'' +
                ", isPaused=" + isPaused +
                ", md5v='" + md5v + '\'' +
                ", trytimes=" + trytimes +
                ", isShowSpaceError=" + isShowSpaceError +
                '}';
    }
}
