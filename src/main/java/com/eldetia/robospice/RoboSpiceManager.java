package com.eldetia.robospice;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;

// SKELETON: to be written (issue 6)
public class RoboSpiceManager {
	private static RoboSpiceManager roboSpiceManager;
	public static SpiceManager spiceManager = new SpiceManager(UncachedSpiceService.class);
	public static RoboSpiceManager getInstance() { if (roboSpiceManager == null) roboSpiceManager = new RoboSpiceManager(); return roboSpiceManager; }
	public int startGetRequest(String url, boolean useCache, String address, String tag, String userId, String accessToken, String userAccessToken, String userAccessTokenVerify, String userSession, int timeout) { return 0; }
	public int startGetRequest(String url, int cachePolicy, String address, String tag, String userId, String accessToken, String userAccessToken, String userAccessTokenVerify, String userSession, int timeout) { return 0; }
	public int startPostRequest(String url, String data, String address, String tag, String userId, String accessToken, String userAccessToken, String userAccessTokenVerify, String userSession) { return 0; }
}
