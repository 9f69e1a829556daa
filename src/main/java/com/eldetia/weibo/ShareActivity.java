/*
 * Posts a Weibo status with a picture. onCreate reads the content and image path from the starting
 * Intent and passes them to StatusesAPI.upload, with this activity as the listener. It then shows
 * a toast and finishes without waiting for the reply. The result arrives through the
 * RequestListener callbacks, which show a success or failure toast on the UI thread. onIOException
 * converts I/O failures and sends them through onError.
 */
package com.eldetia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.eldetia.dance.R;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class ShareActivity extends Activity implements RequestListener{

	private String mPicPath = "";
	private String mContent = "";
	private String mAccessToken = "";
	
	public final static String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
	public final static String EXTRA_EXPIRES_IN = "com.weibo.android.token.expires";
	public final static String EXTRA_PIC_URI = "com.weibo.android.pic.uri";
	public final static String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
	
	public final static int WEIBO_MAX_LENGTH = 140;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.weibosdk_share_mblog_view);


		Intent in = getIntent();
		mAccessToken= in.getStringExtra(EXTRA_ACCESS_TOKEN);
		// Content and image path are read under the plain keys "content" and "imagePath" that
		// WeiboManager puts, not under the EXTRA_ constants; a missing extra leaves the field
		// null.
		mContent = in.getStringExtra("content");
		mPicPath = in.getStringExtra("imagePath");
		
		Log.i("ShareActivity", "mPicPath = " + mPicPath + 
				" mContent = " + mContent +
				" mPicPath = " + mPicPath);

		//拼接图片绝对路径
		String appRoot  = this.getFilesDir().getAbsolutePath();
		String pahtString = appRoot + "/assets/icon_keyboard.png";
		Log.i("Path", pahtString);
		
		//sina weibo share 
		StatusesAPI api = new StatusesAPI(WeiboManager.accessToken);
		// Uses the static token set by WeiboManager's auth listener rather than mAccessToken, so
		// that listener must have run before this activity starts.
		api.upload(mContent, mPicPath, "90.0", "90.0", this);
		Toast.makeText(this, "正在发布，请稍后...", Toast.LENGTH_LONG).show();
		finish();
		
		
	}

	@Override
	public void onComplete(String response) {
		// The toast is posted with runOnUiThread so it is shown on the main thread, whatever
		// thread the callback arrives on.
		runOnUiThread(new Runnable() {
			public void run() {
		Toast.makeText(ShareActivity.this, R.string.weibosdk_send_sucess, Toast.LENGTH_LONG).show();}});
		/*注意发布完成后就不再需要展示悬浮窗口，应该finish本Activity*/
		finish();
	};

	@Override
	public void onError(WeiboException e) {
		System.out.println(e);
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ShareActivity.this, "分享失败，您可以锻炼", Toast.LENGTH_LONG).show();
			};
			});
		

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}

	@Override
	public void onIOException(IOException e) {
		// Only the message of the I/O failure is kept in the new WeiboException, so both kinds of
		// failure show the same toast.
		onError(new WeiboException(e.getMessage()));
	}

	

	
	public native int sinaShare(int flag);
	public native int replaceScene(int replaceSceneFlag);

}
