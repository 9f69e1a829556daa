package com.weibo.sdk.android;

import android.os.Bundle;

// SKELETON: to be written (issue 8)
public interface WeiboAuthListener {
	void onComplete(Bundle values);
	void onError(WeiboDialogError e);
	void onCancel();
	void onWeiboException(WeiboException e);
}
