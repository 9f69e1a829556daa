/*
 * Runs a UDP endpoint on SERVER_PORT that holds at most one peer, keyed by host address in
 * mAddress, and answers its control packets. service() blocks the calling thread in a receive
 * loop. It dispatches on the first byte of each datagram, replies through the same channel, and
 * reports connect, disconnect, content and acknowledgement events to the listener. A check posted
 * to the main looper drops the peer after more than five seconds without traffic, so mAddress and
 * lastPulse are shared between the receive thread and the main thread. The public channel is also
 * used elsewhere for sending, so outgoing packets leave from SERVER_PORT.
 */
package com.eldetia.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.Charset;

/*!
 * 
 * CGChannelServer is a UDP server.
 * It replies to discover, connect and disconnect requests and to heartbeats,
 * and passes received content to the CGSocketListener.
 */
public class CGChannelServer {
	public DatagramChannel channel;
	CGSocketListener listener;
// the buffer size for incoming and outgoing packet
	private final int MAX_SIZE = CGSocketListener.MAX_PACKET_LENGTH;
//connected target
	public volatile String mAddress = null;

//constructer	
	public CGChannelServer(CGSocketListener socketListener) throws IOException {
		listener = socketListener;
		// channel
		channel = DatagramChannel.open();
		DatagramSocket socket = channel.socket();
		SocketAddress localAddr = new InetSocketAddress(
				CGSocketListener.SERVER_PORT);
		socket.bind(localAddr);
		System.out.println("服务器启动");
		
		// Bound to the main looper, so pulseCheck runs on the main thread whichever thread built
		// this object.
		handler=new Handler(Looper.getMainLooper());
	}
	public String echo(String msg) {
		return "echo:" + msg;
	}
	private volatile long lastPulse = System.currentTimeMillis();
	Handler handler;
	// drops the connection when no packet came from the client for 5 seconds
	private Runnable pulseCheck=new Runnable() {
		@Override
		public void run() {
			// Runs about once a second. With lastPulse at 0, the checks at 1000 to 5000 ms pass,
			// since 5000 is not greater than 5000, and the check near 6000 ms disconnects.
			if(mAddress!=null&&(System.currentTimeMillis() - lastPulse) > 5000){
				mAddress=null;
				listener.onDisconnected();
				handler.removeCallbacks(pulseCheck);
			}else{
				checkPulse();
			}
		}
	};
	private void checkPulse(){
		handler.postDelayed(pulseCheck,  1000);
	}
	// this work is designed to receive from client
	public void service() {

		ByteBuffer receiveBuffer = ByteBuffer.allocate(MAX_SIZE);
		ByteBuffer mPacketBuffer = ByteBuffer.allocate(MAX_SIZE);

		while (channel.isOpen()) {
			try {
				receiveBuffer.clear();
				InetSocketAddress client = (InetSocketAddress) channel
						.receive(receiveBuffer);
				receiveBuffer.flip();
				
				// The absolute get leaves the position at 0, so the decode below still covers the
				// whole datagram. An empty datagram makes get(0) throw; the catch below logs it
				// and the loop waits for the next packet.
				byte cmd= receiveBuffer.get(0);
				String msg_ = Charset.forName("UTF-8")
						.decode(receiveBuffer).toString();
				Log.i("ip:" + client.getAddress(), ":" + client.getPort()
						+ ">" + msg_ + "thecmd = " + cmd+"mAddress="+mAddress+"client="+client.getAddress().getHostAddress());

				// scan respond
				if(cmd ==CGSocketListener.PACKET_TYPE_DISCOVER){
					// While a peer is held, a different host gets no discovery reply.
					if(mAddress==null||mAddress.equals(client.getAddress().getHostAddress())){
						channel.send(
								ByteBuffer.wrap(new byte[]{CGSocketListener.PACKET_TYPE_REPLY}) , client);
					}
				}
				// connect
				if(cmd==CGSocketListener.PACKET_TYPE_CONNECTED){
					if(mAddress==null||mAddress.equals(client.getAddress().getHostAddress())){
//						服务器标记为已连接
						lastPulse=System.currentTimeMillis();
						// lastPulse was refreshed just above, so this first check measures from
						// this packet rather than from an older value.
						checkPulse();
						mAddress = client.getAddress().getHostAddress();
						channel.send(ByteBuffer.wrap(new byte[]{CGSocketListener.PACKET_TYPE_REPLY}), client);
//						可以连接客户端的代码写在此处 
						listener.onConnected();
					}
				}
				// disconnect
				if(cmd==CGSocketListener.PACKET_TYPE_DISCONNECTED){
						channel.send(ByteBuffer.wrap(new byte[]{CGSocketListener.PACKET_TYPE_REPLY}), client);
						if(mAddress!=null&&mAddress.equals(client.getAddress().getHostAddress())){
							mAddress=null;
							//  断开client的代码写在此处 
							listener.onDisconnected();
							handler.removeCallbacks(pulseCheck);
						}
				}
				
				if(cmd==CGSocketListener.PACKET_TYPE_REPLY_CONNECTED){
					lastPulse=System.currentTimeMillis();
					if(mAddress==null||mAddress.equals(client.getAddress().getHostAddress())){
						lastPulse=System.currentTimeMillis();
						checkPulse();
						mAddress=client.getAddress().getHostAddress();
						listener.onConnected();
					}
				}
				if(cmd==CGSocketListener.PACKET_TYPE_REPLY_DISCONNECTED){
					if(mAddress!=null&&mAddress.equals(client.getAddress().getHostAddress())){
						mAddress=null;
//						result: did disconnected
						listener.onDisconnected();
					}
				}
				// received responsed from client
				if (cmd == CGSocketListener.PACKET_TYPE_CONTENT) {
					// Registers the sender as the peer when none is held. The second CONTENT block
					// below then sees mAddress set and delivers this same packet, so the two
					// blocks must stay in this order.
					if(mAddress==null){
						lastPulse=System.currentTimeMillis();
						checkPulse();
						mAddress=client.getAddress().getHostAddress();
						channel.send(ByteBuffer.wrap(new byte[]{CGSocketListener.PACKET_TYPE_REPLY}), client);
//						可以连接客户端的代码写在此处 
						listener.onConnected();
					}
				}
				if (cmd ==CGSocketListener.PACKET_TYPE_CONTENT) {
					if(mAddress!=null&&mAddress.equals(client.getAddress().getHostAddress())){
						lastPulse=System.currentTimeMillis();
						// Content layout is the type byte, a 4-byte big-endian tag, then UTF-8
						// text. For example, bytes 0x10 0 0 0 7 'h' 'i' give tag 7 and text "hi".
						receiveBuffer.position(1);
						int tag=receiveBuffer.getInt(); 
						receiveBuffer.position(5);
						String msg = Charset.forName("UTF-8")
						.decode(receiveBuffer).toString();
				Log.i("ip:" + client.getAddress(), ":" + client.getPort()
						+ ">" + msg + "tag = " + tag);
						listener.onRecieve(msg, client.getAddress().getHostAddress());
						// The 5-byte acknowledgement (REPLY plus the same tag) goes to
						// CLINET_PORT, not to the datagram's source port.
						InetSocketAddress realClient=new InetSocketAddress(client.getAddress(),CGSocketListener.CLINET_PORT);
						mPacketBuffer.clear();
						mPacketBuffer.put(CGSocketListener.PACKET_TYPE_REPLY);
						mPacketBuffer.putInt(tag);
						mPacketBuffer.flip();	
						channel.send(mPacketBuffer, realClient);
						mPacketBuffer.rewind();
					}
				}

				if(cmd ==CGSocketListener.PACKET_TYPE_REPLY){
					if(mAddress!=null&&mAddress.equals(client.getAddress().getHostAddress())){
					lastPulse=System.currentTimeMillis();
					try{
						
						// A bare one-byte REPLY, like the ones this class sends, leaves no 4 bytes
						// after position 1. getInt then throws, and the empty catch skips
						// onSendSuccess.
						receiveBuffer.position(1);
						int tag=receiveBuffer.getInt(); 
						listener.onSendSuccess(tag);
					}catch(Exception ex){
				}
					}
				}
				
				if(cmd ==CGSocketListener.PACKET_TYPE_PULSE){
					if(mAddress!=null&&mAddress.equals(client.getAddress().getHostAddress())){
						lastPulse=System.currentTimeMillis();
						channel.send(ByteBuffer.wrap(new byte[]{CGSocketListener.PACKET_TYPE_PULSE}) , client);
					}
				}
				
			} catch (IOException | RuntimeException e) {
				// Errors are logged and the loop continues. Once the channel is closed, isOpen()
				// turns false and service() returns.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Blocks the calling thread forever. Each pass binds a TCP listener on port 1989, accepts one
	 * connection and prints what arrives in chunks of up to 4096 bytes until the peer closes. It
	 * then closes both sockets and starts over.
	 */
	public void ServerReceviedByTcp() {
		// local socket definition
		while (true) {
			try (ServerSocket serverSocket = new ServerSocket(1989);
					// block the requst
					Socket server = serverSocket.accept()) {

				InputStream inputStream = server.getInputStream();
				int MAXDATASIZE = 4096;
				byte[] buffer = new byte[MAXDATASIZE];
				// get the real data size
				int temp = 0;
				while ((temp = inputStream.read(buffer)) != -1) {
					System.out.println(new String(buffer, 0, temp));
				}
				serverSocket.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

	}

}
