package com.eldetia.image.utils;

import android.app.Activity;

// SKELETON: to be written (issue 10)
public class CopyOfImageActivity extends Activity {
}
