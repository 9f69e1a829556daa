/*
 * Checks that the game's string encryption gives the text back under the same key, does not give
 * it back under another key, and returns null for input that is not cipher text.
 */
package com.eldetia.aes;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.eldetia.jni.JniHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

@RunWith(RobolectricTestRunner.class)
public class AESTest {
	@Test
	public void decryptionGivesTheTextBackOnlyUnderItsKey() {
		Robolectric.buildActivity(CoolAGuitarForTV.class).setup();
		// One Chinese and one ASCII text, so multi-byte characters must round-trip too.
		for (String text : new String[] { "今天练习了三十分钟吉他", "score=98&level=3" }) {
			String secret = JniHelper.EncryptionString(text, "k3y");
			assertNotEquals(text, secret);
			assertEquals(text, JniHelper.DecryptionString(secret, "k3y"));
			// The second key differs from k3y in length as well as content.
			assertNotEquals(text, JniHelper.DecryptionString(secret, "another key of another length"));
		}
		assertNull(JniHelper.DecryptionString("not a cipher text", "k3y"));
	}
}
