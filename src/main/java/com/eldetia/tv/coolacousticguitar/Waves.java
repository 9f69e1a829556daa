/*
 * Turns streams of accelerometer and gyroscope samples into swipe gestures (Up, Down, Right,
 * Left). Each Wave follows one axis, counting crests and troughs, keeping the largest magnitude, a
 * running sum v and a sum of sums s. Waves feeds three accelerometer axes and the gyro z axis
 * through putAcc and putGyro, then getDirction compares the |s| totals to pick an axis and checks
 * that axis's shape. Once a gesture branch is taken, all waves are rewound so the next gesture
 * starts fresh.
 */
package com.eldetia.tv.coolacousticguitar;

import android.util.Log;

import java.util.Vector;

public class Waves {

	private static final String TAG = "WaveTag";

	/**
	 * The constructor fills only index 2 (gyro z); indexes 0 and 1 stay null.
	 */
	Wave[] gyroWave = new Wave[3];
	public Wave[] accWave = new Wave[3];
	enum Waveform
	{Acc, Gyro, DAcc, Energe};

 	/**
 	 * calDirction requires |s| on the chosen axes to exceed MINERGY; MINGYRO is only used in
 	 * isVertical.
 	 */
 	public static final float MINERGY = 1f; 
	public static final float MINGYRO = 10f; 

	enum Gesture {
		Up , Down, Right, Left, Invailable
	}

	private Gesture lastGesture;

	public static final int MAX_COUNT = 100;

    public Wave[] getAccWave() {
        return accWave;
    }

    public static class Wave {
		float dt;
		float wavelengh;
		float amplitude;
		float frequency;
		float energy;
		Waveform waveform;
		Vector<float[]> crest = new Vector<float[]>();
		Vector<float[]> trough = new Vector<float[]>();
		
		private float s = 0;
		public float v = 0;
		private float lastValue;
		private int direction;
		
		/**
		 * dt is 1 for Acc and 10 for the other forms; the given samples are fed in at once.
		 */
		public Wave(Waveform w, float[] values ) 
		{
			waveform = w;
			if (w == Waveform.Acc) {
				dt = 1;

			}else {
				dt = 10;
			}

			put(values);
		}
		
		private void put(float[] values) {

			for (int a = 0 ; a < values.length; a++)
			{
				put(values[a]);
			}
		}

        public void put(float value) {
            float delta;

            // The first counted sample after construction or rewind sets the starting direction
            // opposite to its sign, and the baseline to 0.
            if (wavelengh == 0) {
                Log.i("resetvalue", "reset" + value);
                Log.i("up___", "resetvalue");
                direction = value > 0 ? -1 : 1;
                lastValue = 0;
                amplitude = 0;
            }

            delta = value - lastValue;

            // Near-unchanged samples are not counted or summed at all; a leading 0 keeps wavelengh
            // at 0, so the next sample initialises again.
            if (Math.abs(delta) < 0.0001) {
                return;
            }

            amplitude = Math.max(Math.abs(value), amplitude);
            Log.i(TAG, "delta:"+delta+"dire="+direction);
            // A sign change in delta marks a turning point at the previous sample. Values 2, 1, 3:
            // 2 sets direction -1; 1 gives delta -1, flips direction to 1 and adds crest (1, 2); 3
            // gives delta 2, flips to -1 and adds trough (2, 1).
            if (direction * delta > 0) {
                direction *= -1;
                if (direction == 1) {
                    Log.i(TAG, "crest++");
                    crest.add(new float[]{wavelengh, lastValue});
                } else {
                    Log.i(TAG, "trough++");
                    trough.add(new float[]{wavelengh, lastValue});
                }

            }

            wavelengh++;
            v += value;
            s += v;

            if (waveform == Waveform.Acc) {
                Log.i(TAG, "value=" + value + "\nvec=" + v);
            }
            // Energy weights each value by its position, after the count has been incremented.
            energy += wavelengh * value;

            lastValue = value;
        }

        public void rewind() {
            wavelengh = 0;  //relative value
            v = 0;
            s = 0;
            lastValue = 0;
            energy = 0;
            amplitude = 0;
            direction = 0;
            crest.removeAllElements();
            trough.removeAllElements();
        }

        public float getS() {
            return Math.abs(s);
       }

        private boolean isVertical() {
            if(waveform == Waveform.Gyro) {
                Log.i(TAG, "amptitude =" + amplitude);
                return amplitude < MINGYRO;
            }else{
                return false;
            }
        }

