package com.example.coolgymsdk;

import android.app.Activity;

// SKELETON: to be written (issue 5)
public class MainActivity extends Activity {
	public static final String PRF_PERIOD = "period";
	public static final String PRF_TX = "tx";
}
