package com.skt.simplesync.wetorrent.upnp;

import java.util.logging.Logger;

/**
 * Utils for log
 *
 */
public class LogUtils {
	/**
	 * Name of logger
	 */
	private static final String LOG_NAME = "org.wetorrent.weupnp";
	
	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(LOG_NAME);

	/**
	 * Get logger
	 * 
	 * @return Logger
	 */
	public static Logger getLogger() {
		// All callers share this one logger, so a level or handler change affects every caller.
		return logger;
	}
	
	/**
	 * Get logger name
	 * @return Logger name
	 */
	public static String getLogName() {
		return LOG_NAME;
	}
}
