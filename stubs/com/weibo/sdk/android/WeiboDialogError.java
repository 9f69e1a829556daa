package com.weibo.sdk.android;

// SKELETON: to be written (issue 8)
public class WeiboDialogError extends Exception {
	public WeiboDialogError(String message) { super(message); }
}
