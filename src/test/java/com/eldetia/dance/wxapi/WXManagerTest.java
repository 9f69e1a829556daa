/*
 * Shares through JniHelper.shareToWXSession three times. While the chat app's package is absent,
 * nothing is started or broadcast. Once it is installed, a web page share and then an image share
 * each start an activity in that package, carrying the title and either the URL or the image path
 * as extras.
 */
package com.eldetia.dance.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import com.eldetia.jni.JniHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

@RunWith(RobolectricTestRunner.class)
public class WXManagerTest {
	@Test
	public void shareToChat() throws Exception {
		CoolAGuitarForTV game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup().get();
		ShadowApplication host = shadowOf(game.getApplication());
		JniHelper.shareToWXSession("http://example.com/plan", "计划", false);
		assertNull(host.getNextStartedActivity());
		assertTrue(host.getBroadcastIntents().isEmpty());

		// A PackageInfo holding only the package name is enough for the shadow package manager to
		// list the app as installed.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(game.getPackageManager()).installPackage(wechat);
		JniHelper.shareToWXSession("http://example.com/plan", "计划", false);
		Intent page = host.getNextStartedActivity();
		assertEquals("com.tencent.mm", page.getComponent().getPackageName());
		assertEquals("计划", page.getStringExtra("_wxobject_title"));
		assertEquals("http://example.com/plan", page.getStringExtra("_wxwebpageobject_webpageUrl"));

		// A file must exist at the shared path; the test checks only the path handed on, not the
		// three bytes.
		File pic = new File(game.getFilesDir(), "score.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			out.write(new byte[] {1, 2, 3});
		}
		// true selects the image form, so the first argument is a file path rather than a URL.
		JniHelper.shareToWXSession(pic.getPath(), "成绩", true);
		Intent image = host.getNextStartedActivity();
		assertEquals("成绩", image.getStringExtra("_wxobject_title"));
		assertEquals(pic.getPath(), image.getStringExtra("_wximageobject_imagePath"));
	}
}
