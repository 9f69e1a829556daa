/*
 * Nothing reaches native code; each call becomes a line on System.out, which Natives.calls() reads
 * back. For example, onRequestFailed(500, "a", "t", null) prints "native onRequestFailed 500 a t
 * null", and calls() returns "onRequestFailed 500 a t null".
 */
package nativestubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.eldetia.jni.NativeHelper;

/**
 * Stand-in for the native library "cocos2dcpp", which is not part of this build: each native method of
 * NativeHelper prints its call with its arguments, one line, and computes nothing else.
 */
@Implements(NativeHelper.class)
public class ShadowNativeHelper {

	@Implementation
	protected void onRequestSuccess(int errCode, String address, String tag, String result, String error) {
		NativeLog.print("onRequestSuccess", errCode, address, tag, result, error);
	}

	@Implementation
	protected void onRequestFailed(int errCode, String address, String tag, String result) {
		NativeLog.print("onRequestFailed", errCode, address, tag, result);
	}

	@Implementation
	protected void onNResume() {
		NativeLog.print("onNResume");
	}

	@Implementation
	protected void onNPause() {
		NativeLog.print("onNPause");
	}

	@Implementation
	protected void onNLowVolt() {
		NativeLog.print("onNLowVolt");
	}

	@Implementation
	protected void onNDisconnected() {
		NativeLog.print("onNDisconnected");
	}

	@Implementation
	protected void onPayCompleted(String content,String signature) {
		NativeLog.print("onPayCompleted", content, signature);
	}

	@Implementation
	protected void onUploadSuccess(String key) {
		NativeLog.print("onUploadSuccess", key);
	}

	@Implementation
	protected void onUploadFailed() {
		NativeLog.print("onUploadFailed");
	}

	@Implementation
	protected void onPhotoPicked(String path) {
		NativeLog.print("onPhotoPicked", path);
	}

	@Implementation
	protected void onBirthdayPicked(String birthday) {
		NativeLog.print("onBirthdayPicked", birthday);
	}

	@Implementation
	protected void onTimePicked(String time) {
		NativeLog.print("onTimePicked", time);
	}

	@Implementation
	protected void onGenderPicked(int gender) {
		NativeLog.print("onGenderPicked", gender);
	}

	@Implementation
	protected void onNGesture(int gesture) {
		NativeLog.print("onNGesture", gesture);
	}

	@Implementation
	protected void onTextPicked(String text) {
		NativeLog.print("onTextPicked", text);
	}

	@Implementation
	protected void onLoadedVedio(int type) {
		NativeLog.print("onLoadedVedio", type);
	}
}
