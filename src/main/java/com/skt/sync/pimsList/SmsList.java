/*
 * Fetches the SMS list on a worker thread and writes it as a WebDAV multistatus document, with one
 * response per message carrying an href and an ETag. updateList sets the running flag and starts
 * the thread, and it starts nothing while a run is in progress. getList and getListXML poll that
 * flag and return the stored list or document once run has cleared it.
 */
package com.skt.sync.pimsList;

import android.content.Context;
import android.util.Log;

import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.pims4j.SmsAPI;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import net.sf.webdav.fromcatalina.XMLWriter;

public class SmsList implements Runnable {

    private final String TAG = "SmsList";
    /**
     * Static and shared by every instance, and each constructor sets it back to null.
     */
    private static LinkedHashMap<String, BaseStoreObject> list;
    private XMLWriter generatedXML = null;
    private SmsAPI api;
    /**
     * Volatile so the polling getters observe the worker clearing it.
     */
    private volatile boolean bRunning;
    private Thread th;

    @SuppressWarnings("static-access")
    public SmsList(Context context) {
        // The implementation comes from SmsAPI.getAPI, so the source that run queries depends on
        // that factory.
        this.api = SmsAPI.getAPI(context);

        bRunning = false;
        list = null;
        th = null;
    }

    public synchronized LinkedHashMap<String, BaseStoreObject> getList() {
        Log.d(TAG, "getList");

        // Sleeps in 100 ms steps while holding the monitor, which also keeps updateList waiting.
        // Interrupts are logged and ignored.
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

        // Returns null before any run has finished.
        return generatedXML == null ? null : generatedXML.toString();
    }

    public synchronized void updateList() {
        Log.d(TAG, "updateList");

        // The flag is set before the thread starts, so a getter called right after this sees the
        // run as in progress.
        if (!bRunning) {
            bRunning = true;
            th = new Thread(this);
            th.start();
        }
    }

    @Override
    public void run() {
        Log.d(TAG, "thread run");

        // Keys whose value is null are skipped below and get no response.
        list = api.getSmsList();

        HashMap<String, String> namespaces = new HashMap<String, String>();
        namespaces.put("DAV:", "D");
        generatedXML = new XMLWriter(namespaces);

        // element kinds: 0 opens an element, 1 closes it
        generatedXML.writeXMLHeader();
        generatedXML.writeElement("DAV::multistatus", 0);

        Set<String> objID = list.keySet();

        for (String id : objID) {
            BaseStoreObject obj = list.get(id);
            if (obj == null) {
                Log.e(TAG, "obj is null");

                continue;
            }

            generatedXML.writeElement("DAV::response", 0);
            String status = "HTTP/1.1 200 OK";

            generatedXML.writeElement("DAV::href", 0);
            // For example, an object with id 7 gets the href /groupdav/SMS/7.
            String href = "/groupdav/SMS/" + obj.getId();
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
        // Cleared last, after the multistatus element is closed, so waiters only see a finished
        // document.
        bRunning = false;
        th = null;
    }

}
