/*
 * Gives static entry points that mostly forward straight to app managers such as RoboSpiceManager,
 * WXManager, QiniuManager, AES, IAPManager and the pickers, or start activities through the shared
 * CoolAGuitarForTV.instance, which must already be set before any method that uses it is called.
 * The one piece of shared state is pendingtag, the next request code for alarm broadcasts.
 * scheduleNotificationWithItem hands out codes 0, 1, 2 and so on. unscheduleAllNotification walks
 * those codes upward from 0 to cancel them, then resets the counter.
 */
package com.eldetia.jni;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.eldetia.aes.AES;
import com.eldetia.dance.wxapi.WXManager;
import com.eldetia.image.utils.CopyOfImageActivity;
import com.eldetia.image.utils.CopyOfImageScaleActivity;
import com.eldetia.picker.BirthdayPicker;
import com.eldetia.picker.GenderPicker;
import com.eldetia.picker.TextPicker;
import com.eldetia.picker.TimePicker;
import com.eldetia.qiniu.manager.QiniuManager;
import com.eldetia.robospice.RoboSpiceManager;
import com.eldetia.service.AlarmBroadCastReceiver;
import com.eldetia.shop.IAPManager;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import com.eldetia.weibo.WeiboManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JniHelper {
    private static final String TAG = "JniHelper";
    
    private static void MLOG(String text) {
        Log.i(TAG, text);
    }

    public static void shareWithWeibo(String sharePicturePath, String text) {

		WeiboManager.getInstance().shareWithWeibo(sharePicturePath, text);
	}

	public static void shareWithTencent(String path, int time, int guitarId) {
    }

	public static void shareToWXSession(String url, String title, boolean isImage) {
		WXManager.getInstance().shareToWXSession(url, title, isImage);
	}
	
	public static void shareToWXTimeline(String url, String title, boolean isImage) {
	}

	/**
	 * Java picks this overload when the second argument is a boolean and the other one when it is
	 * an int. Both log and then return whatever the manager's matching overload returns.
	 */
	public static int startGetRequest(String url, boolean useCache, String address, String tag, String userId, String accessToken, String userAccessToken, String userAccessTokenVerify, String userSession, int timeout) {
	    MLOG("startGetRequest With Cache");
	    MLOG("userId = " + userId);
        MLOG("cacheTimeout = " + timeout);
		return RoboSpiceManager.getInstance().startGetRequest(url, useCache, address, tag, userId, accessToken, userAccessToken, userAccessTokenVerify, userSession, timeout);
	}
	
    public static int startGetRequest(String url, int cachePolicy, String address, String tag, String userId, String accessToken, String userAccessToken, String userAccessTokenVerify, String userSession, int timeout) {
        MLOG("startGetRequest With CachePolicy");
        MLOG("userId = " + userId);
        MLOG("cacheTimeout = " + timeout);
        return RoboSpiceManager.getInstance().startGetRequest(url, cachePolicy, address, tag, userId, accessToken, userAccessToken, userAccessTokenVerify, userSession, timeout);
    }
	
	public static int startPostRequest(String url, String data, String address, String tag, String userId, String accessToken, String userAccessToken, String userAccessTokenVerify, String userSession) {
	    MLOG("startPostRequest");
	    MLOG("userId = " + userId);
		MLOG("url = " + url + ", address = " + address);
		return RoboSpiceManager.getInstance().startPostRequest(url, data, address, tag, userId, accessToken, userAccessToken, userAccessTokenVerify, userSession);
	}
	

	/**
	 * The cache key is the URL with every '/' turned into '|', so "a/b/c" becomes "a|b|c". The key
	 * and the String[] data class must match those used when the entry was cached, or nothing is
	 * removed.
	 */
	public static void removeDataFromCache(String url) {
		RoboSpiceManager.spiceManager.removeDataFromCache(String[].class,
				url.replace("/", "|"));
	}

	/**
	 * Only passes the three values on to setPaymentInfo; no other work happens here.
	 */
	public static void startPayment(String content, String sign, String signType){
		IAPManager.getInstance().setPaymentInfo(content, sign, signType);
	}
	
	public static void controllBLE(int operation) {
		CoolAGuitarForTV.instance.controllBLE(operation);
	}
	
	public static void uploadFile(String filePath, String upToken, final String key, String mimeType) {
        // The upload is posted to the UI thread, so when called from another thread this returns
        // before the upload starts. The Runnable captures all four parameters, which is why they
        // must stay effectively final.
        CoolAGuitarForTV.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MLOG("uploadFile " + filePath + " " + key + " " + mimeType);
                QiniuManager.uploadFile(filePath, upToken, key, mimeType);
            }
        });

	}

	public static String EncryptionString(String orgContent, String key) {
        return AES.encryptionWithString(orgContent, key);
	}
	
    public static String DecryptionString(String orgContent, String key) {
        return AES.decryptionWithString(orgContent, key);
    }
    
    public static void showToast(String text) {
        CoolAGuitarForTV.showToast(text);
    }
    
    public static void playVideo(String url) {
        Intent intent_activity = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
        // If starting the viewer throws, for example when no app handles the URI, the exception is
        // caught and the call returns normally.
        try { 
            CoolAGuitarForTV.instance.startActivity(intent_activity); 
        } catch (Exception e) {
            
        }
    }
    
    public static void savePictureToSDCard() {
        CoolAGuitarForTV.savePictureToSDCard();
    }
    
    public static void pickHeadPhoto(boolean isCrop) {
        Intent intent = new Intent();
        // true opens CopyOfImageScaleActivity and false opens CopyOfImageActivity.
        if (isCrop) {
            intent.setClass(CoolAGuitarForTV.instance, CopyOfImageScaleActivity.class);   
        } else {
            intent.setClass(CoolAGuitarForTV.instance, CopyOfImageActivity.class);
        }
        CoolAGuitarForTV.instance.startActivity(intent);
    }
    
    public static void pickBirthday() {
        BirthdayPicker.showDatePicker();
    }
    
    public static void pickTime() {
    	TimePicker.showTimePicker();
    }
    
    public static void pickGender() {
        GenderPicker.showGenderPicker();
    }
	
	public static void robospiceTest() {
		String url = "http://dev.server.example/mobile/user/login";
		JSONObject jsonObject = new JSONObject();
		// If a put throws, the trace is printed and the body is sent without the fields that were
		// not yet added.
		try {
			jsonObject.put("accountType", "email");
			jsonObject.put("email", "user@mail.example");
			jsonObject.put("password", "PASSWORD");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = jsonObject.toString();
		RoboSpiceManager.getInstance().startPostRequest(url, str,
				"123", "123","0", "ABtSEVNQDEhRGlpYAWoIDwcVAVJQUA==", "", "", "");
	}
	

	/**
	 * Next request code for an alarm PendingIntent. Only the two synchronized methods read or
	 * write it, so the increment and the reset never interleave.
	 */
	private static int pendingtag = 0;

	/**
	 * timeinseconds is an absolute wall-clock time in epoch seconds, not a delay. A value of 5
	 * becomes 5000 ms after the epoch, so the alarm is already due. The long multiply avoids int
	 * overflow.
	 */
	public synchronized static void scheduleNotificationWithItem(long timeinseconds)
    {
         Intent intent = new Intent(CoolAGuitarForTV.instance, AlarmBroadCastReceiver.class);
         // This action and component must match the intent in unscheduleAllNotification, because
         // PendingIntent lookup compares those fields and ignores the extras.
         intent.setAction("ALARM_ACTION");
         
         
         Bundle bl = new Bundle();
         bl.putString("content", "别忘了今天的减肥计划哦！");
         bl.putString("tltle", "计划");

         intent.putExtras(bl);
         
         
         // A fresh request code on each call keeps earlier alarms from being replaced. With flags
         // 0, an already existing PendingIntent for the same code and intent is returned with its
         // old extras.
         PendingIntent pendingIntent = PendingIntent.getBroadcast(CoolAGuitarForTV.instance,
                 pendingtag++, intent, 0);
         AlarmManager alarmManager = (AlarmManager)CoolAGuitarForTV.instance.getSystemService(Context.ALARM_SERVICE);
         alarmManager.set(AlarmManager.RTC_WAKEUP, timeinseconds* 1000,
                 pendingIntent);
         
         Log.d("JniHelper", "time=" + timeinseconds* 1000 + "curr=" + System.currentTimeMillis());
    }

    public synchronized static void unscheduleAllNotification()
    {
            Intent intent = new Intent(CoolAGuitarForTV.instance, AlarmBroadCastReceiver.class);
            intent.setAction("ALARM_ACTION"); 
    
            AlarmManager alarmManager = (AlarmManager)CoolAGuitarForTV.instance.getSystemService(Context.ALARM_SERVICE);
            
            // Alarms are registered with consecutive request codes starting at 0
            int num = 0;
            // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so the loop stops
            // at the first code that has none. With codes 0, 1 and 2 registered, it cancels those
            // three and then stops when code 3 returns null, logging 3.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(CoolAGuitarForTV.instance,
                                                                     num, intent, PendingIntent.FLAG_NO_CREATE);
            
            while(pendingIntent != null) {
            	Log.i(TAG, "cancel " + num + pendingIntent.getTargetPackage());
            	alarmManager.cancel(pendingIntent);
            	pendingIntent = PendingIntent.getBroadcast(CoolAGuitarForTV.instance,	
                        ++num, intent, PendingIntent.FLAG_NO_CREATE);
            }
            
            Log.i(TAG, "cancel success" + num);
            
            // Restarting at 0 keeps the next batch of codes contiguous from 0, which is what the
            // cancel walk depends on.
            pendingtag = 0;
    }
    
    public static void toLink(String link) {
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    	// Unlike playVideo, any exception from startActivity reaches the caller.
    	CoolAGuitarForTV.instance.startActivity(intent);
    }
    
	public static void pickText(String title, int limitCount) {
	    TextPicker.showPicker(title, limitCount);
	}
}
