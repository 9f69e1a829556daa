package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts one program of the app under Robolectric as a user would, on a phone with Bluetooth LE:
 * the permissions granted at install, the activity created, started and resumed, its loopers
 * idled. Prints what it shows (the native stand-ins print what reached them) and writes a PNG of
 * its window under target/.
 * Asserts nothing.
 */
public class Runs {

	public static <T extends Activity> T start(Class<T> program) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		// the phone has Bluetooth LE, switched on
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter.getDefaultAdapter().enable();
		T activity = Robolectric.buildActivity(program).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return activity;
	}

	public static void show(Activity activity) throws Exception {
		ShadowLooper.idleMainLooper();
		System.out.println("== " + activity.getClass().getName() + " shows:");
		print(activity.getWindow().getDecorView(), "  ");
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("project.dir", "."), "target/" + activity.getClass().getName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  window: " + png);
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
