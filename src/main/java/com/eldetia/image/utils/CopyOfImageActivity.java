package com.eldetia.image.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.eldetia.jni.NativeHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick a picture from the gallery, writes it as the head photo file of the app, tells
 * the game its path on the GL thread and finishes. A cancelled pick, or a picture that cannot be
 * read, finishes with no callback.
 */
public class CopyOfImageActivity extends Activity {
	private static final String TAG = "CopyOfImageActivity";
	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			final String path = savePhoto(data.getData());
			Log.i(TAG, "head photo = " + path);
			if (path != null) {
				CoolAGuitarForTV.instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						NativeHelper.getInstance().onPhotoPicked(path);
					}
				});
			}
		}
		finish();
	}

	private String savePhoto(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap picture = BitmapFactory.decodeStream(in);
			in.close();
			if (picture == null) {
				return null;
			}
			File file = new File(getFilesDir(), "head_photo.png");
			FileOutputStream out = new FileOutputStream(file);
			shape(picture).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The picture as it is written; the scale screen crops and scales it first.
	 */
	protected Bitmap shape(Bitmap picture) {
		return picture;
	}
}
