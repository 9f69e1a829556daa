/*
 * Runs the pick sample activity under Robolectric through Runs, printing its views and saving a
 * picture of its window.
 */
package run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.example.coolgymsdksample.MainActivity;

/** Starts the pick sample. */
@RunWith(RobolectricTestRunner.class)
public class PickSampleRun {
	@Test
	public void run() throws Exception {
		Runs.show(Runs.start(MainActivity.class));
	}
}
