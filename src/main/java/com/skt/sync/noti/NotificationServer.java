/*
 * Owns the single server thread. start must come before stop and sendNotification, and because
 * mainThread is never cleared, start launches a thread at most once per instance.
 */
package com.skt.sync.noti;

public class NotificationServer {
	
	public static final int SERVERPORT = 19290;
	public static final String SERVERIP = "127.0.0.1";
	
	private NotificationServerThread mainThread = null;
	
	public NotificationServer() {
		
	}
	
	public void start () {
		if (mainThread == null) {
			mainThread = new NotificationServerThread();
			Thread th = new Thread(mainThread);
			th.start();
		}
	}
	
	public void stop () {
		mainThread.stop();
	}
	
	public void sendNotification (String msg) {
		mainThread.sendMessage(msg);
	}

}
