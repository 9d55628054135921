/*
 * Keeps one AdFileCache per cache key in a map and creates entries on first lookup, so lookups for
 * a new key build an empty entry rather than failing. Callers check whether a cached resource
 * still matches new data, remove entries, save finished downloads and get CachedAdImage wrappers.
 * At most one callback is held per key. When saveCache commits a download for that key, the
 * callback fires once and is then dropped. Every path into the entry map runs inside a
 * synchronized method of this manager.
 */
package com.yunos.tv.advert.sdk.internal.cache;

import android.content.Context;

import com.yunos.tv.advert.sdk.internal.ad.AdResource;
import com.yunos.tv.advert.sdk.log.AdLog;

import java.io.File;
import java.util.HashMap;

public class AdCacheManager {

	
	/**
	 * Called with the freshly wrapped image after a download for the registered key is committed.
	 */
	public static interface CacheCallback {
		void onCached(CachedAdImage image);
	}
	
	/**
	 * Double-checked locking. The volatile instance field lets the unsynchronized first check see
	 * a fully built manager.
	 */
	public static AdCacheManager getInstance(){
		if (instance != null){
			return instance;
		}
		synchronized (lock) {
			if (instance == null) {
				instance = new AdCacheManager();
			}
		}
		return instance;
	}
	

	private static volatile AdCacheManager instance = null;
	private static Object lock = new Object();
	
	private Context context = null;
	private HashMap<String, AdFileCache> entries = new HashMap<String, AdFileCache>();
	/**
	 * Maps a cache key to one pending callback. Registering again for the same key replaces the
	 * earlier callback.
	 */
	HashMap<String, CacheCallback> callbacks = new HashMap<String, CacheCallback>();
	
	
	public void setContext(Context ctx){
		this.context = ctx;
	}
	

	/**
	 * Returns true only when the stored entry already matches new_info's md5 and its resource file
	 * exists; callers treat false as a cue to download again.
	 */
	public synchronized boolean updateCache(AdResource new_info){
		AdFileCache cache = getCacheEntry(new_info.getId());
		if(cache==null){
			return false;
		}else{
			return cache.updateInfo(new_info);
		}
	}
	
	public void reset(){
	}
	
	/**
	 * Never null for a known or new key because loadCache always wraps a created entry; the
	 * returned info is null when nothing was persisted for the key.
	 */
	public AdResource getAdInfo(String cacheKey){
		CachedAdImage cache = loadCache(cacheKey, null);
		if (cache != null) {
			return cache.getInfo();
		}
		return null;
	}
	
	
	public synchronized void notifyCallback(String cacheKey, CacheCallback callback){
		callbacks.remove(cacheKey);
	}
	
	/**
	 * The result is non-null because getCacheEntry creates missing entries. A non-null callback is
	 * queued for the next saveCache on this key.
	 */
	public synchronized CachedAdImage loadCache(String cacheKey, CacheCallback callback){
		AdFileCache cache = getCacheEntry(cacheKey);
		return wrapEntry(cache, callback);
	}
	
	/**
	 * Deletes both files of the entry and forgets it, so the next lookup rebuilds it from disk. It
	 * always returns true, even for keys that had no entry before the call.
	 */
	public synchronized boolean removeCache(String cacheKey){
		AdFileCache cache = getCacheEntry(cacheKey);
		if(cache!=null){
			cache.clearCache();
			entries.remove(cacheKey);
		}
		return true;
	}
	
	

	private synchronized CachedAdImage wrapEntry(AdFileCache cache,	CacheCallback callback) {
		if (cache == null) {
			return null;
		}
		// The callback is keyed by the stored info's id. If nothing has been stored yet, it is not
		// registered.
		if (callback != null && cache.getInfo() != null) {
			registerCallback(cache.getInfo().getId(), callback);
		}

		CachedAdImage mime = new CachedAdImage(null, cache);

		return mime;
	}
	
	/**
	 * commitDownload writes the info before the rename. If the rename fails, the entry already
	 * holds the new info, no callback fires, and false is returned.
	 */
	public synchronized boolean saveCache(AdResource adInfo, File tmpFile){
		AdFileCache cache = getCacheEntry(adInfo.getId());
		if( cache == null ){
			AdLog.logError("AdCacher:", "fatal: cannot getcache");
		}else if(cache.commitDownload(adInfo, tmpFile)){
			publishEntry(adInfo.getId(), cache);
			return true;
		}
		return false;
	}
	
	private void publishEntry(String cacheKey, AdFileCache cache){
		CachedAdImage entry = wrapEntry(cache, null);
		dispatchCallback(cacheKey, entry);
	}
	
	/**
	 * The callback runs while this manager's lock is held, so it can call back into the manager on
	 * the same thread. Other threads wait until it returns. Removal after the call makes each
	 * registration fire at most once.
	 */
	private void dispatchCallback(String cacheKey, CachedAdImage entry) {
		if (entry == null) {
			AdLog.logError("AdCacher:", "fatal: illegal cache mime");
			return;
		}

		synchronized (this) {
			CacheCallback callback = callbacks.get(cacheKey);
			if (callback != null) {
				callback.onCached(entry);
			}
			callbacks.remove(cacheKey);
		}
	}


	
	private AdFileCache getCacheEntry(String cacheKey) {
		return obtainCache(cacheKey, true);
	}
	
	/**
	 * Not synchronized itself; it relies on every caller already holding the manager lock. With
	 * tryCreate, a new AdFileCache reads its persisted info from disk in its constructor.
	 */
	private AdFileCache obtainCache(String cacheKey, boolean tryCreate) {
		AdFileCache entry = entries.get(cacheKey);
		if (entry == null && tryCreate) {
			entry = new AdFileCache(context, cacheKey);
			entries.put(cacheKey, entry);
		}
		return entry;
	}

	
	private synchronized void registerCallback(String cacheKey, CacheCallback callback){
		if(callback==null){
			return ;
		}
		callbacks.put(cacheKey, callback);
	}
	
	
}
