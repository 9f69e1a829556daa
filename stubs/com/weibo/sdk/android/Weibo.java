package com.weibo.sdk.android;

import android.content.Context;

// SKELETON: to be written (issue 8)
public class Weibo {
	public static Weibo getInstance(String key, String redirectUrl) { return new Weibo(); }
	public void authorize(Context context, WeiboAuthListener listener) {}
}
