/*
 * Creates one java.util.logging Logger when the class loads, under a fixed name, and hands out
 * both that logger and its name.
 */
package com.skt.simplesync.androsd.util;

import java.util.logging.Logger;

/*
 * Provides the shared application logger and its name.
 */
public class LogUtils {
	
    private static final String LOG_NAME = "com.example.androsd";
    private static Logger logger = Logger.getLogger(LOG_NAME);

    
    public static Logger getLogger() {
        return logger;
    }

    public static String getLogName() {
        return LOG_NAME;   	
    }

}
