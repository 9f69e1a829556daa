package com.eldetia.shop;

import android.content.Context;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.eldetia.jni.NativeHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Pays a signed order through Alipay. The pay call blocks, so it runs on its own thread; only a paid
 * answer (resultStatus "9000") is told to the game, on its GL thread.
 */
public class IAPManager {
	private static final String TAG = "IAPManager";

	private static IAPManager iapManager;

	private CoolAGuitarForTV mActivity;

	public static IAPManager getInstance() {
		if (iapManager == null) {
			iapManager = new IAPManager();
		}
		return iapManager;
	}

	public void initInstance(CoolAGuitarForTV activity, Context context) {
		mActivity = activity;
	}

	public void setPaymentInfo(final String content, final String sign, String signType) {
		String encodedSign;
		try {
			encodedSign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedSign = sign;
		}
		final String orderInfo = content + "&sign=\"" + encodedSign + "\"&sign_type=\"" + signType + "\"";
		final CoolAGuitarForTV activity = mActivity;

		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				Log.i(TAG, "pay result = " + result);
				if ("9000".equals(result.get("resultStatus"))) {
					activity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							NativeHelper.getInstance().onPayCompleted(content, sign);
						}
					});
				}
			}
		}).start();
	}
}
