/*
 * Shows a two-item list dialog on the UI thread. The tapped item's index, 0 for the first and 1
 * for the second, is handed to NativeHelper on the GL thread. The negative button has no listener,
 * so it closes the dialog without calling native code.
 */
package com.eldetia.picker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.eldetia.jni.NativeHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

public class GenderPicker {
	
	public static void showGenderPicker() {
		CoolAGuitarForTV.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new AlertDialog.Builder(CoolAGuitarForTV.instance)  
				.setTitle("选择性别")  
				.setItems(new String[] { "女", "男" }, new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) {  
						Log.i("Gender Pick", "which = " + which);
						final int gender = which;
						CoolAGuitarForTV.instance.runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								 NativeHelper.getInstance().onGenderPicked(gender);
								
							}
						});
					}
				})
				.setNegativeButton("取消", null)  
				.show(); 
			}
		});
	}

}
