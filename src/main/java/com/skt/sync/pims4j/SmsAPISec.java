/*
 * Reads SMS rows from a message provider whose columns are rootid, regtime and maintype, and maps
 * them onto Sms objects keyed by rootid, newest first. setContext must run first: it stores the
 * ContentResolver and sets the shared static URI that every query and insert uses. The public item
 * queries all go through one private worker that runs the query, maps the rows and adds a null
 * entry for each requested id that no row matched. Conversation queries, both insert overloads and
 * deleteSms return null, and only insertSms writes.
 */
package com.skt.sync.pims4j;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.skt.sync.provider.sms.Sms;
import com.skt.sync.provider.sms.SmsSecConsts;

import java.util.LinkedHashMap;
import java.util.Set;

public class SmsAPISec extends SmsAPI{
    private final String LOG_TAG = "pims4j";
    private final String LOG_PREFIX = "[" + this.getClass().getName()+ "] ";

    private Context context;
    private ContentResolver cr;

    public void setContext(Context context){
        this.context = context;
        this.cr = this.context.getContentResolver();

        // The URI is written to a static field of SmsSecConsts, so every instance shares it. One
        // device model at SDK 7 or lower gets a different provider authority, and every other
        // device gets the default one.
        if( Build.MODEL.toUpperCase().equals("SHW-M100S") && Integer.parseInt(Build.VERSION.SDK) <= 7 ){
            SmsSecConsts.CONTENT_URI_SEC = Uri.parse("content://com.btb.sec.mms.provider/message");
        }else{
            SmsSecConsts.CONTENT_URI_SEC = Uri.parse("content://com.sec.mms.provider/message");
        }

        Log.d(LOG_TAG, LOG_PREFIX + "this model is samsung. it use [" + SmsSecConsts.CONTENT_URI_SEC + "] for content_uri");
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsList() {
        return this.getSmsList(null);
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsList(String[] idList) {
        Log.d(LOG_TAG, LOG_PREFIX + "getSmsList() START!");
        final String[] SMS_PROJECTION_FOR_LIST_SEC = new String[] {
                "rootid",
                "regtime",
                "subtype"
        };
        // Rows must have maintype 11 or below and subtype 0. The base clause already ends in a
        // space, so the id group is appended as "AND ( rootid = ? ...", with one placeholder per
        // id.
        String whereClause = "maintype <= 11 AND subtype = 0 ";
        if( idList != null && idList.length != 0 ){
            for( int i=0; i < idList.length; i++ ){
                if( i == 0 )
                    whereClause += "AND ( rootid = ?";
                else
                    whereClause += " OR rootid = ?";
            }
            whereClause += " )";
        }

        String sortOrder = "regtime DESC";

        LinkedHashMap<String, BaseStoreObject> smsList = new LinkedHashMap<String, BaseStoreObject>();

        Cursor listCur = null;
        listCur = cr.query(SmsSecConsts.CONTENT_URI_SEC, SMS_PROJECTION_FOR_LIST_SEC, whereClause, idList, sortOrder);

        // regtime serves as the version, so a changed regtime marks the row as changed.
        if(listCur.moveToFirst()){
            do{
                Sms s = new Sms();
                String id = listCur.getString(listCur.getColumnIndex("rootid"));
                s.setId(id);
                s.setVersion(listCur.getString(listCur.getColumnIndex("regtime")));
                smsList.put(id, s);
            }while(listCur.moveToNext());
        }
        listCur.close();

        //empty tag처리
        Set<String> contactId = smsList.keySet();
        // Each requested id with no row is added mapped to null, while found ids keep their Sms.
        if( idList != null ){
            loop1:
            for( int i=0; i < idList.length; i++){
                for( String id : contactId){
                    if( idList[i].equals(id) )
                        continue loop1;
                }
                smsList.put(idList[i], null);
            }
        }
        //end empty tag처리

        Log.d(LOG_TAG, LOG_PREFIX + "smsList() count : " + smsList.size());
        Log.d(LOG_TAG, LOG_PREFIX + "smsList() END!");
        return smsList;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsItems() {
        String whereClause = "maintype <= 11 AND subtype = 0 ";
        // Null args give every row passing the maintype and subtype filter, with no null entries
        // added.
        return this.getSmsItems(whereClause, null);
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsItems(long date) {
        LinkedHashMap<String, BaseStoreObject> smsItems = null;
        // Returns null for a zero or negative date. This filter checks regtime together with the
        // maintype and subtype limits.
        if( date <= 0 )
            return smsItems;
        String whereClause = "maintype <= 11 AND subtype = 0 AND regtime >= ?";
        String[] value = {String.valueOf(date)};
        smsItems = this.getSmsItems(whereClause, value);
        // The worker pads the date string as if it were a requested id; removing it when its value
        // is null leaves only the rows that matched.
        if( smsItems.get(value[0]) == null )
            smsItems.remove(value[0]);
        return smsItems;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsItems(String id) {
        LinkedHashMap<String, BaseStoreObject> smsItems = null;
        // A null id returns null; an id with no matching row comes back mapped to null.
        if( id == null )
            return smsItems;
        String whereClause = "maintype <= 11 AND subtype = 0 " +
                " AND rootid = ?";
        String[] value = {id};
        smsItems = this.getSmsItems(whereClause, value);
        return smsItems;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsItems(String[] id) {
        String whereClause = "maintype <= 11 AND subtype = 0 ";
        // A null or empty array leaves only the base filter. Otherwise each id gets one
        // placeholder, so the array serves directly as selection args.
        if( id != null && id.length != 0 ){
            for( int i=0; i < id.length; i++ ){
                if( i == 0 )
                    whereClause += " AND ( rootid = ?";
                else
                    whereClause += " OR rootid = ?";
            }
            whereClause += " ) ";
        }
        return this.getSmsItems(whereClause, id);
    }

    /**
     * value must match the clause's placeholder count, because it is used both as selection args
     * and for padding missing ids with null.
     */
    private LinkedHashMap<String, BaseStoreObject> getSmsItems(String whereClause, String[] value) {
        Log.d(LOG_TAG, LOG_PREFIX + "getSmsItems() START!");
        final String[] SMS_PROJECTION_FOR_ITEM_SEC = new String[] {
                "rootid",
                "mdn1st",
                "display",
                "regtime",
                "status",
                "maintype",
                "title",
                "rawsmspdu"
        };
        String sortOrder = "regtime DESC";
        LinkedHashMap<String, BaseStoreObject> smsItems = new LinkedHashMap<String, BaseStoreObject>();

        Cursor itemCur = null;

        itemCur = cr.query(SmsSecConsts.CONTENT_URI_SEC, SMS_PROJECTION_FOR_ITEM_SEC, whereClause, value, sortOrder);
        if( itemCur.moveToFirst() ){
            do{
                Sms s = new Sms();
                String id = itemCur.getString(itemCur.getColumnIndex("rootid"));
                s.setId(id);
                // mdn1st becomes the address and title the body, the same columns insertSms
                // writes. maintype is copied unchanged as the type, and display and rawsmspdu are
                // queried but never read.
                s.setAddress(itemCur.getString(itemCur.getColumnIndex("mdn1st")));
                s.setBody(itemCur.getString(itemCur.getColumnIndex("title")));
                s.setDate(itemCur.getString(itemCur.getColumnIndex("regtime")));
                s.setVersion(s.getDate());

                //SEC status 값에 따른 read 설정
                String status =itemCur.getString(itemCur.getColumnIndex("status"));
                s.setStatus(status);
                // Status 100 or 1100 sets read to 0, and 101 or 1101 sets it to 1; any other
                // status, including null or empty, leaves read unset.
                if( status != null && status.length() > 0 ){
                    if( status.equals("100") || status.equals("1100") ){
                        s.setRead("0");
                    }else if( status.equals("101") ||
                            status.equals("1101") ){
                        s.setRead("1");
                    }

                }
                //end SEC status 값에 따른 read 설정

                s.setType(itemCur.getString(itemCur.getColumnIndex("maintype")));
                smsItems.put(id, s);
            }while(itemCur.moveToNext());
        }
        itemCur.close();
        //empty tag처리
        Set<String> contactId = smsItems.keySet();
        if( value != null ){
            loop1:
            for( int i=0; i < value.length; i++){
                for( String id : contactId){
                    if( value[i].equals(id) )
                        continue loop1;
                }
                smsItems.put(value[i], null);
            }
        }
        //end empty tag처리

        Log.d(LOG_TAG, LOG_PREFIX + "getSmsItems() count : " + smsItems.size());
        Log.d(LOG_TAG, LOG_PREFIX + "getSmsItems() END!");
        return smsItems;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsConversationList() {
        // 지원하지 않음.
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsConversationListItem() {
        // 지원하지 않음.
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsConversationListItem(String[] threadIdList) {
        // 지원하지 않음.
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsConversationItems() {
        // 지원하지 않음.
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsConversationItems(String threadId) {
        // 지원하지 않음.
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsConversationItems(String[] threadId) {
        // 지원하지 않음.
        return null;
    }

    @Override
    public LinkedHashMap<String, String> insert(LinkedHashMap<String, String> insertMap) {
        // 지원하지 않음.
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> insert(LinkedHashMap<String, BaseStoreObject> smsItems, String defaultNumber) {
        // 지원하지 않음.
        return null;
    }

    /**
     * Copies the Sms fields into the matching columns as they are, with no type or status
     * translation. Returns the id parsed from the last path segment of the URI the provider
     * returns.
     */
    public long insertSms(Sms sms){
        ContentValues values = new ContentValues();
        values.put("rootid", sms.getId());
        values.put("mdn1st", sms.getAddress());
        values.put("regtime", sms.getDate());
        values.put("status", sms.getStatus());
        values.put("maintype", sms.getType());
        values.put("title", sms.getBody());

        Uri smsUri;
        smsUri = cr.insert(SmsSecConsts.CONTENT_URI_SEC, values);

        long smsId = ContentUris.parseId(smsUri);
        return smsId;
    }

    public LinkedHashMap<String, String> deleteSms(String[] smsIdList) {
        // 지원하지 않음.
        return null;
    }
}
