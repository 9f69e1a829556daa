package com.eldetia.dance.wxapi;

import android.util.Log;

import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page, or a picture by its path, with a title to a WeChat chat through the WeChat open
 * SDK. The API is made on each share from CoolAGuitarForTV.getContext(); without WeChat installed
 * nothing is sent.
 */
public class WXManager {
	private static final String TAG = "WXManager";
	private static final String APP_ID = "YOUR_WX_APP_ID";

	private static WXManager wxManager;

	public static WXManager getInstance() {
		if (wxManager == null) {
			wxManager = new WXManager();
		}
		return wxManager;
	}

	public void shareToWXSession(String url, String title, boolean isImage) {
		IWXAPI api = WXAPIFactory.createWXAPI(CoolAGuitarForTV.getContext(), APP_ID, false);
		if (!api.isWXAppInstalled()) {
			Log.i(TAG, "WeChat is not installed");
			return;
		}
		api.registerApp(APP_ID);

		WXMediaMessage msg = new WXMediaMessage();
		if (isImage) {
			WXImageObject image = new WXImageObject();
			image.setImagePath(url);
			msg.mediaObject = image;
		} else {
			msg.mediaObject = new WXWebpageObject(url);
		}
		msg.title = title;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		Log.i(TAG, "sendReq " + api.sendReq(req));
	}
}
