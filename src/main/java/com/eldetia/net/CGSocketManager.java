/*
 * Owns the client side of the link. It starts a CGChannelServer on its own thread and sends
 * connect, disconnect, gesture and text packets through that server's channel to the peer in
 * mServerAddr at CLINET_PORT. connect2host, send and disconnect each start a short thread that
 * calls the synchronized CommandHandler.handleMessage directly, so building packets in the shared
 * buffer is serialized. Discovery runs as an AsyncTask that sends discover packets and collects
 * responders into mServerList. Listener events update mServerAddr where relevant and are relayed
 * to the outer listener through the UI thread and then the GL thread.
 */
package com.eldetia.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CGSocketManager implements CGSocketListener {
	static final String TAG = "CGSocketManager";

	private Cocos2dxActivity mActivity;
	private Handler mSocketHandler;
	CGChannelServer mCgChannelServer;
	DatagramChannel mSocketChannel;
	CGSocketListener mCGSocketListener;

	private int _tag;

	public int getTag() {
		return _tag;
	}

	public void setTag(int tag) {
		_tag = tag;
	}

	public CGSocketManager(Cocos2dxActivity activity,
			CGSocketListener listener) {
		mActivity = activity;
		mCGSocketListener = listener;
		// This thread's looper only runs posted work such as the connect timeout, because commands
		// call handleMessage directly.
		HandlerThread thread = new HandlerThread("Socket Thread");
		thread.start();
		mSocketHandler = new CommandHandler(thread.getLooper(), this);
		initServer();
	}

	// 是否测试模式
	final static boolean TEST_MODE = false;

	/**
	 * Becomes the discovery target in place of the default only when TEST_MODE is true.
	 */
	final static String TEST_SERVER_IP = "192.168.1.19";

	private void initServer() {
		Thread thread  = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// mCgChannelServer stays null until this thread reaches here; until then
					// sendPacket throws an IOException.
					mCgChannelServer = new CGChannelServer(CGSocketManager.this);
					mSocketChannel = mCgChannelServer.channel;
					// service() blocks until the channel is closed, so the next line runs only
					// after destroy().
					mCgChannelServer.service();
					mSocketChannel.configureBlocking(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	public void destroy() {
		// Closing the channel interrupts the blocking receive in service(), which ends the server
		// thread.
		mSocketHandler.getLooper().quit();
		try {
			if (mSocketChannel != null) mSocketChannel.close();
		} catch (IOException e) {
		}
	}

	public void scan() {
		// 扫描本地服务器
		// 发送广播信息
		new DiscoverTask(this).execute();
	}

	private ArrayList<InetSocketAddress> mServerList = new ArrayList<InetSocketAddress>();

	private SocketAddress mServerAddr = null;

	public void connect2host(final String value) {
		// The target is set before any reply arrives. onConnected later replaces it with the
		// address the server actually registered, and the 5-second check in handleMessage clears
		// it through onDisconnected if no connection was made.
		mServerAddr = new InetSocketAddress(value, CLINET_PORT);
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = mSocketHandler.obtainMessage(MSG_CONNNECT_MSG);
				mSocketHandler.handleMessage(msg);
			}
		});
		thread.start();
	}

	public void send(final String data, final int tag) {
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = mSocketHandler.obtainMessage(MSG_STRING_MSG);
				msg.obj = data;
				msg.arg2 = tag;
				mSocketHandler.handleMessage(msg);
			}
		});
		thread.start();
	}

	public void disconnect() {
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = mSocketHandler.obtainMessage(MSG_DISCONNECT_MSG);
				mSocketHandler.handleMessage(msg);
			}});
		thread.start();
	}
	
	public boolean isConnected(){
		// connected once the server has marked the host's answer, not when connect2host names it
		boolean connected = mServerAddr!=null && mCgChannelServer!=null && mCgChannelServer.mAddress!=null;
		Log.d(TAG,"connected = " + connected);
		return connected;
	}
	
	public InetSocketAddress host(){
		return (InetSocketAddress) mServerAddr;
	}

	/*
	 * message handling definition
	 */
	private static final int MSG_KEY_COMMAND = 0x04;
	private static final int MSG_STRING_MSG = 0x05;
	private static final int MSG_CONNNECT_MSG = 0x06;
	private static final int MSG_DISCONNECT_MSG = 0x07;

	private final class CommandHandler extends Handler {
		private ByteBuffer mPacketBuffer = ByteBuffer.allocate(MAX_PACKET_LENGTH);
		CGSocketListener listener;
		private CommandHandler(Looper looper, CGSocketListener socketListener) {
			super(looper);
			listener = socketListener;
		}

		/**
		 * Synchronized because each command runs on its own thread and all of them share
		 * mPacketBuffer.
		 */
		public synchronized void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONNNECT_MSG:
				// Posted through the looper, so the check runs on the socket thread 5000 ms after
				// the CONNECTED packet is sent.
				this.postDelayed(new Runnable(){
					@Override
					public void run() {
						if (!isConnected()) onDisconnected();
					}
				}, 5000);
				onConnectCommand();
				break;
			case MSG_KEY_COMMAND:
				onGestureCommand(msg.arg1);
				break;
			case MSG_STRING_MSG:
				onStringMsg((String) msg.obj, msg.arg2);
				break;
			case MSG_DISCONNECT_MSG:
				onDisconnectCommand();
				break;
			}
		}

		private synchronized void onConnectCommand() {
			if (mServerAddr != null) {
				mPacketBuffer.clear();
				mPacketBuffer.put(PACKET_TYPE_CONNECTED);
				mPacketBuffer.flip();
				try {
					sendPacket();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					onDisconnected();
				} catch (IOException e) {
					e.printStackTrace();
					onDisconnected();
				}
			}
		}
		private synchronized void onDisconnectCommand() {
			if (mServerAddr != null) {
				mPacketBuffer.clear();
				mPacketBuffer.put(PACKET_TYPE_DISCONNECTED);
				mPacketBuffer.flip();
				try {
					sendPacket();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		private synchronized void onGestureCommand(int dirction) {
			if (mServerAddr != null) {
				mPacketBuffer.clear();
				// The gesture packet is 13 bytes: the type byte, an 8-byte timestamp and a 4-byte
				// direction.
				mPacketBuffer.put(PACKET_TYPE_GESTURE);
				mPacketBuffer.putLong(System.currentTimeMillis());
				mPacketBuffer.putInt(dirction);
				mPacketBuffer.flip();
	
				try {
					sendPacket();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		private synchronized void onStringMsg(String value, int tag) {
			if (mServerAddr != null) {
				mPacketBuffer.clear();
				mPacketBuffer.put(PACKET_TYPE_CONTENT);
				mPacketBuffer.putInt(tag);
				try {
					// getBytes uses the default charset, which is UTF-8 on Android and matches the
					// receiver's decode. With the 5-byte header, text over 1019 bytes overflows
					// the 1024-byte buffer and is reported as CGError_IoError.
					mPacketBuffer.put(value.getBytes());
					mPacketBuffer.flip();
					sendPacket();
					// Success here only means the whole datagram was handed to the channel. The
					// peer's tagged acknowledgement is reported separately by CGChannelServer.
					listener.onSendSuccess(tag);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					listener.onSendFaild(tag, CGError_HostException);
				} catch (IOException | BufferOverflowException e) {
					e.printStackTrace();
					listener.onSendFaild(tag, CGError_IoError);
				}
				mPacketBuffer.rewind();
			}else{
				// A null target means no connect has succeeded yet or the link was dropped.
				listener.onSendFaild(tag, CGError_NoConnection);
			}
		}

		private synchronized void sendPacket() throws UnknownHostException,
				IOException {

			Log.i(TAG,
					"send try" + String.valueOf(mServerAddr)
							+ (mCgChannelServer != null ? mCgChannelServer.channel : null));
			
			// Sending through the server's channel makes packets leave from SERVER_PORT, so
			// replies land in the server's receive loop.
			if (mServerAddr != null && mCgChannelServer != null && mCgChannelServer.channel != null){
				int sendedsize = mCgChannelServer.channel.send(
						mPacketBuffer, mServerAddr);
				
				Log.i(TAG,
						"sending to" + String.valueOf(mServerAddr));
				// In blocking mode a datagram is sent whole or not at all. A shortfall, or a
				// missing channel or target, ends in the IOException below.
				if (sendedsize >= mPacketBuffer.limit()) return;
			}
			throw new IOException("send faild");
		}
	}

	private class DiscoverTask extends AsyncTask<Void, Void, Void> {
		CGSocketListener listener;
		public DiscoverTask(CGSocketListener socketListener) {
			listener = socketListener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// buf holds the 2-byte request and is reused for the reply, so a longer reply is cut
			// to 2 bytes.
			byte[] buf = new byte[2];
			InetAddress addr;
			try {
				// the system property cg.scan.address, when set, replaces the fixed address
				addr = Inet4Address.getByName(System.getProperty("cg.scan.address", TEST_MODE ? TEST_SERVER_IP : "255.255.255.255"));
				try (DatagramSocket socket = new DatagramSocket()) {
					// Waits at most 8 seconds for a reply. A timeout is an IOException, caught
					// below, and the list is then reported unchanged.
					socket.setSoTimeout(8000);
					DatagramPacket dp = new DatagramPacket(buf, buf.length,
							addr, CLINET_PORT);

					buf[0] = PACKET_TYPE_DISCOVER;
					buf[1] = PROTOCAL_VERSION;
					// Three copies of the same request are sent, but only the first reply that
					// arrives is read.
					for (int i = 0; i < 3; i++) {
						socket.send(dp);
					}

					// After receive, dp carries the responder's address and port, which is what
					// gets stored below.
					socket.receive(dp);
					if (dp.getLength() == 1) {
						if (dp.getData()[0] == PACKET_TYPE_REPLY) {
						} else {
							// A reply that is not a single REPLY byte clears the current target.
							mServerAddr = null;
						}
					} else {
						mServerAddr = null;
					}
					// mServerList persists across scans, and InetSocketAddress equality compares
					// both address and port, so each responder appears once.
					if (!mServerList.contains(dp.getSocketAddress())) {
						mServerList.add((InetSocketAddress) dp
								.getSocketAddress());
					}

					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			// Runs on the AsyncTask's background thread and passes the live list, which a later
			// scan may still grow.
			listener.onHostFound(mServerList);
			return null;
		}
	}

	@Override
	public void onSendFaild(final int tag, final int errorCode) {
		Log.i(TAG, "onSendFailed " + tag + "errorCode: " + errorCode);
		// Every callback here hops to the UI thread and then to the GL thread, so the outer
		// listener's native calls run on the GL thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						mCGSocketListener.onSendFaild(tag,errorCode);
					}
				});
			}
		});
	}

	@Override
	public void onSendSuccess(final int tag) {
		Log.i(TAG, "onSendSuccess " + tag);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						mCGSocketListener.onSendSuccess(tag);
					}
				});
			}
		});
	}

	@Override
	public void onHostFound(final ArrayList<InetSocketAddress> hostList) {
		Log.i(TAG, "onHostFound");
		for (int i = 0; i < hostList.size(); i++) {
			Log.i(TAG,
					"found server At: "
							+ hostList.get(i).getAddress().getHostAddress()
							+ "\nabout: " + hostList.get(i).toString());
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						mCGSocketListener.onHostFound(hostList);
					}
				});
			}
		});
	}

	@Override
	public void onRecieve(final String value, final String from) {
		Log.i(TAG, "onDatarecieve: " + value + "from:" + from + "isConnected="+isConnected());
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						mCGSocketListener.onRecieve(value,from);
					}
				});
			}
		});
	}

	@Override
	public void onConnected() {
		Log.i(TAG, "onConnected");
		// Points sends at whichever host the channel server registered, at CLINET_PORT, even if
		// connect2host named a different one.
		mServerAddr= new InetSocketAddress(mCgChannelServer.mAddress,CLINET_PORT);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						mCGSocketListener.onConnected();
					}
				});
			}
		});
	}

	@Override
	public void onDisconnected() {
		Log.i(TAG, "onDisconnected");
		// Clearing the target makes later sends fail with CGError_NoConnection and makes
		// isConnected() return false.
		mServerAddr= null;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						mCGSocketListener.onDisconnected();
					}
				});
			}
		});
	}
}
