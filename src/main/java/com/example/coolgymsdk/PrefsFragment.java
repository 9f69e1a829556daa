/*
 * Shows a preference screen built from an XML resource and checks two numeric settings, period and
 * TX, as the user edits them. The change listener is registered in onResume and removed in
 * onPause, so checks and summary updates run only while the screen is in front. A value that is
 * out of range or not a number is overwritten with a default of 20 or 0. That commit triggers this
 * listener again with the now-valid value, which then refreshes the summary.
 */
package com.example.coolgymsdk;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.example.coolgymsdk1.R;

@SuppressLint("NewApi")
public class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        Preference connectionPref;
        // Period must parse as an integer from 20 to 100. For example, "150" fails the range test
        // and is reset to "20", and "abc" throws NumberFormatException and is reset the same way.
        // The early return skips the summary update for the rejected value.
        if(key.equals(MainActivity.PRF_PERIOD)){
            String string=sharedPreferences.getString(key, "20");
            try{
                int number=Integer.valueOf(string);
                if(number<20||number>100){
                    Toast.makeText(getActivity(), "请注意数据范围(20~100)!", Toast.LENGTH_SHORT).show();
                    sharedPreferences.edit().putString(key,"20").commit();
                    return;
                }
            }catch(NumberFormatException e){
                Toast.makeText(getActivity(), "请注意数据范围(20~100)!", Toast.LENGTH_SHORT).show();
                sharedPreferences.edit().putString(key,"20").commit();
                return;
            }
        }
        else if(key.equals(MainActivity.PRF_TX)){
            String string=sharedPreferences.getString(key, "0");
            try{
                int number=Integer.valueOf(string);
                if(number<0||number>11){
                    Toast.makeText(getActivity(), "请注意数据范围(0~11)!", Toast.LENGTH_SHORT).show();
                    sharedPreferences.edit().putString(key,"0").commit();
                    return;
                }
            }catch(NumberFormatException e){
                Toast.makeText(getActivity(), "请注意数据范围(0~11)!", Toast.LENGTH_SHORT).show();
                sharedPreferences.edit().putString(key,"0").commit();
                return;
            }
        }
		// This is reached for valid values and for any other key, but only the TX and period
		// summaries are refreshed here. Changes to other keys leave the screen as it is.
		if(key.equals(MainActivity.PRF_TX)||key.equals(MainActivity.PRF_PERIOD)){
			connectionPref = findPreference(key); 
			connectionPref.setSummary(sharedPreferences.getString(key, "")); 
		}
	}
	@Override
	public void onResume() { 
		super.onResume();
		// Summaries are refilled on resume because changes made while paused were not observed by
		// the listener.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		Preference connectionPref;
		connectionPref = findPreference(MainActivity.PRF_TX); 
		connectionPref.setSummary(getPreferenceManager().getSharedPreferences().getString(MainActivity.PRF_TX, ""));

		connectionPref = findPreference(MainActivity.PRF_PERIOD); 
		connectionPref.setSummary(getPreferenceManager().getSharedPreferences().getString(MainActivity.PRF_PERIOD, "")); 
		
		// SW, FW and HW are display-only here. Their summaries show the stored string, or an empty
		// one when absent, and no range check applies to them.
		connectionPref = findPreference("SW");
		connectionPref.setSummary(getPreferenceManager().getSharedPreferences().getString("SW", "")); 
		connectionPref = findPreference("FW");
		connectionPref.setSummary(getPreferenceManager().getSharedPreferences().getString("FW", "")); 
		connectionPref = findPreference("HW");
		connectionPref.setSummary(getPreferenceManager().getSharedPreferences().getString("HW", ""));
	}
	@Override
	public void onPause() {
		// The listener is unregistered before super.onPause, so no change callback reaches the
		// fragment while it is out of view.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
}
