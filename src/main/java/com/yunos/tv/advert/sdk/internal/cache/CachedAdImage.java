/*
 * Wraps one AdFileCache for display. It holds the ad info read when it was built, a drawable
 * decoded on demand from the resource file and shrunk by a whole-number factor to fit the screen,
 * and two caller-set values: a list position and a pending flag. The info is a snapshot, so later
 * updates to the cache do not reach an existing wrapper. recycle frees the bitmap, and the next
 * getDrawable decodes it again from the file.
 */
package com.yunos.tv.advert.sdk.internal.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.yunos.tv.advert.sdk.internal.AdEnv;
import com.yunos.tv.advert.sdk.internal.ad.AdResource;

import java.io.File;

public class CachedAdImage {
	
	private Drawable drawable = null ; 
	private AdFileCache cache = null;
	private AdResource info = null ; 
	
	private int position = -1;
	private boolean pending = false;
	
	public void setPending(boolean pending){
		this.pending = pending;
	}
	
	/**
	 * Reads and clears the flag in one call, so a setPending(true) is seen by at most one caller.
	 */
	public boolean consumePending(){
		boolean ret = this.pending;
		this.pending = false;
		return ret;
	}
	
	public CachedAdImage(Drawable drawable, AdFileCache cache ) {
		this.drawable = drawable ;
		this.cache = cache;
		if (cache != null) {
			info = cache.getInfo();
		}
	}
	
	/**
	 * A first pass reads only the image bounds. The second pass decodes the image with the sample
	 * size worked out from them.
	 */
	private Drawable decodeBitmap(File file){
		if(file == null){
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();   
		opt.inJustDecodeBounds = true;  
		
		BitmapFactory.decodeFile(file.getAbsolutePath(), opt); 
		
		int picH = opt.outHeight;
		int picW = opt.outWidth;
		int screenW = AdEnv.getInstance().getScreenWidth();
		int screenH = AdEnv.getInstance().getScreenHeight();
		
		int sW = picW / screenW;
		int sH = picH / screenH;
		// Use the larger scale ratio when the smaller one is at least 1
		int inSamlpe = 1;
		// Examples on a 1920x1080 screen: a 3840x2160 image gives sW=2 and sH=2, so the sample is
		// 2. A 1920x4320 image gives sW=1 and sH=4, so the sample is 4. A 1000x3000 image gives
		// sW=0, so the sample stays 1 and the image is decoded at full size.
		if (sW <= sH && sW >= 1) {
			inSamlpe = sH;
		} else if (sW > sH && sH >= 1) {
			inSamlpe = sW;
		}

		opt.inJustDecodeBounds = false;  
		opt.inSampleSize = inSamlpe;  
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt); 
		if( bitmap != null){
			return new BitmapDrawable(AdEnv.getInstance().getContext().getResources(), bitmap);
		}else{
			return null ;
		}
	}
	
	/**
	 * The decoded drawable is cached in this object. A missing resource file gives null, and the
	 * decode is tried again on the next call.
	 */
	public Drawable getDrawable(){
		if( drawable!= null ){
			return drawable;
		}
		if(cache!=null){
			drawable = decodeBitmap(cache.getExistingFile());
		}
		return drawable;
	}

	
	public AdResource getInfo(){
		return info;
	}
	
	public int getWidth(){
		return (info != null) ? info.getSkipTime() : 0;
	}
	public int getHeight(){
		return (info != null) ? info.getDuration() : 0;
	}

	public int getPosition(){
		return position;
	}
	
	public void setPosition(int pos){
		position = pos;
	}
	
	
	public boolean isAvailable(){
		if (info != null){
			return info.hasIntent();
		}
		return false;
	}
	
	/**
	 * After the bitmap is recycled the reference is cleared, so a later getDrawable decodes a new
	 * bitmap instead of returning a recycled one.
	 */
	public void recycle() {
		if (drawable != null) {
			if(drawable instanceof BitmapDrawable){
				((BitmapDrawable) drawable).getBitmap().recycle();
			}
			drawable = null;
		}
	}
}
