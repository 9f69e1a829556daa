/*
 * Runs the head-photo picker three times from JniHelper.pickHeadPhoto: once plain, once cropped,
 * and once cropped and then cancelled. Each round checks which picker screen starts and that it
 * asks for ACTION_PICK. On a picked 300x240 image, onPhotoPicked must name head_photo.png in the
 * files directory and the saved image must have the expected size. Cancelling must finish the
 * screen with no callback.
 */
package com.eldetia.image.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.eldetia.jni.JniHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import testsupport.Natives;

@RunWith(RobolectricTestRunner.class)
public class HeadPhotoTest {
	@Test
	public void pickOnEachScreenThenCancel() throws Exception {
		CoolAGuitarForTV game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup().get();
		File gallery = new File(game.getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(gallery)) {
			// A 300 by 240 source, so the plain and cropped outputs differ in both dimensions.
			Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picker's output path, which onPhotoPicked must report.
		String head = new File(game.getFilesDir(), "head_photo.png").getPath();
		for (int crop = 0; crop < 3; crop++) {
			// Cleared each round so that the callback awaited belongs to this round.
			Natives.reset();
			// crop runs 0, 1, 2: the first round is plain, and the other two crop, with the third
			// cancelled.
			JniHelper.pickHeadPhoto(crop > 0);
			Intent screen = shadowOf(game).getNextStartedActivity();
			Class<? extends Activity> type = crop > 0 ? CopyOfImageScaleActivity.class : CopyOfImageActivity.class;
			assertEquals(type.getName(), screen.getComponent().getClassName());
			// Robolectric only records the started intent, so a picker of that type is built from
			// it by hand.
			Activity picker = Robolectric.buildActivity(type, screen).setup().get();
			ShadowActivity shadow = shadowOf(picker);
			Intent pick = shadow.getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			if (crop == 2) {
				// A cancelled pick carries null data. The screen must finish and, once the looper
				// idles, no onPhotoPicked may reach Natives.
				shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
				assertTrue(picker.isFinishing());
				ShadowLooper.idleMainLooper();
				assertFalse(Natives.calls().toString().contains("onPhotoPicked"));
				break;
			}
			shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
			assertTrue(Natives.await("onPhotoPicked " + head));
			assertTrue(picker.isFinishing());
			Bitmap photo;
			try (FileInputStream in = new FileInputStream(head)) {
				photo = BitmapFactory.decodeStream(in);
			}
			// The plain pick keeps 300x240, while a cropped pick gives 200x200.
			assertEquals(crop > 0 ? 200 : 300, photo.getWidth());
			assertEquals(crop > 0 ? 200 : 240, photo.getHeight());
		}
	}
}