        /**
         * Reads as decreasing when there are more troughs than crests, or v is below -30;
         * isAngleIncrease mirrors this with more crests or v above 20.
         */
        public boolean isAngleDecrease() {
            Log.i(TAG,"v="+v);
            //get state TILT_RIGHT
            isVertical();
            return crest.size() < trough.size() || v < -30;
        }

        public boolean isAngleIncrease() {
            //get state TILT_LEFT
            isVertical();
            return (crest.size() > trough.size()) || (v > 20);
        }

        /**
         * Acc waves only. True when the running sum and last sample are both positive, when crests
         * outnumber troughs, or when counts are equal and the first crest came before the first
         * trough; isDistanceDecrease mirrors each test.
         */
        public boolean isDistanceIncrease() {
            if(waveform == Waveform.Acc){
                if(v > 0 && lastValue > 0){
                    Log.i("up___", "v" + v);
                    return true;
                }
                else if(crest.size() > trough.size()){
                    Log.i("up___", "size");
                    return true;
                }
                else if(crest.size() == trough.size() && crest.size() > 0 && crest.get(0)[0] < trough.get(0)[0]){
                    Log.i(  "up___", "ap");
                    return true;
                }
                return false;
            }else{
                return false;
            }
        }

        public boolean isDistanceDecrease() {
            if(waveform == Waveform.Acc){
                if(v < 0 && lastValue < 0) {
                    Log.i("up___", "v_down" + v);
                    return true;
                }else if(crest.size() < trough.size()) {
                    Log.i("up___", "size_down" + crest.size() + "trous=" + trough.size());
                    return true;
                }else if(crest.size() == trough.size() && crest.size() > 0 && crest.get(0)[0] > trough.get(0)[0]){
                    Log.i(  "up___", "ap_down");
                    return true;
                }
                return false;
            }else{
                return false;
            }
        }
	}

	/**
	 * Each argument needs at least three rows; only gz[2] is used from the gyro data.
	 */
	public Waves(float[][] gz, float[][] acc) {

		gyroWave[2] = new Wave(Waveform.Gyro, gz[2]);
		accWave[0] = new Wave(Waveform.Acc, acc[0]);
		accWave[1] = new Wave(Waveform.Acc, acc[1]);
		accWave[2] = new Wave(Waveform.Acc, acc[2]);
	}

	public void putGyro(float[] values) {
		gyroWave[2].put(values[2]);
	}

    public void putAcc(float[] values) {
        accWave[0].put(values[0]);
        accWave[1].put(values[1]);
        accWave[2].put(values[2]);
    }

    private Gesture calDirction()
	{
            Log.i("up___", "calDirction");
		Gesture gesture = Gesture.Invailable;

		// Vertical branch: z dominates or gyro amplitude stays under 30, and z |s| is over 1. For
		// z = 5, x = 1, y = 1, 5 > 2 and 5 > 1, so Up or Down is tested.
		if( ( accWave[2].getS() > accWave[0].getS() + accWave[1].getS() || gyroWave[2].amplitude < 30)
                && accWave[2].getS() > MINERGY)
		{
			if (accWave[2].isDistanceIncrease()) {
				gesture = Gesture.Up;
			} else if (accWave[2].isDistanceDecrease()) {
				gesture = Gesture.Down;
			}else{
                gesture = Gesture.Invailable;
            }
            rewind();
		}else if( accWave[0].getS() + accWave[1].getS() > accWave[2].getS() * 3 &&  accWave[0].getS() + accWave[1].getS() > MINERGY && gyroWave[2].getS() >500){
			if(gyroWave[2].isAngleDecrease())
			{
				gesture = Gesture.Right;
			}
			else if(gyroWave[2].isAngleIncrease())
			{
				gesture = Gesture.Left;
			}else{
                gesture = Gesture.Invailable;
            }
            rewind();
		}
		
		return gesture;
	}

    /**
     * Reports a gesture only when it differs from the previous calculation; repeats return
     * Invailable. Because Invailable is also stored, Up, Invailable, Up reports Up twice.
     */
    public Gesture getDirction() {
        Gesture g = calDirction();
        if (g != lastGesture) {
			lastGesture = g;
			Log.i(TAG, "get----------------------------------------------------------------------------------" + g);
		}else {
			g = Gesture.Invailable;
		}
        return g;
    }

	public void rewind() {

		accWave[0].rewind();
		accWave[1].rewind();
		accWave[2].rewind();
		gyroWave[2].rewind();

	}

}
