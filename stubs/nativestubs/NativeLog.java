package nativestubs;

/**
 * Part of the stand-in for the native libraries: prints one line for each native call, for example
 * "native onBirthdayPicked 1990-05-17".
 */
public class NativeLog {

	public static void print(String method, Object... args) {
		StringBuilder line = new StringBuilder("native ").append(method);
		for (Object arg : args) {
			line.append(' ').append(arg);
		}
		System.out.println(line);
	}
}
