/*
 * Follows a share from JniHelper.shareWithWeibo through the login answer to ShareActivity.
 * Answering with a token bundle starts ShareActivity with the token, text and image path as
 * extras, and running it shows the success toast. Answering null shows a cancel toast and starts
 * nothing.
 */
package com.eldetia.weibo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.eldetia.dance.R;
import com.eldetia.jni.JniHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import com.weibo.sdk.android.Weibo;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {
	@Test
	public void shareThenCancel() throws Exception {
		CoolAGuitarForTV game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup().get();
		File pic = new File(game.getFilesDir(), "score.png");
		// An empty file is enough, since only its path is passed along.
		new FileOutputStream(pic).close();
		JniHelper.shareWithWeibo(pic.getPath(), "今天跳了30分钟");
		Bundle user = new Bundle();
		user.putString("access_token", "tok");
		user.putString("expires_in", "3600");
		Weibo.answer(user);
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("tok", share.getStringExtra(ShareActivity.EXTRA_ACCESS_TOKEN));
		assertEquals("今天跳了30分钟", share.getStringExtra("content"));
		assertEquals(pic.getPath(), share.getStringExtra("imagePath"));
		// Running the share activity must end with the SDK's send-success toast.
		Robolectric.buildActivity(ShareActivity.class, share).setup();
		assertTrue(toast(game.getString(R.string.weibosdk_send_sucess)));

		JniHelper.shareWithWeibo(pic.getPath(), "again");
		Weibo.answer(null);
		assertTrue(toast("操作已取消"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	/**
	 * Idles the main looper and checks the latest toast up to 200 times, sleeping 50 ms between
	 * checks, about ten seconds. Only the newest toast counts, so an earlier match is missed if
	 * another toast follows it.
	 */
	private static boolean toast(String text) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (text.equals(ShadowToast.getTextOfLatestToast())) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
