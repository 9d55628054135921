/*
 * Creates and versions the SQLite database behind DownloadStore, with one table mapped from
 * DownloadEntry's annotated fields through OrmLite.
 */
package com.dalvino.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvino.downloader.model.DownloadEntry;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * An OrmLite open helper implementation to persist and read values.
 */

public class DownloadDbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes OrmLite call onUpgrade on databases that already exist.
     */
    private static final int DATABASE_VERSION = 12;
    private static final String DATABASE_NAME = "dalsaria_downloader";


    public DownloadDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DownloadEntry.class);
        } catch (SQLException e) {
            // A creation failure is only printed, which leaves the database without the table.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        try {
            // 先删除表
            TableUtils.dropTable(connectionSource, DownloadEntry.class, true);
            // 重建表
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
