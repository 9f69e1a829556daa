/*
 * Holds a lazily created single instance whose methods are declared native, so their bodies live
 * in a native library linked through JNI. They carry results such as request outcomes, uploads,
 * picker choices, payment, login and lifecycle or device events into that library.
 */
package com.eldetia.jni;

public class NativeHelper {
	public static NativeHelper nativeHelper = null;
	
	
	public static NativeHelper getInstance()
	{
		// The null check is not synchronized, so two threads that arrive first at the same moment
		// could each create an instance.
		if(nativeHelper == null)
		{
			nativeHelper = new NativeHelper();
		}
		
		return nativeHelper;
	}
	
	/**
	 * Calling any of these before the native library that defines them is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native void onRequestSuccess(int errCode, String address, String tag, String result, String error);
	public native void onRequestFailed(int errCode, String address, String tag, String result);
	public native void onNResume();
	public native void onNPause();
	public native void onNLowVolt();
	public native void onNDisconnected();
	public native void onPayCompleted(String content,String signature);
	public native void onLoginedSina(int code, String uid, String name, String token, String expiresAt, String extra);
	public native void onUploadSuccess(String key);
	public native void onUploadFailed();
	public native void onPhotoPicked(String path);
	public native void onBirthdayPicked(String birthday);
    public native void onTimePicked(String time);
    public native void onGenderPicked(int gender);
    public native void onNGesture(int gesture);
    public native void onTextPicked(String text);
    public native void onLoadedVedio(int type);
}
