/*
 * Downloads ad resources to files with HTTP range resume, sends monitoring GETs, and reports
 * network failures to the event logger. The enum holds one shared instance with no mutable fields,
 * so separate calls share no data. A download first asks for the remote content length. It then
 * compares that length with the bytes already on disk to decide whether to skip, restart or
 * resume, and finally streams the body into the file. Exceptions caught during a download or
 * monitor request, and monitor statuses outside 200 to 399, are turned by describeException into
 * text that becomes the error of a network event.
 */
package com.yunos.tv.advert.sdk.utils;

import com.yunos.tv.advert.sdk.internal.AdResult;
import com.yunos.tv.advert.sdk.log.AdEventLogger;
import com.yunos.tv.advert.sdk.log.AdLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public enum HttpService implements ConnectorProvider.Connector {
    INSTANCE;

    private static final String TAG = "HttpService:";

    /**
     * Used for both the connect and read timeouts of connections opened through the one-argument
     * openConnection, so a stalled read fails after 10 seconds.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * Monitor requests wait up to 30 seconds both for connecting and for reading.
     */
    private static final int MONITOR_GET_TIMEOUT_MS = 30000;
    private static final int BUFFER_SIZE = 4 * 1024;

    /**
     * Prefixes and separator for the error text built by describeException, shaped like
     * Brief=...|Stacks=frame1|frame2|.
     */
    private static final String BRIEF = "Brief=";
    private static final String STACKS = "|Stacks=";
    private static final String GAP = "|";
    private static final String UNKNOWN_EXCEPTION = "UnknownException";

    @Override
    public URLConnection openConnection(String url) throws IOException {
        // Same as the three-argument overload, with 10 000 ms for both timeouts.
        return createConnection(new URL(url), CONNECT_TIMEOUT_MS, CONNECT_TIMEOUT_MS);
    }

    public URLConnection openConnection(String url, int connectTimeout, int readTimeout) throws IOException {
        return createConnection(new URL(url), connectTimeout, readTimeout);
    }

    // Returns null for https URLs, which are not supported.
    private URLConnection createConnection(URL url, int connectTimeout, int readTimeout) throws IOException {
        // url.openConnection does not contact the server yet, so the settings below take effect
        // because they are applied before connect.
        URLConnection conn = url.openConnection();
        if (conn instanceof HttpsURLConnection) {
            logInfo("https connection: not supported");
            conn = null;
        } else {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            // Every plain HTTP connection carries a form-encoded Content-Type header, whatever
            // request is later made on it.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        return conn;
    }

    /**
     * Downloads url into dstFile, resuming from the file's current length when the file is shorter
     * than the remote content. It returns success with no transfer when the file already has
     * exactly the remote length. It fails early with a reason code when the length is unknown or
     * the destination cannot be used.
     */
    @Override
    public AdResult loadResource(String url, File dstFile) {
        AdResult result;
        // Both -1 (error or unknown length) and 0 end here as InvalidLength, before dstFile is
        // touched.
        long contentLength = getContentLength(url);
        if (contentLength <= 0) {
            result = new AdResult(false, "InvalidLength");
            return result;
        }

        if (dstFile == null) {
            AdLog.logError(TAG, "download no dstFile specified");
            result = new AdResult(false, "InvalidDestFile");
            return result;
        }

        boolean isAppend = false;
        long downloadLength = 0;

        HttpURLConnection httpConn = null;
        Exception expt = null;
        InputStream ins = null;
        FileOutputStream fOs = null;
        try {
            if (!dstFile.exists()) {
                if (!dstFile.createNewFile()) {
                    AdLog.logError(TAG, "create " + dstFile.getName() + " failed");
                    result = new AdResult(false, "FailedNewFile");
                    return result;
                } else {
                    AdLog.logDebug(TAG, "create " + dstFile.getName() + " succeeded");
                }
            } else if (!dstFile.isFile()) {
                AdLog.logError(TAG, "Fatal:" + dstFile.getName() +
                        " is not a file, maybe a dir");
                result = new AdResult(false, "DestFileIllegal");
                return result;
            }
            // The bytes already on disk decide the plan: with a remote length of 1000, a local 300
            // resumes from 300, a local 1200 is deleted to restart at 0, and a local 1000 counts
            // as complete.
            downloadLength = dstFile.length();
            if (downloadLength > contentLength) {
                if (!FileUtils.deleteFile(dstFile)) {
                    result = new AdResult(false, "DeleteIllegalCache");
                    return result;
                } else {
                    downloadLength = 0;
                }
            } else if (downloadLength == contentLength) {
                result = new AdResult(true, "DeleteIllegalCache");
                return result;
            }

            logDebug("download start url:" + url);
            httpConn = (HttpURLConnection) ConnectorProvider.getConnector().openConnection(url);
            if (downloadLength > 0) {
                // With 300 bytes on disk this sends "Range: bytes=300-", asking for byte 300
                // through the end.
                String breakPointStr = "bytes=" + (downloadLength) + "-";
                httpConn.setRequestProperty("Range", breakPointStr);
                isAppend = true;
            }
            httpConn.connect();            

            int responseCode = httpConn.getResponseCode();
            logInfo("download responseCode:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // A 200 sends the whole body from offset 0. Appending it to the existing bytes
                // would duplicate data, so the body overwrites the partial file.
                if (downloadLength > 0) { //server ignored the Range request
                    isAppend = false;
                    downloadLength = 0;
                }
            } else if (responseCode == HttpURLConnection.HTTP_PARTIAL) { //206
                if (downloadLength > 0) {
                    logInfo("download:" + downloadLength + "/" + contentLength);
                } else {
                    isAppend = false;
                }
            } else {
                // Any other status, such as 404 or 416, goes to the IOException handler below, so
                // it is reported and returned like a transport error.
                throw new IOException("responseCode=" + responseCode);
            }

            // When isAppend is false the file is truncated, discarding any partial bytes kept
            // before a 200 replaced the range.
            fOs = new FileOutputStream(dstFile, isAppend);
            ins = httpConn.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int readLength = 0;
            long lastLogTime = System.currentTimeMillis();
            while ((readLength = ins.read(buffer)) != -1) {
                fOs.write(buffer, 0, readLength);
                downloadLength += readLength;
                // Progress is logged at most about once per second, plus once after the loop.
                if (System.currentTimeMillis() - lastLogTime > 1000) {
                    logInfo("download:" + downloadLength + "/" + contentLength);
                    lastLogTime = System.currentTimeMillis();
                }
            }
            logInfo("download:" + downloadLength + "/" + contentLength);

            // force(true) pushes the written bytes and the file metadata to storage before the
            // stream is closed.
            fOs.flush();
            if (fOs.getChannel().isOpen()) {
                fOs.getChannel().force(true);
            }
        } catch (IOException ioe) {
            expt = ioe;
            AdLog.logErrorWithThrowable(TAG, "error:", ioe);
        } catch (Exception ei) {
            expt = ei;
            AdLog.logErrorWithThrowable(TAG, "error:", ei);
        } finally {
            if (fOs != null) {
                try {
                    fOs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        // Completion is judged by byte count alone: if the file reached the remote length, the
        // download succeeds even when an exception was caught after the last byte was written.
        boolean success = false;
        if (downloadLength >= contentLength) {
            logInfo("download:" + downloadLength + "/" + contentLength);
            success = true;
        }

        // The error is reported whenever one was caught, including the success case above.
        if (expt != null) {
            reportError(url, expt);
        }

        if (success) {
            return new AdResult(true);
        }
        if (expt != null) {
            return new AdResult(false, expt.getClass().getSimpleName(), describeException(expt));
        } else {
            // Reached only with no exception and too few bytes, meaning the stream ended early;
            // success is false here.
            return new AdResult(success);
        }
    }

    /**
     * Sends a GET and treats any status from 200 to 399 as success. It uses this class's own
     * openConnection with 30-second timeouts rather than the connector from ConnectorProvider. A
     * status outside that range is wrapped in an exception so that, like a thrown error, it is
     * reported in the finally block.
     */
    @Override
    public boolean doMonitorGet(String url) {
        int responseCode;
        HttpURLConnection httpConn = null;
        Exception expt = null;
        try {
            logDebug("doMonitorGet:" + url);
            httpConn = (HttpURLConnection) openConnection(url, MONITOR_GET_TIMEOUT_MS, MONITOR_GET_TIMEOUT_MS);
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            logInfo("getResponseCode:" + httpConn.getResponseCode());

            responseCode = httpConn.getResponseCode();
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                return true;
            } else {
                expt = new Exception("MonitorGet invalid responseCode=" + responseCode);
                return false;
            }
        } catch (Exception e) {
            expt = e;
            AdLog.logErrorWithThrowable(TAG, "do monitor get failed:", e);
            return false;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
            if (expt != null) {
                reportError(url, expt);
            }
        }

    }

    /**
     * Opens a connection through the current connector and reads the Content-Length header, which
     * makes HttpURLConnection send the request. The result is -1 when the header is absent, when
     * the value does not fit an int, or when opening fails.
     */
    public long getContentLength(String url) {
        long contentLength = -1;
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) ConnectorProvider.getConnector().openConnection(url);
            contentLength = httpConn.getContentLength();
        } catch (IOException ioe) {
            AdLog.logErrorWithThrowable(TAG, "getContentLength error:", ioe);
            contentLength = -1;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        logDebug("getContentLength" + " url:" + url + " contentLength:" + contentLength);
        return contentLength;
    }

    private void reportError(String url, Exception expt) {
        AdEventLogger.NetworkEvent networkEvent = AdEventLogger.getInstance().createNetworkEvent(true);
        networkEvent.setUrl(url);
        networkEvent.setError(describeException(expt));
        AdEventLogger.getInstance().commitEvent(networkEvent);
    }

    /**
     * Builds "Brief=" plus the exception's toString, then "|Stacks=" and each stack frame followed
     * by "|". For a trace with frames a and b this gives Brief=java.io.IOException: x|Stacks=a|b|.
     * A null argument yields UnknownException.
     */
    private String describeException(Exception expt) {
        if (expt != null) {
            StackTraceElement [] stacks = expt.getStackTrace();
            StringBuilder strbud = new StringBuilder();
            strbud.append(BRIEF).append(expt.toString()).append(STACKS);
            // The matching frame is appended before the loop stops, so it is the last frame in the
            // text.
            for (int i = 0; i < stacks.length; i++) {
                String stack = stacks[i].toString();
                strbud.append(stack).append(GAP);
                if (stack.indexOf("tmalltv") >= 0) {  //stop at the first frame containing "tmalltv"
                    break;
                }
            }
            return strbud.toString();
        } else {
            return UNKNOWN_EXCEPTION;
        }
    }

    private void logDebug(String msg) {
        AdLog.logDebug(TAG, msg);
    }

    /**
     * Info messages go through logDebugAlways, while logDebug goes through AdLog.logDebug.
     */
    private void logInfo(String msg) {
        AdLog.logDebugAlways(TAG, msg);
    }
}
