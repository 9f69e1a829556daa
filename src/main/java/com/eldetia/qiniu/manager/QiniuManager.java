package com.eldetia.qiniu.manager;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import com.eldetia.jni.NativeHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

/**
 * Uploads the game's files to Qiniu storage through the Qiniu SDK and tells the game on its GL
 * thread: NativeHelper.onUploadSuccess(key) or onUploadFailed(). The system property
 * "qiniu.upload.host" (host:port of a plain-HTTP upload server), when set, replaces Qiniu's own
 * upload hosts.
 */
public class QiniuManager {
	private static final String TAG = "QiniuManager";
	private static UploadManager uploadManager;

	public static void initInstance(Context context) {
		Configuration.Builder builder = new Configuration.Builder();
		String host = System.getProperty("qiniu.upload.host");
		if (host != null) {
			builder.zone(new FixedZone(new String[] { host }));
			// The SDK's upload logs go to Qiniu's own log server, so they stay off with another host.
			Config.isUpload = false;
		}
		uploadManager = new UploadManager(builder.build());
	}

	public static void uploadFile(String filePath, String upToken, String key, String mimeType) {
		UploadOptions options = new UploadOptions(null, mimeType, false, null, null);
		uploadManager.put(filePath, key, upToken, new UpCompletionHandler() {
			@Override
			public void complete(final String key, ResponseInfo info, JSONObject response) {
				Log.i(TAG, "upload " + key + ": " + info);
				final boolean isOK = info.isOK();
				CoolAGuitarForTV.instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						if (isOK) {
							NativeHelper.getInstance().onUploadSuccess(key);
						} else {
							NativeHelper.getInstance().onUploadFailed();
						}
					}
				});
			}
		}, options);
	}
}
