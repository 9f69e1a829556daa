package com.eldetia.net;

import static testsupport.Wait.until;
import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import testsupport.Natives;

/** Both tests play the peer on 127.0.0.1:5784, one at a time. */
@RunWith(RobolectricTestRunner.class)
public class CGSocketHelperTest {
	/**
	 * The packet most recently received by the peer; answer replies to its sender, so receive must
	 * come first.
	 */
	DatagramPacket last;

	DatagramSocket peer() throws Exception {
		Natives.reset();
		Robolectric.buildActivity(CoolAGuitarForTV.class).setup();
		// Waits until the game's channel server exists, since it binds after setup.
		assertTrue("the game's server holds UDP 5884", until(() -> CGSocketHelper.manager.mCgChannelServer != null));
		DatagramSocket peer = new DatagramSocket(5784, InetAddress.getByName("127.0.0.1"));
		// 5 s timeout, so a missing packet fails the test instead of hanging it.
		peer.setSoTimeout(5000);
		return peer;
	}

	byte[] receive(DatagramSocket peer) throws Exception {
		// 64 bytes covers every packet expected here; a longer datagram would be cut to fit.
		last = new DatagramPacket(new byte[64], 64);
		peer.receive(last);
		return Arrays.copyOf(last.getData(), last.getLength());
	}

	void answer(DatagramSocket peer, byte... data) throws Exception {
		peer.send(new DatagramPacket(data, data.length, last.getSocketAddress()));
	}

	@Test
	public void link() throws Exception {
		try (DatagramSocket peer = peer()) {
			CGSocketHelper.connectToHost("127.0.0.1");
			assertArrayEquals(new byte[] {3}, receive(peer));
			answer(peer, (byte) 5);
			assertTrue(Natives.await("onConnectedN"));
			assertTrue(CGSocketHelper.isConnected());
			CGSocketHelper.send("hi", 7);
			// Id 7 goes as the four big-endian bytes 0,0,0,7 after tag 0x10, followed by the text
			// bytes.
			assertArrayEquals(new byte[] {0x10, 0, 0, 0, 7, 'h', 'i'}, receive(peer));
			assertTrue(Natives.await("onSendSuccessN 7"));
			CGSocketHelper.send("x".repeat(2000), 10);
			// A 2000-character text does not fit in one packet, so the send fails with id 10 and
			// code 2.
			assertTrue("too long for one packet", Natives.await("onSendFaildN 10 2"));
			// An empty reply and a two-byte reply come first and must be ignored. Only the full
			// tagged packet with id 9 yields onRecieveN yo and the answer 2,0,0,0,9, which echoes
			// that id.
			answer(peer);
			answer(peer, (byte) 0x10, (byte) 0);
			answer(peer, (byte) 0x10, (byte) 0, (byte) 0, (byte) 0, (byte) 9, (byte) 'y', (byte) 'o');
			assertTrue(Natives.await("onRecieveN yo"));
			assertArrayEquals("only the tagged reply", new byte[] {2, 0, 0, 0, 9}, receive(peer));
			// Six seconds of loop time with no traffic must make the helper drop the link.
			ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
			assertTrue(Natives.await("onDisconnectedN"));
			assertFalse(CGSocketHelper.isConnected());
			CGSocketHelper.send("hi", 8);
			// A send while disconnected fails with code 0 for id 8.
			assertTrue(Natives.await("onSendFaildN 8 0"));
			Natives.reset();
			// On reconnect the connect byte goes out but the peer stays silent, so the link never
			// comes up and drops after the wait.
			CGSocketHelper.connectToHost("127.0.0.1");
			assertArrayEquals(new byte[] {3}, receive(peer));
			assertFalse("no answer yet", CGSocketHelper.isConnected());
			ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
			assertTrue("no answer in 5 s", Natives.await("onDisconnectedN"));
		}
	}

	@Test
	public void scan() throws Exception {
		assertEquals("127.0.0.1", System.getProperty("cg.scan.address"));
		try (DatagramSocket peer = peer()) {
			CGSocketHelper.scan();
			// A scan sends 1,2, and a reply byte of 2 makes the helper report the sender's
			// address.
			assertArrayEquals(new byte[] {1, 2}, receive(peer));
			answer(peer, (byte) 2);
			assertTrue(Natives.await("onHostFoundN 127.0.0.1"));
		}
	}
}
