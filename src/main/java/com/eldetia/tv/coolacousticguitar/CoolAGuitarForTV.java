/*
 * Hosts a Cocos2d-x game screen on Android and connects it to device and platform services. On
 * creation it records the device ID, starts the socket helper and the Weibo, IAP and Qiniu
 * managers, and builds a pick sensor helper whose gestures are passed to the game on the GL
 * thread. Handlers are created in onCreate on the main thread, so the static entry points
 * (showToast, savePictureToSDCard, onRevieveQ) can be called from any thread and still show their
 * toast, copy their file or log their values there. One static MediaPlayer plays MIDI from assets
 * or a file path; playMidiFile loads it under the class lock, and onPause, onDestroy,
 * volumeFadeout and onReceiveStart take the same lock. These static members only work after
 * onCreate has run.
 */
package com.eldetia.tv.coolacousticguitar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.eldetia.alipay.Products;
import com.eldetia.dance.R;
import com.eldetia.helper.pick.PickHelper;
import com.eldetia.net.CGSocketHelper;
import com.eldetia.pick.Sensor;
import com.eldetia.qiniu.manager.QiniuManager;
import com.eldetia.robospice.RoboSpiceManager;
import com.eldetia.shop.IAPManager;
import com.eldetia.sound.SoundEngine;
import com.eldetia.weibo.WeiboManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@SuppressLint("NewApi")
public class CoolAGuitarForTV extends Cocos2dxActivity 
{

	/**
	 * Both are set to the newest activity in onCreate; getContext returns STATIC_REF, which
	 * playMidi and savePicture use.
	 */
	public static CoolAGuitarForTV instance;
	public static Context STATIC_REF = null;
	private static Handler handler_midiPlay;
	private static Handler handler_tips;
	private static Handler handler_savePicture;

	private static final int N = 2;
	private AssetManager assetManager;
	private static MediaPlayer mediaPlayer;
	private static boolean showDialogAgain = true;
	/**
	 * Written by playMidi and by the player's prepared listener, which may run on different
	 * threads, hence volatile.
	 */
	private static volatile boolean midiPrepared = false;

	/**
	 * Recomputed on every resume by filtAction and read through fromNotification.
	 */
	public static boolean toPlan = false;
	
	/**
	 * Cleared when the pick helper cannot be built with its flag set to true.
	 */
	private static boolean isBLEAvailable = true;
	
	PickHelper helper;
	private Handler statusHandler_;
	private Runnable statusRunnable_;
	private Dialog pickdialog;
	
