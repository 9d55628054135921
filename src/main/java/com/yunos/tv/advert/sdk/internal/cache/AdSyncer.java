/*
 * Keeps the local ad cache in step with the server. init builds the request wrapper and downloader
 * from the config and must come before start. start queues a sync of the pending sites and then
 * listens for connectivity changes. Each SyncTask runs on AdWorker: it requests resource info for
 * its sites, and for each result it either records it as invalid, deletes it, keeps it as the
 * same, or downloads it again. A download gets up to three attempts, each checked against the md5,
 * before it goes to AdCacheManager.saveCache. When the network comes back, a new sync starts after
 * a 60 second delay, and only one delayed check is pending at a time.
 */
package com.yunos.tv.advert.sdk.internal.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.yunos.tv.advert.sdk.core.AdSystem;
import com.yunos.tv.advert.sdk.internal.AdEnv;
import com.yunos.tv.advert.sdk.internal.AdResult;
import com.yunos.tv.advert.sdk.internal.ad.AdResource;
import com.yunos.tv.advert.sdk.internal.impl.InterstitialAdImpl;
import com.yunos.tv.advert.sdk.log.AdEventLogger;
import com.yunos.tv.advert.sdk.log.AdLog;
import com.yunos.tv.advert.sdk.utils.ConnectorProvider;
import com.yunos.tv.advert.sdk.utils.FileUtils;
import com.yunos.tv.advert.sdk.utils.Platform;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AdSyncer {
	
	/**
	 * Copies the three values out of the system config. With a null config the key and secret stay
	 * null and the interstitial flag stays false.
	 */
	public static class SyncConfig {
		private String appKey;
		private String appSecret;
		private boolean hasInterstitialAd = false;

		public SyncConfig(AdSystem.AdSystemConfig config) {
			loadConfig(config);
		}

		private void loadConfig(AdSystem.AdSystemConfig config) {
			if (config == null) {
				AdLog.logError("AdSyncer:", "Error: null AdSystemConfig");
			} else {
				appKey = config.getAppKey();
				appSecret = config.getAppSecret();
				hasInterstitialAd = config.hasInterstitialAd();
			}
		}

		public String getAppKey() {
			return appKey;
		}

		public String getAppSecret() {
			return appSecret;
		}

		public boolean hasInterstitial() {
			return hasInterstitialAd;
		}
	}
	
	public static AdSyncer getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (lock) {
			if (instance == null) {
				instance = new AdSyncer();
			}
		}
		return instance;
	}
	
	/**
	 * The config must be non-null, because setup reads it at once to build the request wrapper and
	 * the site list.
	 */
	public void init(Context context, SyncConfig config) {
		this.context = context;
		this.config = config;
		
		setup();
	}
	
	public void start() {
		sync("SDK_START");
		registerNetworkReceiver();
	}
	
	private static AdSyncer instance = null;
	private static final Object lock = new Object();
	private Context context = null;
	private SyncConfig config = null;
	
	private AdTopWrapper store = null;
	
	private BroadcastReceiver networkReceiver = null;
	/**
	 * Site names to sync when no single site is given. Only setup adds to it: the interstitial
	 * site, when the config enables it.
	 */
	private ArrayList<String> pendingSites = new ArrayList<String>(3);
	private AdDownloader downloader = null;
	/**
	 * Raised when a SyncTask is built and lowered when its run starts, so it counts tasks that are
	 * queued but not yet running.
	 */
	private final AtomicInteger workerCount = new AtomicInteger(0);
	

	private AdSyncer() {
	}
	
	private void setup(){
		store = new AdTopWrapper(config.getAppKey(), config.getAppSecret());
		if (config.hasInterstitial()){
			pendingSites.add(InterstitialAdImpl.releaseResources());
		}
		downloader = new AdDownloader();
	}
	
	private void sync(String triggerType){
		checkSite(triggerType, null);
	}
	
	/**
	 * A null siteName means every pending site. A check event is created here and handed to the
	 * task so its request result is logged against this trigger.
	 */
	public void checkSite(String triggerType,String siteName){
		AdLog.logError("AdSyncer:", "check site="+siteName+" for " + triggerType);
		AdEventLogger.CheckEvent event = AdEventLogger.getInstance().createCheckEvent(triggerType);
		AdWorker.getInstance().post(new SyncTask(event, siteName));
	}
	
	private void onWorkerStart(){
		workerCount.getAndIncrement();
		AdLog.logDebug("AdSyncer:", "workerCountinc");
	}
	private void onWorkerEnd(){
		workerCount.getAndDecrement();
		AdLog.logDebug("AdSyncer:", "workerCountdec");
	}
	
	private class SyncTask implements Runnable {

		private ArrayList<String> sites = new ArrayList<String>(3);
		private AdEventLogger.CheckEvent event = null;
		
		/**
		 * The site list is copied at construction, so later changes to pendingSites do not affect
		 * tasks already queued.
		 */
		public SyncTask(AdEventLogger.CheckEvent event, String siteName){
			if (siteName == null){
				sites.addAll(pendingSites);
			}else{
				sites.add(siteName);
			}
			this.event = event;
			onWorkerStart();
		}
		
		@Override
		public void run(){
			onWorkerEnd();
			ArrayList<AdResource> infos = store.requestSites(event, sites);
			if (infos != null){
				event.setCheckResult(true,"null");
			}
			processAdInfos(infos);
		}
		
		/**
		 * A side that has no info is filled with "-1" ids and "null" titles, so the report always
		 * carries all ten fields.
		 */
		private AdEventLogger.UpdateEvent buildReport(String key,AdResource oldInfo, AdResource newInfo){
			AdEventLogger.UpdateEvent event = AdEventLogger.getInstance().createUpdateEvent(key);
			if (oldInfo == null){
				event.put("ads_sid_prev" , "-1");
				event.put("ads_stitle_prev" , "null");
				event.put("ads_aid_prev" , "-1");
				event.put("ads_atitle_prev" , "null");
				event.put("ads_source_prev" , "null");
			}else{
				event.put("ads_sid_prev" , oldInfo.getServiceId());
				event.put("ads_stitle_prev" , oldInfo.getServiceTitle());
				event.put("ads_aid_prev" , oldInfo.getAdId());
				event.put("ads_atitle_prev" , oldInfo.getAdTitle());
				event.put("ads_source_prev" , oldInfo.getFrom());
			}
			if (newInfo == null){
				event.put("ads_sid_next" , "-1");
				event.put("ads_stitle_next" , "null");
				event.put("ads_aid_next" , "-1");
				event.put("ads_atitle_next" , "null");
				event.put("ads_source_next" , "null");
			}else{
				event.put("ads_sid_next" , newInfo.getServiceId());
				event.put("ads_stitle_next" , newInfo.getServiceTitle());
				event.put("ads_aid_next" , newInfo.getAdId());
				event.put("ads_atitle_next" , newInfo.getAdTitle());
				event.put("ads_source_next" , newInfo.getFrom());
			}
			return event;
		}
		
		/**
		 * The order of checks matters. Invalid entries are only logged. Removable ones delete the
		 * cache. A match from updateCache keeps the files. Anything else drops the old entry
		 * before downloading, so a failed download leaves no cache for that key.
		 */
		private void processAdInfos(ArrayList<AdResource> adInfos){
			if (adInfos == null){
				AdLog.logError("AdSyncer:", "no adinfo");
				return ;
			}
			
			int num = adInfos.size();
			for (int current = 0 ; current < num ; current++){
				AdResource adi = adInfos.get(current);
				String adiKey = adi.getId();
				// Read before any change so the report shows the previous state. This call also
				// creates an empty manager entry for keys not seen before.
				AdResource currentInfo = AdCacheManager.getInstance().getAdInfo(adiKey);
				AdEventLogger.UpdateEvent event = buildReport(adiKey, currentInfo, adi);
				AdLog.logDebugAlways("AdSyncer:", "cache info=" + adi);
				if (!adi.isValid()){
					AdLog.logError("AdSyncer:", "action for " + adiKey + " is invalid");
					event.setAction("invalid");
					AdEventLogger.getInstance().commitEvent(event);
				}else if (adi.isRemovable()){
					AdLog.logError("AdSyncer:", "action for " + adiKey + " is removal");
					event.setAction("delete");
					event.setDeleteSuccess(AdCacheManager.getInstance().removeCache(adiKey));
					AdEventLogger.getInstance().commitEvent(event);
				}else if (AdCacheManager.getInstance().updateCache(adi)){
					AdLog.logDebugAlways("AdSyncer:", "action for " + adiKey + " is nothing");
					event.setAction("same");
					AdEventLogger.getInstance().commitEvent(event);
				}else{
					AdLog.logDebugAlways("AdSyncer:", "action for " + adi.getId() + " is update");
					event.setAction("update");
					event.setDeleteSuccess(AdCacheManager.getInstance().removeCache(adiKey));
					File targetFile = downloader.download(event, adi);
					if (targetFile != null) {
						event.setEnableSuccess(AdCacheManager.getInstance().saveCache(adi, targetFile));
					}
					AdEventLogger.getInstance().commitEvent(event);
				}
			}
		}
	}
	
	private class AdDownloader {

		public AdDownloader() {

		}

		public File download(AdEventLogger.UpdateEvent event, AdResource info) {
			AdLog.logInfo("AdSyncer:", "download " + info.getId());
			
			File tmpFile = null;
			String url = info.getFileUrl();
			String md5 = info.getMd5();
			String cacheKey = info.getId();
			// The temporary name joins the key and a hash of the url. For key "k1" and url hash
			// "h", the file is "k1.h" in the cache directory, so a new url for the same key gets a
			// new name.
			String existingFilePath = cacheKey + "." + FileUtils.hashFileName(url);
			// The cache directory, the key and the current name are passed so files left from
			// earlier downloads of the key can be cleared before this one.
			FileUtils.deleteStaleFiles(AdEnv.getInstance().getCacheDir(),
					cacheKey, existingFilePath);
			tmpFile = AdEnv.getInstance().getCacheFile(existingFilePath);
			

			boolean loaded = downloadWithRetry(event, url, tmpFile, md5);
			if (loaded) {
				return tmpFile;
			} else {
				return null;
			}
		}

		/**
		 * Three attempts at most, with a 3 second sleep after every failed attempt, including the
		 * last one. A total failure therefore blocks the worker for about 9 seconds plus the
		 * download time. An interrupt is only logged and the loop goes on.
		 */
		private boolean downloadWithRetry(AdEventLogger.UpdateEvent event, String url, File tmpFile, String md5) {
			boolean saved = false;
			AdLog.logInfo("AdSyncer:", "try download url=" + url + " file=" + tmpFile.getAbsolutePath());
			
			for (int i = 0; i < 3; i++) {
				int current = i + 1;
				AdLog.logInfoAlways("AdSyncer:", "try download " + current + "/3");
				boolean oknow = downloadOnce(event, url, tmpFile, md5);
				if (oknow) {
					saved = true;
					break;
				}
				try {
					Thread.sleep(1000 * 3);
				} catch (InterruptedException e) {
					AdLog.logErrorWithThrowable("AdSyncer:",
							"try download wait exception:", e);
				}
			}
			if(saved){
				event.setDownloadSuccess(true);
			}
			return saved;
		}

		/**
		 * A download counts only if the transfer succeeds and the file matches the md5. On a
		 * mismatch the file is deleted, so the next attempt starts clean, and a separate md5 error
		 * event is logged.
		 */
		private boolean downloadOnce(AdEventLogger.UpdateEvent event, String url, File tmpFile, String md5) {
			AdResult loadResult = ConnectorProvider.getConnector().loadResource(url, tmpFile);
			if( loadResult.success ){
				if (FileUtils.verifyFile(tmpFile, md5)) {
					return true;
				}else {
					FileUtils.deleteFile(tmpFile);
					AdEventLogger.Md5ErrorEvent event1 = AdEventLogger.getInstance().createMd5ErrorEvent("download-check");
					event1.setMd5(md5);
					event1.setUrl(url);
					AdEventLogger.getInstance().commitEvent(event1);
					
					event.setDownloadError(false, "FailedCacheMd5");
				}
			}else{
				event.setDownloadErrorDetail(false, loadResult.type, loadResult.code);
			}
			return false;
		}
		
	}
	
	
	/**
	 * Last known connectivity. It is set when listening starts, set to false by broadcasts or
	 * checks that find no network, and set to true after a check sees a network.
	 */
	private boolean networkConnected = false;
	private NetworkCheckTask networkCheck = new NetworkCheckTask();
	
	private class NetworkCheckTask implements Runnable{

		/**
		 * The count of delayed checks on the worker. A value above zero makes scheduleCheck skip
		 * scheduling, so repeated broadcasts within 60 seconds give only one check.
		 */
		private final AtomicInteger pendingCount = new AtomicInteger(0);
		
		public NetworkCheckTask() {
			
		}
		
		public void scheduleCheck(){
			int ct = pendingCount.get();
			if(pendingCount.get()>0){
				AdLog.logDebug("AdSyncer:", "omit schedule netcheck");
			}else{
				AdWorker.getInstance().schedule(this, 60L, TimeUnit.SECONDS);
				pendingCount.getAndIncrement();
				ct = pendingCount.get();	
			}
		}
		
		@Override
		public void run() {
			// The count drops first, so a broadcast that arrives while this runs can schedule the
			// next check.
			pendingCount.getAndDecrement();
			if (context != null && !Platform.isNetworkConnected(context)) {
				networkConnected = false;
				AdLog.logDebugAlways("AdSyncer:","no network, do not check");
				return;
			}
			// A sync starts only on a change from disconnected to connected, so a network that
			// stays up does not trigger repeat syncs. A null context counts as connected.
			if (!networkConnected) {
				sync("NETWORK_CONNECTED");
			}
			networkConnected = true;
		}
		
	}
	
	private class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			AdLog.logDebugAlways("AdSyncer:", "onReceive " + action);
			// Losing the network takes effect at once. Getting it back is confirmed only by the
			// delayed check.
			if(context != null && !Platform.isNetworkConnected(context)){
				networkConnected = false;
			}else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				networkCheck.scheduleCheck();
			}
		}
		
	}
	
	private void registerNetworkReceiver(){
		// The starting state is read from the current network, so a connectivity broadcast on an
		// already connected network does not repeat the sync that start just queued.
		networkConnected = (context == null) ? false : Platform.isNetworkConnected(context);
		// Registers only once, on the AdEnv context rather than the context given to init.
		if (networkReceiver == null){
			networkReceiver = new ConnectivityReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			AdEnv.getInstance().getContext().registerReceiver(networkReceiver, filter); 
		}
	}

}
