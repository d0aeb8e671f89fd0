/*
 * Reads, inserts and deletes SMS rows through one content provider URI, mapping that provider's
 * column names and codes onto Sms objects. setContext must run first, because every other method
 * goes through the ContentResolver it stores. List and item queries build a WHERE clause with one
 * placeholder per requested id and return results keyed by MessageID, newest first. They then add
 * a null entry for each requested id that no row matched. Both insert overloads build Sms objects
 * and pass them to insertSms, which turns the type into box, status and main-type codes, while the
 * conversation queries return null.
 */
package com.skt.sync.pims4j;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.skt.sync.provider.sms.Sms;
import com.skt.sync.provider.sms.SmsLgeConsts;
import com.skt.sync.vdata.vbuilder.VDataBuilder;
import com.skt.sync.vdata.vbuilder.VNode;
import com.skt.sync.vdata.vcard.SmsStruct;
import com.skt.sync.vdata.vcard.VCardException;
import com.skt.sync.vdata.vcard.VCardParser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SmsAPILge extends SmsAPI{
    private final String LOG_TAG = "pims4j";
    private final String LOG_PREFIX = "[" + this.getClass().getName()+ "] ";

    private Context context;
    private ContentResolver cr;

    /**
     * Must be called before any query, insert or delete, since cr stays null until then.
     */
    public void setContext(Context context){
        this.context = context;
        this.cr = this.context.getContentResolver();

        Log.d(LOG_TAG, LOG_PREFIX + "this model is LGE. it use [" + SmsLgeConsts.CONTENT_URI + "] for content_uri");
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsList() {
        // A null id list means no id filter, so only the SubType condition applies and no null
        // entries are added.
        return this.getSmsList(null);
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsList(String[] idList) {
        Log.d(LOG_TAG, LOG_PREFIX + "getSmsList() START!");
        final String[] SMS_PROJECTION_FOR_LIST_LGE = new String[] {
                "MessageID",
                "DeliveryTime",
                "SubType"
        };

        // Only rows with SubType 20 or above are listed; insertSms always writes 21, so rows it
        // creates pass this filter.
        String whereClause = "SubType >= 20";
        // Adds one placeholder per id so idList can be passed directly as selection args; for
        // example ids {"5","9"} give "SubType >= 20 AND ( MessageID = ? OR MessageID = ? )".
        if( idList != null && idList.length != 0 ){
            for( int i=0; i < idList.length; i++ ){
                if( i == 0 )
                    whereClause += " AND ( MessageID = ?";
                else
                    whereClause += " OR MessageID = ?";
            }
            whereClause += " )";
        }

        String sortOrder = "DeliveryTime DESC";

        LinkedHashMap<String, BaseStoreObject> smsList = new LinkedHashMap<String, BaseStoreObject>();

        Cursor listCur = null;
        listCur = cr.query(SmsLgeConsts.CONTENT_URI, SMS_PROJECTION_FOR_LIST_LGE, whereClause, idList, sortOrder);

        // Only the id and DeliveryTime are read; DeliveryTime doubles as the version, so a changed
        // delivery time marks the row as changed.
        if(listCur.moveToFirst()){
            do{
                Sms s = new Sms();
                String id = listCur.getString(listCur.getColumnIndex("MessageID"));
                s.setId(id);
                s.setVersion(listCur.getString(listCur.getColumnIndex("DeliveryTime")));
                smsList.put(id, s);
            }while(listCur.moveToNext());
        }
        listCur.close();

        //empty tag처리
        Set<String> contactId = smsList.keySet();
        // Each requested id with no matching row is added with a null value so the caller sees it
        // as absent, while ids that were found keep their Sms.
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
        String whereClause = "SubType >= 20";
        // Passes null args, so every row with SubType 20 or above is returned and no null entries
        // are added.
        return this.getSmsItems(whereClause, null);
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsItems(long date) {
        LinkedHashMap<String, BaseStoreObject> smsItems = null;
        // A zero or negative date returns null rather than an empty map.
        if( date <= 0 )
            return smsItems;
        // This filter has only the DeliveryTime condition, with no SubType limit as in the other
        // item queries.
        String whereClause = "DeliveryTime >= ?";
        String[] value = {String.valueOf(date)};
        smsItems = this.getSmsItems(whereClause, value);
        // The worker treats the date string as a requested id and adds it with null when no row
        // has that id; removing it here leaves only real rows.
        if( smsItems.get(value[0]) == null )
            smsItems.remove(value[0]);
        return smsItems;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsItems(String id) {
        LinkedHashMap<String, BaseStoreObject> smsItems = null;
        // A null id returns null; an id with no matching row comes back as that id mapped to null.
        if( id == null )
            return smsItems;
        String whereClause = "SubType >= 20 AND MessageID = ?";
        String[] value = {id};
        smsItems = this.getSmsItems(whereClause, value);
        return smsItems;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getSmsItems(String[] id) {
        String whereClause = "SubType >= 20";
        // Builds the same one-placeholder-per-id clause as getSmsList; a null or empty array
        // leaves only the SubType filter.
        if( id != null && id.length != 0 ){
            for( int i=0; i < id.length; i++ ){
                if( i == 0 )
                    whereClause += " AND ( MessageID = ?";
                else
                    whereClause += " OR MessageID = ?";
            }
            whereClause += " ) ";
        }
        return this.getSmsItems(whereClause, id);
    }

    /**
     * Shared worker for every public item query: it runs the query, maps each row to an Sms and
     * pads missing requested ids with null. value must hold as many strings as the clause has
     * placeholders, because it is passed as selection args and also drives the padding.
     */
    private LinkedHashMap<String, BaseStoreObject> getSmsItems(String whereClause, String[] value) {
        Log.d(LOG_TAG, LOG_PREFIX + "getSmsItems() START!");
        final String[] SMS_PROJECTION_FOR_ITEM_LGE = new String[] {
                "MessageID",
                "BoxOrder",
                "MDN1st",
                "FromTo",
                "DeliveryTime",
                "Status",
                "MainType",
                "SubType",
                "Title",
        };
        String sortOrder = "DeliveryTime DESC";
        LinkedHashMap<String, BaseStoreObject> smsItems = new LinkedHashMap<String, BaseStoreObject>();

        Cursor itemCur = null;
        itemCur = cr.query(SmsLgeConsts.CONTENT_URI, SMS_PROJECTION_FOR_ITEM_LGE, whereClause, value, sortOrder);
        if( itemCur.moveToFirst() ){
            do{
                Sms s = new Sms();
                String id = itemCur.getString(itemCur.getColumnIndex("MessageID"));
                s.setId(id);
                // MDN1st becomes the address and Title becomes the body; insertSms writes these
                // same columns.
                s.setAddress(itemCur.getString(itemCur.getColumnIndex("MDN1st")));

                s.setBody(itemCur.getString(itemCur.getColumnIndex("Title")));
                s.setDate(itemCur.getString(itemCur.getColumnIndex("DeliveryTime")));
                s.setVersion(s.getDate());

                //LGE status 값에 따른 read 설정
                String status =itemCur.getString(itemCur.getColumnIndex("Status"));
                s.setStatus(status);
                // Status 101 or 103 sets read to 0, and any other non-empty status sets it to 1; a
                // null or empty status leaves read unset.
                if( status != null && status.length() > 0 ){
                    if( status.equals("101") || status.equals("103") ){
                        s.setRead("0");
                    }else if( status.equals("102") || status.equals("104") ){
                        s.setRead("1");
                    }else
                        s.setRead("1");
                }
                //end LGE status 값에 따른 read 설정

                switch( Integer.valueOf(itemCur.getString(itemCur.getColumnIndex("MainType"))) ){
                    // MainType 100 maps back to type 1 and 200 to type 2, the reverse of
                    // insertSms; any other value gives -1.
                    case 100:
                        s.setType("1");
                        break;
                    case 200:
                        s.setType("2");
                        break;
                    default:
                        s.setType("-1");
                        break;
                }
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
        // Each value is parsed as UTF-8 vCard-style text, and the result for its key is the new
        // row id, or -1 when parsing fails or the data does not hold exactly one node. A parse
        // exception is printed and counted as a failed parse, so one bad entry does not stop the
        // rest.
        LinkedHashMap<String, String> insertResultMap = new LinkedHashMap<String, String>();

        Set<String> insertKeySet = insertMap.keySet();

        for (String insertKey : insertKeySet) {
            String vcard = insertMap.get(insertKey);

            VCardParser parser = new VCardParser();
            VDataBuilder builder = new VDataBuilder();

            boolean parsed = false;
            try {
                parsed = parser.parse(vcard, "UTF-8", builder);
            } catch (VCardException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!parsed) {
                Log.d("pims4j", "Could not parse vCard data !!!!");
                insertResultMap.put(insertKey, "-1");
                continue;
            }

            List<VNode> pimCallLogs = builder.vNodeList;
            // The two bounds together accept exactly one node.
            if (pimCallLogs.size() <= 1 && pimCallLogs.size() > 0) {

                Sms sms = null;
                for( VNode v : pimCallLogs ){
                    SmsStruct smsStruct = new SmsStruct();
                    sms = smsStruct.constructSmsFromVNode(v);
                }
                // insertSms returns the provider's new row id, which is stored as a string under
                // the same key.
                insertResultMap.put(insertKey, String.valueOf(insertSms(sms)));
            }else{
                Log.w("pims4j", "pimCallLog error");
                insertResultMap.put(insertKey, "-1");
            }
        }

        return insertResultMap;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> insert(LinkedHashMap<String, BaseStoreObject> smsItems, String defaultNumber) {
        // Each key becomes the address of a new type 2 message whose body is defaultNumber and
        // whose date is the current time. The key's value is then replaced with that Sms carrying
        // its new id, or with null when insertSms returns a negative id. The passed map itself is
        // changed and returned.
        long tmpId = -1L;
        Set<String> id = smsItems.keySet();

        for( String s : id ){
            Sms sms = new Sms();
            sms.setBody(defaultNumber);
            sms.setType("2");
            sms.setAddress(s);
            sms.setDate(String.valueOf(System.currentTimeMillis()));

            tmpId = insertSms(sms);

            if( tmpId >= 0 ){
                sms.setId(String.valueOf(tmpId));
                smsItems.put(s, sms);
            }else{
                smsItems.put(s, null);
            }
        }

        return smsItems;
    }

    /**
     * Writes the address into both MDN columns and always sets SubType 21, so the list and item
     * queries, which require 20 or above, return the row. Returns the id parsed from the last path
     * segment of the URI the provider gives back.
     */
    public long insertSms(Sms sms){
        ContentValues values = new ContentValues();
        values.put("MessageID", sms.getId());
        values.put("MDN1st", sms.getAddress());
        values.put("MDN2nd", sms.getAddress());
        values.put("DeliveryTime", sms.getDate());

        // Type 1 is rewritten on the Sms to 100 with BoxID 2 and Status 101, and type 2 to 200
        // with BoxID 3 and Status 202. Any other numeric type keeps its value and gets no BoxID or
        // Status.
        switch(Integer.parseInt(sms.getType())){
            case 1:
                sms.setType("100");
                values.put("BoxID", 2);
                values.put("Status", 101);
                break;
            case 2:
                sms.setType("200");
                values.put("BoxID", 3);
                values.put("Status", 202);
                break;
        }
        values.put("MainType", sms.getType());

        values.put("SubType", 21);
        values.put("Title", sms.getBody());

        Uri smsUri;
        smsUri = cr.insert(SmsLgeConsts.CONTENT_URI, values);

        long smsId = ContentUris.parseId(smsUri);
        return smsId;
    }

    /**
     * Deletes one id at a time and maps each id to the row count the provider reports, so 0 means
     * no row had that MessageID.
     */
    public LinkedHashMap<String, String> deleteSms(String[] smsIdList) {
        LinkedHashMap<String, String> deleteResultMap = new LinkedHashMap<String, String>();

        String whereClause = "MessageID =? ";

        for (String smsId : smsIdList) {
            Log.d("pims4j", "delete sms id = " + smsId);

            String[] selectionArgs = new String[]{smsId};
            int result = cr.delete(SmsLgeConsts.CONTENT_URI, whereClause, selectionArgs);

            deleteResultMap.put(smsId, String.valueOf(result));
        }

        return deleteResultMap;
    }
}
