/*
 * Uploads through JniHelper.uploadFile to a local form server named by the qiniu.upload.host
 * property. A good upload must be stored under its key with the file's exact bytes and reported to
 * Natives. A missing file or an expired token must report onUploadFailed and store nothing.
 */
package com.eldetia.qiniu.manager;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.eldetia.jni.JniHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import com.qiniu.android.utils.UrlSafeBase64;
import qiniuserver.QiniuFormServer;
import testsupport.Natives;

@RunWith(RobolectricTestRunner.class)
public class QiniuManagerTest {
	/**
	 * A token in three colon-separated parts, the last being URL-safe Base64 of a JSON policy with
	 * scope game and the given deadline in seconds.
	 */
	private static String token(long deadline) {
		return "ak:sig:" + UrlSafeBase64.encodeToString("{\"scope\":\"game\",\"deadline\":" + deadline + "}");
	}

	@Test
	public void uploadIsStoredUnderItsKeyOrFails() throws Exception {
		QiniuFormServer server = new QiniuFormServer(0);
		// Port 0 lets the server take a free port, which is read back into the host property
		// before the game is set up.
		System.setProperty("qiniu.upload.host", "127.0.0.1:" + server.getPort());
		Natives.reset();
		CoolAGuitarForTV game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup().get();
		File file = new File(game.getCacheDir(), "photo.png");
		// The bytes include 0xff and CR LF, so any change made in transfer would break the
		// comparison below.
		Files.write(file.toPath(), new byte[] { 1, 2, (byte) 0xff, 13, 10 });
		long now = System.currentTimeMillis() / 1000;
		JniHelper.uploadFile(file.getPath(), token(now + 3600), "photos/头像.png", "image/png");
		assertTrue(Natives.await("onUploadSuccess photos/头像.png"));
		assertArrayEquals(Files.readAllBytes(file.toPath()), server.stored.get("photos/头像.png"));
		JniHelper.uploadFile(file.getPath() + ".gone", token(now + 3600), "a", "image/png");
		assertTrue(Natives.await("onUploadFailed"));
		Natives.reset();
		// A deadline 10 s in the past makes the token expired; the stored count stays at 1, from
		// the first upload.
		JniHelper.uploadFile(file.getPath(), token(now - 10), "b", "image/png");
		assertTrue(Natives.await("onUploadFailed"));
		assertEquals(1, server.stored.size());
		server.stop();
		System.clearProperty("qiniu.upload.host");
	}
}
