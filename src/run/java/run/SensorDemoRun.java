/*
 * Runs the sensor SDK demo activity under Robolectric through Runs, printing its views and saving
 * a picture of its window.
 */
package run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.example.coolgymsdk.MainActivity;

/** Starts the sensor SDK demo. */
@RunWith(RobolectricTestRunner.class)
public class SensorDemoRun {
	@Test
	public void run() throws Exception {
		Runs.show(Runs.start(MainActivity.class));
	}
}
