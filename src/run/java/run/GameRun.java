package run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backendserver.Backend;
import com.eldetia.jni.JniHelper;
import com.eldetia.sound.SoundEngine;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

/**
 * Starts the guitar game; the run then plays its C++ side with a few of the calls that side makes:
 * a tip, the instrument samples, the pick switched on, a request to the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
	@Test
	public void run() throws Exception {
		CoolAGuitarForTV game = Runs.start(CoolAGuitarForTV.class);
		JniHelper.showToast("欢迎");
		SoundEngine.loadSoundEffects();
		JniHelper.controllBLE(0);
		Backend backend = new Backend();
		JniHelper.startGetRequest(backend.url + "songs", false, "songs", "1", "0", "", "", "", "", 0);
		Thread.sleep(1000);
		Runs.show(game);
		backend.stop();
	}
}
