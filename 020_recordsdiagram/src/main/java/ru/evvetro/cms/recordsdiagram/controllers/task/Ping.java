/*
 * Checks whether a device is reachable on its own thread and reports the outcome to a PingClient.
 * doPing raises the volatile inProgress flag before starting the thread, and run clears it only
 * after the client has been told, so inProgress() reads true for the whole check.
 */
package ru.evvetro.cms.recordsdiagram.controllers.task;

import ru.evvetro.cms.core.interfaces.device.Device;

/*
 * Задача на проверку доступности устройства
 */
public class Ping implements Runnable {
	private final Device device;
	private final PingClient client;
	
	private volatile boolean inProgress = false;
	
	public Ping(Device device, PingClient client){
		this.device = device;
		this.client = client;
	}
	/* 
	 * Выполнить задачу в отдельном потоке 
	 */
	public void doPing(){
		this.inProgress = true;
		final Thread thread = new Thread(this);
		thread.setName("[" + device + "] Ping thread");
		
		thread.start();
	}
	/*
	 * Сообщить, выполняется ли задача сейчас
	 */
	public boolean inProgress(){
		return inProgress;
	}
	@Override
	public void run() {	
		// Starts as false, so if device.ping() throws, the client is still told the device is
		// unreachable before the exception leaves run.
		boolean ping = false;
		try {
			ping = device.ping();			
		} finally {
			try {
				client.pingResult(device, ping);
			} finally {
				inProgress = false;
			}
		}			
	}
}
