/*
 * Fetches ad configuration for a list of site ids through the com.taobao.api.d client and turns
 * the JSON reply into AdResource objects. The constructor builds the client from AdEnv's API url
 * and caches a device-info JSONObject, which buildRequest sends with every request. requestSites
 * builds the request, executes it, and passes the reply body down a chain of parsers. parseResult
 * unwraps the outer envelope, parseSites walks the requested site ids and parseSite handles each
 * site's status. parseSiteInfo, parseAdItem, parseTrackers and parseFile then fill the resource
 * field by field. Request and JSON failures are reported on the caller's CheckEvent and in the log
 * instead of being thrown.
 */
package com.yunos.tv.advert.sdk.internal.cache;

import android.os.Build;

import com.taobao.api.h;
import com.yunos.baseservice.clouduuid.CloudUUID;
import com.yunos.tv.advert.sdk.internal.AdEnv;
import com.yunos.tv.advert.sdk.internal.ad.AdResource;
import com.yunos.tv.advert.sdk.log.AdEventLogger.CheckEvent;
import com.yunos.tv.advert.sdk.log.AdLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * top HTTP请求
 *
 */
public class AdTopWrapper {
    /**
     * top rpc接口地址
     */
    private com.taobao.api.d topClient = null;

    /**
     * 设备信息
     */
    private JSONObject systemInfo = null;

    /**
     * appkey
     */
    private String appKey = null;

    /**
     * Stores appKey before buildSystemInfo runs, because the device info embeds it as sdk_app_key.
     * The url is read from AdEnv once, here.
     */
    public AdTopWrapper(String appKey, String appSecret) {
        this.appKey = appKey;
        String url = AdEnv.getInstance().getApiUrl();
        AdLog.logDebug("AdTopWrapper:", "url=" + url);
        topClient = new com.taobao.api.d(url, appKey, appSecret);
        topClient.a(false);
        buildSystemInfo();
    }

    /**
     * Collects the cloud UUID, device model, OS release, app key and package name into the
     * JSONObject that buildRequest serialises into every request.
     */
    private void buildSystemInfo() {
        try {
            // Created before the first put so that, if a put throws, systemInfo keeps the keys
            // added so far instead of staying null for buildRequest.
            systemInfo = new JSONObject();
            systemInfo.put("uuid", CloudUUID.getCloudUUID());
            systemInfo.put("device_model", Build.MODEL);
            systemInfo.put("device_firmware_version", Build.VERSION.RELEASE);
            systemInfo.put("sdk_app_key", appKey);
            systemInfo.put("sdk_app_package", AdEnv.getInstance().getPackageName());
        } catch (JSONException ex) {
            AdLog.logError("AdTopWrapper:", "putData " + ex);
        }
    }

    /**
     * Returns null when the client call throws, when the reply object is null, or when the body
     * fails at the envelope or site level. Returns an empty list when the body parses but no
     * requested site is found. Within this method checkEvent is only ever marked as failed, with a
     * reason tag, never as succeeded.
     */
    public ArrayList<AdResource> requestSites(CheckEvent checkEvent, ArrayList<String> sites) {
        ArrayList<AdResource> results = null;
        com.taobao.api.request.a req = buildRequest(sites);
        AdLog.logInfo("AdTopWrapper:", "doRequest");
        h res = null;

        try {
            res = topClient.a(req);
        } catch (com.taobao.api.a e) {
            AdLog.logErrorWithThrowable("AdTopWrapper:", "execute failed res = " + describeResponse(null), e);
            checkEvent.setResult(false, "TOP_execute_failed", e.toString());
            return results;
        }

        if (res != null) {
            final String body = res.e();
            AdLog.logDebug("AdTopWrapper:", "execute got body=" + body);

            results = parseResult(body, sites);

            // Null covers envelope or JSON errors, and empty means the model held none of the
            // requested sites; for example, sites ["a"] with model {"b":{...}} gives an empty
            // list.
            if (results == null || results.size() == 0) {
                checkEvent.setResult(false, "body-error:" + body);
                AdLog.logError("AdTopWrapper:", "body-error: res = " + describeResponse(res));
            }
        }
        else {
            AdLog.logDebug("AdTopWrapper:", "execute got body null");
            checkEvent.setResult(false, "unknown");
            AdLog.logError("AdTopWrapper:", "error: res = " + describeResponse(res));
        }

        return results;
    }

