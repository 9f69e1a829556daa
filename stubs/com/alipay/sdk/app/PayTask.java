package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask, a billing service these machines can't reach: payV2 answers
 * a cancelled payment (resultStatus "6001") unless a test's own call to answerNextPaid() made it
 * answer the next payment paid ("9000").
 */
public class PayTask {
	private static boolean nextPaid = false;

	public PayTask(Activity activity) {
	}

	public static synchronized void answerNextPaid() {
		nextPaid = true;
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		boolean paid;
		synchronized (PayTask.class) {
			paid = nextPaid;
			nextPaid = false;
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", paid ? "9000" : "6001");
		result.put("memo", paid ? "" : "用户取消");
		result.put("result", "");
		return result;
	}
}
