package testsupport;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Waits up to ten seconds, idling the main looper, until the condition holds. */
public class Wait {
	public static boolean until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return condition.getAsBoolean();
	}
}
