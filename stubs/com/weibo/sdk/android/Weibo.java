package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the old Weibo Android SDK's Weibo (sign-in), which no registry serves: authorize opens
 * nothing and keeps the listener, and the run answers as the user would through answer().
 */
public class Weibo {
	private static Weibo mWeibo;
	private static WeiboAuthListener mListener;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mWeibo == null) {
			mWeibo = new Weibo();
		}
		return mWeibo;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		mListener = listener;
	}

	/**
	 * The user's answer to the waiting authorization: values holding access_token and expires_in, or
	 * null for a cancel.
	 */
	public static void answer(Bundle values) {
		WeiboAuthListener listener = mListener;
		mListener = null;
		if (listener == null) {
			return;
		}
		if (values == null) {
			listener.onCancel();
		} else {
			listener.onComplete(values);
		}
	}
}
