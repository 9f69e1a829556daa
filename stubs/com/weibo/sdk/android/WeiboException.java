package com.weibo.sdk.android;

// SKELETON: to be written (issue 8)
public class WeiboException extends Exception {
	public WeiboException(String message) { super(message); }
}
