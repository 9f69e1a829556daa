package nativestubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

/**
 * Stand-in for the native library "cocos2dcpp", which is not part of this build: each native method of
 * CoolAGuitarForTV prints its call with its arguments, one line, and computes nothing else.
 */
@Implements(CoolAGuitarForTV.class)
public class ShadowCoolAGuitarForTV extends ShadowActivity {

	@Implementation
	protected void onReceiveBTMessage(float f0, float f1, float f2, float f3, float f4, float f5, float f6) {
		NativeLog.print("onReceiveBTMessage", f0, f1, f2, f3, f4, f5, f6);
	}

	@Implementation
	protected void backToSongSelectScene() {
		NativeLog.print("backToSongSelectScene");
	}
}
