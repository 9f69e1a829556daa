/*
 * Records in private shared preferences, keyed by device address, which picks passed verification;
 * ispaidLocal reads false for any address paidLocal has not marked.
 */
package com.jalritec.ble;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers on the phone the addresses of picks that passed verification.
 */
public class PaidKeeper {
	private static final String PREFS = "paid_picks";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean ispaidLocal(Context context, String address) {
		return prefs(context).getBoolean(address, false);
	}

	public static void paidLocal(Context context, String address) {
		// commit() writes the flag to storage before returning, rather than in the background as
		// apply() would.
		prefs(context).edit().putBoolean(address, true).commit();
	}
}
