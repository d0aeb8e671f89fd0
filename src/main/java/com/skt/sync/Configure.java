/*
 * Holds one process-wide set of server settings: fixed version strings, status messages,
 * preference keys with their default values, directory names, and a base directory plus two
 * keystore paths derived from the prefix passed to init. init builds a fresh instance and stores
 * it in the static field that getConfigure returns. So init must run before getConfigure, which
 * yields null until then, and a second init replaces the shared instance for later callers.
 */
package com.skt.sync;

import java.io.File;

public class Configure {
	
	/**
	 * Written only by init; callers that kept an earlier instance keep seeing that instance's
	 * values.
	 */
	private static Configure config = null;
	
	public final boolean useWebdav = true;
	
	public final boolean useDebugMode = true;
	
	// Version
	
	public final int versionCode			= 16;
	public final String versionName			= "201006291530";
	public final String jetty_started 		= "SmartSync started";
	public final String jetty_not_started 	= "SmartSync not started";
	public final String jetty_already_started = "SmartSync already running";
	public final String jetty_stopped         = "SmartSync stopped";
	public final String jetty_not_stopped     = "SmartSync not stopped";
	public final String jetty_not_running     = "SmartSync not running";	
	
	// Preference
	public final String non_ssl_category = "Non SSL Port";
	/**
	 * Each pref_*_key pairs with the pref_*_value beside it as that preference's default; here NIO
	 * is off and SSL is on, matching __NIO_DEFAULT and __SSL_DEFAULT below.
	 */
	public final String pref_nio_value = "false";
	public final String pref_nio_key = "org.mortbay.ijetty.pref_nio";
	public final String pref_ssl_value = "true";
	public final String pref_ssl_key = "org.mortbay.ijetty.pref_ssl";
	public final String pref_ssl_port_value = "19243";
	public final String pref_ssl_port_key = "org.mortbay.ijetty.pref.sslport";
	public final String pref_port_value = "19292";
	public final String pref_port_title = "Edit Port";
	public final String pref_port_key = "org.mortbay.ijetty.pref.port";
	public final String pref_keystore_pwd_key = "org.mortbay.ijetty.pref.keystore.pwd";
	public final String pref_keystore_pwd_value = "OBF:1vny1zlo1x8e1vnw1vn61x8g1zlu1vn4";
	public final String pref_keymgr_pwd_key = "org.mortbay.ijetty.pref.keymgr.pwd";
	public final String pref_keymgr_pwd_value = "OBF:1u2u1wml1z7s1z7a1wnl1u2g";
	public final String pref_keystore_file_key = "org.mortbay.ijetty.pref.keystore.file";
	public final String pref_keystore_file = "keystore";
	/**
	 * Not final because setJettyDir overwrites it, and the truststore path below, using the
	 * constructor's prefix.
	 */
	public String pref_keystore_file_value = "/data/data/kr.co.simplesync/files/sync/etc/keystore";
	public final String pref_truststore_pwd_key = "org.mortbay.ijetty.pref.truststore.pwd";
	public final String pref_truststore_pwd = "Truststore Password";
	public final String pref_truststore_pwd_value = "OBF:1vny1zlo1x8e1vnw1vn61x8g1zlu1vn4";
	public final String pref_truststore_file_key = "org.mortbay.ijetty.pref.truststore.file";
	public final String pref_truststore_file = "Truststore Filename";
	public String pref_truststore_file_value = "/data/data/kr.co.simplesync/files/sync/etc/keystore";
	public final String pref_console_pwd_value = "admin";
	public final String pref_console_pwd_key = "org.mortbay.ijetty.pref.pwd";
	
	// Console
	public final String TAG = "SmartSync";
	
	public final String __PORT = "org.mortbay.ijetty.port";
    public final String __NIO  = "org.mortbay.ijetty.nio";
    public final String __SSL  = "org.mortbay.ijetty.ssl";
    public final String __CONSOLE_PWD = "org.mortbay.ijetty.console";
    
    /**
     * Same port number as pref_port_value.
     */
    public final String __PORT_DEFAULT     = "19292";
    public final boolean __NIO_DEFAULT     = false;
    public final boolean __SSL_DEFAULT     = true;    
    public final String __CONSOLE_PWD_DEFAULT = "admin";
    
    public final String __WEBAPP_DIR    = "webapps";
    public final String __ETC_DIR       = "etc";
    public final String __CONTEXTS_DIR  = "contexts";
    public final String __TMP_DIR       = "tmp";
    
    /**
     * Null only until the constructor runs setJettyDir.
     */
    public File __JETTY_DIR = null;
    
    public Configure(String ampUrl) {
    	
    	setJettyDir( ampUrl );
    	
    }
    
    private void setJettyDir(String prefix) {

    	// For prefix "/p", the base becomes "/p/sync" and both store paths become
    	// "/p/sync/etc/keystore", so keystore and truststore share one file under the directory
    	// named by __ETC_DIR.
    	__JETTY_DIR = new File(prefix, "sync");
        pref_keystore_file_value = prefix + "/sync/etc/keystore";
        pref_truststore_file_value = prefix + "/sync/etc/keystore";
    	
    }
    
    public static Configure init(String ampUrl) {
    	
    	config = new Configure( ampUrl );
    	return config;
    }
    
    public static Configure getConfigure() {
    	return config;
    }
	
}
