/*
 * Supplies ContentProviderOperation builders for insert, update and delete whose target URI
 * carries caller_is_syncadapter=false, with the yield flag chosen by the caller. The static
 * factories need no instance; an instance only stores the Context and BatchOperation given to its
 * constructor.
 */
package com.skt.sync.pims4j;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class SmsOperations {

    private final Context mContext;

    private ContentProviderOperation.Builder mBuilder;

    private boolean mIsNewContact;

    private final ContentValues mValues = new ContentValues();

    private long mRawContactId;
    private int mBackReference;
    private boolean mYield = true;

    @SuppressWarnings("unused")
    private final BatchOperation mBatchOperation;

    public SmsOperations(Context context, BatchOperation batchOperation) {
        mContext = context;
        mBatchOperation = batchOperation;
    }

    /**
     * Allowing yield lets the provider split a long batch at this operation when the batch is
     * applied.
     */
    public static ContentProviderOperation.Builder newInsert(Uri uri, boolean yield) {
        return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
    }

    public static ContentProviderOperation.Builder newUpdate(Uri uri, boolean yield) {
        return ContentProviderOperation.newUpdate(addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
    }

    public static ContentProviderOperation.Builder newDelete(Uri uri, boolean yield) {
        return ContentProviderOperation.newDelete(addCallerIsSyncAdapterParameter(uri)).withYieldAllowed(yield);
    }

    private static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "false").build();
    }

}
