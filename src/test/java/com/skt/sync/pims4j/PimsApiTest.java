/*
 * Calls the contact, group, call-log, SMS and calendar APIs directly on the application context
 * after registering PimProvider. An insert takes a map from client keys to vCard or vCalendar text
 * and returns a map from the same keys to the new ids, with "-1" marking an item that failed.
 * Deletes answer "1" for each removed id. Each test reads its items back through the list and item
 * calls and checks their text, versions and etags.
 */
package com.skt.sync.pims4j;

import static org.junit.Assert.*;

import android.content.Context;

import com.skt.sync.provider.calendar.Calendar;
import com.skt.sync.provider.calllog.CallLog;
import com.skt.sync.provider.contact.Contact;
import com.skt.sync.provider.contact.GroupList;
import com.skt.sync.provider.sms.Sms;
import stubs.PimProvider;
import com.skt.sync.vdata.vbuilder.VDataBuilder;
import com.skt.sync.vdata.vcard.VCardException;
import com.skt.sync.vdata.vcard.VCardParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PIM APIs as the GroupDAV stores call them, over the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PimsApiTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		PimProvider.register();
	}

	/**
	 * Builds an ordered map from key, value pairs, so inserts keep their order; an odd count reads
	 * past the end of the array.
	 */
	private static LinkedHashMap<String, String> map(String... keyValues) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	@Test
	public void contactsRoundTripThroughVCard() {
		ContactAPI api = ContactAPI.getAPI(context);
		// One vCard 3.0 with CRLF line ends and quoted, comma-separated and semicolon-bearing TYPE
		// values, and one 2.1 card with bare LF ends, both in a single insert call.
		LinkedHashMap<String, String> ids = api.insert(map(
				"a", "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Kim Minsu\r\nN:Kim;Minsu;;;\r\nTEL;TYPE=CELL:010-1234-5678\r\n"
						+ "TEL;TYPE=WORK,FAX:02-555-0100\r\nTEL;TYPE=\"X-Home; office: 2\":010-9999-0000\r\nEMAIL;TYPE=WORK:minsu@example.com\r\n"
						+ "ADR;TYPE=HOME:;;1 Main St;Seoul;;04524;Korea\r\nEND:VCARD\r\n",
				"b", "BEGIN:VCARD\nVERSION:2.1\nN:Lee;Jisoo\nEND:VCARD\n"));
		String a = ids.get("a"), b = ids.get("b");
		assertNotEquals(a, b);

		LinkedHashMap<String, BaseStoreObject> list = api.getContactsList();
		// The list gives b before a, so its order is not insertion order.
		assertEquals(Arrays.asList(b, a), new ArrayList<String>(list.keySet()));
		// The version from before the update is kept, to check that it changes and then no longer
		// validates.
		String version = list.get(a).getVersion();

		String vcard = api.getContactsItem(a).get(a).getObject();
		for (String line : new String[] {"FN:Kim Minsu", "TEL;TYPE=CELL:010-1234-5678", "TEL;TYPE=WORK,FAX:02-555-0100", "TEL;TYPE=\"X-Home; office: 2\":010-9999-0000",
				"EMAIL;TYPE=WORK:minsu@example.com", "ADR;TYPE=HOME:;;1 Main St;Seoul;;04524;Korea"}) {
			// Each property line must come back exactly, CRLF included, even the TYPE value
			// holding a semicolon and a colon inside quotes.
			assertTrue(line, vcard.contains(line + "\r\n"));
		}
		// The 2.1 card's N puts the family name first, while the display name is built with the
		// given name first.
		assertEquals("Jisoo Lee", ((Contact) api.getContactsItem().get(b)).getDisplayName());

		// Renames the contact and drops the CELL line, so three phones become two.
		Contact updated = (Contact) api.update(map(a, vcard.replace("Kim Minsu", "Kim Minho")
				.replace("TEL;TYPE=CELL:010-1234-5678\r\n", ""))).get(a);
		assertEquals("Kim Minho", updated.getDisplayName());
		assertEquals(2, updated.getPhone().size());
		assertNotEquals(version, updated.getVersion());
		// checkValidContact with the old version is false once the contact has changed.
		assertFalse(api.checkValidContact(a, version));

		assertEquals("1", api.delete(new ArrayList<String>(Arrays.asList(a))).get(a));
		assertEquals(Arrays.asList(b), new ArrayList<String>(api.getContactsList().keySet()));
	}

	@Test
	public void groupsInsertListDelete() {
		ContactAPI api = ContactAPI.getAPI(context);
		String id = api.insertGroup(map("g", "BEGIN:VCARD\r\nVERSION:3.0\r\nX-GROUP-TITLE:Family\r\n"
				+ "X-GROUP-ACCOUNT;TYPE=com.example:me@example.com\r\nEND:VCARD\r\n")).get("g");
		GroupList group = (GroupList) api.getContactsGroupList().get(id);
		assertEquals("Family", group.getTitle());
		// The account type comes from the TYPE parameter of X-GROUP-ACCOUNT.
		assertEquals("com.example", group.getAccountType());
		assertTrue(group.getObject().contains("X-GROUP-ACCOUNT;TYPE=com.example:me@example.com\r\n"));

		assertEquals("1", api.deleteGroup(new ArrayList<String>(Arrays.asList(id))).get(id));
		assertTrue(api.getContactsGroupList().isEmpty());
	}

	@Test
	public void callLogInsertListNewestFirstReadDelete() {
		CallLogAPI api = new CallLogAPI(context);
		LinkedHashMap<String, String> ids = api.insert(map(
				"u1", "BEGIN:VCARD\r\nVERSION:3.0\r\nX-CALLLOG-NUMBER:0101234\r\nX-CALLLOG-DATE:1000\r\n"
						+ "X-CALLLOG-DURATION:30\r\nX-CALLLOG-TYPE:INCOMING\r\nEND:VCARD\r\n",
				"u2", "BEGIN:VCARD\r\nVERSION:3.0\r\nX-CALLLOG-NUMBER:0105678\r\nX-CALLLOG-DATE:2000\r\n"
						+ "X-CALLLOG-TYPE:MISSED\r\nEND:VCARD\r\n"));
		String u1 = ids.get("u1"), u2 = ids.get("u2");

		LinkedHashMap<String, BaseStoreObject> list = api.getCallLogList();
		// u2 (date 2000) comes before u1 (date 1000), so the list is newest first.
		assertEquals(Arrays.asList(u2, u1), new ArrayList<String>(list.keySet()));
		// The etag is the id, a colon and the call's date.
		assertEquals(u2 + ":2000", list.get(u2).getETag());
		CallLog call = (CallLog) api.getCallLogItems(u1).get(u1);
		assertEquals("0101234", call.getNumber());
		assertTrue(call.getObject().contains("X-CALLLOG-TYPE:INCOMING\r\n"));

		assertEquals("1", api.deleteCallLog(new String[] {u1}).get(u1));
		// After the delete, looking the id up in the list gives null.
		assertNull(api.getCallLogList(new String[] {u1}).get(u1));
	}

	@Test
	public void smsInsertReadConversationsDelete() {
		SmsAPI api = SmsAPI.getAPI(context);
		String body = "안녕 hello";
		// The body holds non-ASCII text and travels in X-SMS-BODY as Base64 of its UTF-8 bytes.
		String b64 = Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8));
		String sms = "BEGIN:VCARD\r\nVERSION:3.0\r\nX-SMS-ADDRESS:%s\r\nX-SMS-DATE:%s\r\nX-SMS-TYPE:1\r\nX-SMS-BODY:%s\r\nEND:VCARD\r\n";
		LinkedHashMap<String, String> ids = api.insert(map("k1", String.format(sms, "0101111", "1000", b64),
				"k2", String.format(sms, "0101111", "2000", "Ynll"), "k3", String.format(sms, "0102222", "3000", "aGk=")));
		String k1 = ids.get("k1");
		// k1 and k2 share one address and k3 has another, so the three messages fall into two
		// threads.
		assertEquals(3, api.getSmsList().size());

		Sms read = (Sms) api.getSmsItems(k1).get(k1);
		assertEquals(body, read.getBody());
		assertTrue(read.getObject().contains("X-SMS-BODY:" + b64 + "\r\n"));

		LinkedHashMap<String, BaseStoreObject> threads = api.getSmsConversationListItem();
		assertEquals(2, threads.size());
		// The thread's version is the date of its latest message: k2's 2000, not k1's 1000.
		assertEquals("2000", threads.get(read.getThread_id()).getVersion());
		assertEquals(2, api.getSmsConversationItems(read.getThread_id()).size());

		assertEquals("1", api.deleteSms(new String[] {k1}).get(k1));
		assertEquals(2, api.getSmsList().size());
	}

	@Test
	public void calendarEventInsertReadDelete() {
		CalendarAPI api = new CalendarAPI(context);
		String id = api.insert(map("e", "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nTZ:Asia/Seoul\r\nBEGIN:VEVENT\r\n"
				+ "SUMMARY:Meeting\r\nDTSTART:20120301T010000Z\r\nDTEND:20120301T020000Z\r\nX-REMINDER;TYPE=1:15\r\n"
				+ "END:VEVENT\r\nEND:VCALENDAR\r\n")).get("e");
		Calendar cal = (Calendar) api.getCalendarItems(new String[] {id}).get(id);
		Calendar.EventStruct event = cal.eventList.get(0);
		// The UTC DTSTART is stored as epoch milliseconds, kept as a string.
		assertEquals("1330563600000", event.dtstart);
		// X-REMINDER;TYPE=1:15 gives a reminder of 15 minutes.
		assertEquals("15", event.reminderList.get(0).getMinutes());
		assertTrue(cal.getObject().contains("SUMMARY:Meeting\r\nDTSTART:20120301T010000Z\r\n"));

		assertEquals("1", api.deleteCalendar(new ArrayList<String>(Arrays.asList(id))).get(id));
		assertTrue(api.getCalendarList().isEmpty());
	}

	@Test
	public void brokenVCardLineIsRejected() throws Exception {
		// The FN line has no colon, which the parser rejects with VCardException.
		String broken = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN Broken\r\nEND:VCARD\r\n";
		try {
			new VCardParser().parse(broken, "UTF-8", new VDataBuilder());
			fail();
		} catch (VCardException expected) {
		}
		ContactAPI api = ContactAPI.getAPI(context);
		// The API answers "-1" for that key and stores nothing, and an empty contact list comes
		// back as null rather than an empty map.
		assertEquals("-1", api.insert(map("x", broken)).get("x"));
		assertNull(api.getContactsList());
	}
}
