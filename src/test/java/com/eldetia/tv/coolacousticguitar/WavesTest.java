/*
 * Checks how Waves classifies windows of gyroscope and accelerometer samples into a Gesture, both
 * from arrays passed to the constructor and from samples fed through putAcc.
 */
package com.eldetia.tv.coolacousticguitar;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.eldetia.tv.coolacousticguitar.Waves.Gesture;

@RunWith(RobolectricTestRunner.class)
public class WavesTest {
	static Gesture wave(float[] gz, float[] ax, float[] az) {
		// Only gyro axis 2 and accelerometer axes 0 and 2 are filled; the other axes stay empty
		// arrays.
		return new Waves(new float[][] {{}, {}, gz}, new float[][] {ax, {}, az}).getDirction();
	}

	@Test
	public void gestures() {
		float[] none = {}, rise = {1, 2, 3}, fall = {-1, -2, -3};
		// A rising or falling accelerometer z alone gives Up or Down. Rising accelerometer x with
		// positive gyro z gives Left, and with negative gyro z gives Right.
		assertEquals(Gesture.Up, wave(none, none, rise));
		assertEquals(Gesture.Down, wave(none, none, fall));
		assertEquals(Gesture.Left, wave(new float[] {60, 120, 180}, rise, none));
		assertEquals(Gesture.Right, wave(new float[] {-60, -120, -180}, rise, none));
		Waves waves = new Waves(new float[3][0], new float[3][0]);
		Gesture[] seen = new Gesture[2];
		// The same rise of three z samples is fed twice. The first read gives Up, and the read
		// after three more samples gives Invailable.
		for (int i = 0; i < 2; i++) {
			for (float z : rise) {
				waves.putAcc(new float[] {0, 0, z});
			}
			seen[i] = waves.getDirction();
		}
		assertArrayEquals(new Gesture[] {Gesture.Up, Gesture.Invailable}, seen);
	}
}
