package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;


/**
 * Reads what reached the native stand-ins: the lines that they print ("native NAME ARGS"), kept
 * from the last reset() on while still being printed.
 */
public class Natives {
	private static final PrintStream ORIGINAL = System.out;
	private static final ByteArrayOutputStream SEEN = new ByteArrayOutputStream();

	public static synchronized void reset() {
		SEEN.reset();
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				synchronized (Natives.class) {
					SEEN.write(b);
				}
				ORIGINAL.write(b);
			}
		}, true, StandardCharsets.UTF_8));
	}

	/** The native calls seen so far, each as "NAME ARGS". */
	public static synchronized List<String> calls() {
		List<String> calls = new ArrayList<String>();
		for (String line : SEEN.toString(StandardCharsets.UTF_8).split("\n")) {
			if (line.startsWith("native ")) {
				calls.add(line.substring(7).trim());
			}
		}
		return calls;
	}

	/** Waits up to ten seconds, idling the main looper, until the call has been seen. */
	public static boolean await(String call) throws InterruptedException {
		return Wait.until(() -> calls().contains(call));
	}
}
