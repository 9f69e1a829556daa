/*
 * Checks that a payment result reaches the game only when it is paid. startPayment gets an order
 * string, a signature and a sign type, and the outcome is read from the IAPManager log tag or from
 * the recorded native calls.
 */
package com.eldetia.shop;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import com.alipay.sdk.app.PayTask;
import com.eldetia.jni.JniHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import testsupport.Natives;

@RunWith(RobolectricTestRunner.class)
public class IAPManagerTest {
	private static final String ORDER = "out_trade_no=\"A1\"&total_fee=\"6.00\"";

	@Before
	public void startGame() {
		Robolectric.buildActivity(CoolAGuitarForTV.class).setup();
		Natives.reset();
	}

	@Test
	public void unpaidReachesNothing() throws Exception {
		JniHelper.startPayment(ORDER, "c2ln", "RSA");
		// The result arrives off the test thread, so the log tag is polled up to 200 times at 50
		// ms, about ten seconds. The main looper is then idled to run anything that was posted to
		// it.
		for (int i = 0; i < 200 && ShadowLog.getLogsForTag("IAPManager").isEmpty(); i++) {
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		// With no paid answer set, the logged result code is 6001 and onPayCompleted never reaches
		// the game.
		assertTrue(ShadowLog.getLogsForTag("IAPManager").get(0).msg.contains("6001"));
		assertFalse(String.join("\n", Natives.calls()).contains("onPayCompleted"));
	}

	@Test
	public void paidReachesGame() throws Exception {
		// After answerNextPaid, the game is expected to get back the same order string and
		// signature it sent.
		PayTask.answerNextPaid();
		JniHelper.startPayment(ORDER, "c2ln", "RSA");
		assertTrue(Natives.await("onPayCompleted " + ORDER + " c2ln"));
	}
}
