package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the old Weibo Android SDK's StatusesAPI, posting to a service these machines can't
 * reach: upload answers on a worker thread, onComplete with the posted status as JSON (its "text")
 * when the picture can be read, onIOException when it can't.
 */
public class StatusesAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void upload(final String content, final String file, String lat, String lon, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (file == null || !new File(file).canRead()) {
					listener.onIOException(new IOException("cannot read " + file));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("text", content).toString());
				} catch (JSONException e) {
					listener.onIOException(new IOException(e));
				}
			}
		}).start();
	}
}
