/*
 * Holds all instrument samples in one static SoundPool and plays them by asset path. An instance
 * must be constructed first to supply the activity. loadSoundEffects then runs loadKeyboardEffect
 * on a background thread, which opens each asset in the note tables, maps path to sample ID, and
 * notifies the native side on the GL thread. play and stop work on that pool and need loading to
 * have created it; release discards it and clears loaded so a later load rebuilds it. The tables
 * and pitchFromNote give CGNotePlayer its nearest-sample lookup and semitone rate scaling.
 */
package com.eldetia.sound;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import com.eldetia.jni.NativeHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SoundEngine {
	// state
	public static Cocos2dxActivity mActivity = null;

	public static boolean loaded = false;

	/**
	 * CGNotePlayer checks this guitar range when maxlimit is set; GuitarAudioCount is the row
	 * count for both guitar tables.
	 */
	public static int MinGuitarNote = 40;
	public static int MaxGuitarNote = 81;
	public static int GuitarAudioCount = 15;
	public static final int MinBassNote = 28;
	public static final int MaxBassNote = 60;
	public static final int BassAudioCount = 11;
	public static final int PianoAudioCount = 20;
	public static final int DrumAudioCount = 14;

	// android player
	private static SoundPool sp_keyboard;
	/**
	 * Keys are the exact asset path strings from the tables, so play must receive identical
	 * strings.
	 */
	private static HashMap<String, Integer> spMap_keyboard;
	private static ProgressDialog dialog;
	
	/**
	 * Not final, but the tables below concatenate it during class initialization; changing it
	 * later moves the standard_60 path used in loading and playback but not the table paths.
	 */
	public static String pianoFoler = "notes/piano/";
	public static final String AGFolder = "notes/ag/";
	public static final String EGFolder = "notes/eg/";
	public static final String BassFolder = "notes/bass/";
	public static final String DrumFolder = "notes/drum/";

	/**
	 * Column 0 is the note the sample was recorded at and column 1 the asset path. Rows step by 3
	 * here and in the guitar and bass tables, so any note between the first and last rows is at
	 * most one semitone from a sample.
	 */
	public static final String[][] PianoAudioFiles = { 
		{"1", pianoFoler + "standard_1.mp3"}, 
		{"4", pianoFoler + "standard_4.mp3"}, 
		{"7", pianoFoler + "standard_7.mp3"}, 
		{"10", pianoFoler + "standard_10.mp3"}, 
		{"13", pianoFoler + "standard_13.mp3"}, 
		{"16", pianoFoler + "standard_16.mp3"},
		{"19", pianoFoler + "standard_19.mp3"}, 
		{"22", pianoFoler + "standard_22.mp3"}, 
		{"25", pianoFoler + "standard_25.mp3"}, 
		{"28", pianoFoler + "standard_28.mp3"}, 
		{"31", pianoFoler + "standard_31.mp3"}, 
		{"34", pianoFoler + "standard_34.mp3"}, 
		{"37", pianoFoler + "standard_37.mp3"}, 
		{"40", pianoFoler + "standard_40.mp3"}, 
		{"43", pianoFoler + "standard_43.mp3"}, 
		{"46", pianoFoler + "standard_46.mp3"}, 
		{"49", pianoFoler + "standard_49.mp3"}, 
		{"52", pianoFoler + "standard_52.mp3"}, 
		{"55", pianoFoler + "standard_55.mp3"}, 
		{"58", pianoFoler + "standard_58.mp3"}, 
		};
	
	
	public static final String[][] AGuitarAudioFiles = { 
			{"40", AGFolder + "aguitar_1.mp3"},
			{"43", AGFolder + "aguitar_4.mp3"},
		    {"46", AGFolder + "aguitar_7.mp3"},  
		    {"49", AGFolder + "aguitar_10.mp3"},
		    {"52", AGFolder + "aguitar_13.mp3"},
		    {"55", AGFolder + "aguitar_16.mp3"},
		    {"58", AGFolder + "aguitar_19.mp3"},
		    {"61", AGFolder + "aguitar_22.mp3"},
		    {"64", AGFolder + "aguitar_25.mp3"},
		    {"67", AGFolder + "aguitar_28.mp3"},
		    {"70", AGFolder + "aguitar_31.mp3"},
		    {"73", AGFolder + "aguitar_34.mp3"},
		    {"76", AGFolder + "aguitar_37.mp3"},
		    {"79", AGFolder + "aguitar_40.mp3"},
		    {"82", AGFolder + "aguitar_43.mp3"}, 
		    };

	public static final String[][] EGuitarAudioFiles = { 
		    {"40", EGFolder + "eguitar_1.mp3"},
			{"43", EGFolder + "eguitar_4.mp3"},
		    {"46", EGFolder + "eguitar_7.mp3"},  
		    {"49", EGFolder + "eguitar_10.mp3"},
		    {"52", EGFolder + "eguitar_13.mp3"},
		    {"55", EGFolder + "eguitar_16.mp3"},
		    {"58", EGFolder + "eguitar_19.mp3"},
		    {"61", EGFolder + "eguitar_22.mp3"},
		    {"64", EGFolder + "eguitar_25.mp3"},
		    {"67", EGFolder + "eguitar_28.mp3"},
		    {"70", EGFolder + "eguitar_31.mp3"},
		    {"73", EGFolder + "eguitar_34.mp3"},
		    {"76", EGFolder + "eguitar_37.mp3"},
		    {"79", EGFolder + "eguitar_40.mp3"},
		    {"82", EGFolder + "eguitar_43.mp3"}, 
		    };

	public static final String[][] BassAudioFiles = { 
			{"28", BassFolder + "bass_0_5.mp3"},
			{"31", BassFolder + "bass_0_8.mp3"},
		    {"34", BassFolder + "bass_0_11.mp3"},
		    {"37", BassFolder + "bass_1_2.mp3"},
		    {"40", BassFolder + "bass_1_5.mp3"},
		    {"43", BassFolder + "bass_1_8.mp3"},
		    {"46", BassFolder + "bass_1_11.mp3"},
		    {"49", BassFolder + "bass_2_2.mp3"},
		    {"52", BassFolder + "bass_2_5.mp3"},
		    {"55", BassFolder + "bass_2_8.mp3"},
		    {"58", BassFolder + "bass_2_11.mp3"},
		    
		    };

	// drum: file, note, alternate note (-1 for none)
	public static final String[][] DrumAudioFiles = { 
			{DrumFolder + "drum_bass.mp3","35","36"},	
			{DrumFolder + "drum_snare.mp3","38","40"},
		    {DrumFolder + "drum_low_tom_1.mp3","43","-1"},
		    {DrumFolder + "drum_low_tom_2.mp3","41","-1"},
		    {DrumFolder + "drum_mid_tom_1.mp3","47","-1"},
		    {DrumFolder + "drum_cowbell.mp3","56","-1"},
		    {DrumFolder + "drum_closed_hihat.mp3","42","-1"},
		    {DrumFolder + "drum_open_hihat.mp3","46","-1"},
		    {DrumFolder + "drum_ride_cymbal.mp3","51","59"},
		    {DrumFolder + "drum_sticks.mp3","31","-1"},
		    {DrumFolder + "drum_crash_cymbal_1.mp3","57","-1"},
		    {DrumFolder + "drum_crash_cymbal_2.mp3","49","-1"},
		    {DrumFolder + "drum_roll_hihat.mp3","44","-1"},
		    {DrumFolder + "drum_side_stick.mp3","37","-1"},
		    };
	
	private static int xianNow = 0;
	private static int[] sourcesNow = new int[7];

	
    /**
     * Equal-tempered ratios 2^(k/12) for k from 0 to 12 semitones; index 12 is exactly one octave.
     */
    static float[] ascend_float = {1,1.05946f
					    	,1.12246f
					    	,1.18920f
					    	,1.25992f
					    	,1.33483f
					    	,1.41421f
					    	,1.49830f
					    	,1.58740f
					    	,1.68179f
					    	,1.78179f
					    	,1.88774f
					    	,2.00000f};
				

	// constructor
	public SoundEngine(Cocos2dxActivity activity, Context context) {
		super();
		// Every static loader reads this field, so an instance must exist before loadSoundEffects
		// runs.
		mActivity = activity;
	}
	
	// load effect sounds
	public static void loadSoundEffects() {
		// Loading runs off the calling thread; an IOException from any asset only prints a stack
		// trace and leaves loaded false.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadKeyboardEffect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public static void adjustSystemVolume() {
		if (mActivity != null) {
			AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
			int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			// Raises the music stream to 7 only when it is below 5; flags 0 means no volume panel
			// is shown.
			if (streamVolume < 5) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 7,  0);
			}
		}
	}
	
	private static boolean keyboardLoaded = false;
	public static void loadKeyboardEffect() throws IOException {
		// The guard stops a second pool from being built while one exists; release resets it.
		if (!loaded) {
			adjustSystemVolume();
	
			// One pool with room for 16 simultaneous streams across all instruments, with source
			// quality 0.
			sp_keyboard = new SoundPool(8 + 6 + 2, AudioManager.STREAM_MUSIC, 0);
			spMap_keyboard = new HashMap<String, Integer>();
			AssetManager ass = mActivity.getAssets();
			// standard_60 is not in PianoAudioFiles, but playKeyboardSound uses it for notes above
			// 60, so it is loaded on its own.
			AssetFileDescriptor dsp = ass.openFd(pianoFoler + "standard_60.mp3");
			spMap_keyboard.put(pianoFoler + "standard_60.mp3", sp_keyboard.load(dsp, 1));
			dsp.close();
	
			for (int i = 0; i < PianoAudioCount; i++) {
				dsp = ass.openFd(PianoAudioFiles[i][1]);
				spMap_keyboard.put(PianoAudioFiles[i][1], sp_keyboard.load(dsp, 1));
				dsp.close();
			}
	
			for (int i = 0; i < GuitarAudioCount; i++) {
				dsp = ass.openFd(AGuitarAudioFiles[i][1]);
				spMap_keyboard.put(AGuitarAudioFiles[i][1], sp_keyboard.load(dsp, 1));
				dsp.close();
			}
			
			for(int i = 0;i < GuitarAudioCount; i++) {
				dsp = ass.openFd(EGuitarAudioFiles[i][1]);
				spMap_keyboard.put(EGuitarAudioFiles[i][1], sp_keyboard.load(dsp, 1));
				dsp.close();
			}
	
			for(int i = 0;i<BassAudioCount;i++) {
				dsp = ass.openFd(BassAudioFiles[i][1]);
				spMap_keyboard.put(BassAudioFiles[i][1], sp_keyboard.load(dsp, 1));
				dsp.close();
			}
	
			for(int i=0;i<DrumAudioCount;i++) {
				// Drum rows keep the path in column 0, unlike the pitched tables.
				dsp = ass.openFd(DrumAudioFiles[i][0]);
				spMap_keyboard.put(DrumAudioFiles[i][0], sp_keyboard.load(dsp, 1));
				dsp.close();
			}
			
			Log.i("InitSound", "Keyboard Loaded");
			keyboardLoaded = true;
			
			// notify the native side on the GL thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					mActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							NativeHelper.getInstance().onLoadedVedio(1);
						}
					});
				}
			}).start();
			
			// loaded becomes true only after every asset opened without an exception.
			loaded = true;
		}
	}
	
	public static void showLoadingWhileLoadSound() {
		if (!keyboardLoaded) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}
	
	// pitch func
	static float pitchFromNote(int fromNoteInt, int toNoteInt) {
		// Computes the rate that makes a sample recorded at fromNoteInt sound at toNoteInt: each
		// full octave past 12 doubles or halves the rate, and the remainder from 1 to 12 indexes
		// ascend_float. Example: up 15 gives 2 × 1.18920 = 2.3784, down 1 gives 1/1.05946 ≈ 0.944,
		// and equal notes give 1.0.
		int err;
		float pitch = 1.0f;
		if (toNoteInt > fromNoteInt) {
			err = toNoteInt - fromNoteInt;
			// Stopping at 12 rather than 11 means a gap of exactly 12 uses ascend_float[12], which
			// is 2.
			while (err > 12) {
				err -= 12;
				pitch *= 2.0f;
			}
	
			pitch *= ascend_float[err];
		} else if (toNoteInt < fromNoteInt) {
			err = -(toNoteInt - fromNoteInt);
			while (err > 12) {
				err -= 12;
				pitch /= 2.0f;
			}
	
			pitch /= ascend_float[err];
		}
		
		return pitch;
	}

	public static int play(String filename, float pitch, float volume) {
		Log.i("soundPlay", "file = " + filename);
		
		// An unknown path returns 0 without playing, which callers treat as nothing started.
		// Otherwise it plays with equal left and right volume, priority 1, no loop and pitch as
		// the rate, returning SoundPool's stream ID.
		return spMap_keyboard.containsKey(filename) ? sp_keyboard.play(spMap_keyboard.get(filename), volume, volume, 1, 0, pitch) : 0;
	}
	
	public static void stop(int soundId) {
		// soundId is a stream ID returned by play, not a sample ID.
		sp_keyboard.stop(soundId);
	}

	public static void release() {
		// The null check lets release be called again without effect; the path map stays until the
		// next load replaces it.
		if (sp_keyboard != null) {
			sp_keyboard.release();
			sp_keyboard = null;
			loaded = false;
		}
	}
	
	// end of sound effects
}
