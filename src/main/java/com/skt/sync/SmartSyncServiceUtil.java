/*
 * Prepares an on-device Jetty directory tree and controls the SmartSync service from an Activity.
 * The constructor gets the Jetty directory from Configure, using the app's private files
 * directory. SetupSmartSyncService then creates tmp, webapps, etc and contexts under it, copies
 * configuration resources from the class loader and unpacks three bundled war files. A version
 * number kept in version.code decides whether existing files are overwritten. Start and Stop send
 * explicit intents to SmartSyncService, and the receiver methods attach or detach a
 * BroadcastReceiver for the SMARTSYNC_RECEIVER action on the same Activity.
 */
package com.skt.sync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.mortbay.util.IO;

public class SmartSyncServiceUtil {
	
	public static final String SAMRTSYNC_SERVICE = "SmartSync Service";
	public static final String SMARTSYNC_RECEIVER = "SmartSyncRecevier";
	
	public static final int STATE_ERROR = -1;
	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_STARTED = 1;
	public static final int STATE_STOPED = 2;
	public static final int STATE_NONE = 3;
	public static final int STATE_ALREADSTARTED = 4;
	
	/**
	 * Both fields are set once in the constructor. The other methods read activity for its class
	 * loader, service calls and receiver registration, and read configure for the Jetty directory.
	 */
	Activity activity = null;
	Configure configure = null;
	
	public SmartSyncServiceUtil (Activity act) {
		this.activity = act;
		Log.d("SmartSync", "-- smartsync file path" + act.getFilesDir().getAbsolutePath());
		// Configure.init receives the absolute path of the app's private files directory, and the
		// returned object's __JETTY_DIR is the root that every setup method builds under.
		configure = Configure.init(act.getFilesDir().getAbsolutePath());
		// A null directory is only logged here, and construction continues.
		if (configure.__JETTY_DIR == null) {
			Log.e("SmartSync", "SmartSync is null");
		}
	}
	
	/**
	 * Runs the whole directory and resource setup synchronously on the calling thread, so it
	 * blocks for as long as the copies and war unpacking take.
	 */
	public void SetupSmartSyncService() {
		setupJetty();
	}
	
	/**
	 * Sends an explicit intent naming SmartSyncService with no extras, unlike the command intents
	 * built by the noti classes.
	 */
	public void StartSmartSyncService() {
		Intent intent = new Intent(this.activity, SmartSyncService.class);
		activity.startService(intent);
	}
	
	public void StopSmartSyncService() {
		Log.d("SmartSync", "Stopping SmartSync");
		Intent intent = new Intent(this.activity, SmartSyncService.class);
		activity.stopService(intent);
	}
	
	/**
	 * Listens for broadcasts whose action equals SMARTSYNC_RECEIVER. The same receiver object must
	 * later be passed to UnRegisterRecevier, because Android's unregisterReceiver throws for a
	 * receiver that is not registered.
	 */
	public void RegisterRecevier(BroadcastReceiver ireceiver) {
		if (activity != null) {
			IntentFilter intentFlt = new IntentFilter(SMARTSYNC_RECEIVER);
			activity.registerReceiver(ireceiver, intentFlt);
		}
	}
	
	public void UnRegisterRecevier(BroadcastReceiver ireceiver) {
		if (activity != null) {
			activity.unregisterReceiver(ireceiver);
		}
	}
	
	/* ********************************
	 *  private method                  
	 * ********************************
	 */	
	

