/*
 * Static facade that keeps one CGSocketManager, forwards scan, connect, send and disconnect calls
 * to it, and passes every listener callback on to native code as plain values. Each static method
 * builds a Message and invokes handleMessage directly, so the call reaches the manager on the
 * caller's thread. run() must have been called first, or mHandler is null.
 */
package com.eldetia.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CGSocketHelper implements CGSocketListener {

	private static final String TAG = "CGSocketHelper";
	
	static CGSocketHelper instance;
	
	public static CGSocketHelper run(Cocos2dxActivity activity){
		if (instance==null) instance = new CGSocketHelper(activity);
		return instance;
	}
	
	/**
	 * Drops both the singleton and the manager so the next run() builds fresh ones; a second call
	 * does nothing.
	 */
	public void close(){
		if (instance!=null){
			instance=null;
			manager.destroy();
			manager = null;
		}
	}
	
	Activity mActivity;
	static CGSocketManager manager;
	private static final int MSG_TYPE_SCAN = 0x01;
	private static final int MSG_TYPE_CONNECT = 0x02;
	private static final int MSG_TYPE_SEND = 0x03;
	private static final int MSG_TYPE_DISCONNECT = 0x04;
	private static Handler mHandler;

	private CGSocketHelper(Cocos2dxActivity activity) {
		manager = new CGSocketManager(activity, this);
		// The static methods call handleMessage directly, so the looper this Handler binds to
		// never delivers these messages.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TYPE_SCAN:
					manager.scan();
					break;
				case MSG_TYPE_CONNECT:
					manager.connect2host((String)msg.obj);
					break;
				case MSG_TYPE_DISCONNECT:
					manager.disconnect();
					break;
				case MSG_TYPE_SEND:
					manager.send((String)msg.obj,msg.arg1);
					break;
				}
			}
		};
	}

	public static void scan() {
			Message msg = mHandler.obtainMessage(MSG_TYPE_SCAN);
			mHandler.handleMessage(msg);
	}

	public static void send(String value,int tag) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_SEND);
			msg.obj = value;
			msg.arg1 = tag;
			mHandler.handleMessage(msg);
	}

	public static void connectToHost(String value) {
			Message msg = mHandler.obtainMessage(MSG_TYPE_CONNECT);
			msg.obj = value;
			mHandler.handleMessage(msg);
	}
	public static void disconnect(){
			Message msg = mHandler.obtainMessage(MSG_TYPE_DISCONNECT);
			mHandler.handleMessage(msg);
	}
	
	public static String host(){
		InetSocketAddress add = manager.host();
		// getHostName may perform a reverse lookup; the result is null when no target is set.
		return add!=null?add.getAddress().getHostName():null;
	}

	public static boolean isConnected(){
		return manager.isConnected();
	}
	@Override
	public void onSendFaild(int tag, int errorCode) {
		onSendFaildN(tag,errorCode);
	}

	@Override
	public void onSendSuccess(int tag) {
		onSendSuccessN(tag);
	}

	@Override
	public void onHostFound(ArrayList<InetSocketAddress> hostList) {
		// Two hosts give their two addresses separated by one space; an empty list gives an empty
		// string.
		StringBuffer list = new StringBuffer("");
		for (int i=0;i<hostList.size();i++){
			if (i>0) list.append(" ");
			list.append(hostList.get(i).getAddress().getHostAddress());
		}
		onHostFoundN(list.toString());
	}

	@Override
	public void onRecieve(String value, String from) {
		onRecieveN(value);
		Log.i(TAG, value);
	}

	@Override
	public void onConnected() {
		onConnectedN();
		Log.i(TAG, "connected?yes");
	}

	@Override
	public void onDisconnected() {
		onDisconnectedN();
	}

	/**
	 * Implemented in native code through JNI. CGSocketManager invokes the listener methods that
	 * call these on the GL thread.
	 */
	native void onSendSuccessN(int tag);
	native void onSendFaildN(int tag, int errorCode);
	native void onHostFoundN(String list);
	native void onRecieveN(String value);
	native void onConnectedN();
	native void onDisconnectedN();
}
