/*
 * Runs a non-blocking TCP client on its own thread that sends a header, checks that the first
 * reply contains "200 OK", and then passes each later read to the listener both as raw bytes and
 * as a string. The address, port, header and listener setters must be called before the thread
 * starts. run connects, queues the header, and loops on a selector until select returns zero,
 * close is requested, or an exception ends it. Strings queued in sendBuffer are written one per
 * writable event. The listener hears of failures, and of an end before any reply; the selector and
 * channels are closed on the way out.
 */
package com.caldeto.rcmobile.rtsp.overhttp.connection;

import android.util.Log;

import com.caldeto.rcmobile.rtsp.exception.InvalidHTTPResponse;
import com.caldeto.rcmobile.rtsp.overhttp.Reflector;
import com.caldeto.rcmobile.rtsp.overhttp.listenner.IGetConnectionListenner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class GetConnection extends Thread {

	private static final String TAG = "GetConnectionUnblocking";

	private IGetConnectionListenner listenner;

	private String address;
	private int port;
	private String header;
	private static final int BUFFER_SIZE = 32768;
	/**
	 * Reused for every read and cleared each time, so readData copies the bytes out before
	 * returning them.
	 */
	private ByteBuffer buf = ByteBuffer.allocate(BUFFER_SIZE);

	/**
	 * Strings are written in the order they were added, one per writable event; the header is
	 * always the first entry.
	 */
	private List<String> sendBuffer = new ArrayList<String> ();

	/**
	 * Set once the header is queued and cleared when the first readable event is handled; the
	 * finally block reads true as "ended before any reply arrived".
	 */
	private boolean isFirstMessage = false;

	/**
	 * Checked only after select returns, so a close request takes effect on the next ready event
	 * rather than at once.
	 */
	private Boolean shouldClose = false;

	public void setHeader(String newHeader) {
		header = null;
		header = newHeader;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setAddress(String newAddress) {
		address = newAddress;
	}

	public void setListenner(IGetConnectionListenner listenner) {
		this.listenner = listenner;
	}

	@Override
	public void run() {
		Selector sel = null;
		Log.e("CaldeTo", "Started running Get connection");
		try {
			sel = Selector.open();
	
			// The channel connects in blocking mode inside openAndConfigureChannel, so by the time
			// it is registered it can already be read and written.
			openAndConfigureChannel(sel);
						
			// Only queued here; the header is actually written on the first writable event.
			sendData(header);			
			isFirstMessage = true;

				while (sel.select() > 0 && shouldClose == false) {
					Iterator<SelectionKey> iterator = sel.selectedKeys()
							.iterator();
					while (iterator.hasNext()) {
						SelectionKey key = iterator.next();
						// The key must be removed from the selected set, or the selector would
						// keep returning it as already selected.
						iterator.remove();
						Reflector.addObjectToMemoryPool(key);
						if (key.isReadable()) {
							byte[] data = readData(key);							
							String dataAsString = new String(data);
							Reflector.addObjectToMemoryPool(dataAsString);
							
							// the first response must be the HTTP status line
							if(isFirstMessage)
							{
								isFirstMessage = false;
								// This is a substring test on the whole first read: "HTTP/1.0 200
								// OK\r\n..." passes, while "HTTP/1.0 404 Not Found" throws. Only
								// the first chunk is tested, however it was split.
								if( !dataAsString.contains("200 OK") )
								{									
									Log.e("GetConnection", "Server returned response code = " + dataAsString);
									throw new InvalidHTTPResponse();
								} else {
									Log.i("GetConnection", "Connected successfully.");
									listenner.getConnectionConnectedSucessfully();
									// continue skips the write check for this key until the next
									// pass.
									continue;
								}
							}else{
								listenner.getConnectionDidReadRawData(data);
								listenner.getConnectionDidReceiveData(dataAsString);
								continue;
							}
						}
						if (key.isWritable() && hasDataToSend()) {
							sendDataToServer(key);
						}
					}
				}
				
		} catch (Exception e) {
			// The finally block still runs after this, so a failure that happens while
			// isFirstMessage is true also reaches the listener a second time as "finished before
			// expected".
			handleError(e.toString());
			e.printStackTrace();
			return;
		} finally {
			// Still true means the loop ended (close, or an exception on the first read) before
			// the status line was handled.
			if(isFirstMessage)
			{
				handleError("finished before expected");
			} else {
				Log.e("GetConnection", "closing connection");
			}
			closeSelectorAndChannels(sel);
		}
	}

	private void openAndConfigureChannel(Selector sel) throws IOException, ClosedChannelException {
		InetSocketAddress address = new InetSocketAddress(this.address, port);
		// SocketChannel.open with an address blocks this thread until the TCP connect completes or
		// throws.
		SocketChannel channel = SocketChannel.open(address);
		channel.configureBlocking(false);
		channel.register(sel, channel.validOps());
	}

	private void closeSelectorAndChannels(Selector sel) {
		try {
			Set<SelectionKey> keys = sel.keys();
			for (SelectionKey selectionKey : keys) {
				selectionKey.channel().close();
			}
			sel.close();
			Log.e("GetConnection", "Selector and channels closed successfully");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("GetConnection", "Error closing selector: " + e);
		}
	}

	public void close() {
		synchronized (shouldClose) {
			shouldClose = new Boolean(true);
		}
	}

	private byte[] readData(SelectionKey key) throws IOException {
		SocketChannel socket = (SocketChannel) key.channel();

		// Each call reads at most BUFFER_SIZE (32768) bytes. At end of stream the server has closed
		// the connection, which ends the thread with an error.
		buf.clear();

		if (socket.read(buf) == -1) {
			socket.close();
			Log.i(TAG, "Error during read operation");
			throw new IOException("The server closed the connection");
		}
		buf.flip();
		// array() returns the whole 32768-byte backing array; copying only up to limit drops the
		// stale bytes left by earlier reads. For example, a 500-byte read returns indices 0 to
		// 499.
		byte byteArray[] = buf.array();
		int length = buf.limit();
		byte[] row = ArrayUtils.subarray(byteArray, 0, length);
		Reflector.addObjectToMemoryPool(row);
		return row;
	}

	private boolean hasDataToSend() {
		return !sendBuffer.isEmpty();
	}

	private void handleError(String errorMessage) {		
		listenner.getConnectionDidFailWithError(errorMessage);
	}

	/**
	 * Takes the oldest queued string and writes its bytes, in the platform default charset, with a
	 * single write call.
	 */
	private void sendDataToServer(SelectionKey key) throws IOException
	{		
		String stringToSend = sendBuffer.remove(0);
		SocketChannel socket = (SocketChannel) key.channel();
				
		Reflector.addObjectToMemoryPool(stringToSend);
		byte[] bytes = stringToSend.getBytes();
		Reflector.addObjectToMemoryPool(bytes);		
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		Reflector.addObjectToMemoryPool(buf);		
		socket.write(buf);
	}
	
	/**
	 * Only appends to the queue; the run loop sends the string on a later writable event.
	 */
	public void sendData(String data) {
		sendBuffer.add(data);
	}

}
