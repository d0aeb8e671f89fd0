package com.skt.sync.pims4j;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

/**
 * Queues contact operations and applies them in one batch to the contacts provider.
 */
public class BatchOperation {
    private final ContentResolver mResolver;
    private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<ContentProviderOperation>();

    public BatchOperation(Context context, ContentResolver resolver) {
        mResolver = resolver;
    }

    public int size() {
        return mOperations.size();
    }

    public void add(ContentProviderOperation cpo) {
        mOperations.add(cpo);
    }

    /**
     * Applies the queue and empties it.
     * @return the ids of the raw contacts inserted, in queue order; empty when nothing was queued
     *         or the batch failed
     */
    public ArrayList<String> execute() {
        ArrayList<String> rawContactIds = new ArrayList<String>();
        if (mOperations.size() == 0) {
            return rawContactIds;
        }
        try {
            ContentProviderResult[] results = mResolver.applyBatch(ContactsContract.AUTHORITY, mOperations);
            for (int i = 0; i < results.length; i++) {
                if (mOperations.get(i).isInsert() && mOperations.get(i).getUri().equals(ContactsContract.RawContacts.CONTENT_URI)) {
                    rawContactIds.add(String.valueOf(ContentUris.parseId(results[i].uri)));
                }
            }
        } catch (Exception e) {
            Log.e("BatchOperation", "applyBatch failed", e);
        }
        mOperations.clear();
        return rawContactIds;
    }
}
