/*
 * Checks what the activity does during setup. It reads the device id into Products.imei, keeps the
 * screen on, starts RoboSpiceService, and swaps in a new PickHelper after a delay.
 */
package com.eldetia.tv.coolacousticguitar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.eldetia.alipay.Products;
import com.eldetia.helper.pick.PickHelper;
import com.eldetia.robospice.RoboSpiceManager;
import com.eldetia.robospice.RoboSpiceService;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	@Test
	public void startKeepsScreenOnBindsRequestsAndTakesTheBlePickAfter500ms() {
		Context app = RuntimeEnvironment.getApplication();
		// Set before setup, because the id is read while the activity starts.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900000001");
		// The shared spice manager may still be started by another test. It is stopped first, so
		// the service start checked below comes from this setup.
		if (RoboSpiceManager.spiceManager.isStarted()) {
			RoboSpiceManager.spiceManager.shouldStop();
		}
		CoolAGuitarForTV game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup().get();
		assertEquals("867530900000001", Products.imei);
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(RoboSpiceService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
		PickHelper first = game.helper;
		// At 400 ms the first helper is still in place. Another 200 ms, past 500 ms, brings a new
		// helper, so the swap falls between 400 and 600 ms.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertSame(first, game.helper);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertNotSame(first, game.helper);
	}
}
