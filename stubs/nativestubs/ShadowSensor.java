package nativestubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.eldetia.pick.Sensor;

/**
 * Stand-in for the native library "sensor", which is not part of this build: each native method of
 * Sensor prints its call with its arguments, one line, and computes nothing else.
 */
@Implements(Sensor.class)
public class ShadowSensor {

	@Implementation
	protected void sensorStart() {
		NativeLog.print("sensorStart");
	}

	@Implementation
	protected void onRecievePhoneAcc(float x, float y, float z) {
		NativeLog.print("onRecievePhoneAcc", x, y, z);
	}

	@Implementation
	protected void onRecievePhoneMag(float x, float y, float z) {
		NativeLog.print("onRecievePhoneMag", x, y, z);
	}

	@Implementation
	protected void onRecievePhoneMessage(float x, float y, float z) {
		NativeLog.print("onRecievePhoneMessage", x, y, z);
	}

	@Implementation
	protected void onRecievePhoneOrientation(float angle) {
		NativeLog.print("onRecievePhoneOrientation", angle);
	}

	@Implementation
	protected void onRecievePickMag(float x, float y, float z) {
		NativeLog.print("onRecievePickMag", x, y, z);
	}

	@Implementation
	protected void onRecievePickGyr(float x, float y, float z) {
		NativeLog.print("onRecievePickGyr", x, y, z);
	}

	@Implementation
	protected void onRecievePickAcc(float x, float y, float z) {
		NativeLog.print("onRecievePickAcc", x, y, z);
	}
}
