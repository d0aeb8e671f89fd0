package com.skt.sync.noti;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

class NotificationServerThread implements Runnable  {  
	  
    protected ServerSocket serverSocket = null;  
    protected boolean      isStopped    = false;  
    protected Thread       runningThread= null;  
    public  LinkedHashMap<String, NotifiCationThread> clientMap = null; 
      
    public NotificationServerThread()  
    {  
    	clientMap = new LinkedHashMap<String, NotifiCationThread>();
    }  
  
    /**
     * Removal goes through the iterator, because removing through the map while iterating would
     * throw ConcurrentModificationException. LinkedHashMap keeps connection order, so clients
     * receive each message in the order they connected.
     */
    public synchronized void sendMessage(String msg) {
    	Set<String> keys = clientMap.keySet();
    	Iterator<String> it = keys.iterator();
    	while (it.hasNext()) {
    		String key = it.next();
    		Log.d("SmartSyncNoti", "send client = " + key);
    		NotifiCationThread thread = clientMap.get(key);
    		if (thread.isStopped) {
    			Log.d("SmartSyncNoti", "remove client(" + clientMap.size() + ")");
    			it.remove();
    			Log.d("SmartSyncNoti", "client(" + clientMap.size() + ")");
    		} else if (thread != null) {
    			thread.sendMessage(msg);
    		}
    	}
    }
	@Override
	public void run() {
		try {
			Log.d("SmartSyncNoti", "S: Connecting...");
			// The backlog is 50 pending connections, and binding to loopback limits clients to
			// processes on the same device.
			serverSocket = new ServerSocket(NotificationServer.SERVERPORT, 50,
					InetAddress.getByName(NotificationServer.SERVERIP));   
			int cnt = 0;
			while(true)  
	        {  
	            
	            Socket client = serverSocket.accept();
	            
	            // TCP/IP long connection
	            client.setKeepAlive(true);
	            cnt++;
	            String key = client.getInetAddress().getHostAddress()+":"+cnt;
	            NotifiCationThread thread = 
	            		new NotifiCationThread(client, key);
	            new Thread(thread).start();
	            // The put holds the monitor so it cannot interleave with sendMessage or stopAll
	            // while they iterate the map.
	            synchronized (this) { clientMap.put(key, thread); }
	        }  
		} catch (Exception e) {
			Log.d("SmartSyncNoti", "S: Error" + e);
			isStopped = true;
		}
		
		isStopped = true;
	}
	
	private synchronized boolean isStopped() {
	    return this.isStopped;
	}
	
	private synchronized void stopAll() {
		Set<String> keys = clientMap.keySet();
	    for(String key:keys) {
    		Log.d("SmartSyncNoti", "send client = " + key);
    		NotifiCationThread thread = clientMap.get(key);
    		if (!thread.isStopped) {
    			thread.stop();
		    }
		}
	}
	
	public synchronized void stop(){  
	    this.isStopped = true;
	    stopAll();
	    try {  
	        if (this.serverSocket != null) {
	            this.serverSocket.close();
	        }
	    } catch (IOException e) {  
	        throw new RuntimeException("Error closing server", e);  
	    }  
	}  
}
