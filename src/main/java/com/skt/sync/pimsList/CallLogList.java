/*
 * Collects the call log on a background thread and renders it as a WebDAV multistatus document,
 * with one response per entry holding an href and an ETag. updateList starts the worker unless one
 * is already running. getList and getListXML wait until the worker finishes, then return its
 * results. The running flag is the only handshake: updateList sets it before starting the thread,
 * and run clears it at the end.
 */
package com.skt.sync.pimsList;

import android.content.Context;
import android.util.Log;

import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.pims4j.CallLogAPI;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import net.sf.webdav.fromcatalina.XMLWriter;

public class CallLogList implements Runnable {
    private final String TAG = "CallLogList";
    /**
     * Static, so all instances share it and each constructor resets it to null. getList returns
     * null if no update has finished.
     */
    private static LinkedHashMap<String, BaseStoreObject> list;
    private XMLWriter generatedXML = null;
    private CallLogAPI api;
    /**
     * Volatile so the waiting loops see the worker's final write without sharing a lock with it.
     */
    private volatile boolean bRunning;
    private Thread th;

    public CallLogList(Context context) {
        api = new CallLogAPI(context);
        bRunning = false;
        list = null;
        th = null;
    }

    public synchronized LinkedHashMap<String, BaseStoreObject> getList() {
        Log.d(TAG, "getList");
        // Polls every 100 ms while holding this object's monitor, so updateList blocks until the
        // wait ends. An interrupt is logged and the loop keeps waiting.
        while (bRunning) {
            Log.d(TAG, "wait for thread stop");
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Log.e(TAG, ie.toString());
            }
        }
        Log.d(TAG, "getList stopped");

        return list;
    }

    public synchronized String getListXML() {
        while (bRunning) {
            Log.d(TAG, "wait for thread stop");
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Log.e(TAG, ie.toString());
            }
        }
        // Stays null until the first run completes.
        if (generatedXML == null)
            return null;
        else
            return generatedXML.toString();
    }

    public synchronized void updateList() {
        Log.d(TAG, "updateList");
        // A call during a run starts nothing, and callers then receive that run's results.
        if (!bRunning) {
            bRunning = true;
            th = new Thread(this);
            th.start();
        }
    }

    @Override
    public void run() {
        Log.d(TAG, "thread run");
        list = api.getCallLogList();

        HashMap<String, String> namespaces = new HashMap<String, String>();
        namespaces.put("DAV:", "D");
        generatedXML = new XMLWriter(namespaces);

        // element kinds: 0 opens an element, 1 closes it
        generatedXML.writeXMLHeader();
        generatedXML.writeElement("DAV::multistatus", 0);

        Set<String> objID = list.keySet();
        for (String id : objID) {
            BaseStoreObject obj = list.get(id);
            // Null-valued entries are skipped with a log line, so the document can have fewer
            // responses than the map has keys.
            if (obj == null) {
                Log.e(TAG, "obj is null");
                continue;
            }

            generatedXML.writeElement("DAV::response", 0);
            String status = new String("HTTP/1.1 200 OK");

            generatedXML.writeElement("DAV::href", 0);
            // The href is /groupdav/CallLog/ followed by the object's id, e.g.
            // /groupdav/CallLog/42.
            String href = "/groupdav/CallLog/" + obj.getId();
            generatedXML.writeText(href);
            generatedXML.writeElement("DAV::href", 1);

            generatedXML.writeElement("DAV::propstat", 0);
            generatedXML.writeElement("DAV::prop", 0);

            generatedXML.writeProperty("DAV::getetag", obj.getETag());

            generatedXML.writeElement("DAV::prop", 1);

            generatedXML.writeElement("DAV::status", 0);
            generatedXML.writeText(status);
            generatedXML.writeElement("DAV::status", 1);

            generatedXML.writeElement("DAV::propstat", 1);

            generatedXML.writeElement("DAV::response", 1);
        }

        generatedXML.writeElement("DAV::multistatus", 1);

        Log.d(TAG, "thread stopped");
        // Cleared only after the closing element is written, so waiters return after the whole
        // document has been written.
        bRunning = false;
        th = null;
    }
}
