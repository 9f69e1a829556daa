/*
 * Finds a Bluetooth device named HMSoft, bonds or connects to it over RFCOMM, and decodes its
 * stream of sensor frames for the activity. startBluetooth checks the adapter, then on a worker
 * thread findBluetoothDevices registers mBluetoothBroadcastReceiver and starts discovery. The
 * receiver bonds the device or, once it is bonded, hands it to connectInBackground, which calls
 * connect. connect starts a ConnectedThread that turns received bytes into hex text in the static
 * buffer bf, splits that text into frames by prefix, and passes acceleration, temperature and
 * rotation values to the activity's onReceiveBTMessage. caculateS, caculateM and write2SDCard are
 * standalone helpers.
 */
package com.eldetia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothHelper {
	
	 
	
	
	/**
	 * Owns one connected socket; run blocks on reads until the socket fails or is closed, and
	 * write sends raw bytes on the caller's thread.
	 */
	public  class ConnectedThread extends Thread {
	    private final BluetoothSocket mmSocket;
	    private final InputStream mmInputStream;
	    private  final OutputStream mmOutputStream;
	 
	    public ConnectedThread(BluetoothSocket socket) {
	        mmSocket = socket;
	        InputStream tmpInputStream = null;
	        OutputStream tmpOutputStream = null;
	 
	        // If either stream cannot be obtained, the exception is only printed and the matching
	        // field stays null.
	        try {
	            tmpInputStream = socket.getInputStream();
	            tmpOutputStream = socket.getOutputStream();
	        } catch (Exception e) { 
	            e.printStackTrace();
	        }
	 
	        mmInputStream = tmpInputStream;
	        mmOutputStream = tmpOutputStream;
	    }
	 
	    public void run() { 
	        byte[] buffer = new byte[1024];  
	        int bytes; 
	         StringBuffer b = new StringBuffer();
	         
	        while (true) {
	            try { 
	            	bytes = mmInputStream.read(buffer); 
	             
	              // Only a read that returned data is parsed; its hex text is appended to the
	              // shared buffer bf, so a frame split across two reads is joined before parsing.
	              if(bytes>=1){
	            	byte[]  buf_data = new byte[bytes];

		            for(int i=0; i<bytes; i++){
		                buf_data[i] = buffer[i];
		            } 
		            String s = new String(buf_data);

		            Message msg = new Message();

		            msg.obj = s;
		            msg.what = 1;
		            String str=bytesToString(buffer, bytes);
		            bf.append(str); //将从串口读到的数据缓存在Buffer中
		             
		            // Parsing waits until 32 hex characters (16 bytes) are buffered, even for the
		            // 8-character tokens, and each branch consumes from the front so the loop
		            // advances; any unknown prefix clears the whole buffer to resynchronise.
		            while(bf.length()>=32)//判断Buffer中是否有完整的一帧数据在
		            { 
		            	if(bf.toString().startsWith("A00001"))
		            	{
		            		String s1=bf.substring(0, 8);
			            	Log.i("开始侦测", s1);
			            	 bf.delete(0, 8);
		            	}
		            	else if(bf.toString().startsWith("A01"))
		            	{
		            		String s1=bf.substring(0, 8);
		            		 
		            		short v=(short) (  Integer.valueOf( s1.substring(3, 6), 16) & 0xFFFF);
			            	float Value=(float) (v*0.01); 
			            	bf.delete(0, 8);
		            	}
		            	else if(bf.toString().startsWith("A8"))
		            	{
		            		String s1=bf.substring(0, 32);//提取完整的一帧数据
			            	bf.delete(0, 32); 
				            	      
				            // Each field is 4 hex digits taken as a signed 16-bit value and scaled
				            // so the full range maps to about ±16, e.g. "FFFF" gives -1 and
				            // -1*16/32768 ≈ -0.00049, while "4000" gives 16384 and 8.0.
				            short ax=(short) (  Integer.valueOf( s1.substring(2, 6), 16) & 0xFFFF);
				            float AX=(float) ax*16/32768;
				            
				            short ay=(short) (  Integer.valueOf(s1.substring(6, 10), 16) & 0xFFFF);
				            float AY=(float) ay*16/32768;
				            
				            short az=(short) (  Integer.valueOf(s1.substring(10, 14), 16) & 0xFFFF);
				            float AZ=(float) az*16/32768;
				            
				            
				            short tem=(short) (  Integer.valueOf(s1.substring(14, 18), 16) & 0xFFFF);
				            // The arithmetic is integer, so fractions are dropped before the float
				            // store, e.g. tem 0 gives 1320/280 = 4 and then 39.0.
				            float Temperature=(tem+1320)/280+35;
		                    
				            short gx=(short) (  Integer.valueOf(s1.substring(18, 22), 16) & 0xFFFF);
				            // The product is computed in int, so even 32767*2000 fits; e.g. 16384
				            // becomes 16384*2000/32768 = 1000.
				            gx=(short)(gx*2000/32768);
				            
				            short gy=(short) (  Integer.valueOf(s1.substring(22, 26), 16) & 0xFFFF);
				            gy=(short)(gy*2000/32768);
				            
				            short gz=(short) (  Integer.valueOf(s1.substring(26, 30), 16) & 0xFFFF);
				            gz=(short)(gz*2000/32768);
				            
				            // This callback runs on the reader thread, not the UI thread.
				            mActivity.onReceiveBTMessage(AX, AY, AZ, Temperature, gx, gy, gz);
				            //在这里回调了数据包 
				             
				          
				            String temp=String.valueOf(AX)+","+String.valueOf(AY)+","+String.valueOf(AZ)+","+gx
		                    		+","+gy+","+gz;
		                    
		                    // Exponential smoothing moves each stored estimate 10% toward the new
		                    // reading, e.g. estimate 0 and AX 1.0 give 0.1, leaving 0.9 after
		                    // subtraction.
		                    float alpha = filter_factor;
		                    float beta= 1- alpha;
		                    
		                    global_gx = alpha * global_gx + beta * AX;  
		                    AX  = AX - global_gx;
		                	
		                    global_gy = alpha * global_gy + beta * AY;  
		                    AY  = AY - global_gy;
		                	
		                    global_gz = alpha * global_gz + beta * AZ;  
		                    AZ  = AZ - global_gz;
		            	}
		            	else if(bf.toString().startsWith("A00000"))
		            	{
		            		String s1=bf.substring(0, 8);
			            	Log.i("停止侦测", s1);
			            	 bf.delete(0, 8);
		            	}
		            	else
		            	{
		            		bf.delete(0, bf.length());
		            	}
		            }//while(bf.length>=32)结束
	              }
	            }//try结束 
	            catch (IOException e) {
	                e.printStackTrace();
	                break;
	            }
	        }//while(true)结束
	    }//run结束
	 
	 
	    /**
	     * Any failure, including a null stream from the constructor, yields false rather than an
	     * exception.
	     */
	    public boolean write(byte[] bytes) {
	        try {
	            mmOutputStream.write(bytes);
	            return true;
	        } catch (Exception e) { 
	            return false;
	        }
	    }
	 
	    /**
	     * Closing the socket makes a blocked read in run fail, which ends that thread; close
	     * errors are ignored.
	     */
	    public void cancel() {
	        try {
	            mmSocket.close();
	        } catch (Exception e) { 
	        }
	    }
	    
	    /**
	     * Weight kept by the old estimate in the smoothing inside run; the new reading gets 1 -
	     * 0.9 = 0.1.
	     */
	    private static final float filter_factor= 0.9f;  
	    private float global_gx;  
	    private float global_gy; 
	    private float global_gz; 
	    
	    
	 
	}//ConnectedThread类结束
	/**
	 * Static, so all helper instances share one live connection; connect cancels the previous
	 * thread before replacing it.
	 */
	private static ConnectedThread mConnectedThread = null;//实例化线程
	private static int connectState;//蓝牙连接状态
	private static BluetoothAdapter bluetoothAdapter;//本地蓝牙适配器
	/**
	 * Holds received bytes as uppercase hex text, two characters per byte, until run parses them
	 * into frames.
	 */
	private static StringBuffer bf = new StringBuffer(""); 
	//均值滤波
	private static final int N=4; 
	 private static  final double MTH = 2;
	
	
	 public boolean fileCreated=false;
	 
	 /**
	  * Used to register receivers and start activities, and as the target of the decoded sensor
	  * values.
	  */
	 private CoolAGuitarForTV mActivity;
	 private Context mContext;
	 
	 
	public BluetoothHelper(CoolAGuitarForTV mActivity, Context applicationContext) {
		  this.mActivity=mActivity;
		  this.mContext=applicationContext;
	}
	
	/**
	 * Registers the receiver for discovery results only; findBluetoothDevices registers it for
	 * bond changes too.
	 */
	public void registerIntentFilter()
	{
		IntentFilter mIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		mActivity.registerReceiver(mBluetoothBroadcastReceiver, mIntentFilter); 
	}

	public void startBluetooth() {
		
	      
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null){
			// The enable request is started but not waited for; the code goes on to list bonded
			// devices and start discovery.
			if(!bluetoothAdapter.isEnabled()){
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mActivity.startActivity(enableBtIntent);
			}

			Set<BluetoothDevice> pairedDevices = bluetoothAdapter
					.getBondedDevices(); 
			if (pairedDevices.size() > 0){
				for (BluetoothDevice device : pairedDevices) {
					System.out.println(device.getAddress());
					System.out.println(device.getName());
				}
			}

			// Find for devices
			new Thread(new Runnable() {
				public void run() {
					findBluetoothDevices();
				}
			}).start();

		} else {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Toasts must be shown from the UI thread, hence runOnUiThread.
					Toast.makeText(mActivity, "本机没有蓝牙设备",
							Toast.LENGTH_LONG).show();
				}
			});
		}
		
	}

	 private BroadcastReceiver mBluetoothBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.i("Bluetooth", "Found:" + device.getName()
						+ device.getAddress());
				// A device with no name never matches, because the call is made on the literal.
				if ("HMSoft".equals(device.getName())) {
					 Log.i("BT","取消配对");
					 // Discovery is stopped before bonding or connecting, since an ongoing scan
					 // competes with the connection.
					 bluetoothAdapter.cancelDiscovery();
				  	 connectState = device.getBondState();
					 switch (connectState) {
					          // Bonding is started through the device's no-arg createBond found by
					          // reflection; a failure is only printed.
					          case BluetoothDevice.BOND_NONE:
					            try {
					              Method createBond = BluetoothDevice.class.getMethod("createBond");
					              createBond.invoke(device);
					              
					            } catch (Exception e2) {
					              e2.printStackTrace(); }
					            break;
					          // A bonded device gets the RFCOMM connection directly.
					          case BluetoothDevice.BOND_BONDED:
					            try {
					              connectInBackground(device);
					              Log.i("BT", "开始连接");
					            }
					            
					           catch (Exception e1)
					            {
					              e1.printStackTrace();
					              } 
					            break; 
					            
					        }

				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				 BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				 // Only a change to the bonded state triggers a connection; BONDING and NONE are
				 // ignored.
				 if ("HMSoft".equalsIgnoreCase(device.getName())) {
					 connectState = device.getBondState();
				     switch (connectState) {
					          case BluetoothDevice.BOND_BONDED:
					            try {
					               connectInBackground(device);
					            }
					            catch (Exception e1)
					            {
					              e1.printStackTrace();
					              } 
					            
					            
					            break;
					          default:
					        	  break;
					        }
				 }
			}
		}
				
	};

	// onReceive runs on the main thread, so the blocking connect runs on a thread of its own; the
	// receiver is kept until the bonded target is reached.
	private void connectInBackground(final BluetoothDevice device) {
		//解除绑定
		mActivity.unregisterReceiver(mBluetoothBroadcastReceiver);
		// connect blocks until the socket connects or fails; a failure is only printed and nothing
		// retries.
		new Thread(new Runnable() {
			public void run() {
				try {
					connect(device);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
		 
	
	public  void findBluetoothDevices() { 
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
      	// Scan-mode and adapter-state broadcasts also reach onReceive but match neither of its
      	// branches.
      	intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mActivity.registerReceiver(mBluetoothBroadcastReceiver, intentFilter);
		bluetoothAdapter.startDiscovery();
	}

	public void connect(BluetoothDevice device) throws IOException {
		UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		// Creates a socket for the fixed service UUID; connect below blocks, so callers keep it
		// off the main thread.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuid);
		try {
			socket.connect();
		} catch (IOException e) {
			// The socket is closed before the exception is rethrown, so a failed attempt leaves no
			// open socket.
			socket.close();
			throw e;
		}
		Log.i("BT","Connected");
		if (mConnectedThread != null)
		{
			mConnectedThread.cancel();
			
		}
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
	   
		}
		 
		
	 
	
	/**
	 * Previous sample used by caculateM; it starts at zero, so the first result measures distance
	 * from the origin.
	 */
	public double[] laxtA = {0,0,0};
	public  ArrayList<Double> M =new ArrayList<Double>();
	 
	/**
	 * Euclidean length of the vector: squares and their sum are computed in float before the
	 * square root, e.g. (3, 4, 0) gives 5.0.
	 */
	public  double caculateS(float AX, float AY, float AZ) {
		double result=0;
		float x=AX*AX;
		float y=AY*AY;
		float z=AZ*AZ;
		double d=x+y+z;
		result=Math.sqrt(d);
		return result;
	}
 
	public  double caculateM(float AX, float AY, float AZ) {
		 // Sum of absolute per-axis changes since the last call, e.g. previous (0,0,0) and new
		 // (1,-2,0.5) give 3.5, which is then appended to M.
		 double r=Math.abs   (AX-laxtA[0])+Math.abs(AY-laxtA[1])  +Math.abs(AZ-laxtA[2]);
		 laxtA[0] = AX;
		 laxtA[1] = AY;
		 laxtA[2] = AZ;
		 M.add(r);
		 double Mi=average(M);
		return Mi;
	} 
	
	/**
	 * Averages every entry before trimming, so once full it averages five values and then drops
	 * the oldest, leaving four for the next add; an empty list would yield NaN.
	 */
	private  double average(ArrayList<Double> m) {
	   double   sum=0;	 
 
	  for(int i=0;i<m.size();i++)
	  {
		  sum +=m.get(i) ;
	  }
		 double rel=sum/m.size();
		 if(m.size()>N)
		 {
		 m.remove(0);
		 }
		 return rel;
	}
	
	 public static  String bytesToString(byte[] b, int length) {
		StringBuilder sbu=new StringBuilder("");
		for (int i = 0; i < length; i++) { 
			// Masking with 0xFF stops negative bytes from sign-extending, so byte -88 prints as
			// "A8", not "FFFFFFA8".
			sbu.append(String.format("%02X",b[i] & 0xFF));
		}
		return sbu.toString();
	}
	
	//录制
		public static final String FILE_NAME = "Sensor_data.txt";
		private  FileOutputStream fileOutputStream ;

		 
		/**
		 * The stream is opened lazily in append mode in the app's external files directory and
		 * kept open for later calls; if opening fails the field stays null and the next call tries
		 * again.
		 */
		public void write2SDCard(String write_str){
			byte []  bytes = write_str.getBytes();
			try {
				if (fileOutputStream == null)
					fileOutputStream = new FileOutputStream(new File(mContext.getExternalFilesDir(null), FILE_NAME), true);
				fileOutputStream.write(bytes);
			} catch (IOException e) { 
				e.printStackTrace();
			}
		}
		public 		boolean start=false;
		public 	    boolean pause=true;
		public  	boolean finish=false;
	
	

}
