package com.skt.simplesync.main;

public class SimpleSyncConfig {
    /**
     * Simple Sync connection server 
     * true = commercial server
     */
    public static final boolean useCommercialServer = true;

    /**
     * Simple Sync debug flag
     */
    public static final boolean debug = false;

    /**
     * Simple Sync Server check
     */
    public static boolean gServerFlag = true;

}
