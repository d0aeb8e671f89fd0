/*
 * Serves one accepted client connection for the notification server. The server thread pushes
 * messages through sendMessage, while run blocks reading lines from the same socket to detect that
 * the peer has gone. A write error, read error or end of stream sets isStopped, which the server
 * thread checks to drop this client from its map.
 */
package com.skt.sync.noti;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

class NotifiCationThread implements Runnable {

	private String _key = "";
	private Socket socket = null;
	/**
	 * NotificationServerThread reads this flag directly, without locking, to decide whether to
	 * prune or stop this client.
	 */
	protected boolean isStopped = false;
	
	private BufferedReader reader;
	
	private PrintWriter output;
	
	public NotifiCationThread(Socket socket, String key) throws IOException  {
		super();
		Log.d("SmartSyncNoti", "new NotifiCationThread() " + key);
		this.socket = socket;
		this._key = key;
		output = new PrintWriter(socket.getOutputStream());
		reader = new BufferedReader(
				new InputStreamReader(socket.getInputStream()));
		
	}

	public String getkey (){
		return _key;
	}
	
	public boolean sendMessage (String msg) {
		boolean ret = true;
		try {
			output.write(msg);
			// messages are terminated by a NUL character
			char c[] = new char[1];
			// A new char array holds a single zero char, so this writes one NUL.
			output.write(c);
			output.flush();
			// PrintWriter hides IOExceptions, so checkError is the only way to learn that writing
			// to a closed socket failed. The failure is turned into the exception path that marks
			// this client stopped.
			if (output.checkError())
				throw new IOException("write failed");
		} catch (Exception e) {
			Log.d("SmartSyncNoti", getkey() + " socket  closed" + e);
			
			isStopped = true;
			ret = false;
		}
		return ret;
	}

	public void run() {
		try {
			Log.d("SmartSyncNoti", "NotifiCationThread... start();");
			while(true){
				try {

					Log.d("SmartSyncNoti", "S: Receiving...");

					BufferedReader in = new BufferedReader(
							new InputStreamReader(socket.getInputStream()));
					String str = in.readLine();
					Log.d("SmartSyncNoti", "S: Received: '" + str + "'");
					if (str == null)
						break;

				} catch (Exception e) {

					Log.d("SmartSyncNoti", "S: Error" + e);
					isStopped = true;
					break;
				}
				Log.d("SmartSyncNoti", getkey() + "closed socket");
				isStopped = true;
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
	
	public synchronized void stop() {
		Log.d("SmartSyncNoti", _key + " stoping ");
		this.isStopped  = true;
		try {
			this.socket.close();
		} catch (IOException e) {
			throw new RuntimeException("Error closing thread", e);
		}
	}	
	
	
}
