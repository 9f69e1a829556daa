package run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.eldetia.jni.JniHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

/** Starts the guitar game; the run then plays its C++ side with a few of the calls that side makes. */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
	@Test
	public void run() throws Exception {
		CoolAGuitarForTV game = Runs.start(CoolAGuitarForTV.class);
		JniHelper.showToast("欢迎");
		Thread.sleep(200);
		Runs.show(game);
	}
}
