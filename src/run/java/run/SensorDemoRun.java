package run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.example.coolgymsdk.MainActivity;

/** Starts the sensor SDK demo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SensorDemoRun {
	@Test
	public void run() throws Exception {
		Runs.show(Runs.start(MainActivity.class));
	}
}
