/*
 * Sends queued byte arrays as datagrams to a local UDP port from its own thread. run connects a
 * DatagramChannel to the first port in the inclusive range lowPort to highPort whose connect does
 * not throw. It then writes one queued buffer on each writable event. sendData may be called from
 * any thread, since the queue is guarded by locking on itself. An exception stops the loop; the
 * channel and the selector are closed in finally.
 */
package com.caldeto.rcmobile.rtsp.overhttp.connection;

import android.util.Log;

import com.caldeto.rcmobile.rtsp.overhttp.Reflector;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;

public class UdpConnection extends Thread {

	/**
	 * Each entry is sent as one datagram, in the order it was added.
	 */
	private ArrayList<ByteBuffer> buffer = new ArrayList<ByteBuffer>();
	private int lowPort = 0;
	private int highPort = 0;
	DatagramChannel socket = null;

	private volatile Boolean shouldClose = false;

	public UdpConnection(int lowPort, int highPort) {
		super();
		this.lowPort = lowPort;
		this.highPort = highPort;
	}

	/**
	 * Connecting a DatagramChannel only fixes the remote address and involves no handshake, so the
	 * first port whose connect does not throw is kept. For a range of 6970 to 6971, a successful
	 * connect on 6970 means 6971 is never tried.
	 */
	private void findPortInRangeAndConnect() throws Exception {
		int currentPort = lowPort;
		for (; currentPort <= highPort; ++currentPort) {
			try {
				InetAddress ih;
				ih = InetAddress.getLocalHost();
				InetSocketAddress isa = new InetSocketAddress(ih, currentPort);
				socket = DatagramChannel.open();
				socket.connect(isa);
				return;
			} catch (IOException e) {
				Log.i("UdpConnection was refused in port: ", e.toString());
			}
		}
		// Reached only if the connect attempt on every port in the range threw an IOException.
		throw new Exception(
				"UdpConnection couldn't connect to any ports in range: "
						+ lowPort + "-" + highPort);
	}

	@Override
	public void run() {
		Selector selector = null;
		try {
			Log.e("CaldeTo", "Starting running of UdpConnection");
			selector = Selector.open();
			findPortInRangeAndConnect();
			socket.configureBlocking(false);
			socket.register(selector, socket.validOps());
			while (selector.select() > 0 && shouldClose == false) {
				Iterator<SelectionKey> iterator = selector.selectedKeys()
						.iterator();
				while (iterator.hasNext()) {
					SelectionKey key = iterator.next();
					iterator.remove();
					Reflector.addObjectToMemoryPool(key);
					if (key.isConnectable()) {
						handleConenct(key);
					}
					// A connected datagram channel is almost always writable, so select returns at
					// once and each pass sends at most one buffer; Thread.yield gives other
					// threads a turn between passes.
					if (key.isWritable() && hasDataToSend()) {
						socket = (DatagramChannel) key.channel();
	
						ByteBuffer removedFromBuffer;
						synchronized (buffer) {
							removedFromBuffer = buffer.remove(0);
						}
						Reflector.addObjectToMemoryPool(removedFromBuffer);
						// On a connected DatagramChannel, write sends the buffer's remaining bytes
						// as a single datagram.
						socket.write(removedFromBuffer);
					}
				}
				Thread.yield();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only sets the flag; the finally block below is what actually closes the channel and
			// the selector.
			close();
		} finally {
			closeSocketAndStreams();
			IOUtils.closeQuietly(selector);
		}
	}

	private void closeSocketAndStreams() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				Log.i("Udp Connection", "socket close with exception: "
						+ e.toString());
			}
		}
	}

	public void sendData(byte[] data) {
		// ByteBuffer.wrap does not copy, so changes made to the array after this call alter what
		// is sent.
		ByteBuffer newData = ByteBuffer.wrap(data);
		Reflector.addObjectToMemoryPool(newData);
		synchronized (buffer) {
			buffer.add(newData);
		}
	}

	public void close() {
		synchronized (shouldClose) {
			shouldClose = true;
		}
	}

	private void handleConenct(SelectionKey key) throws IOException, Exception {
		SocketChannel socket = (SocketChannel) key.channel();
		if (!socket.finishConnect()) {
			throw new Exception("could'nt finish connection");
		}
	}

	private boolean hasDataToSend() {
		synchronized (buffer) {
			return (!buffer.isEmpty());
		}
	}
}
