package com.dalsaria.flames;

import android.os.Handler;
import android.os.Looper;

import com.dalsaria.flames.provider.bll.application.configuration.message.IFlamesMessageListener;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the message library (not served here): fetches the message list from the message
 * service on a worker thread and answers on the main thread.
 */
public class FlamesManager {
    private static final String MESSAGE_URL = "http://api.appstore.example/flames/messages";
    private static final FlamesManager instance = new FlamesManager();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FlamesManager getInstance() {
        return instance;
    }

    public void getMessageDataList(final IFlamesMessageListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ALLMessagePageData data = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(MESSAGE_URL).openConnection();
                    if (conn.getResponseCode() == 200) {
                        try (Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                            data = new Gson().fromJson(in, ALLMessagePageData.class);
                        }
                    }
                } catch (Exception e) {
                    data = null;
                }
                final ALLMessagePageData result = data;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onRequestAllMessage(result);
                        } else {
                            listener.onRequestAllMessageError();
                        }
                    }
                });
            }
        }).start();
    }
}