	/**
	 * onCommand hops to the UI thread and then to the GL thread, so helper.onNGesture always runs
	 * on the game's GL thread; onValues ignores raw readings.
	 */
	Sensor.SensorCallback mSensorCallback = new Sensor.SensorCallback() {

		@Override
		public void onCommand(final int gesture, final int device) {
			Log.i("mygesture", "gesture = " + gesture);
			runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // A gesture of -1 is dropped and never reaches the helper.
                            if(gesture != -1)
                            {
                            	 Log.i("mygesture_in", "gesture = " + gesture);
                                 helper.onNGesture(gesture,device);
                            }
                            
                        }
                    });
                }
            });

		}

		@Override
		public void onValues(float[] values) {
		}

	};
	
	public static boolean fromNotification() 
	{
	    return toPlan;
	}
	
	private void dismissPickDialog(){
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if(pickdialog != null){
            		pickdialog.dismiss();
            	}
            }
		});
	}
	

	/**
	 * Tries the helper with the flag set to true first. If that constructor throws, BLE is marked
	 * unavailable, a toast is shown and a helper with false is tried; if that also throws, helper
	 * keeps the instance built in onCreate.
	 */
	private void initBLE(){

		
		try {
			helper = new PickHelper(this, mSensorCallback, true);
		} catch (Exception e) {
			e.printStackTrace();
			isBLEAvailable = false;
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			
			try {
			  helper = new PickHelper(this, mSensorCallback, false);
			} catch (Exception e1) {
			}
			
		}
	}

	/**
	 * The game's switch for the pick, called through JniHelper.controllBLE.
	 */
	public void controllBLE(int operation) {
		// Codes are BLE_CMD_START (0), BLE_CMD_PAUSE (1) and BLE_CMD_STOP (2); any other value
		// does nothing.
		if (operation == BLE_CMD_START)
			helper.start();
		else if (operation == BLE_CMD_PAUSE)
			helper.pause();
		else if (operation == BLE_CMD_STOP)
			helper.stop();
	}


	
	public static Context getContext() {
		return STATIC_REF;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
		STATIC_REF = this;
		
		instance = this;
		SoundEngine.mActivity = this;
		TelephonyManager tManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
		// The device ID is kept in Products.imei; reading it needs the phone-state permission.
		Products.imei = tManager.getDeviceId();
		Log.i("IMEI", "IMEI = " + Products.imei);
		
		//keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		assetManager = this.getAssets();	
		initServer();				

		// play midi sound
		handler_midiPlay = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String midiFile = (String) msg.obj;
				playMidi(midiFile, msg.arg1 == 1);
			}
		};
		
		
		// Receives the ten-float arrays built by onRevieveQ and logs the first four on the main
		// thread.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				float[] f = (float[]) msg.obj;
				Log.i("getFloat", f[0] + ", " + f[1] + ", " + f[2] + ", " + f[3]);
			}
		};
		
		// save picture
		handler_savePicture = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				savePicture();
			}
		};
		
		// show toast tips
		handler_tips = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String text = (String) msg.obj;
				showTips(text);
			}
		};

		WeiboManager.getInstance().initInstance(this, this);
		IAPManager.getInstance().initInstance(this, this);
		QiniuManager.initInstance(this);
		
		// A helper with the false flag exists right away; initBLE replaces it about half a second
		// later.
		try {
			helper = new PickHelper(this, mSensorCallback, false);
		} catch (Exception e) {}
		
		
		// mHandler belongs to the main thread, so this runs there after 500 ms and runOnUiThread
		// calls initBLE immediately.
		mHandler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				runOnUiThread(new Runnable() 
				{
					public void run()
					{
						initBLE();

					}
				});
			}
		}, 500);
  }
    	
    
    void filtAction(){
    	// Calling equalsIgnoreCase on the literal means a null action simply gives false.
    	toPlan =  "toPlan".equalsIgnoreCase(getIntent().getAction());
    }
    
    @Override
    protected void onDestroy() 
    {
    	// Taking the playback lock keeps this release from overlapping a load or start on another
    	// thread.
    	synchronized (CoolAGuitarForTV.class) {
    		if(mediaPlayer!=null) {
        		try 
        		{
        			mediaPlayer.release();
    			} 
        		catch (IllegalStateException e) {}
        		// The field is cleared even when release throws, so later calls skip the player.
        		mediaPlayer = null;
    		}
    	}
    	SoundEngine.release();
    	super.onDestroy();
    }

    @Override
    protected void onPause() 
	{
		synchronized (CoolAGuitarForTV.class) {
			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					// The game is sent back to song selection only when something was actually
					// playing; a prepared but unstarted player is left as is.
					backToSongSelectScene();
					mediaPlayer.stop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
		super.onPause();
    }
    
    @Override
    protected void onResume() 
    {
		super.onResume();
    	filtAction();
    }
    
    @Override
    protected void onStart() 
    {
        super.onStart();
	    // The spice manager is started only if it is not already running; onStop asks it to stop.
	    if (!RoboSpiceManager.getInstance().spiceManager.isStarted()) 
	    {
	        RoboSpiceManager.getInstance().spiceManager.start(this);        
	    }
    }

    @Override
    protected void onStop() 
    {
        RoboSpiceManager.getInstance().spiceManager.shouldStop();
        super.onStop();
    }
    
	// play midi
	public static void playMidiFile(final String filename, final boolean isOnline) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// handleMessage is invoked directly, not posted, so playMidi runs on this new
				// thread rather than on the main thread, holding the lock that every use of the
				// player takes.
				Message msg = new Message();
				msg.obj = filename;
				msg.arg1 = isOnline ? 1 : 0;
				synchronized (CoolAGuitarForTV.class) {
					handler_midiPlay.handleMessage(msg);
				}
			}
		}).start();
	}

	public void playMidi(String midiFile, boolean isOnline) {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		AssetFileDescriptor assetFileDescriptor;
		try {
			if (isOnline) {
				Uri uri = Uri.parse("file://" + midiFile);
				mediaPlayer.setDataSource(getContext(), uri);
			} else {
				// Offset and length are needed because an asset descriptor can point into the
				// packed application file; the descriptor is closed once the data source is set.
				assetFileDescriptor = assetManager.openFd("mid_res/" + midiFile);
				mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
						assetFileDescriptor.getLength());
				assetFileDescriptor.close();
			}
			// Cleared before prepare; set again once this file's onPrepared arrives.
			midiPrepared = false;
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					midiPrepared = true;
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.setVolume(1, 1);
		} catch (IOException e) {
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() 
    {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// CoolAGuitarForTV should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	return glSurfaceView;
    }
    
    
	private void initServer() 
	{
		CGSocketHelper.run(this);
	}
	
	/**
	 * Stops and releases the MIDI player on a background thread.
	 */
	static void onReceiveEnd() 
	{
		Log.i("onReceiveEnd", "End");
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				volumeFadeout();
			}
		}).start();
	}

	/**
	 * Static synchronized, so it shares the class lock with playback; the player is stopped, reset
	 * and released at once.
	 */
	public static synchronized void volumeFadeout() 
	{
			if(mediaPlayer != null) 
			{
				try 
				{
					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
				} catch (IllegalStateException e) 
				{
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * Start immediately when MIDI prepared: a playMidi still preparing holds the lock until its
	 * prepare has returned.
	 */
	static synchronized void onReceiveStart() 
	{
		Log.i("onReceiveStart", "Start");
		if (mediaPlayer != null) {
			try {
				// Starting a player in the wrong state throws IllegalStateException, which is
				// ignored here.
				mediaPlayer.start();
			} catch (IllegalStateException e) { }
			new Thread(new Runnable() 
			{
				@Override
				public void run() {
				}
			}).start();
		}
	}

	public native void onReceiveBTMessage(float f0, float f1, float f2, float f3, float f4, float f5, float f6);
	
	public native void onResetQ();
	
	/**
	 * Packs the ten values in argument order into one array; only the first four are logged, here
	 * and again by mHandler.
	 */
	public static void onRevieveQ(float value0, float value1, float value2, float w, float ax, float ay, float az, float gx, float gy, float gz)
    {
    	Message msg = new Message();
    	float[] fl = {value0, value1, value2, w, ax, ay, az, gx, gy, gz};
    	msg.obj = fl;
    	Log.i("getFloat", fl[0] + ", " + fl[1] + ", " + fl[2] + ", " + fl[3]);
    	mHandler.sendMessage(msg);
    }
    
	public native void onJNIReceiveGesture(int gesture);
	
	private native void backToSongSelectScene();
	
	/**
	 * Pairs a sample rate with a buffer size; confident starts false.
	 */
	class AudioParams 
	{
		int sampleRate;
		int bufferSize;
		boolean confident = false;

		AudioParams(int sr, int bs) 
		{
			sampleRate = sr;
			bufferSize = bs;
		}

		public String toString() 
		{
			return "sampleRate=" + sampleRate + " bufferSize=" + bufferSize;
		}
	}
	
	static 
	{
		// Loads the native library when the class is first loaded, before any native method here
		// can be called.
		System.loadLibrary("cocos2dcpp");
	}
	
	/**
	 * The message is sent from a new thread, but handler_tips belongs to the main thread, so the
	 * toast is shown there.
	 */
	public static void showToast(final String text)
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Message message = new Message();
    			message.obj = text;
				handler_tips.sendMessage(message);
			}
		}).start();
	}
	
	public void showTips(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The empty message is only a trigger; savePicture then runs on the main thread.
	 */
	public static void savePictureToSDCard()
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Message message = new Message();
				handler_savePicture.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Copies a bundled image asset to cool_gym.png at the root of external storage, replacing any
	 * existing file, and shows a long toast for missing storage, success or failure.
	 */
	public void savePicture()
	{
		 String sdStatus = Environment.getExternalStorageState(); 
	        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) 
	        { 
	            Toast.makeText(this, "未找到SD卡，图片保存失败", Toast.LENGTH_LONG).show();
	        }
	        else
	        {
	        	File file = new File(Environment.getExternalStorageDirectory().toString() + "/cool_gym.png");
	        	try (InputStream is = getContext().getAssets().open("pic_erweima_ipad.png");
	        			FileOutputStream fos = new FileOutputStream(file))
	        	{
		            // The whole asset is copied with one read into a buffer sized from available()
		            // and one write.
		            byte[] buffer = new byte[is.available()];  
		            is.read(buffer);    
		            fos.write(buffer); 
		            fos.close();
		            Toast.makeText(this, "图片保存成功，请到SD卡目录中查看", Toast.LENGTH_LONG).show();
				} 
	        	
	        	catch (IOException e) 
	        	{
					e.printStackTrace();
					Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
				}   	
	        }
	}
	
	private static final int BLE_CMD_START = 0;
	private static final int BLE_CMD_PAUSE = 1;
	private static final int BLE_CMD_STOP = 2;
	public final static float EnertyLock = 0.4f;
	public final static float EnertyLock_MAX = 20.4f;
	
	public double[] laxtA = {0.0,0.0,0.0};
    public ArrayList<Double> M = new ArrayList<Double>();
    
    private boolean isReset;

	private Vector<Float[]> GValue = new Vector<Float[]>();
	private Vector<Float[]> AValue = new Vector<Float[]>();
	
	private final float[] mRMatrix = new float[9];
	private final float[] mAMatrix = new float[3];
	private final float[] mGMatrix = new float[3];
	
	/**
	 * Shared by onCreate's delayed BLE setup and by onRevieveQ.
	 */
	static Handler mHandler;
}