    /**
     * Formats the five response accessors for error logs, labelled code, msg, subCode, subMsg and
     * body; a null response prints as " null ".
     */
    private String describeResponse(h rsp) {
        if (rsp == null) {
            return " null ";
        }
        return "code : " + rsp.a() + ", msg : " + rsp.b() + ", subCode : " + rsp.c()
                + ", subMsg : " + rsp.d() + " body : " + rsp.e();
    }

    /**
     * Joins the site ids with commas and pairs them with the cached device-info JSON. For
     * ["a","b","c"] the loop appends "a," and "b," and the last id is appended alone, giving
     * "a,b,c". An empty list skips both steps and sends no ids.
     */
    private com.taobao.api.request.a buildRequest(ArrayList<String> sites) {
        com.taobao.api.request.a req = new com.taobao.api.request.a();

        StringBuilder siteList = new StringBuilder();
        int size = sites.size();
        if (size > 0) {
            for (int i = 0; i < size - 1; i++) {
                siteList.append(sites.get(i) + ",");
            }
            siteList.append(sites.get(size - 1));
        }

        req.a(siteList.toString());
        req.b(systemInfo.toString());
        AdLog.logInfo("AdTopWrapper:", "sites = " + siteList.toString());
        AdLog.logInfo("AdTopWrapper:", "systeminfo = " + systemInfo.toString());

        return req;
    }

    /**
     * Expects a body of the form {"yunos_tv_advert_site_getall_response":{"result":...}} and
     * passes the result value to parseSites. Any missing level logs an error and returns null; a
     * body that is not valid JSON also returns null, without a log line.
     */
    private ArrayList<AdResource> parseResult(String body, ArrayList<String> sites) {
        ArrayList<AdResource> results = null;
        try {
            JSONObject jobj = new JSONObject(body);

            if (jobj.has("yunos_tv_advert_site_getall_response")) {
                JSONObject rsp = jobj.optJSONObject("yunos_tv_advert_site_getall_response");
                if (rsp != null && rsp.has("result")) {
                    // The result is read as a string and parsed as JSON a second time in
                    // parseSites, so the inner payload is JSON text nested inside the envelope.
                    String result = rsp.optString("result");

                    results = parseSites(result, sites);
                } else {
                    AdLog.logError("AdTopWrapper:", "parseResult " + "failed: no " + "result");
                }
            } else {
                AdLog.logError("AdTopWrapper:", "parseResult " + "failed: no "
                        + "yunos_tv_advert_site_getall_response");
            }
        } catch (JSONException e) {
            // NOP
        }

        return results;
    }

