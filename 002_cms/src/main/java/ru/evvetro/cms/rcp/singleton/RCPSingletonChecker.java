package ru.evvetro.cms.rcp.singleton;

import java.io.IOException;
import java.net.ServerSocket;

public class RCPSingletonChecker {

	
	private static ServerSocket socket = null;
	private static final int port = 50005;
	
	// Holding the fixed port open marks this instance as running; failing to bind means another one has it.
	public synchronized static boolean anotherInstanseStarted() {
		try {
			// Only the first call binds; later calls reuse the held socket, so this instance never
			// sees itself as another.
			if (socket == null)
				socket = new ServerSocket(port);
			return !socket.isBound();
		} catch (IOException e) {
			// Any bind error counts as a running instance.
			return true;
		}
	}
	
	public synchronized static void closeSocket() throws IOException {
		if (socket != null)
			socket.close();
	}
}
