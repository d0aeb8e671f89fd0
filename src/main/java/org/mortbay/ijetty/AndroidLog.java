/*
 * Adapts Jetty's Logger interface to Android's Log, writing every message under the "Jetty" tag.
 * Debug output depends on one static flag shared by all instances; info and warnings are always
 * written, with only the message text and not arg0 or arg1.
 */
package org.mortbay.ijetty;

import android.util.Log;

import org.mortbay.log.Logger;

public class AndroidLog implements Logger {

    public final static String __JETTY_TAG = "Jetty";
    public static boolean __isDebugEnabled = false;
    
    public AndroidLog() {
        this("org.mortbay.log");
    }
    
    /**
     * The tag argument is not stored, so every instance logs alike.
     */
    public AndroidLog(final String tag) {
    };
    
    public void debug(String msg, Throwable th) {
    		if (__isDebugEnabled)
    			Log.d(__JETTY_TAG, msg, th);
    	}

    public void debug(String msg, Object arg0, Object arg1) {
        if (__isDebugEnabled)
            Log.d(__JETTY_TAG, msg);
    }
    
        public void info(String msg, Object arg0, Object arg1) {
        Log.i(__JETTY_TAG, msg);
    }

	public Logger getLogger(String name) {
		return new AndroidLog(name);
	}

	public boolean isDebugEnabled() {
		return __isDebugEnabled;
	}

	public void setDebugEnabled(boolean enabled) {
		__isDebugEnabled = enabled;
	}

	public void warn(String msg, Object arg0, Object arg1) {
	    Log.w(__JETTY_TAG, msg);
	}

	/**
	 * Warnings with a throwable are logged at error level.
	 */
	public void warn(String msg, Throwable th) {
			Log.e(__JETTY_TAG, msg, th);
	}
}
