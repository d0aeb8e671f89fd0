package com.skt.sync;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.mortbay.util.IO;

/**
 * Unpacks a webapp's war into webapps/<name>, where SmartSyncService deploys it, and deletes an
 * unpacked webapp before an update.
 */
public class Installer {

	public static void deleteWebapp(File webappDir) {
		File[] files = webappDir.listFiles();
		if (files != null) {
			for (File f : files)
				deleteWebapp(f);
		}
		webappDir.delete();
	}

	/**
	 * Unpacks the war into webappsDir/name. The context path is the one the service gives the
	 * webapp ("/" + its directory name); deploy is false at every call, the service deploys all
	 * of webapps when it starts.
	 */
	public static void install(InputStream war, String contextPath, File webappsDir, String name, boolean deploy) {
		if (war == null) {
			Log.e("SmartSync", "No war for " + contextPath);
			return;
		}
		File webapp = new File(webappsDir, name);
		try {
			ZipInputStream zip = new ZipInputStream(war);
			try {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					File f = new File(webapp, entry.getName());
					if (entry.isDirectory()) {
						f.mkdirs();
					} else {
						f.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(f);
						try {
							IO.copy(zip, out);
						} finally {
							out.close();
						}
					}
				}
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			Log.e("SmartSync", "Error installing " + contextPath, e);
		}
	}
}
