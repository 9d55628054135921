/*
 * Runs one download on the calling thread, trying url, reurl and reurl2 in order until one ends
 * without an IOException. Each try resumes from currentLength or restarts at zero, depending on
 * the stored range flag, the file size and the server's reply code. The entry's status and lengths
 * are saved through DownloadStore when transfer starts, on pause, on completion and on final
 * error. Another thread stops the loop by setting isCannceled or isPaused, which are read once per
 * buffer.
 */
package com.dalvino.downloader.core;

import android.content.Context;

import com.dalvino.downloader.DownloadManager;
import com.dalvino.downloader.db.DownloadStore;
import com.dalvino.downloader.model.DownloadEntry;
import com.dalvino.downloader.model.DownloadStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads entry.url (then reurl, then reurl2) into the file with the manager's OkHttp client.
 * A file already holding currentLength bytes goes on with a Range request where the server
 * supports it. Pause and cancel are read from the entry between two reads. When every address
 * fails the entry ends in error.
 */
public class DownloadWorker implements Runnable {

    public interface DownloadListener {
        void onProgress(int progress);

        void onFinished();

        void onPaused();

        void onCancelled();
    }

    private final Context context;
    private final DownloadEntry entry;
    private final File file;
    private final DownloadListener listener;

    public DownloadWorker(Context context, DownloadEntry entry, File file, DownloadListener listener) {
        this.context = context;
        this.entry = entry;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The path is set before any try, so even an entry saved as failed points at its file.
        entry.filePath = file.getPath();
        for (String url : new String[]{entry.url, entry.reurl, entry.reurl2}) {
            if (url == null || url.isEmpty()) {
                continue;
            }
            try {
                download(url);
                return;
            } catch (IOException e) {
                // Counts failed addresses on the entry. It is not reset here, so it grows across
                // runs.
                entry.trytimes++;
            }
        }
        // Reached when every non-empty address threw, or when all are empty. onFinished also
        // signals this error, so listeners must read entry.status.
        entry.status = DownloadStatus.error;
        DownloadStore.getInstance(context).save(entry);
        listener.onFinished();
    }

    private void download(String url) throws IOException {
        // currentLength 4096 with a 4096-byte file gives start 4096; a 3000-byte file restarts at
        // 0.
        long start = entry.isSupportRange && file.length() == entry.currentLength ? entry.currentLength : 0;
        Request.Builder request = new Request.Builder().url(url);
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        try (Response response = DownloadManager.getInstance(context).httpClient.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            // The IOException makes run() move on to the next address.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            // A 200 reply to a Range request carries the whole file, so writing restarts at 0.
            if (response.code() != 206) {
                start = 0;
            }
            // Range support is remembered for a later resume even after a 200, if Accept-Ranges
            // says bytes.
            entry.isSupportRange = response.code() == 206 || "bytes".equals(response.header("Accept-Ranges"));
            if (body.contentLength() > 0) {
                // An unknown length (-1) keeps the old total. For a 206 the body is the rest of
                // the file: 4096 + 10000 gives 14096.
                entry.totalLength = (int) (start + body.contentLength());
            }
            entry.currentLength = (int) start;
            entry.status = DownloadStatus.downloading;
            DownloadStore.getInstance(context).save(entry);
            try (InputStream in = body.byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // setLength cuts off bytes past start, so a restart from 0 empties the file before
                // writing.
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[8192];
                int read;
                int lastPercent = -1;
                while ((read = in.read(buffer)) != -1) {
                    // Cancel returns without saving a status or calling onFinished.
                    if (entry.isCannceled) {
                        listener.onCancelled();
                        return;
                    }
                    if (entry.isPaused) {
                        entry.status = DownloadStatus.paused;
                        DownloadStore.getInstance(context).save(entry);
                        listener.onPaused();
                        return;
                    }
                    out.write(buffer, 0, read);
                    entry.currentLength += read;
                    // The long multiply keeps large byte counts from overflowing: 7048 of 14096
                    // gives 50. onProgress fires only when the whole percent changes.
                    int percent = entry.totalLength > 0 ? (int) ((long) entry.currentLength * 100 / entry.totalLength) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(percent);
                    }
                }
            }
        }
        // Only a stream that ended gets here, since pause and cancel return earlier. The total
        // becomes the bytes written, which covers servers that sent no length.
        entry.totalLength = entry.currentLength;
        entry.status = DownloadStatus.completed;
        DownloadStore.getInstance(context).save(entry);
        listener.onFinished();
    }
}