    /**
     * Parses the inner payload {"success":true,"model":{siteId:{...}}}. Returns null if success is
     * missing or false, or if model is missing or not an object; otherwise it returns a list,
     * possibly empty.
     */
    private ArrayList<AdResource> parseSites(String str, ArrayList<String> sites) {
        ArrayList<AdResource> results = null;
        AdLog.logInfoAlways("AdTopWrapper:", "parseInner str=" + str);

        try {
            JSONObject jobj = new JSONObject(str);

            if (jobj.has("success")) {
                boolean successOverall = jobj.optBoolean("success");
                AdLog.logDebugAlways("AdTopWrapper:", "parseResult overall status=" + successOverall);

                if (!successOverall) {
                    AdLog.logDebugAlways("AdTopWrapper:", "parseResult overall status=" + successOverall + ", do nothing");
                } else {
                    if (jobj.has("model")) {
                        JSONObject dataArray = jobj.optJSONObject("model");

                        if (dataArray == null) {
                            AdLog.logError("AdTopWrapper:", "invalid data array " + dataArray);
                        } else {
                            // Looks up only the requested ids, in request order, so the output
                            // follows the order of sites and any extra keys in model are ignored.
                            // A site absent from model is logged and skipped.
                            final int size = sites.size();
                            results = new ArrayList<AdResource>();

                            for (int i = 0; i < size; i++) {
                                String siteId = sites.get(i);
                                JSONObject siteItem = dataArray.optJSONObject(siteId);

                                if (siteItem == null) {
                                    AdLog.logError("AdTopWrapper:", "missing site info for " + siteId);
                                } else {
                                    // A JSONException from a field that cannot be converted ends
                                    // the loop; the catch below then returns the list holding the
                                    // sites parsed before it.
                                    AdResource resource = parseSite(siteId, siteItem);

                                    if (resource != null) {
                                        results.add(resource);
                                    } else {
                                        AdLog.logError("AdTopWrapper:", "parseResult " + siteItem + " error");
                                    }
                                }
                            }
                        }
                    } else {
                        AdLog.logError("AdTopWrapper:", "parseResult model error");
                    }
                }
            } else {
                AdLog.logError("AdTopWrapper:", "parseResult overall success error");
            }
        } catch (JSONException e) {
            AdLog.logError("AdTopWrapper:", "parseResult exception " + e);
        }

        return results;
    }

    /**
     * Always returns a new AdResource for the site id, whatever its status. With success true the
     * nested model fills it. With success false only the msgCodes below change it; otherwise it
     * comes back with nothing added beyond what the constructor sets.
     */
    private AdResource parseSite(String siteId, JSONObject obj) throws JSONException {
        AdResource resource = new AdResource(siteId);

        boolean statusSuccess = obj.optBoolean("success");
        if (statusSuccess) {
            AdLog.logDebugAlways("AdTopWrapper:", "parseResult site " + siteId + " success " + statusSuccess);
            JSONObject data = obj.optJSONObject("model");
            if (data != null) {
                parseSiteInfo(resource, data);
            }
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult site " + siteId + " success " + statusSuccess);

            String msgCode = obj.optString("msgCode");
            // These four codes mark the site for removal:
            // {"success":false,"msgCode":"SITE_NOT_EXISTS"} yields a resource flagged valid and
            // removable with no ad data. Any other failure code leaves both flags untouched.
            if ("SITE_NOT_EXISTS".equals(msgCode)
                    || "ADVERT_NOT_EXISTS".equals(msgCode)
                    || "UUID_WHITE_LIMIT".equals(msgCode)
                    || "UUID_BLACK_LIMIT".equals(msgCode)
                    ) {
                AdLog.logDebugAlways("AdTopWrapper:", "parseResult site " + siteId + " msgCode=" + msgCode + " lead to remove");
                resource.setValid(true);
                resource.setRemovable(true);
            }
        }
        return resource;
    }

