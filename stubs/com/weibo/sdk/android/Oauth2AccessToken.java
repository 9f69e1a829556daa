package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * Stand-in for the old Weibo Android SDK's Oauth2AccessToken: a token and the time it expires,
 * expiresIn seconds from its making.
 */
public class Oauth2AccessToken {
	private String mToken;
	private long mExpiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		try {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			mExpiresTime = 0;
		}
	}

	/** A token, and an expiry still ahead. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
