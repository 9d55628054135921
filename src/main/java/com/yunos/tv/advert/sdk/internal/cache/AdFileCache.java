/*
 * Persists one ad under a cache key as two data files: the serialized AdResource in "AD_" plus the
 * key, and the downloaded resource in "R_" plus the key. The constructor loads the stored info
 * once. updateInfo then decides whether new server data can reuse the existing resource file, and
 * commitDownload installs a new one. storeInfo keeps the in-memory info and the info file in step.
 */
package com.yunos.tv.advert.sdk.internal.cache;

import android.content.Context;

import com.yunos.tv.advert.sdk.internal.AdEnv;
import com.yunos.tv.advert.sdk.internal.ad.AdResource;
import com.yunos.tv.advert.sdk.log.AdLog;
import com.yunos.tv.advert.sdk.utils.FileUtils;

import java.io.File;

public class AdFileCache {
	
	private Context context = null; 
	private String cacheKey = null;
	private boolean loaded = false;
	private AdResource info = null;
	
	public AdFileCache(Context context, String cacheKey) {
		this.context = context;
		this.cacheKey = cacheKey;
		load();
	}
	
	public void clearCache(){
		FileUtils.deleteFile(getInfoFile());
		FileUtils.deleteFile(getResourceFile());
	}

	public AdResource getInfo(){
		return info;
	}
	
	/**
	 * Returns null when no resource has been committed or it was deleted, which CachedAdImage
	 * turns into a null drawable.
	 */
	public File getExistingFile(){
		File targetFile = getResourceFile();
		if(!targetFile.exists()){
			return null;
		}
		return targetFile;
	}
	
	// Returns true when the cached resource is still valid for newInfo.
	public boolean updateInfo(AdResource newInfo){
		boolean samed = false ;
		if (newInfo == info){
			return true;
		}
		if ( info == null || newInfo == null ){
			return samed;
		}
		File file = getResourceFile();
		if(file==null ||!file.exists() ){
			AdLog.logDebugAlways("AdCache:", "resource file for " +cacheKey+ " not exists");
			return samed;
		}else if(info ==null || newInfo == null){
			return samed;
		}else if(!info.isSameMd5(newInfo)){
			return samed;
		}
		storeInfo(newInfo);
		samed = true ;
		
		return samed;
	}
	
	/**
	 * Info is stored before the temp file is moved into place. This returns whether the rename
	 * succeeded.
	 */
	public boolean commitDownload(AdResource info, File tmpFile){
		storeInfo(info);
		return tmpFile.renameTo(getResourceFile());
	}
	
	/**
	 * Serializes to the info file on every call, so the info read in the next process matches the
	 * last value set here.
	 */
	private void storeInfo(AdResource adInfo){
		this.info  = adInfo;
		FileUtils.saveObject(adInfo, getInfoFile());
	}
	
	private String getInfoKey(){
		return "AD_" + cacheKey;
	}
	private File getInfoFile(){
		return AdEnv.getInstance().getDataFile(getInfoKey());
	}
	
	private String getResourceKey(){
		return "R_" + cacheKey;
	}
	private File getResourceFile(){
		return AdEnv.getInstance().getDataFile(getResourceKey());
	}
	
	/**
	 * The loaded flag makes repeat calls do nothing. Only the constructor calls this now.
	 */
	private synchronized void load(){
		if (!loaded){
			readInfo();
			loaded = true ;
		}
	}
	/**
	 * A missing, unreadable or foreign object leaves info null and deletes the info file, so a bad
	 * file is not read again.
	 */
	private void readInfo(){
		Object obj = FileUtils.loadObject(getInfoFile());
		if( obj instanceof AdResource){
			info = (AdResource)obj;
			AdLog.logDebug("AdCache:", "read cached info="+info);
		} else {
			FileUtils.deleteFile(getInfoFile());
		}
		
	}

	

}
