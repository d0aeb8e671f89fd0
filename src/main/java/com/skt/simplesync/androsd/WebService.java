/*
 * Android Service that, when created, builds a UiTemplate for itself and starts a non-daemon
 * RequestListenerThread serving Constants.ROOT_DIR on Constants.DEFAULT_PORT. When destroyed, it
 * interrupts that thread, and the thread's interrupt override closes the listening socket. Binding
 * is not supported, because onBind returns null.
 */
package com.skt.simplesync.androsd;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.skt.simplesync.androsd.constants.Constants;
import com.skt.simplesync.androsd.http.RequestListenerThread;
import com.skt.simplesync.androsd.template.UiTemplate;
import com.skt.simplesync.util.Logger;

import java.io.IOException;
import java.net.BindException;

public class WebService extends Service {
	private static final String TAG = "WebService";
	private Thread t;
	
	@Override
	public IBinder onBind(Intent arg0) {
		Logger.d(TAG, ">> onBind()");
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d(TAG, ">> onCreate()");
		new UiTemplate(WebService.this);
		try {
			t = new RequestListenerThread(Constants.DEFAULT_PORT, Constants.ROOT_DIR);
			t.setDaemon(false);
			t.start();
	    } catch (BindException e) {
	    	Logger.d("StreamingService", "Streaming WebService BindException");
	    } catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, ">> onDestroy()");
		if (t != null) {
			try {
				t.interrupt();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
}
