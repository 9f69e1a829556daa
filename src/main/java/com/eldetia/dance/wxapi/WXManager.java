package com.eldetia.dance.wxapi;

// SKELETON: to be written (issue 8)
public class WXManager {
	private static WXManager wxManager;
	public static WXManager getInstance() { if (wxManager == null) wxManager = new WXManager(); return wxManager; }
	public void shareToWXSession(String url, String title, boolean isImage) {}
}
