/*
 * Serves one bound HTTP connection by letting HttpService read a request and write its response
 * again and again on the same connection, so keep-alive clients reuse it. The loop ends when the
 * connection closes, the thread is interrupted, or an exception is thrown. Each exception kind is
 * logged, and the finally block shuts the connection down, ignoring any error from that.
 */
package com.skt.simplesync.androsd.http;

import com.skt.simplesync.util.Logger;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class WorkerThread extends Thread {
	private static final String TAG = "WorkerThread";
	private final HttpService httpservice;
	private final HttpServerConnection conn;

	public WorkerThread(HttpService httpservice, HttpServerConnection conn) {
		this.httpservice = httpservice;
		this.conn = conn;
	}

	@Override
	public void run() {
		Logger.d(TAG, "-- New Connection Thread");
		// A single context is shared by all requests on this connection.
		HttpContext context = new BasicHttpContext(null);
		try {
			// Run through the executor, this checks and clears the pool thread's interrupt flag,
			// not one set on this Thread object.
			while (!Thread.interrupted() && this.conn.isOpen()) {
				this.httpservice.handleRequest(this.conn, context);
			}
		} catch (ConnectionClosedException ex) {
			Logger.d(TAG, "--Client closed connection");
		} catch (IOException ex) {
			Logger.d(TAG, "--I/O error : " + ex.getMessage());
		} catch (HttpException ex) {
			Logger.d(TAG, "--Unrecoverable HTTP protocol violation : " + ex.getMessage());
		} finally {
			try {
				this.conn.shutdown();
			} catch (IOException ignore) {
			}
		}
	}
}
