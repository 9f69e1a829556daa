/*
 * Declares the shared wire constants and the callback set of the UDP link. Every datagram starts
 * with one PACKET_TYPE byte, and listeners receive discovery results, send outcomes, incoming text
 * and connection changes.
 */
package com.eldetia.net;

import java.net.InetSocketAddress;
import java.util.ArrayList;

public interface CGSocketListener {

	// socket port define
	public static final short SERVER_PORT = 5884;
	/**
	 * Destination port for outgoing packets, including discovery and content acknowledgements;
	 * SERVER_PORT is the port the receiving side binds.
	 */
	public static final short CLINET_PORT = 5784;

	// package comman define
	public static final byte PACKET_TYPE_DISCOVER = 0x01;
	public static final byte PACKET_TYPE_REPLY = 0x02;
	public static final byte PACKET_TYPE_CONNECTED = 0x03;
	public static final byte PACKET_TYPE_DISCONNECTED = 0x04;
	public static final byte PACKET_TYPE_REPLY_CONNECTED = 0x05;
	public static final byte PACKET_TYPE_REPLY_DISCONNECTED = 0x06;
	public static final byte PACKET_TYPE_PULSE = 0x07;
	
	public static final byte PACKET_TYPE_CONTENT  = 0x10;
	public static final byte PACKET_TYPE_PRESS = 0x11;
	public static final byte PACKET_TYPE_RELEASE = 0x12;
	public static final byte PACKET_TYPE_GESTURE = 0x13;

	public static final byte PACKET_MOUSE_BUTTON_LEFT = 0x01;
	public static final byte PACKET_MOUSE_BUTTON_RIGHT = 0x02;
	public static final byte PACKET_MOUSE_BUTTON_MIDDLE = 0x03;

	// global seting
	public static final int PROTOCAL_VERSION = 0x02;
	/**
	 * Sizes every send and receive buffer. With the 5-byte content header, text longer than 1019
	 * bytes cannot be sent.
	 */
	public static final int MAX_PACKET_LENGTH = 1024;
	
	// socket error define
	public static final int CGError_NoConnection = 0x00;
	/**
	 * Together with CGError_NoConnection, these are the errorCode values passed to onSendFaild.
	 */
	public static final int CGError_HostException = 0x01;
	public static final int CGError_IoError = 0x02;
	public static final int CGError_Notknown = 0x03;
		
	void onHostFound(ArrayList<InetSocketAddress> hostList);
	
	void onSendSuccess(int tag);
	
	void onSendFaild(int tag, int errorCode);

	void onRecieve(String value, String from);
	
	void onConnected();
	
	void onDisconnected();
	
}
