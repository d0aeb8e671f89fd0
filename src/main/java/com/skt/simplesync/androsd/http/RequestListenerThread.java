/*
 * Accepts TCP connections on one port and passes each to a WorkerThread that drives Apache
 * HttpCore's HttpService, which sends every request path to one HttpFileHandler rooted at the
 * given document root. The constructor binds the socket at once, so a port conflict reaches the
 * caller before start(). run() loops on accept until interrupted, and interrupt() also closes the
 * socket so that a blocked accept throws and ends the loop.
 */
package com.skt.simplesync.androsd.http;

import com.skt.simplesync.util.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class RequestListenerThread extends Thread {
	private static final String TAG = "RequestListenerThread";
	private final HttpService httpService;
	private final HttpParams params;
	private final ServerSocket serversocket;

	public RequestListenerThread(int port, final String docroot) throws IOException {
		this.serversocket = new ServerSocket(port);
		this.params = new BasicHttpParams();
		// Sets a 10,000 ms read timeout, so a connection idle for 10 s ends with an I/O error in
		// its worker. It also sets 100 KB socket buffers, turns off stale checks and leaves Nagle
		// on.
		this.params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 10000)
				.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 100 * 1024)
				.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
				.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, false)
				.setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");

		// These interceptors add the Date, Server, content-length/transfer-encoding and Connection
		// headers to every response.
		BasicHttpProcessor httpproc = new BasicHttpProcessor();
		httpproc.addInterceptor(new ResponseDate());
		httpproc.addInterceptor(new ResponseServer());
		httpproc.addInterceptor(new ResponseContent());
		httpproc.addInterceptor(new ResponseConnControl());

		HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
		// The "*" pattern routes every request URI to the same file handler.
		reqistry.register("*", new HttpFileHandler(docroot));

		httpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
		httpService.setParams(this.params);
		httpService.setHandlerResolver(reqistry);
	}

	@Override
	public void run() {
		Logger.d(TAG, "============ Listening on port " + this.serversocket.getLocalPort());
		// With two pool threads, at most two connections are served at once; later connections
		// wait in the executor's queue until a worker finishes.
		ExecutorService exec = Executors.newFixedThreadPool(2);
		try {
			while (!Thread.currentThread().isInterrupted()) {
				Logger.d(TAG, "xxxxxxxxxxxxxxxx waiting for streaming client. ");
				// Set up HTTP connection
				Socket socket = this.serversocket.accept();
				DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
				Logger.d(TAG, "============ Incoming connection from " + socket.getInetAddress());
				conn.bind(socket, this.params);

				// Start worker thread
				Thread t = new WorkerThread(this.httpService, conn);
				t.setDaemon(true);
				exec.execute(t);
			}
		} catch (InterruptedIOException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stops new tasks from being accepted but lets running and queued workers finish.
		exec.shutdown();
	}

	@Override
	public void interrupt() {
		super.interrupt();
		try {
			// Interrupting alone does not wake a thread blocked in accept(), so the socket is
			// closed as well.
			this.serversocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
