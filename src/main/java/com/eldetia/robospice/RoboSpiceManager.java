package com.eldetia.robospice;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.eldetia.jni.NativeHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Runs the game's requests to its server through RoboSpice (RoboSpiceService) and gives each answer
 * to the game on its GL thread: NativeHelper.onRequestSuccess(status, address, tag, body, "") for a
 * 2xx answer, else onRequestFailed(status, address, tag, body), with status -1 and body "" when no
 * answer came. A GET answer is cached as String[] {status, body} under the URL with every "/"
 * turned into "|". The start methods return 0; the answer comes later.
 */
public class RoboSpiceManager {
	private static final String TAG = "RoboSpiceManager";
	private static final String[] HEADERS = { "USER-ID", "ACCESS-AUTH-TOKEN", "USER-ACCESS-TOKEN",
			"USER-ACCESS-TOKEN-VERIFY", "USER-SESSION" };

	private static RoboSpiceManager roboSpiceManager;
	public static SpiceManager spiceManager = new SpiceManager(RoboSpiceService.class);

	public static RoboSpiceManager getInstance() {
		if (roboSpiceManager == null) {
			roboSpiceManager = new RoboSpiceManager();
		}
		return roboSpiceManager;
	}

	/**
	 * With useCache, a cached answer younger than timeout seconds is given instead of asking the
	 * server; without it, or with a timeout of 0 or less, the server is asked and its answer cached.
	 */
	public int startGetRequest(String url, boolean useCache, String address, String tag, String userId, String accessToken, String userAccessToken, String userAccessTokenVerify, String userSession, int timeout) {
		long expiry = useCache && timeout > 0 ? timeout * DurationInMillis.ONE_SECOND : DurationInMillis.ALWAYS_EXPIRED;
		spiceManager.execute(new ServerRequest(url, null, userId, accessToken, userAccessToken, userAccessTokenVerify, userSession),
				url.replace("/", "|"), expiry, new AnswerListener(address, tag));
		return 0;
	}

	/**
	 * cachePolicy 0 always asks the server; any other policy works as useCache.
	 */
	public int startGetRequest(String url, int cachePolicy, String address, String tag, String userId, String accessToken, String userAccessToken, String userAccessTokenVerify, String userSession, int timeout) {
		return startGetRequest(url, cachePolicy != 0, address, tag, userId, accessToken, userAccessToken, userAccessTokenVerify, userSession, timeout);
	}

	/**
	 * Posts data as JSON; the answer is not cached.
	 */
	public int startPostRequest(String url, String data, String address, String tag, String userId, String accessToken, String userAccessToken, String userAccessTokenVerify, String userSession) {
		spiceManager.execute(new ServerRequest(url, data, userId, accessToken, userAccessToken, userAccessTokenVerify, userSession),
				new AnswerListener(address, tag));
		return 0;
	}

	/**
	 * A GET (data null) or a JSON POST with the user's tokens as headers. It is not retried: the game
	 * hears of each failure at once and asks again itself.
	 */
	private static class ServerRequest extends SpiceRequest<String[]> {
		private final String url;
		private final String data;
		private final String[] tokens;

		ServerRequest(String url, String data, String... tokens) {
			super(String[].class);
			this.url = url;
			this.data = data;
			this.tokens = tokens;
			setRetryPolicy(null);
		}

		@Override
		public String[] loadDataFromNetwork() throws Exception {
			HttpRequestBase request;
			if (data == null) {
				request = new HttpGet(url);
			} else {
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader("Content-Type", "application/json");
				httpPost.setEntity(new StringEntity(data, "UTF-8"));
				request = httpPost;
			}
			for (int i = 0; i < HEADERS.length; i++) {
				request.addHeader(HEADERS[i], tokens[i]);
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(request);
				int status = httpResponse.getStatusLine().getStatusCode();
				String body = httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if (status / 100 != 2) {
					throw new ServerAnswerException(status, body);
				}
				return new String[] { String.valueOf(status), body };
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * A server's answer other than 2xx.
	 */
	private static class ServerAnswerException extends Exception {
		final int status;
		final String body;

		ServerAnswerException(int status, String body) {
			super("HTTP " + status);
			this.status = status;
			this.body = body;
		}
	}

	private static class AnswerListener implements RequestListener<String[]> {
		private final String address;
		private final String tag;

		AnswerListener(String address, String tag) {
			this.address = address;
			this.tag = tag;
		}

		@Override
		public void onRequestSuccess(final String[] answer) {
			CoolAGuitarForTV.instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					NativeHelper.getInstance().onRequestSuccess(Integer.parseInt(answer[0]), address, tag, answer[1], "");
				}
			});
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			Log.w(TAG, "request " + tag + " failed", e);
			final int status = e.getCause() instanceof ServerAnswerException ? ((ServerAnswerException) e.getCause()).status : -1;
			final String body = e.getCause() instanceof ServerAnswerException ? ((ServerAnswerException) e.getCause()).body : "";
			CoolAGuitarForTV.instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					NativeHelper.getInstance().onRequestFailed(status, address, tag, body);
				}
			});
		}
	}
}
