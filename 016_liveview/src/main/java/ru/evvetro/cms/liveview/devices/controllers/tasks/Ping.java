/*
 * Runs a device ping on a new background thread and reports the result to a fixed client. Every
 * call to doPing starts its own thread.
 */
package ru.evvetro.cms.liveview.devices.controllers.tasks;

import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.liveview.devices.controllers.clients.PingClient;

public class Ping implements Runnable {
	private final LiveChannelsProvider provider;
	
	private final PingClient client;
	
	private volatile boolean inProgress = false;

	public Ping(LiveChannelsProvider provider, PingClient client) {
		this.provider=provider;
		this.client = client;
	}
	
	public void doPing() {
		this.inProgress = true;
		Thread taskThread = new Thread(this);
		taskThread.setName("[" + provider + "] Ping thread");
		taskThread.start();
	}

	public boolean inProgress() {
		return inProgress;
	}

	@Override
	public void run() {
		// Starts as false, so if ping throws, the client is still told false before the exception
		// ends the thread.
		boolean ping = false;
		try{
			ping = provider.ping();
		} finally {
			try {
				client.pingResult(provider, ping);
			} finally {
				// Cleared last, so inProgress stays true until the client has been notified.
				this.inProgress = false;	
			}
		}
	}

}
