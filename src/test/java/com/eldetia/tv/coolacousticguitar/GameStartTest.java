package com.eldetia.tv.coolacousticguitar;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.eldetia.jni.NativeHelper;
import testsupport.Natives;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	@Test
	public void start() throws Exception {
		Natives.reset();
		CoolAGuitarForTV game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup().get();
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		NativeHelper.getInstance().onBirthdayPicked("1990-05-17");
		assertTrue(Natives.await("onBirthdayPicked 1990-05-17"));
		assertNotNull(game.helper);
	}
}
