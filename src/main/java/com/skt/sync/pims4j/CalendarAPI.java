/*
 * Reads, creates, changes and deletes calendar events through the Android ContentResolver, using
 * the event, reminder and attendee URIs from CalendarConsts. getCalendarList returns only each
 * event's id and lastDate as a version, while getCalendarItems loads full event rows plus their
 * reminder and attendee rows into Calendar objects. insert and update parse vCalendar text into a
 * Calendar model, write the event row, then write its organizer, attendee and reminder rows
 * against that event id. Results come back in LinkedHashMaps keyed by the caller's ids, in the
 * caller's order. Every call goes through the single resolver obtained in the constructor.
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

import com.skt.sync.provider.calendar.Attendee;
import com.skt.sync.provider.calendar.Calendar;
import com.skt.sync.provider.calendar.CalendarConsts;
import com.skt.sync.provider.calendar.Reminder;
import com.skt.sync.vdata.vbuilder.VDataBuilder;
import com.skt.sync.vdata.vbuilder.VNode;
import com.skt.sync.vdata.vcalendar.CalendarStruct;
import com.skt.sync.vdata.vcalendar.VCalException;
import com.skt.sync.vdata.vcalendar.VCalParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class CalendarAPI {

	private Context context = null;
	/**
	 * Resolver behind every query, insert, update and delete in this class; set once from the
	 * context in the constructor.
	 */
	private ContentResolver cr = null;

	/**
	 * 캘린더 전체 이벤트 목록 얻기 (ID, 최종수정날짜만 추출)
	 * 
	 * @return LinkedHashMap<String, BaseStoreObject> <아이템ID,아이템>
	 */
	public LinkedHashMap<String, BaseStoreObject> getCalendarList() {
		// A null id list leaves the selection empty, so every event row is listed.
		return getCalendarList(null);
	}

	/**
	 * 캘린더 선택된 이벤트 목록 얻기 (ID, 최종수정날짜만 추출)
	 * 
	 * @param idList
	 *            검색할 id list
	 * @return LinkedHashMap<String, BaseStoreObject> <아이템ID,아이템>
	 */
	public LinkedHashMap<String, BaseStoreObject> getCalendarList(String[] idList) {

		// Requested ids are put first with null values, so ids with no matching row stay in the
		// result as null, and the LinkedHashMap keeps the caller's order even when a row later
		// re-puts the same key. Example: ids {"5","9"} where only 5 exists gives {5=Calendar,
		// 9=null}.
		LinkedHashMap<String, BaseStoreObject> calendarList = new LinkedHashMap<String, BaseStoreObject>();
		String[] projection = new String[] {
				"_id",
				"lastDate" };

		// One "_id = ?" placeholder is added per id so the selection lines up with idList, which
		// is passed as the selection arguments. Example: three ids give "_id = ? OR _id = ? OR _id
		// = ?".
		String selection = "";
		if (idList != null && idList.length != 0) {
			for (int i = 0; i < idList.length; i++) {
				calendarList.put(idList[i], null);
				if (i == 0) {
					selection += "_id = ?";
				}
				else {
					selection += " OR _id = ?";
				}
			}
		}

		String orderBy = "dtstart ASC";
		Cursor listCur = cr.query(CalendarConsts.Events.CONTENT_URI, projection, selection, idList, orderBy);

		// On an empty result moveToFirst is false, the loop is skipped and only the pre-seeded
		// entries are returned.
		if (listCur.moveToFirst()) {
			Calendar calendar = null;
			do {
				calendar = new Calendar();
				String id = listCur.getString(listCur.getColumnIndex("_id"));
				String version = listCur.getString(listCur.getColumnIndex("lastDate"));

				calendar.setId(id);
				// A null lastDate is reported as version "0", so each listed item carries a
				// non-null version string.
				if (version == null) {
					calendar.setVersion("0");
				}
				else {
					calendar.setVersion(version);
				}
				calendarList.put(id, calendar);
			} while (listCur.moveToNext());
		}
		listCur.close();
		return calendarList;
	}

	/**
	 * 캘린더 아이템 얻기 (빈 id list이면 전체)
	 * 
	 * @param idList
	 *            검색할 id list
	 * @return LinkedHashMap<String, BaseStoreObject> <아이템ID,아이템>
	 */
	public LinkedHashMap<String, BaseStoreObject> getCalendarItems(String[] idList) {
		// Rows come newest start first; for a full listing this is also the order of the returned
		// map.
		String orderBy = "dtstart DESC";
		LinkedHashMap<String, BaseStoreObject> calendarItems = new LinkedHashMap<String, BaseStoreObject>();

		if (idList != null && idList.length != 0) {
			for (int i = 0; i < idList.length; i++) {
				calendarItems.put(idList[i], null);
			}
		}

		// List copy of the ids, used for the per-row contains check below.
		ArrayList<String> idArrayList = new ArrayList<String>(Arrays.asList(idList));

		// 전체 이벤트
		Uri calendarUri = CalendarConsts.Events.CONTENT_URI;
		// All columns of all events are read and filtering by id is done per row in Java, not in
		// the query selection.
		Cursor itemCur = cr.query(calendarUri, null, null, null, orderBy);

		if (itemCur.moveToFirst()) {
			Calendar cal = null;
			do {
				String id = itemCur.getString(itemCur.getColumnIndex("_id"));
				// An empty id array accepts every row; otherwise only rows whose _id was requested
				// are built.
				if (idArrayList.contains(id) || (idList.length == 0)) {

					cal = new Calendar();
					cal.setId(id);

					Calendar.EventStruct eventStruct = new Calendar.EventStruct();
					eventStruct.calendarId = itemCur.getString(itemCur.getColumnIndex("calendar_id"));
					eventStruct.description = itemCur.getString(itemCur.getColumnIndex("description"));
					eventStruct.dtend = itemCur.getString(itemCur.getColumnIndex("dtend"));
					eventStruct.dtstart = itemCur.getString(itemCur.getColumnIndex("dtstart"));
					eventStruct.duration = itemCur.getString(itemCur.getColumnIndex("duration"));
					eventStruct.event_location = itemCur.getString(itemCur.getColumnIndex("eventLocation"));
					eventStruct.has_alarm = itemCur.getString(itemCur.getColumnIndex("hasAlarm"));
					eventStruct.last_date = itemCur.getString(itemCur.getColumnIndex("lastDate"));
					eventStruct.rrule = itemCur.getString(itemCur.getColumnIndex("rrule"));
					eventStruct.status = itemCur.getString(itemCur.getColumnIndex("eventStatus"));
					eventStruct.title = itemCur.getString(itemCur.getColumnIndex("title"));
					eventStruct.allDay = itemCur.getString(itemCur.getColumnIndex("allDay"));
					eventStruct.timezone = itemCur.getString(itemCur.getColumnIndex("eventTimezone"));
					// getColumnIndex returns -1 when the provider has no setLunar column, in which
					// case lunar is left untouched.
					if (itemCur.getColumnIndex("setLunar") >= 0) {
						eventStruct.lunar = itemCur.getString(itemCur.getColumnIndex("setLunar"));
					}

					// Each accepted event costs two more queries, one for its reminders and one
					// for its attendees.
					getReminder(eventStruct, id);// Reminder

					getAttendee(eventStruct, id);// Attendee

					cal.addEventList(eventStruct);

					calendarItems.put(id, cal);
				}
			} while (itemCur.moveToNext());
		}
		itemCur.close();
		return calendarItems;
	}

	/**
	 * 1. Get Reminder
	 * 
	 * @param eventStruct
	 * @param eventId
	 */
	private void getReminder(Calendar.EventStruct eventStruct, String eventId) {
		// Reminder
		Cursor reminderCur = cr.query(
				CalendarConsts.Reminders.CONTENT_URI,
				null,
				"event_id=?",
				new String[] { eventId },
				null);

		// Reminders are appended in cursor order, with method and minutes kept as strings.
		if (reminderCur.moveToFirst()) {
			do {
				String method = reminderCur.getString(reminderCur.getColumnIndex("method"));
				String minutes = reminderCur.getString(reminderCur.getColumnIndex("minutes"));
				Reminder reminder = new Reminder(method, minutes);
				eventStruct.addReminderList(reminder);
			} while (reminderCur.moveToNext());
		}

		reminderCur.close();
	}

	/**
	 * 1. Get Attendee
	 * 
	 * @param eventStruct
	 * @param eventId
	 */
	private void getAttendee(Calendar.EventStruct eventStruct, String eventId) {
		// Attendee
		Cursor attendeeCur = cr.query(
				CalendarConsts.Attendees.CONTENT_URI,
				null,
				"event_id=?",
				new String[] { eventId },
				null);

		if (attendeeCur.moveToFirst()) {
			do {
				// Rows with relationship "2" are taken as the organizer and fill ownerAccount and
				// ownerType; if several such rows exist the last one read wins. Rows with a null
				// or any other relationship go into the attendee list.
				String relationship = attendeeCur.getString(attendeeCur.getColumnIndex("attendeeRelationship"));
				// relationship 2: 주최자
				if (relationship != null && relationship.equals(String.valueOf(2))) {
					eventStruct.ownerAccount = attendeeCur.getString(attendeeCur.getColumnIndex("attendeeEmail"));
					eventStruct.ownerType = attendeeCur.getString(attendeeCur.getColumnIndex("attendeeStatus"));
				}
				else {
					String attendeeEmail = attendeeCur.getString(attendeeCur.getColumnIndex("attendeeEmail"));
					String attendeeStatus = attendeeCur.getString(attendeeCur.getColumnIndex("attendeeStatus"));
					Attendee attendee = new Attendee(attendeeEmail, attendeeStatus);
					eventStruct.addAttendeeList(attendee);
				}
			} while (attendeeCur.moveToNext());
		}

		attendeeCur.close();
	}

	/**
	 * 캘린더 삽입
	 * 
	 * @param vcardMap
	 *            LinkedHashMap<String, String> <아이템ID,캘린더정보(vcardString)>)
	 * @return LinkedHashMap<String, String> <아이템ID, 생성아이템ID (only return -1
	 *         is fail)>
	 */
	public LinkedHashMap<String, String> insert(LinkedHashMap<String, String> vcardMap) {

		// Values are the new event row id as a string, or "-1" when parsing fails or yields no
		// nodes.
		LinkedHashMap<String, String> insertResultMap = new LinkedHashMap<String, String>();
		Set<String> insertSeq = vcardMap.keySet();
		for (String seq : insertSeq) {
			// 파싱을 시작한다.
			VCalParser parser = new VCalParser(); // vCalendar Parser
			VDataBuilder builder = new VDataBuilder(); // VNode builder

			// 파싱의 결과를 얻는다...
			boolean parseResult = false;
			// Parse exceptions are only printed and leave parseResult false, so that entry is
			// reported as "-1" and the loop goes on with the rest.
			try {
				parseResult = parser.parse(vcardMap.get(seq), "UTF-8", builder);
			} catch (VCalException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (!parseResult) {
				Log.d("XXXXX", "Could not parse VCALENDAR data !!!!");
				insertResultMap.put(seq, "-1");
			}
			else {

				// VNodeList를 얻어와서 해석
				List<VNode> pimCalendar = builder.vNodeList;
				if (pimCalendar.size() > 0) {

					// VCALENDAR and VEVENT nodes are folded into the same Calendar, each call
					// returning the updated object; nodes with other names are ignored.
					Calendar calendar = new Calendar();
					for (VNode node : pimCalendar) {
						CalendarStruct calendarStruct = new CalendarStruct();

						if (node.VName.equals("VCALENDAR")) {
							calendar = calendarStruct.constructCalendarFromVNode(node, calendar);
						}
						else if (node.VName.equals("VEVENT")) {
							calendar = calendarStruct.constructCalendarEventFromVNode(node, calendar);
						}
					}
					// insertCalendar returns the id of the last event it inserted, or -1 when the
					// parsed calendar holds no events.
					insertResultMap.put(seq, String.valueOf(insertCalendar(calendar)));
				}
				else {
					insertResultMap.put(seq, "-1");
				}
			}
		}

		return insertResultMap;
	}

	/**
	 * 1. Insert Calendar
	 * 
	 * @param calendar
	 *            日历信息
	 * @return long 插入是否成功(成功:id,失败:-1)
	 */

	private long insertCalendar(Calendar calendar) {
		List<Calendar.EventStruct> eventStructList = calendar.eventList;
		// One ContentValues is reused for every event; the same keys are put on each pass, so each
		// event overwrites the previous event's values.
		ContentValues value = new ContentValues();
		long rowId = -1;

		for (Calendar.EventStruct eventStruct : eventStructList) {

			// Event Insert
			value.put("calendar_id", eventStruct.calendarId);
			value.put("description", eventStruct.description);
			value.put("dtend", eventStruct.dtend);
			value.put("dtstart", eventStruct.dtstart);
			value.put("duration", eventStruct.duration);
			value.put("eventLocation", eventStruct.event_location);
			value.put("title", eventStruct.title);
			value.put("allDay", eventStruct.allDay);
			value.put("eventTimezone", eventStruct.timezone);
			value.put("rrule", eventStruct.rrule);
			// setLunar is written only when the device brand, upper-cased, equals SAMSUNG.
			if (Build.BRAND.toUpperCase().equals("SAMSUNG")) {
				value.put("setLunar", eventStruct.lunar);
			}
			// lastDate becomes the current time in milliseconds; getCalendarList reports this as
			// the version, so each insert or update changes it.
			value.put("lastDate", System.currentTimeMillis());
			// hasAlarm holds the reminder count, e.g. two reminders store 2 and none store 0.
			value.put("hasAlarm", eventStruct.reminderList.size());
			value.put("eventStatus", eventStruct.status);

			// event return
			Uri eventUri = cr.insert(CalendarConsts.Events.CONTENT_URI, value);
			// parseId reads the numeric id at the end of the returned URI; that id links the
			// organizer, attendee and reminder rows below to this event.
			rowId = ContentUris.parseId(eventUri);// 생성된 row id

			// 주최자
			addOwnerAttendee(eventStruct, rowId);

			// 참석자
			addAttendee(eventStruct.attendeeList, rowId);

			// Reminder
			addReminder(eventStruct.reminderList, rowId);

		}

		// With several events only the last one's id is returned.
		return rowId;
	}

	/**
	 * 1. Insert Calendar - Remove Insert Attendee
	 * 
	 * @param eventId
	 */

	private void removeAttendee(String eventId) {
		// Deletes every attendee row of the event, organizer included, before updateCalendar
		// writes them again.
		cr.delete(CalendarConsts.Attendees.CONTENT_URI,
				"event_id=?",
				new String[] { eventId });
	}

	/**
	 * 1. Insert Calendar - Add Owner Attendee
	 * 
	 * @param eventParams
	 * @param eventId
	 */

	private void addOwnerAttendee(Calendar.EventStruct eventParams, long eventId) {
		// The organizer is written with relationship 2, the value getAttendee reads back as the
		// owner; the row is inserted even when ownerAccount is null.
		ContentValues values = new ContentValues();
		values.put("event_id", eventId);
		values.put("attendeeRelationship", 2);
		values.put("attendeeEmail", eventParams.ownerAccount);
		values.put("attendeeStatus", eventParams.ownerType);
		cr.insert(CalendarConsts.Attendees.CONTENT_URI, values);
	}

	/**
	 * 1. Insert Calendar - Add Attendee
	 * 
	 * @param attendeeList
	 * @param eventId
	 */

	private void addAttendee(ArrayList<Attendee> attendeeList, long eventId) {
		// Regular attendees get no relationship value, and getAttendee files any row whose
		// relationship is not "2" as a regular attendee.
		for (Attendee attendee : attendeeList) {
			ContentValues values = new ContentValues();
			values.put("event_id", eventId);
			values.put("attendeeEmail", attendee.getAttendeeEmail());
			values.put("attendeeStatus", attendee.getAttendeeStatus());
			cr.insert(CalendarConsts.Attendees.CONTENT_URI, values);
		}
	}

	/**
	 * 1. Insert Calendar - Remove reminder list
	 * 
	 * @param eventId
	 */

	private void removeReminder(String eventId) {
		// Deletes every reminder of the event, so addReminder can write the new list without
		// duplicates.
		cr.delete(CalendarConsts.Reminders.CONTENT_URI,
				"event_id=?",
				new String[] { eventId });
	}

	/**
	 * 1. Insert Calendar - Add reminder list
	 * 
	 * @param reminderList
	 * @param eventId
	 */

	private void addReminder(ArrayList<Reminder> reminderList, long eventId) {
		// One reminder row is inserted per list entry; an empty list inserts nothing.
		for (Reminder reminder : reminderList) {
			ContentValues values = new ContentValues();
			values.put("event_id", eventId);
			values.put("method", reminder.getMethod());
			values.put("minutes", reminder.getMinutes());
			cr.insert(CalendarConsts.Reminders.CONTENT_URI, values);
		}
	}

	/**
	 * 캘린더 수정
	 * 
	 * @param vcardMap
	 *            LinkedHashMap<String, String> <아이템ID,캘린더정보(vcardString)>)
	 * @return LinkedHashMap<String, BaseStoreObject>
	 *         <아이템ID,아이템(if fail null)>
	 */
	public LinkedHashMap<String, BaseStoreObject> update(LinkedHashMap<String, String> vcardMap) {
		// Values are the event re-read after a successful update, or null when parsing, building
		// or updating fails.
		LinkedHashMap<String, BaseStoreObject> updateResultMap = new LinkedHashMap<String, BaseStoreObject>();
		Set<String> updateSeq = vcardMap.keySet();
		for (String seq : updateSeq) {
			// 파싱을 시작한다.
			VCalParser parser = new VCalParser(); // vCalendar Parser
			VDataBuilder builder = new VDataBuilder(); // VNode builder

			// 파싱의 결과를 얻는다...
			boolean parseResult = false;
			try {
				parseResult = parser.parse(vcardMap.get(seq), "UTF-8", builder);
			} catch (VCalException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (!parseResult) {
				Log.d("XXXXX", "Could not parse VCALENDAR data !!!!");
				updateResultMap.put(seq, null);
			}
			else {

				// VNodeList를 얻어와서 해석
				List<VNode> pimCalendar = builder.vNodeList;
				if (pimCalendar.size() > 0) {

					Calendar calendar = new Calendar();
					for (VNode node : pimCalendar) {
						CalendarStruct calendarStruct = new CalendarStruct();

						if (node.VName.equals("VCALENDAR")) {
							calendar = calendarStruct.constructCalendarFromVNode(node, calendar);
						}
						else if (node.VName.equals("VEVENT")) {
							calendar = calendarStruct.constructCalendarEventFromVNode(node, calendar);
						}
					}
					// seq is used directly as the event row id, both in the update URI and in
					// Long.parseLong, so keys must be numeric event ids.
					int updateResult = updateCalendar(calendar, seq);
					if (updateResult > 0) {
						// Re-reading through getCalendarItems returns the stored state, including
						// the new lastDate and child rows.
						updateResultMap.put(seq, getCalendarItems(new String[] { seq }).get(seq));
					}
					else {
						updateResultMap.put(seq, null);
					}
				}
				else {
					updateResultMap.put(seq, null);
				}
			}
		}

		return updateResultMap;
	}

	/**
	 * 1. Update Calendar
	 * 
	 * @param calendar
	 *            日历信息
	 * @param eventId
	 * @return int 更新是否成功(成功:>0,失败:-1)
	 */

	private int updateCalendar(Calendar calendar, String eventId) {
		// Stays -1 when the calendar holds no events, which update reports as a failure.
		int updateResult = -1;

		Uri eventUri = Uri.withAppendedPath(CalendarConsts.Events.CONTENT_URI,
				eventId);
		List<Calendar.EventStruct> eventStructList = calendar.eventList;
		ContentValues value = new ContentValues();

		for (Calendar.EventStruct eventStruct : eventStructList) {

			// Event Update
			value.put("description", eventStruct.description);
			value.put("dtend", eventStruct.dtend);
			value.put("dtstart", eventStruct.dtstart);
			value.put("duration", eventStruct.duration);
			value.put("eventLocation", eventStruct.event_location);
			value.put("title", eventStruct.title);
			value.put("allDay", eventStruct.allDay);
			value.put("eventTimezone", eventStruct.timezone);
			value.put("rrule", eventStruct.rrule);
			if (Build.BRAND.toUpperCase().equals("SAMSUNG")) {
				value.put("setLunar", eventStruct.lunar);
			}
			value.put("lastDate", System.currentTimeMillis());
			value.put("hasAlarm", eventStruct.reminderList.size());
			value.put("eventStatus", eventStruct.status);

			// Attendees and reminders are removed before the event update runs and added back only
			// when the update changes a row; when it changes none, the event is left without those
			// child rows.
			removeAttendee(eventId);
			removeReminder(eventId);

			// Updates the single row addressed by the id in the URI with no selection; the result
			// is the number of rows changed.
			updateResult = cr.update(
					eventUri,
					value,
					null,
					null);

			if (updateResult > 0) {
				// 주최자
				addOwnerAttendee(eventStruct, Long.parseLong(eventId));

				// 참석자
				addAttendee(eventStruct.attendeeList, Long.parseLong(eventId));

				// Reminder
				addReminder(eventStruct.reminderList, Long.parseLong(eventId));
			}
		}

		// With several events only the last update's count is returned.
		return updateResult;
	}

	/**
	 * 캘린더 삭제
	 * 
	 * @param eventIdList
	 *            ArrayList<String> 아이템아이디 리스트
	 * @return LinkedHashMap<String, String> (아이템아이디,삭제된 행 수)
	 */
	public LinkedHashMap<String, String> deleteCalendar(ArrayList<String> eventIdList) {
		// Each value is the deleted row count as a string, "0" when no event has that id.
		LinkedHashMap<String, String> deleteResultMap = new LinkedHashMap<String, String>();

		for (String eventId : eventIdList) {
			Uri eventUri = Uri.withAppendedPath(CalendarConsts.Events.CONTENT_URI, eventId);
			deleteResultMap.put(eventId, String.valueOf(cr.delete(eventUri, null, null)));
		}

		return deleteResultMap;
	}

	/**
	 * The resolver taken from the context here is the one all other methods use.
	 */
	public CalendarAPI(Context context) {
		this.context = context;
		this.cr = context.getContentResolver();
	}
};
