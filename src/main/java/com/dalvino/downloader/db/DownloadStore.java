/*
 * Wraps OrmLite DAO access to the DownloadEntry table in one lazily created instance. Each method
 * fetches the DAO from DownloadDbHelper and catches its own exceptions, reporting failure through
 * a false, null or default result instead of throwing. Most methods are synchronized on the
 * instance, so reads and writes from different threads run one at a time. getEntryById is not
 * synchronized, and getStatus calls it while holding the lock.
 */
package com.dalvino.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvino.downloader.model.DownloadEntry;
import com.dalvino.downloader.model.DownloadStatus;
import com.dalvino.downloader.util.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Provides read/write methods, for the entries saved in the database. The class
 * uses a {@link com.dalvino.downloader.db.DownloadDbHelper}.
 */
public class DownloadStore {
    private SQLiteDatabase database = null;
    private DownloadDbHelper dbHelper;
    private static DownloadStore instance;

    // Constructor
    private DownloadStore(Context context) {
        dbHelper = new DownloadDbHelper(context);
        // Opens the writable database during construction, which runs onCreate or onUpgrade at
        // once if needed.
        database = dbHelper.getWritableDatabase();
    }

    // Factory method
    public static DownloadStore getInstance(Context context) {
        if (instance == null) {
            //添加同步，阻止多线程访问
            synchronized (DownloadStore.class) {
                if (instance == null) {
                    instance = new DownloadStore(context);
                }
            }
        }
        return instance;
    }

    // Persist entry in database or update
    public synchronized void save(DownloadEntry entry) {

        // Delegates and drops the success flag that saveOrUpdate returns.
        saveOrUpdate(entry);
    }

    public synchronized boolean saveOrUpdate(DownloadEntry entry) {
        boolean b = false;
        try {
            Dao<DownloadEntry, String> downloadEntryDao = dbHelper.getDao(DownloadEntry.class);
            // Inserts when no row has this id and updates the existing row otherwise, since id is
            // the table's id field.
            downloadEntryDao.createOrUpdate(entry);
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }


    // Get all entries from Database
    public synchronized ArrayList<DownloadEntry> getAllEntries() {
        ArrayList<DownloadEntry> list = null;
        try {
            Dao<DownloadEntry, String> downloadEntryDao =
                    dbHelper.getDao(DownloadEntry.class);
            QueryBuilder<DownloadEntry, String> queryBuilder = downloadEntryDao.queryBuilder();
            PreparedQuery<DownloadEntry> eq = queryBuilder.prepare();
            // The list stays null, not empty, when the query fails, so callers must check for
            // null.
            list = (ArrayList<DownloadEntry>) downloadEntryDao.query(eq);
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }
        return list;
    }

    // Get an entry from database
    public DownloadEntry getEntryById(String id) {
        DownloadEntry entry = null;
        try {
            Dao<DownloadEntry, String> downloadEntryDao =
                    dbHelper.getDao(DownloadEntry.class);
            // Null when no row has this id or when the lookup throws.
            entry = downloadEntryDao.queryForId(id);
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }
        return entry;
    }

    // Retrieve an entry by the url
    public synchronized DownloadEntry getEntryByUrl(String url) {
        DownloadEntry entry = null;
        try {
            Dao<DownloadEntry, String> downloadEntryDao =
                    dbHelper.getDao(DownloadEntry.class);
            // Matches the url column exactly; if several rows share a url, only the first one
            // returned is used.
            List<DownloadEntry> list = downloadEntryDao.queryForEq("url", url);
            if (list != null && list.size() > 0) {
                entry = list.get(0);
            }
        } catch (SQLException e) {

        }
        // An SQLException also ends here with null, the same result as a url with no row.
        return entry;
    }


    // Return the status of the download with the given id (database)

    public synchronized DownloadStatus getStatus(String id) {

        // A missing entry reports idle.
        DownloadEntry entry = getEntryById(id);

        // Example: an unknown id gives idle, the same as a new entry's default status.
        return entry != null ? entry.status : DownloadStatus.idle;
    }


    // Delete the downloadEntry
    public synchronized void deleteEntry(DownloadEntry entry) {
        try {
            Dao<DownloadEntry, String> downloadEntryDao =
                    dbHelper.getDao(DownloadEntry.class);
            // Deletes by the entry's id; failures are only printed.
            downloadEntryDao.delete(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Delete the downloadEntry with the given id
    public synchronized void deleteEntryById(String id) {
        try {
            Dao<DownloadEntry, String> downloadEntryDao =
                    dbHelper.getDao(DownloadEntry.class);
            downloadEntryDao.deleteById(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
