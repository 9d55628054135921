/*
 * Exposes one shared Connector, HttpService.INSTANCE, for loading a URL into a file, opening a
 * connection or checking a URL.
 */
package com.yunos.tv.advert.sdk.utils;

import com.yunos.tv.advert.sdk.internal.AdResult;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

public class ConnectorProvider {
	
	public static interface Connector {
		AdResult loadResource(String url, File f);
		URLConnection openConnection(String url) throws IOException;
		boolean checkUrl(String url);
	}
	
	public static Connector getConnector() {
		return HttpService.INSTANCE;
	}
}
