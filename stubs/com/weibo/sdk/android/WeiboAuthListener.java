package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Stand-in for the old Weibo Android SDK's WeiboAuthListener: what an authorization answers.
 */
public interface WeiboAuthListener {
	void onComplete(Bundle values);
	void onError(WeiboDialogError e);
	void onCancel();
	void onWeiboException(WeiboException e);
}
