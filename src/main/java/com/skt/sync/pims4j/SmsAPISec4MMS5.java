package com.skt.sync.pims4j;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.skt.sync.provider.sms.Sms;
import com.skt.sync.provider.sms.SmsSecConsts;

import java.util.LinkedHashMap;
import java.util.Set;

public class SmsAPISec4MMS5 extends SmsAPI {
    private final String LOG_TAG = "pims4j";
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String LOG_PREFIX = "[" + this.getClass().getName() + "] ";
    /**
     * Null until setContext runs, and every query and insert dereferences it.
     */
    private ContentResolver cr;
    private Context context;

    public SmsAPISec4MMS5() {

    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        cr = this.context.getContentResolver();
        // Writes a static field of SmsSecConsts, so every reader of CONTENT_URI_SEC in the process
        // sees this URI from here on.
        SmsSecConsts.CONTENT_URI_SEC = Uri.parse("content://sec.message.sms/");
        Log.d(LOG_TAG, LOG_PREFIX + "this model is samsung. it use [" + SmsSecConsts.CONTENT_URI_SEC + "] for content_uri");
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsList() {
        return getSmsList(null);
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsList(String[] id) {
        Log.d(LOG_TAG, LOG_PREFIX + "getSmsList() START!");
        String[] proj = new String[]{
                "_id",
                "delivery_time",
                "sub_type"
        };

        String selection = "sub_type = 21 ";

        int i;
        // Adds one ? per id, joined by OR. For id = {"5","9"} the selection becomes sub_type = 21
        // AND ( _id = ? OR _id = ? ). An empty array adds no clause but is still passed as
        // selectionArgs, matching zero ? marks.
        if (id != null && id.length != 0) {
            for (i = 0; i < id.length; i++) {
                if (i == 0) {
                    selection = selection + "AND ( _id = ?";
                } else {
                    selection = selection + " OR _id = ?";
                }
            }
            selection = selection + " )";
        }

        String[] selectionArgs = id;
        // Descending delivery time fixes the insertion order of the LinkedHashMap, so callers
        // iterate newest first.
        String sortOrder = "delivery_time DESC";

        LinkedHashMap<String, BaseStoreObject> smsList = new LinkedHashMap<String, BaseStoreObject>();

        Cursor listCur = cr.query(SmsSecConsts.CONTENT_URI_SEC, proj, selection, selectionArgs, sortOrder);
        if (listCur.moveToFirst()) {
            do {
                Sms s = new Sms();
                String _id = listCur.getString(listCur.getColumnIndex("_id"));
                s.setId(_id);
                s.setVersion(listCur.getString(listCur.getColumnIndex("delivery_time")));
                smsList.put(_id, s);
            } while (listCur.moveToNext());
        }

        listCur.close();

        Set<String> contactId = smsList.keySet();
        // Each requested id with no matching row is appended with a null value after the found
        // rows. For example, asking for 5 and 9 when only 9 exists gives {9=Sms, 5=null}.
        if (id != null) {
            for (i = 0; i < id.length; i++) {
                boolean existId = false;

                for (String _id : contactId) {
                    if (id[i].equals(_id)) {
                        existId = true;
                        break;
                    }
                }

                if (!existId) {
                    smsList.put(id[i], null);
                }
            }
        }

        Log.d(LOG_TAG, LOG_PREFIX + "smsList() count : " + smsList.size());
        Log.d(LOG_TAG, LOG_PREFIX + "smsList() END!");

        return smsList;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsItems() {
        String selection = "sub_type = 21 ";
        return getSmsItems(selection, null);
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsItems(long timeStmap) {
        // Zero or negative timestamps return null rather than an empty map.
        if (timeStmap <= 0) {
            return null;
        }

        String selection = "sub_type = 21 AND delivery_time >= ?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(timeStmap);
        // The helper treats every selection argument as an id and adds a null entry for any
        // argument that no row id equals, so the timestamp text would appear as a key. The next
        // check removes that entry, but a row whose _id equals the timestamp text keeps its entry.
        LinkedHashMap<String, BaseStoreObject> smsItems = getSmsItems(selection, selectionArgs);
        if (smsItems.get(selectionArgs[0]) == null) {
            smsItems.remove(selectionArgs[0]);
        }
        return smsItems;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsItems(String id) {
        // A null id returns null, and an id with no matching row yields a map holding only that id
        // with a null value.
        if (id == null) {
            return null;
        }

        String selection = "sub_type = 21  " + "AND " + "_id" + " = ?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = id;
        return getSmsItems(selection, selectionArgs);
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsItems(String[] id) {
        int i;
        String selection = "sub_type = 21 ";
        // Builds the same OR chain as getSmsList. For three ids the clause reads sub_type = 21
        // AND ( _id = ? OR _id = ? OR _id = ? ), and SQL ignores the extra spaces.
        if (id != null && id.length != 0) {

            for (i = 0; i < id.length; i++) {
                if (i == 0) {
                    selection = selection + " AND ( _id = ?";
                } else {
                    selection = selection + " OR _id = ?";
                }
            }
            selection = selection + " ) ";
        }

        String[] selectionArgs = id;
        return getSmsItems(selection, selectionArgs);
    }

    /**
     * Runs the query, builds one Sms per row, then adds null entries for arguments not found as
     * ids. selectionArgs must hold exactly as many values as the selection has ? marks.
     */
    private LinkedHashMap<String, BaseStoreObject> getSmsItems(String selection, String[] selectionArgs) {
        Log.d(LOG_TAG, LOG_PREFIX + "getSmsItems() START!");

        String[] proj = new String[]{
                "_id",
                "mdn_1st",
                "delivery_time",
                "is_read",
                "main_type",
                "title"
        };
        String sortOrder = "delivery_time DESC";

        LinkedHashMap<String, BaseStoreObject> smsItems = new LinkedHashMap<String, BaseStoreObject>();

        Cursor itemCur = cr.query(SmsSecConsts.CONTENT_URI_SEC, proj, selection, selectionArgs, sortOrder);
        if (itemCur.moveToFirst()) {
            do {
                Sms s = new Sms();
                String _id = itemCur.getString(itemCur.getColumnIndex("_id"));
                s.setId(_id);
                s.setAddress(itemCur.getString(itemCur.getColumnIndex("mdn_1st")));
                s.setBody(itemCur.getString(itemCur.getColumnIndex("title")));
                s.setDate(itemCur.getString(itemCur.getColumnIndex("delivery_time")));
                // Version repeats the date, which is the delivery_time text.
                s.setVersion(s.getDate());

                String status = itemCur.getString(itemCur.getColumnIndex("is_read"));
                s.setStatus(status);

                // Read is set only when status is exactly "0" or "1"; any other value leaves it
                // unset, while status itself is copied for each row.
                if (status != null && status.length() > 0) {
                    if (status.equals("0")) {
                        s.setRead("0");
                    } else if (status.equals("1")) {
                        s.setRead("1");
                    }
                }

                // main_type 100 maps to type "0". 200 maps to type "1" and forces read to "1" over
                // the is_read value. Anything else, null included, maps to "99".
                String MMS5Type = itemCur.getString(itemCur.getColumnIndex("main_type"));
                if (MMS5Type != null) {
                    if (MMS5Type.equals("100")) {
                        s.setType("0");
                    } else if (MMS5Type.equals("200")) {
                        s.setType("1");
                        s.setRead("1");
                    } else {
                        s.setType("99");
                    }
                } else {
                    s.setType("99");
                }

                smsItems.put(_id, s);
            } while (itemCur.moveToNext());
        }

        itemCur.close();

        Set<String> contactId = smsItems.keySet();
        // Runs the same missing-id pass as getSmsList on the raw arguments, which is why the
        // timestamp overload strips its own argument afterward.
        if (selectionArgs != null) {
            for (int i = 0; i < selectionArgs.length; i++) {
                boolean existId = false;

                for (String _id : contactId) {
                    if (selectionArgs[i].equals(_id)) {
                        existId = true;
                        break;
                    }
                }

                if (!existId) {
                    smsItems.put(selectionArgs[i], null);
                }
            }
        }

        Log.d(LOG_TAG, LOG_PREFIX + "getSmsItems() count : " + smsItems.size());
        Log.d(LOG_TAG, LOG_PREFIX + "getSmsItems() END!");

        return smsItems;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsConversationList() {
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsConversationListItem() {
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsConversationListItem(String[] threadId) {
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsConversationItems() {
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsConversationItems(String threadId) {
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsConversationItems(String[] threadId) {
        return null;
    }

    @Override
    public LinkedHashMap<String, String> insert(LinkedHashMap<String, String> smsItems) {
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> insert(LinkedHashMap<String, BaseStoreObject> smsItems, String calleeName) {
        return null;
    }

    public long insertSms(Sms sms) {
        ContentValues values = new ContentValues();
        // The column names written here (rootid, mdn1st, regtime, status, maintype) differ from
        // those the queries read. The id goes into rootid and the type into maintype.
        values.put("rootid", sms.getId());
        values.put("mdn1st", sms.getAddress());
        values.put("regtime", sms.getDate());
        values.put("status", sms.getStatus());
        values.put("maintype", sms.getType());
        values.put("title", sms.getBody());

        Uri uri = cr.insert(SmsSecConsts.CONTENT_URI_SEC, values);
        // Returns the number parsed from the last path segment of the URI the provider returns.
        long _id = ContentUris.parseId(uri);

        return _id;
    }

    @Override
    public LinkedHashMap<String, String> deleteSms(String[] smsId) {
        return null;
    }

}