	private void setStoredJettyVersion(int version)
    {
        // Writes the version with object serialization, so the file begins with a stream header
        // and must be read back with a matching ObjectInputStream, as getStoredJettyVersion does.
        // Nothing is written when the Jetty directory does not exist; setupJetty creates it before
        // calling here.
        File d = configure.__JETTY_DIR;
        if (d.exists())
        {
            File v = new File (d, "version.code");
            ObjectOutputStream out = null;
            try
            {
                out = new ObjectOutputStream (new FileOutputStream (v));
                out.writeInt(version);
                out.flush();
            }
            catch (Exception e)
            {
                // Failures are logged, not thrown, so setupJetty still finishes. The next run then
                // sees the old or missing value and runs as an update again.
                Log.e("SmartSync", "Problem writing jetty version",e);
            }
            finally
            {
                if (out != null)
                {
                    try {out.close();} catch (Exception e) {Log.d("SmartSync", "Error closing version.code output stream", e);}
                }
            }
        }
    }
    
    
    /**
     * Returns -1 in three cases: no Jetty directory, no version.code, or a read error. Because
     * setupJetty compares against 16, any of these makes the next setup an update; a fresh
     * install, for example, gives 16 > -1.
     */
    private int getStoredJettyVersion ()
    {
        File d = configure.__JETTY_DIR;
        if (!d.exists())
            return -1;
        
        File v = new File (d, "version.code");
        if (!v.exists())
        	return -1;
        
        ObjectInputStream in = null;
        int ver = -1;
        try
        {
            in = new ObjectInputStream(new FileInputStream (v));
            ver = in.readInt();
        }
        catch (Exception e)
        {
            Log.e("SmartSync", "Problem reading version.code",e);
            ver = -1;
        }
        finally
        {
            if (in != null)
            {
                try {in.close();} catch (Exception e){Log.d("SmartSync", "Error closing version.code input stream", e);}
            }
        }
        return ver;  	
    }
    
    
    /**
     * Copies a class loader resource into f, overwriting it. Exceptions from opening or copying
     * propagate to setupJetty, which logs them for each file, while close errors are only logged
     * here. The output stream is closed before the input stream.
     */
    private void copyResource(String resource, File f) throws Exception
    {
        InputStream is = activity.getClassLoader().getResourceAsStream(resource);
        OutputStream os = null;
        try
        {
            os = new FileOutputStream (f);
            IO.copy(is, os);
        }
        finally
        {
            if (os != null)
            {
                try {os.close();} catch (Exception e) {Log.d("SmartSync", "Error closing output stream", e);}
            }
            if (is != null)
            {
                try {is.close();} catch (Exception e) {Log.d("SmartSync", "Error closing input stream", e);}
            }
        }
    }
    
    
    /**
     * When update is true, deletes the webapp directory first. It then unpacks the war only if the
     * directory is absent, is not a directory (list() returns null) or is empty. Example: with
     * update false and webapps/util already holding files, util.war is left untouched.
     */
    private void setupResourceWar(File webappsDir, String name, String warFileName, boolean update)
    {
        Log.i("SmartSync", " Install War - resource " + warFileName);
        File warFile = new File (webappsDir, name);
        if (update)
        {
            Installer.deleteWebapp (warFile);
            Log.i("SmartSync", "Cleaned webapp for update"+warFileName);
        }
        if (!warFile.exists()|| warFile.list()==null || warFile.list().length==0)
        {
            //unpack the war from the class loader resources
            InputStream is = activity.getClassLoader().getResourceAsStream(warFileName);
            // The context path is the name with a leading slash, for example /groupdav, and the
            // war is unpacked under webappsDir under that same name.
            Installer.install(is,"/"+name,webappsDir,name, false);
            Log.i("SmartSync", "Loaded webapp "+warFileName);
        }
    }
    
    
    /**
     * Directories are made before files are copied into them, and the version is stored last. A
     * setup that stops partway therefore leaves the older version behind, and the next call runs
     * as an update again.
     */
    private void setupJetty()
    {
        //get version of a previously installed/installing version of jetty
        int oldJettyVersion = getStoredJettyVersion();
        //if old version doesn't exist, or is older than this version, assume an update
        boolean update = (16 > oldJettyVersion);
        
        if (update)
        {
            Log.d("SmartSync", " update mode");
            Log.d("SmartSync", "  current version " + 16);
            
        }
        Log.d("SmartSync", "stored version " + oldJettyVersion);
        File jettyDir = configure.__JETTY_DIR;
        if (!jettyDir.exists())
        {
            boolean ok = jettyDir.mkdirs();
            Log.i("SmartSync", "Made "+configure.__JETTY_DIR+": "+ok);
        }
        else
        {
            Log.i("SmartSync", configure.__JETTY_DIR + " exists");
            //if the .update file exists, always update
            if (!update)
            {
                // The .update marker is checked only when the directory already existed and the
                // version test found no update. While the file is present, every run becomes an
                // update.
                File d = new File (jettyDir, ".update");
                if (d.exists())
                {
                    Log.i("SmartSync", "Always Update tag found "+d);
                    update=true;
                }
            }
        }
        
        //Make the tmp dir for jetty
        File tmpDir = new File (jettyDir, "tmp");
        if (!tmpDir.exists())
        {
            boolean ok = tmpDir.mkdirs();
            Log.i("SmartSync", "Made "+tmpDir+": "+ok);
        }
        else
            Log.i("SmartSync", tmpDir+" exists");
        
        
        //Make the webapps dir
        File webapps = new File (jettyDir, "webapps");
        if (!webapps.exists())
        {
            boolean ok = webapps.mkdirs();
            Log.i("SmartSync", "Made "+webapps+": " + ok);
        }
        else
            Log.i("SmartSync", webapps+" exists");
        
        
        //Make the etc dir
        File etc = new File (jettyDir, "etc");
        if (!etc.exists())
        {
            boolean ok = etc.mkdirs();
            Log.i("SmartSync", "Made "+etc+": " + ok);
        }
        else
            Log.i("SmartSync", etc+" exists");
        
        //Copy the default webdefault.xml file if it doesn't already exist, or we've just re-installed jetty
        File f = new File (etc, "webdefault.xml");
        // The update flag overrides the existence check, so an update replaces any edited
        // webdefault.xml, realm.properties or keystore with the bundled resource.
        if (!f.exists() || update)
        {
            try
            {
                // The resource lookup name differs from the file written (realm_properties becomes
                // realm.properties). Each copy failure is logged, and setup continues with the
                // next file.
                copyResource("webdefault", f);
                Log.i("SmartSync", "Loaded webdefault.xml");
            }
            catch (Exception e)
            {
            	Log.e("SmartSync", "Error loading webdefault.xml", e);
            }
        }
        
        //Copy the default realm.properties file if it doesn't already exist, or we've just re-installed jetty
        f = new File (etc, "realm.properties");
        if (!f.exists() || update)
        {
            try
            {
                copyResource("realm_properties", f);
                Log.i("SmartSync", "Loaded realm.properties");
            }
            catch (Exception e)
            {
            	Log.e("SmartSync", "Error loading realm.propeties", e);
            }
        }
        
        //Copy the default keystore file if it doesn't already exist, or we've just re-installed jetty
        f = new File (etc, "keystore");
        if (!f.exists() || update)
        {
            try
            {
                copyResource("keystore", f);
                Log.i("SmartSync", "Loaded keystore");
            }
            catch (Exception e)
            {
            	Log.e("SmartSync", "Error loading keystore", e);
            }
        }
        
        //Make the contexts dir
        File contexts = new File (jettyDir,"contexts");
        if (!contexts.exists())
        {
            boolean ok = contexts.mkdirs();
            Log.i("SmartSync", "Made "+contexts+": "+ok);
        }
        else
            Log.i("SmartSync", contexts+" exists");
        
        // Each war is handled on its own with the same update flag computed above.
        setupResourceWar (webapps, "groupdav", "groupdav.war", update);
        setupResourceWar (webapps, "util","util.war", update);
        setupResourceWar (webapps, "webdav", "webdav.war", update);
        // Records the constant 16 as installed. The next setup compares against it and skips
        // overwriting unless .update is present.
        setStoredJettyVersion(16);
    }

}
