package com.weibo.sdk.android;

/**
 * Stand-in for the old Weibo Android SDK's WeiboDialogError: an authorization dialog's error, with
 * its message.
 */
public class WeiboDialogError extends Exception {
	public WeiboDialogError(String message) {
		super(message);
	}
}
