/*
 * Drives Weibo sharing through a lazily created shared instance. initInstance must run first: it
 * creates the static Weibo client and stores the activity and context. shareWithWeibo saves the
 * image path and content in static fields, then starts authorisation on the activity's UI thread.
 * When authorisation completes with a valid session, AuthDialogListener saves the token in the
 * public static accessToken and starts ShareActivity, passing the saved values as extras. Errors
 * and cancellation only show a toast.
 */
package com.eldetia.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class WeiboManager{
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String REDIRECT_URL = "http://www.app.example";
	private static Weibo mWeibo ;
	public static Oauth2AccessToken accessToken;
	private static String ImagePath = "";
	private static String Content = "";
	
	private CoolAGuitarForTV mActivity;
	private Context mContext;
	
	public static WeiboManager weiboManager = null;
	
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static WeiboManager getInstance(){
		if (weiboManager == null) {
			weiboManager = new WeiboManager();
		}
		
		return weiboManager;
	}
	
	public void initInstance(CoolAGuitarForTV activity, Context context){
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		mActivity = activity;
		mContext = context;
	}
	
	public void shareWithWeibo() {
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// authorize needs mWeibo and mContext from initInstance; it runs inside
				// runOnUiThread because it opens the login dialog.
				mWeibo.authorize(mContext, new AuthDialogListener());
			}
		});
	}
	
	public void shareWithWeibo(String imagePath, String content){
		Log.i("SelectedSina", "SelectedSina");
		// The values are kept in static fields so the listener can read them after authorisation;
		// a second call made before then overwrites them.
		ImagePath = imagePath;
		Content = content;
		Log.i("Share Weibo", "ImagePath = " + ImagePath +
				" Content = " + Content);
		shareWithWeibo();
	}
	
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Token and expiry come from the dialog's result bundle; if the session is not valid,
			// nothing is started and no message is shown.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			Log.i("Login sina", "enter login sina");
			if (accessToken.isSessionValid()) {

				Intent intent = new Intent(CoolAGuitarForTV.getContext(),
						ShareActivity.class);
				// NEW_TASK lets startActivity work even when the context from
				// CoolAGuitarForTV.getContext() is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(ShareActivity.EXTRA_ACCESS_TOKEN,
					accessToken.getToken());
				intent.putExtra(ShareActivity.EXTRA_EXPIRES_IN,
						accessToken.getExpiresTime());
				intent.putExtra("imagePath", ImagePath);
				intent.putExtra("content", Content);
				CoolAGuitarForTV.getContext().startActivity(intent);
				
			}

		}

		@Override
		public void onError(WeiboDialogError e) {
			e.printStackTrace();
			Toast.makeText(CoolAGuitarForTV.getContext().getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();

		}

		@Override
		public void onCancel() {
			Toast.makeText(CoolAGuitarForTV.getContext().getApplicationContext(),
					"操作已取消", Toast.LENGTH_LONG).show();

		}

		@Override
		public void onWeiboException(WeiboException e) {
			e.printStackTrace();
			Toast.makeText(CoolAGuitarForTV.getContext().getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();

		}

	}
	
}
