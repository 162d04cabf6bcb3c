/*
 * Runs on its own thread a non-blocking TCP client that only writes to the server. run starts a
 * connect to address:port, which is 8080 unless set, and reports the outcome to the listener once
 * it completes. After that, each writable event writes the header first and then one queued string
 * per event. The queue is created inside run, so sendData may be called only after the thread has
 * started. Nothing is read from the server; an exception is reported unless close was requested,
 * and the selector and channel are always closed.
 */
package com.caldeto.rcmobile.rtsp.overhttp.connection;

import android.util.Log;

import com.caldeto.rcmobile.rtsp.overhttp.Reflector;
import com.caldeto.rcmobile.rtsp.overhttp.listenner.IPostConnectionListenner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class PostConnection extends Thread {

	private static final String TAG = null;
	private Selector sel;
	private volatile Boolean shouldClose = false;

	private String header = null;

	private String address = null;

	/**
	 * Created when run starts; guarded by locking on the list itself.
	 */
	private ArrayList<String> dataToSend = null;

	/**
	 * Set by handleConnection; sendData writes through this channel.
	 */
	SocketChannel socket = null;
	
	private IPostConnectionListenner listenner = null;
	
	/**
	 * While true, hasDataToSend reports pending data even when the queue is empty, so the header
	 * goes out first.
	 */
	private boolean isFirstWrite = true;

	public void setHeader(String newHeader) {
		header = newHeader;
	}

	public void setAddress(String newAddress) {
		address = newAddress;
	}

	public void setListenner(IPostConnectionListenner listenner) {
		this.listenner = listenner;
	}

	public void setPort(int port) {
		this.port = port;
	}

	private String getAddress() {
		return address;
	}

	private String getHeader() {
		return header;
	}

	private int port = 8080;

	public void sendData(String data)
	{
		synchronized (dataToSend) {
		dataToSend.add(data);
		Log.i(TAG, "currently the buffer has");
		for(String str : dataToSend)
		{
			Log.i(TAG, "buffer: " + str);
		}
		}
	}

	@Override
	public void run() {

		super.run();
		dataToSend = new ArrayList<String>();
		Log.e("CaldeTo", "Started running post connection");
		try {
			sel = Selector.open();
			initConnection();
			// The loop exits once select returns zero or close was requested before that select
			// returned.
			while (sel.select() > 0 && shouldClose == false) {
				Iterator<SelectionKey> iterator = sel.selectedKeys().iterator();
				while (iterator.hasNext()) {
					SelectionKey key = iterator.next();
					iterator.remove();
					Reflector.addObjectToMemoryPool(key);
					if (key.isConnectable()) {
						handleConnection(key);
					}
					// handleConnection runs earlier in the same pass, so socket is already set
					// when the first write happens.
					if (key.isWritable() && hasDataToSend()) {
						sendData();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, e.toString());
			// A refused connection or a failed write ends this leg, so the listener is told.
			if (shouldClose == false)
				listenner.postConnectionDidFailWithError(e.toString());
		} finally
		{
			Log.e("PostConnection", "closing connection");
			closeSelectorAndChannels(sel);
		}
	}

	private void closeSelectorAndChannels(Selector sel) {
		try {
			Set<SelectionKey> keys = sel.keys();
			for (SelectionKey selectionKey : keys) {
				selectionKey.channel().close();
			}
			sel.close();
			Log.e("PostConnection", "Selector and channels closed successfully");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("PostConnection", "Error closing selector: " + e);
		}
	}
	
	public void close() {
		synchronized (shouldClose) {
			shouldClose = true;
		}
	}

	private void sendData() throws IOException {
		Log.i(TAG, "Writing ");
		ByteBuffer buf;
		// Ordering example: after sendData("A") and sendData("B"), three writable events write the
		// header, then "A", then "B".
		if (isFirstWrite) {
			buf = ByteBuffer.wrap(getHeader().getBytes());
			Log.i(TAG, "just sent header" + header);
			isFirstWrite = false;
		} else {
			String textToLog;
			synchronized (dataToSend) {
			textToLog = dataToSend.remove(0);
			buf = ByteBuffer.wrap(textToLog.getBytes());
			Log.i(TAG, textToLog);
			for(String str: dataToSend)
			{
				Log.i(TAG, "buffer now has: " + str);
			}
			}

		}
		socket.write(buf);

	}

	private void handleConnection(SelectionKey key) throws IOException {
		socket = (SocketChannel) key.channel();
		
		// A non-blocking finishConnect returns false while the connect is still pending, and
		// throws if the connect was refused; that exception reaches the catch in run.
		if (!socket.finishConnect()) {
			listenner.postConnectionDidFailWithError("couldn't connect to server");
			key.cancel();
		} else {
			listenner.postConnectionConnectedSucessfully();
		}
	}

	private void initConnection() throws IOException, ClosedChannelException {
		SocketChannel socket = SocketChannel.open();
		socket.configureBlocking(false);
		// In non-blocking mode connect returns at once; its completion later shows up as a
		// connectable key.
		socket.connect(new InetSocketAddress(getAddress(), port));
		socket.register(sel, socket.validOps());
	}
	
	private boolean hasDataToSend() {
		boolean hasData;
		synchronized (dataToSend) {
			hasData = (!dataToSend.isEmpty() || isFirstWrite);
		}
		if(hasData) {
			Log.i(TAG, "hsa data to send to player true!");
		}
		
		return hasData;
	}
}
