package com.weibo.sdk.android;

/**
 * Stand-in for the old Weibo Android SDK's WeiboException: a failed Weibo call, with its message.
 */
public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
