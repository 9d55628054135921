/*
 * Sends HTTP GET requests on a new thread and reports the outcome through a four-method Callback.
 * initGetParams fills a caller's map with app and device fields, and request appends that map to
 * the URL as a query string. The reply body is parsed into the given class by parser, using a
 * lenient Gson reader, then passed to onSuccess, followed by onResponse with the raw text. Every
 * callback runs on the worker thread, not the caller's thread.
 */
package com.norsavan.rubbish.view.cleanEnd.http;

import android.content.Context;

import com.dalsaria.msg.push.helper.Tool;
import com.norsavan.rubbish.LauncherApplication;
import com.norsavan.rubbish.utils.ChannelUtils;
import com.norsavan.rubbish.view.cleanEnd.util.LogUtil;
import com.norsavan.rubbish.view.cleanEnd.util.PackageUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UrlConnectionManager {

    /**
     * Any exception during the lookups is swallowed, so the map keeps only the keys that were put
     * before the failure.
     */
    public static void initGetParams(Map<String, String> params) {
        try {
            Context mContext = LauncherApplication.getInstance();
            params.put("chanel", ChannelUtils.getChannel(mContext));
            params.put("trans", "0");
            // Spaces are stripped because request concatenates values into the URL without
            // encoding them.
            params.put("model", Tool.getDeviceName().replace(" ", ""));
            params.put("vcode", "" + PackageUtil.getverCode(mContext, mContext.getPackageName()));
            params.put("vname", PackageUtil.getClientVersionName(mContext));
            params.put("sdkinfo", "" + PackageUtil.getSDKRelease());
            params.put("packagename", mContext.getPackageName());
        } catch (Exception e) {
        }
    }

    public static <T> void request(final String url, final Map<String, String> param, final
    Callback<T> callback, final Class<T> tclass) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                BufferedReader in = null;
                HttpURLConnection conn = null;
                try {
                    String urlName = "";
                    String end = "";
                    // With a null param no "?" is added. An empty map yields a bare "?". A map
                    // {a=1, b=2} yields "?a=1&b=2", in the map's iteration order, with keys and
                    // values left unencoded.
                    if (param != null) {
                        urlName += "?";
                        for (Map.Entry<String, String> set : param.entrySet()) {
                            urlName += (end + set.getKey() + "=" + set.getValue());
                            end = "&";
                        }
                    }
                    urlName = url + urlName;
                    LogUtil.e("xcc", "urlName:" + urlName);
                    URL realUrl = new URL(urlName);
                    conn = (HttpURLConnection) realUrl.openConnection();

                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.connect();
                    // On a non-200 status the caller gets onFail, then onResponse with an empty
                    // string, and never onSuccess.
                    if (conn.getResponseCode() != 200) {
                        if (callback != null) {
                            callback.onFail("ResponseCode:" + conn.getResponseCode());
                        }
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                        return;
                    }
                    in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined into one string
                    // with no separators.
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }
                    if (callback != null) {
                        // A parse failure, or an exception thrown by onSuccess itself, jumps to
                        // the catch block, so onResponse is skipped and onErr is called instead.
                        callback.onSuccess(parser(result, tclass));
                    }
                    // onResponse is only reported when no exception occurred
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onErr(e.toString());
                    }
                } finally {
                    // Runs on every path, including the early return for non-200 codes. It closes
                    // the reader first, then disconnects.
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

        }).start();
    }

    /**
     * Lenient mode lets Gson accept input that strict JSON would reject. A new Gson instance is
     * built on every call.
     */
    private static <T> T parser(String result, Class<T> tClass) {
        JsonReader jr = new JsonReader(new StringReader(result));
        jr.setLenient(true);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jr, tClass);
    }

    /**
     * Per request, a 200 reply leads to onSuccess then onResponse, and a non-200 reply to onFail
     * then onResponse. Exceptions, including ones thrown by these callbacks, lead to onErr.
     */
    public interface Callback<T> {
        void onSuccess(T t);

        void onFail(String error);

        void onErr(String error);

        void onResponse(String cont);
    }


}
