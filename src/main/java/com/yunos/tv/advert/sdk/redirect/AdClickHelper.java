/*
 * Turns a click on a cached ad image into an Android activity launch. handleClick reads the
 * image's AdResource and builds a ClickIntent, either from the intent URL as a VIEW action with
 * that URL as data, or, when that is empty, from the extra string parsed as JSON into package,
 * activity, action, data, MIME type, categories and extras. ClickIntent.start then builds the
 * Intent from those fields and starts it on the context held by AdEnv. Every failure is logged or
 * swallowed and reported only as a false return, so callers never see an exception.
 */
package com.yunos.tv.advert.sdk.redirect;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.yunos.tv.advert.sdk.internal.AdEnv;
import com.yunos.tv.advert.sdk.internal.ad.AdResource;
import com.yunos.tv.advert.sdk.internal.cache.CachedAdImage;
import com.yunos.tv.advert.sdk.log.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdClickHelper {
    private static final Object lock = new Object();
    private static AdClickHelper instance = null;

    private AdClickHelper() {
    }

    public static AdClickHelper getInstance() {
        // Fast path skips the lock once the singleton exists; the second null check inside the
        // lock keeps two threads that both saw null from creating two instances.
        if (instance != null) {
            return instance;
        }
        synchronized (lock) {
            if (instance == null) {
                instance = new AdClickHelper();
            }
        }
        return instance;
    }

    /**
     * Returns true only when an activity start was attempted and did not throw; a null image, null
     * info, empty intent URL and empty extra all give false.
     */
    public boolean handleClick(CachedAdImage image) {
        AdLog.logDebug("AdClickHelper:", "onClick " + image);
        boolean result = false;
        try {
            if (null != image) {
                AdResource info = image.getInfo();
                if (null != info) {
                    String intenturl = info.getIntentUrl();

                    // The intent URL wins over the extra: the extra is read only when the intent
                    // URL is null or empty.
                    if (!TextUtils.isEmpty(intenturl)) {
                        ClickIntent intent = new ClickIntent(intenturl, true);
                        result = intent.start();
                    } else {
                        String trackurl = info.getExtra();
                        if (!TextUtils.isEmpty(trackurl)) {
                            ClickIntent intent = new ClickIntent(trackurl, false);
                            result = intent.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            AdLog.logErrorWithThrowable("AdClickHelper:",
                    "handleClick " + image, e);
        }
        return result;
    }

    class ClickIntent {
        private String packageName = null;
        private String activityName = null;
        private String action = null;
        private String data = null;
        private String mimeType = null;
        private JSONArray categoryArray = null;
        private ArrayList<String> categories = new ArrayList<String>();
        private HashMap<String, String> extras = new HashMap<String, String>();
        private String json = "";

        /**
         * With bdata true the string is used as-is as the data URI of a VIEW intent; otherwise it
         * is treated as JSON and its fields are filled by parseJson, which leaves them at their
         * defaults if parsing fails.
         */
        public ClickIntent(String str, boolean bdata) {
            if (bdata) {
                this.action = "android.intent.action.VIEW";
                this.data = str;
            } else {
                this.json = str;
                parseJson();
            }
        }

        public boolean start() {
            // Starts true so that any exception from building or launching the intent is the only
            // way to get false.
            boolean result = true;
            try {
                Intent intent = buildIntent();
                // NEW_TASK lets the launch work from a context that is not an Activity; CLEAR_TASK
                // clears the task the target would join before starting it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AdLog.logDebug("AdClickHelper:",
                        "intent=" + intent);
                AdEnv.getInstance().getContext().startActivity(intent);
            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        public Intent buildIntent() {
            Intent intent = new Intent();
            // A component is set only when both package and activity are non-empty; with just one
            // of them the intent is left to be resolved by action, data and categories.
            if (!TextUtils.isEmpty(this.packageName)
                    && !TextUtils.isEmpty(this.activityName)) {
                ComponentName componentname = new ComponentName(this.packageName, this.activityName);
                intent.setComponent(componentname);
            }
            if (!TextUtils.isEmpty(this.action)) {
                intent.setAction(this.action);
            }
            if (!TextUtils.isEmpty(this.mimeType)) {
                intent.setType(this.mimeType);
            }
            if (!TextUtils.isEmpty(this.data)) {
                intent.setData(Uri.parse(this.data));
            }
            // Categories and extras come only from parseJson; in the VIEW case both collections
            // stay empty.
            for (String category : this.categories) {
                if (!TextUtils.isEmpty(category)) {
                    intent.addCategory(category);
                }
            }
            for (Map.Entry<String, String> item : this.extras.entrySet()) {
                intent.putExtra(item.getKey(), item.getValue());
            }
            return intent;
        }

        private void parseJson() {
            try {
                JSONObject json = new JSONObject(this.json);
                // optString gives an empty string for a missing key, so trim never sees null and
                // absent fields end up empty and are skipped by buildIntent.
                this.packageName = json.optString("intent_package").trim();
                this.activityName = json.optString("intent_activity").trim();
                this.action = json.optString("intent_action").trim();
                this.data = json.optString("intent_data").trim();
                this.mimeType = json.optString("intent_mime").trim();
                JSONArray categoryArray = json.optJSONArray("intent_category");

                ArrayList<String> categories = new ArrayList<String>();
                // Each element must be an object with a name field, as in [{"name":"a.b.C"}]; a
                // non-object element throws inside the loop and is logged and skipped, so the
                // remaining elements are still read.
                if (categoryArray != null && categoryArray.length() >= 1) {
                    for (int i = 0; i < categoryArray.length(); i++) {
                        try {
                            JSONObject item = (JSONObject) categoryArray.get(i);
                            if (item != null) {
                                String temp = item.optString("name");
                                if (!TextUtils.isEmpty(temp)) {
                                    categories.add(temp.trim());
                                }
                            }
                        } catch (JSONException e) {
                            AdLog.logErrorWithThrowable("AdClickHelper:", "parse json error", e);
                        } catch (Exception e) {
                            AdLog.logErrorWithThrowable("AdClickHelper:", "get intent error", e);
                        }
                    }
                }
                // The new list replaces the field only after the whole array is read; if parsing
                // throws earlier the field keeps its initial empty list.
                this.categories = categories;

                HashMap<String, String> extras = new HashMap<String, String>();
                JSONObject extra = json.optJSONObject("intent_extra");

                if (extra != null) {
                    ArrayList<String> keys = new ArrayList<String>();
                    for (Iterator<?> keyit = extra.keys(); keyit.hasNext();) {
                        String key = (String) keyit.next();
                        AdLog.logError("AdClickHelper:",
                                "key:" + key);
                        // Every extra value is stored as a string through optString, so numbers or
                        // booleans in the JSON arrive in the intent as their string form.
                        extras.put(key, extra.optString(key));
                    }
                }
                this.extras = extras;
            } catch (JSONException e) {
                AdLog.logErrorWithThrowable("AdClickHelper:",
                        "parse intenturl exp", e);
            } catch (Exception e) {
                AdLog.logErrorWithThrowable("AdClickHelper:",
                        "exp", e);
            }
        }

    }
}
