package com.jalritec.ble;

import android.content.Context;

// SKELETON: to be written (issue 3)
public class PaidKeeper {
	public static boolean ispaidLocal(Context context, String address) { return false; }
	public static void paidLocal(Context context, String address) {}
}
