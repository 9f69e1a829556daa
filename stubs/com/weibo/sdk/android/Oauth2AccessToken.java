package com.weibo.sdk.android;

// SKELETON: to be written (issue 8)
public class Oauth2AccessToken {
	public Oauth2AccessToken(String token, String expiresIn) {}
	public boolean isSessionValid() { return false; }
	public String getToken() { return null; }
	public long getExpiresTime() { return 0; }
}
