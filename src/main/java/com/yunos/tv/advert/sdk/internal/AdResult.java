/*
 * Plain value holder pairing an enabled flag with an optional name and code; constructors leave
 * unset strings null.
 */
package com.yunos.tv.advert.sdk.internal;

public class AdResult {
	public boolean enabled = false;
	public String name = null;
	public String code = null;
	
	public AdResult(boolean r) {
		enabled = r;
	}
	
	public AdResult(boolean r, String n) {
		enabled = r;
		name = n;
	}
	
	public AdResult(boolean r, String n, String c) {
		enabled = r;
		name = n;
		code = c;
	}
}