    /**
     * Reads sid, title, from, skipTime and duration in that order and stops at the first missing
     * one. That leaves later fields unset, and the resource never reaches the setValid call in
     * parseFile. getString and getInt throw JSONException when a present value cannot be
     * converted.
     */
    private static void parseSiteInfo(AdResource resource, JSONObject data)
            throws JSONException {
        if (resource == null || data == null) {
            return;
        }

        if (data.has("sid")) {
            resource.setServiceId(data.getString("sid"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult sid error");
            return;
        }

        if (data.has("title")) {
            resource.setServiceTitle(data.getString("title"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult title error");
            return;
        }

        if (data.has("from")) {
            resource.setFrom(data.getString("from"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult from error");
            return;
        }

        if (data.has("skipTime")) {
            resource.setSkipTime(data.getInt("skipTime"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult skipTime error");
            return;
        }

        if (data.has("duration")) {
            resource.setServiceDuration(data.getInt("duration"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult duration error");
            return;
        }

        JSONArray adList = data.optJSONArray("adList");
        if (adList == null || adList.length() < 1) {
            AdLog.logError("AdTopWrapper:", "parseResult adList error");
            return;
        }

        // Only the first entry of adList is used; further ads are ignored.
        JSONObject adInfo = adList.optJSONObject(0);
        parseAdItem(resource, adInfo);
    }

    /**
     * Requires aid, title and duration; action and extra are optional and are set only when
     * present.
     */
    private static void parseAdItem(AdResource resource, JSONObject adInfo) throws JSONException {
        if (adInfo == null) {
            return;
        }

        if (adInfo.has("aid")) {
            resource.setAdId(adInfo.getString("aid"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult aid error");
            return;
        }

        if (adInfo.has("title")) {
            resource.setAdTitle(adInfo.getString("title"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult title a error");
            return;
        }

        if (adInfo.has("duration")) {
            resource.setAdDuration(adInfo.getInt("duration"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult duration error");
            return;
        }

        if (adInfo.has("action")) {
            resource.setAction(adInfo.getString("action"));
        }

        if (adInfo.has("extra")) {
            resource.setExtra(adInfo.getString("extra"));
        }

        // Trackers are read before the fileList check, so impression and click urls are kept even
        // when the ad has no file.
        parseTrackers(resource, adInfo.optJSONObject("monitor"));
        JSONArray fileList = adInfo.optJSONArray("fileList");
        int numFiles = fileList == null ? 0 : fileList.length();
        if (fileList == null || numFiles < 1) {
            AdLog.logError("AdTopWrapper:", "parseResult fileList error");
            return;
        }

        // Only the first file in fileList is used.
        JSONObject file = fileList.optJSONObject(0);
        parseFile(resource, file);
    }

    /**
     * Appends every non-empty impression and click url in array order. A missing monitor object or
     * missing list is skipped without error.
     */
    private static void parseTrackers(AdResource resource, JSONObject monitors) throws JSONException {
        if (null == monitors) {
            return;
        }

        JSONArray impList = monitors.optJSONArray("impression");
        if (impList != null) {
            int numImps = impList.length();
            for (int i = 0; i < numImps; i++) {
                String str = impList.getString(i);
                if (str != null && !"".equals(str)) {
                    resource.addImpressionUrl(str);
                }
            }
        }

        JSONArray clkList = monitors.optJSONArray("click");
        if (clkList != null) {
            int numClks = clkList.length();
            for (int i = 0; i < numClks; i++) {
                String str = clkList.getString(i);
                if (str != null && !"".equals(str)) {
                    resource.addClickUrl(str);
                }
            }
        }

    }

    /**
     * Requires fid, type, url, md5, width and height, in that order; title and intentUrl are
     * optional.
     */
    private static void parseFile(AdResource resource, JSONObject file) throws JSONException {
        if (file == null) {
            return;
        }

        if (file.has("fid")) {
            resource.setFileId(file.getString("fid"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult fid error");
            return;
        }

        if (file.has("title")) {
            resource.setFileTitle(file.getString("title"));
        }

        if (file.has("type")) {
            resource.setFileMime(file.getString("type"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult type error");
            return;
        }

        if (file.has("url")) {
            resource.setFileUrl(file.getString("url"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult url error");
            return;
        }

        if (file.has("md5")) {
            resource.setMd5(file.getString("md5"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult md5 error");
            return;
        }

        if (file.has("width")) {
            resource.setWidth(file.getInt("width"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult width error");
            return;
        }

        if (file.has("height")) {
            resource.setHeight(file.getInt("height"));
        } else {
            AdLog.logError("AdTopWrapper:", "parseResult height error");
            return;
        }

        if (file.has("intentUrl")) {
            resource.setIntentUrl(file.optString("intentUrl"));
        }

        // Reached only when every required field from sid down to height was present, so valid
        // here means a complete resource. The removal branch in parseSite is the only other place
        // valid is set.
        resource.setValid(true);
    }
}
