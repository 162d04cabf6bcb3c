/*
 * A TCP stand-in on loopback that serves each connection on its own thread: the base of the panels' data server and
 * of the relay.
 */
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

abstract class LoopbackServer extends Thread {

	private final ServerSocket server;

	LoopbackServer(InetAddress address, int port) throws IOException {
		server = new ServerSocket(port, 50, address);
		setDaemon(true);
	}

	public void run() {
		while (true) {
			try {
				final Socket socket = server.accept();
				new Thread() {
					public void run() {
						serve(socket);
					}
				}.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	abstract void serve(Socket socket);
}
