/*
 * Opens a four-line text dialog on the UI thread, prefilled with the given text, whose typed
 * length is capped by the given value. When the dialog is dismissed by any route, the editor's
 * current text goes to NativeHelper on the GL thread.
 */
package com.eldetia.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.Gravity;
import android.widget.EditText;

import com.eldetia.jni.NativeHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

public class TextPicker {

	private static int limit = 0;

	static Dialog dialog;

	public static void showPicker(final String text, final int value) {
		// The limit is stored statically before the UI runnable reads it. A second call made
		// before that runnable executes would change the limit used by the first dialog.
		limit = value;
		CoolAGuitarForTV.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Context context = CoolAGuitarForTV.getContext();
				dialog = new Dialog(context);
				dialog.setTitle("文本编辑");
				// The editor is built with the dialog's own context, so it takes the dialog's
				// theme.
				context = dialog.getContext();
				final EditText editor = new EditText(context);
				editor.setText(text);
				// LengthFilter caps input at limit characters; a value of 0 blocks any typing.
				editor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
				editor.setLines(4);
				editor.setGravity(Gravity.TOP);
				dialog.setContentView(editor);
				// Dismissal covers a touch outside, back and programmatic dismiss, so even a
				// cancelled edit sends the text.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						CoolAGuitarForTV.instance.runOnGLThread(new Runnable() {

							@Override
							public void run() {
								NativeHelper.getInstance().onTextPicked(
										editor.getText().toString());

							}
						});
					}
				});
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();

			}
		});
	}

}
