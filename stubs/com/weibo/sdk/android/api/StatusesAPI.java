package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

// SKELETON: to be written (issue 8)
public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken token) {}
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {}
}
