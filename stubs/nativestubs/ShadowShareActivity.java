package nativestubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import com.eldetia.weibo.ShareActivity;

/**
 * Stand-in for the native library "cocos2dcpp", which is not part of this build: each native method of
 * ShareActivity prints its call with its arguments, one line, and computes nothing else.
 */
@Implements(ShareActivity.class)
public class ShadowShareActivity extends ShadowActivity {

	@Implementation
	protected int sinaShare(int flag) {
		NativeLog.print("sinaShare", flag);
		return 0;
	}

	@Implementation
	protected int replaceScene(int replaceSceneFlag) {
		NativeLog.print("replaceScene", replaceSceneFlag);
		return 0;
	}
}
