package com.eldetia.image.utils;

import android.graphics.Bitmap;

/**
 * The head photo screen that crops the picked picture to its centre square and scales it down to at
 * most SIZE pixels a side before writing it.
 */
public class CopyOfImageScaleActivity extends CopyOfImageActivity {
	private static final int SIZE = 200;

	@Override
	protected Bitmap shape(Bitmap picture) {
		int side = Math.min(picture.getWidth(), picture.getHeight());
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side);
		if (side > SIZE) {
			return Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
		}
		return square;
	}
}
