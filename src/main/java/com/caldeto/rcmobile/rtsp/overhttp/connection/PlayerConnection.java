package com.caldeto.rcmobile.rtsp.overhttp.connection;

import android.util.Log;

import com.caldeto.rcmobile.rtsp.overhttp.Reflector;
import com.caldeto.rcmobile.rtsp.overhttp.listenner.IPlayerConnectionListenner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class PlayerConnection extends Thread {

	private static final String TAG = "PlayerConnection";

    /**
     * An exclusive bound: the search in findAvailablePortAndBindSocket tries ports only up to
     * 65534.
     */
    private static final int MAX_PORT = 65535;

	private IPlayerConnectionListenner listenner;

	private ServerSocketChannel channel;

	private Selector sel;
	
	private final ArrayList<String> sendBuffer = new ArrayList<String>();
		
	/**
	 * A direct buffer used for reads; sendDataToMediaPlayer clears it but writes from a separately
	 * wrapped buffer.
	 */
	ByteBuffer buf = ByteBuffer.allocateDirect(32768);

	/**
	 * volatile so the loop sees a close from another thread, though it is only read after select
	 * returns.
	 */
	private volatile Boolean shouldClose = false;

	/**
	 * Before run this is the first port to try; once openSocket returns, it is the port actually
	 * bound.
	 */
	private int port;

	public void setPort(int newPort) {
		port = newPort;
	}

	public int getPort() {
		return port;
	}

	public void setListenner(IPlayerConnectionListenner listenner) {
		this.listenner = listenner;
	}

	@Override
	public void run() {
		super.run();
		shouldClose = false;
		
		try {
			sel = Selector.open();
			Log.e("CaldeTo", "Starting player connection");
			openSocket();

			listenner.playerWaitingConnectionAtURL("rtsp://localhost:" + port);

			while (sel.select() > 0 && shouldClose == false) {
				Iterator<SelectionKey> iterator = sel.selectedKeys().iterator();
				while (iterator.hasNext()) {
					SelectionKey key = iterator.next();
					iterator.remove();
					Reflector.addObjectToMemoryPool(key);
					if (key.isAcceptable()) {
						// Each accepted client gets its own key registered for both read and write
						// on the shared selector.
						acceptAndRegisterForRW(key);
						listenner.playerConnectedToServer();
					}
					if (key.isReadable()) {
						readDataAndSendToPost(key);
					}
					// isValid is checked because readDataAndSendToPost closes the channel at end
					// of stream, which cancels the key, and isWritable on a cancelled key throws
					// CancelledKeyException.
					if (key.isValid() && key.isWritable() && hasDataToSend()) {
						sendDataToMediaPlayer(key);
					}
				}
				Thread.yield();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, e.toString());
			handleError(e.toString());
		}
		// Reached both after a normal exit from the loop and after the catch block.
		closeSelectorAndChannels(sel);

	}

	public void close() {
		synchronized (shouldClose) {
			shouldClose = new Boolean(true);
		}
	}

	private void closeSelectorAndChannels(Selector sel) {
		try {
			Set<SelectionKey> keys = sel.keys();
			for (SelectionKey selectionKey : keys) {
				selectionKey.channel().close();
			}
			sel.close();
			Log.e(TAG, "Selector and channels closed successfully");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error closing selector: " + e);
		}
	}

	private void acceptAndRegisterForRW(SelectionKey key) throws IOException,
			ClosedChannelException {
		Log.i(TAG, "Connection Accepted, registering for rw");
		ServerSocketChannel channel = (ServerSocketChannel) key.channel();
		SocketChannel socket = channel.accept();
		socket.configureBlocking(false);
		if (channel != null) {
			socket.register(sel, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
		}
	}

	private void readDataAndSendToPost(SelectionKey key) throws IOException {
		Log.i(TAG, "reading");
		SocketChannel socket = (SocketChannel) key.channel();
		buf.clear();
		// At end of stream the media player has gone: the channel is closed and nothing is passed
		// to the listener.
		if (socket.read(buf) == -1) {
			socket.close();
			Log.i(TAG, "Error during read operation");
			return;
		}
		buf.flip();
		// Copies exactly the bytes read; a 120-byte request gives a 120-byte array.
		byte[] byteBuf = new byte[buf.limit()];
		Reflector.addObjectToMemoryPool(byteBuf);
		buf.get(byteBuf, 0, buf.limit());
		String bufferAsString = new String(byteBuf);
		Reflector.addObjectToMemoryPool(bufferAsString);
		listenner.playerDidSendData(bufferAsString);
	}

	/**
	 * Takes the oldest queued string; with several clients connected, whichever client's key is
	 * writable first receives it.
	 */
	private void sendDataToMediaPlayer(SelectionKey key) throws IOException
	{		
		String stringToSend;
		synchronized (sendBuffer) {
			stringToSend = sendBuffer.remove(0);
		}
		SocketChannel socket = (SocketChannel) key.channel();
		buf.clear();
		ByteBuffer bufferToWrite = ByteBuffer.wrap((stringToSend.getBytes()));
		socket.write(bufferToWrite);
	}

	private void openSocket() throws IOException {
		channel = ServerSocketChannel.open();
		channel.configureBlocking(false);
		int currentPort = findAvailablePortAndBindSocket();		
		// If every port in the range failed, the last channel was never bound, so this throws and
		// run reports the error.
		if (!channel.socket().isBound()) {
			throw new IOException("couldn't find an open port in designed range");
		}
		setPort(currentPort);
		channel.register(sel, SelectionKey.OP_ACCEPT);
	}

	/**
	 * Tries ports upward from port and returns the first that binds on the local host address. For
	 * example, if port is 5000 and binding 5000 throws an IOException, binding 5001 succeeds and
	 * 5001 is returned with channel bound.
	 */
	private int findAvailablePortAndBindSocket() {
		int minPort = port;
		int currentPort = minPort;
		for (; currentPort < MAX_PORT; ++currentPort) {
			try {
				// The channel of the previous attempt, or the one openSocket opened, did not bind.
				IOUtils.closeQuietly(channel);
				channel = ServerSocketChannel.open();
				channel.configureBlocking(false);
				InetAddress ih;
				ih = InetAddress.getLocalHost();
				InetSocketAddress isa = new InetSocketAddress(ih, currentPort);
				channel.socket().bind(isa);
			} catch (IOException e) {
				Log.e("Player Couldn't Connect to port", e.toString());
				continue;
			}
			break;
		}
		return currentPort;
	}

	private void handleError(String errorMessage) {
		// Errors that follow a close request are not reported, so shutting down stays silent.
		if (shouldClose == false) {
			listenner.playerDidFailWithError(errorMessage);
		}
	}

	private boolean hasDataToSend() {
		synchronized (sendBuffer) {
			return !sendBuffer.isEmpty();
		}
	}
	
	public void sendData(String data) {
		synchronized (sendBuffer) {
			sendBuffer.add(data);
		}
	}

	
}
