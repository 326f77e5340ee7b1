/*
 * Fetches a device's live channels on a new background thread. The caller receives a callback and
 * then reads the outcome through getCachedChannels and getException. When easy is false and the
 * device is a LiveChannelsProviderProxy, the request uses getLiveChannelsSmart; otherwise it uses
 * getLiveChannels.
 */
package ru.evvetro.cms.liveview.devices.controllers.tasks;

import java.util.List;

import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.liveview.api.LiveChannelsProviderProxy;
import ru.evvetro.cms.liveview.devices.controllers.clients.AsyncLiveChannelsRequestClient;

public class AsyncLiveChannelsRequest implements Runnable {
	private final LiveChannelsProvider device;
	
	private AsyncLiveChannelsRequestClient client;
	
	private Exception exception;
	
	private volatile List<? extends LiveChannel> channels;

	private volatile boolean inProgress = false;

	private volatile boolean easy = true;
	
	public AsyncLiveChannelsRequest(LiveChannelsProvider device){
		this.device=device;
	}
	
	/**
	 * Each call starts a new thread. Because run and this method share the instance's monitor, a
	 * call made while a run is executing blocks until that run ends.
	 */
	public synchronized void getLiveChannels(AsyncLiveChannelsRequestClient client, boolean easy) {
		this.inProgress = true;
		this.easy = easy;
		this.client = client;
		Thread taskThread = new Thread(this);
		taskThread.setName("[" + device + "] Async get channels thread. Use proxy cache: "+easy);
		taskThread.start();
	}
	
	public List<? extends LiveChannel> getCachedChannels() {
		return channels;
	}
	
	public Exception getException(){
		return exception;
	}
	
	public boolean inProgress() {
		return inProgress;
	}

	@Override
	public synchronized void run() {
		try{
			// Both results are reset first, so after a failure channels is null and exception
			// holds the cause.
			channels = null;
			exception = null;
			if(easy){
				channels = device.getLiveChannels();
			}else {
				if(device instanceof LiveChannelsProviderProxy) {
					channels = ((LiveChannelsProviderProxy)device).getLiveChannelsSmart();
				} else {
					channels = device.getLiveChannels();
				}
			}
			
		}catch (Exception e){
			exception = e;
		}finally{
			// The client is notified on success and on failure, and inProgress is cleared even if
			// the callback throws.
			try {
				client.channelsReceived(this.device);	
			} finally {
				this.inProgress = false;	
			}
			
		}
	}
}
