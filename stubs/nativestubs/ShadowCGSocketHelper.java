package nativestubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.eldetia.net.CGSocketHelper;

/**
 * Stand-in for the native library "cocos2dcpp", which is not part of this build: each native method of
 * CGSocketHelper prints its call with its arguments, one line, and computes nothing else.
 */
@Implements(CGSocketHelper.class)
public class ShadowCGSocketHelper {

	@Implementation
	protected void onSendSuccessN(int tag) {
		NativeLog.print("onSendSuccessN", tag);
	}

	@Implementation
	protected void onSendFaildN(int tag, int errorCode) {
		NativeLog.print("onSendFaildN", tag, errorCode);
	}

	@Implementation
	protected void onHostFoundN(String list) {
		NativeLog.print("onHostFoundN", list);
	}

	@Implementation
	protected void onRecieveN(String value) {
		NativeLog.print("onRecieveN", value);
	}

	@Implementation
	protected void onConnectedN() {
		NativeLog.print("onConnectedN");
	}

	@Implementation
	protected void onDisconnectedN() {
		NativeLog.print("onDisconnectedN");
	}
}
