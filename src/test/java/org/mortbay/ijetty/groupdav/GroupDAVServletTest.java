/*
 * Serves the GroupDAV webapp from groupdav.war in a Jetty 6 server on a free loopback port, and
 * sends it raw HTTP/1.0 requests, one socket each. Test data goes in through ContactAPI or the
 * call-log content provider. Responses are checked against what those same APIs report afterwards,
 * such as etags. The tests cover GET, HEAD and DELETE on single items, and the batch methods
 * BPROPFIND, BPROPPATCH and BDELETE, which answer each href in turn. They also check the refusals
 * for a read-only store and an unknown method.
 */
package org.mortbay.ijetty.groupdav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.provider.CallLog;

import com.skt.sync.pims4j.ContactAPI;
import com.skt.sync.provider.contact.Contact;

import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PimProvider;

/**
 * The GroupDAV webapp over HTTP on loopback: Jetty 6 runs groupdav.war from the class path as the
 * context /groupdav, with the Android context as its servlet-context attribute, on the PIM
 * provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDAVServletTest {
	/**
	 * A minimal vCard 3.0 with LF line ends; tests change the given name to tell contacts apart.
	 */
	private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nN:Kim;Minsu;;;\nFN:Kim Minsu\nTEL;TYPE=CELL:010-1234-5678\nEND:VCARD\n";

	private Application context;
	private ContactAPI contactAPI;
	private Server server;
	private SocketConnector connector;

	@Before
	public void startJetty() throws Exception {
		context = RuntimeEnvironment.getApplication();
		PimProvider.register();
		contactAPI = ContactAPI.getAPI(context);
		server = new Server();
		connector = new SocketConnector();
		connector.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port, which http reads back from the connector after
		// start.
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext(getClass().getClassLoader().getResource("groupdav.war").toString(), "/groupdav");
		// The servlets look up the Android context under this attribute name.
		webapp.setAttribute("org.mortbay.ijetty.context", context);
		server.setHandler(webapp);
		server.start();
	}

	@After
	public void stopJetty() throws Exception {
		server.stop();
	}

	/** One HTTP/1.0 request; gives the whole response, status line first, without its line feeds. */
	private String http(String method, String path, String header, String body) throws Exception {
		// The header argument is raw text and must end each line with CRLF; Content-Length is
		// always sent, 0 for an empty body.
		try (Socket socket = new Socket("127.0.0.1", connector.getLocalPort())) {
			socket.setSoTimeout(10000);
			byte[] content = body.getBytes(StandardCharsets.UTF_8);
			OutputStream out = socket.getOutputStream();
			// HTTP/1.0 makes the server close the socket after answering, which is what lets
			// readAllBytes return.
			out.write((method + " " + path + " HTTP/1.0\r\n" + header + "Content-Length: " + content.length + "\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			out.write(content);
			// Line feeds are removed so multi-line XML can be matched as one string; carriage
			// returns stay.
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace("\n", "");
		} catch (SocketTimeoutException e) {
			throw new AssertionError(method + " " + path + " got no answer", e);
		}
	}

	private String insertContact(String vcard) {
		LinkedHashMap<String, String> insert = new LinkedHashMap<String, String>();
		insert.put("new", vcard);
		// Gives the id assigned under the key "new", or "-1" if the insert failed.
		return contactAPI.insert(insert).get("new");
	}

	/**
	 * Builds the DAV target body listing each href in order, for the batch methods.
	 */
	private static String hrefs(String... hrefs) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><D:x xmlns:D=\"DAV:\"><D:target>");
		for (String href : hrefs) {
			xml.append("<D:href>").append(href).append("</D:href>");
		}
		return xml.append("</D:target></D:x>").toString();
	}

	@Test
	public void getGivesTheContactsVCard() throws Exception {
		String id = insertContact(VCARD);
		String response = http("GET", "/groupdav/Contacts/" + id, "", "");
		// The status line says HTTP/1.1 although the request was 1.0, because the server answers
		// with its own version.
		assertTrue(response, response.startsWith("HTTP/1.1 200"));
		assertTrue(response, response.contains("Content-Type: text/vcard"));
		assertTrue(response, response.contains("FN:Kim Minsu"));
		response = http("HEAD", "/groupdav/Contacts/" + id, "", "");
		// HEAD gives the same status without the vCard body.
		assertTrue(response, response.startsWith("HTTP/1.1 200") && !response.contains("FN:"));
		assertTrue(http("GET", "/groupdav/Contacts/999", "", "").startsWith("HTTP/1.1 404"));
		// The collection path with no id also answers 404.
		assertTrue(http("GET", "/groupdav/Contacts/", "", "").startsWith("HTTP/1.1 404"));
	}

	@Test
	public void bpropfindGivesEtagAndContentOfEachFoundHref() throws Exception {
		String first = insertContact(VCARD);
		String second = insertContact(VCARD.replace("Minsu", "Jisoo"));
		String response = http("BPROPFIND", "/groupdav/Contacts", "",
				hrefs("/groupdav/Contacts/" + first, "/groupdav/Contacts/999", "/groupdav/Contacts/" + second));
		// One 207 body answers every href. Found ones get status 200, an etag and the vCard in
		// CDATA, while the unknown id gets its own 404.
		assertTrue(response, response.startsWith("HTTP/1.1 207"));
		// The etag is read from ContactAPI, to check that the servlet reports the same one.
		String etag = contactAPI.getContactsList().get(first).getETag();
		assertTrue(response, response.contains("<D:href>/groupdav/Contacts/" + first + "</D:href><D:propstat>"
				+ "<D:status>HTTP/1.1 200 OK</D:status><D:getetag>" + etag + "</D:getetag><D:getcontent><![CDATA[BEGIN:VCARD"));
		assertTrue(response, response.contains("FN:Kim Jisoo"));
		assertTrue(response, response.contains("<D:href>/groupdav/Contacts/999</D:href><D:propstat><D:status>HTTP/1.1 404 Not Found</D:status>"));
	}

	@Test
	public void bproppatchInsertsThenUpdates() throws Exception {
		// An href the server does not know, client1, counts as new: the answer is 201 Created with
		// the assigned id in D:location.
		String response = http("BPROPPATCH", "/groupdav/Contacts", "", "<?xml version=\"1.0\"?><D:propertyupdate xmlns:D=\"DAV:\">"
				+ "<D:set><D:href>/groupdav/Contacts/client1</D:href><D:prop><D:getcontent>" + VCARD + "</D:getcontent></D:prop></D:set>"
				+ "</D:propertyupdate>");
		assertTrue(response, response.contains("<D:href>/groupdav/Contacts/client1</D:href><D:propstat><D:status>HTTP/1.1 201 Created</D:status>"));
		Matcher location = Pattern.compile("<D:location>/groupdav/Contacts/(\\d+)</D:location>").matcher(response);
		assertTrue(response, location.find());
		String id = location.group(1);
		String etag = contactAPI.getContactsList().get(id).getETag();

		// Sending the current etag with new content updates in place; the answer is 204 with a new
		// etag that differs from the old one.
		response = http("BPROPPATCH", "/groupdav/Contacts", "", "<?xml version=\"1.0\"?><D:propertyupdate xmlns:D=\"DAV:\">"
				+ "<D:set><D:href>/groupdav/Contacts/" + id + "</D:href><D:prop><D:getcontent>" + VCARD.replace("Minsu", "Minho")
				+ "</D:getcontent></D:prop><D:getetag>" + etag + "</D:getetag></D:set></D:propertyupdate>");
		String newEtag = contactAPI.getContactsList().get(id).getETag();
		assertNotEquals(etag, newEtag);
		assertTrue(response, response.contains("<D:getetag>" + newEtag + "</D:getetag></D:prop><D:status>HTTP/1.1 204 No Content</D:status>"));
		assertEquals("Kim Minho", ((Contact) contactAPI.getContactsItem(id).get(id)).getDisplayName());
	}

	@Test
	public void deleteNeedsIfMatchAndBdeleteAnswersEachHref() throws Exception {
		String id = insertContact(VCARD);
		// Without If-Match the DELETE is refused with 400 and the contact stays.
		assertTrue(http("DELETE", "/groupdav/Contacts/" + id, "", "").startsWith("HTTP/1.1 400"));
		assertTrue(http("GET", "/groupdav/Contacts/" + id, "", "").startsWith("HTTP/1.1 200"));
		// a tag that is not the contact's own (it changed since) deletes nothing
		assertTrue(http("DELETE", "/groupdav/Contacts/" + id, "If-Match: \"" + id + ":stale\"\r\n", "").startsWith("HTTP/1.1 412"));
		assertTrue(http("GET", "/groupdav/Contacts/" + id, "", "").startsWith("HTTP/1.1 200"));
		// If-Match: * deletes whatever the current tag is.
		assertTrue(http("DELETE", "/groupdav/Contacts/" + id, "If-Match: *\r\n", "").startsWith("HTTP/1.1 204"));
		assertTrue(http("GET", "/groupdav/Contacts/" + id, "", "").startsWith("HTTP/1.1 404"));

		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "01012345678");
		call.put(CallLog.Calls.DATE, 1300000000000L);
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		// Call-log rows go in through the content resolver; the last path segment of the returned
		// URI is the id.
		String callId = context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call).getLastPathSegment();
		String response = http("BDELETE", "/groupdav/CallLog", "", hrefs("/groupdav/CallLog/" + callId, "/groupdav/CallLog/999"));
		assertTrue(response, response.startsWith("HTTP/1.1 207"));
		assertTrue(response, response.contains("<D:href>/groupdav/CallLog/" + callId + "</D:href><D:status>HTTP/1.1 204 No Content</D:status>"));
		assertTrue(response, response.contains("<D:href>/groupdav/CallLog/999</D:href><D:status>HTTP/1.1 404 Not Found</D:status>"));
		// A call-log delete starts the service with the UPDATE_CALLLIST command.
		assertEquals("UPDATE_CALLLIST", shadowOf(context).getNextStartedService().getStringExtra("COMMAND"));

		String other = insertContact(VCARD);
		// id was deleted above, so it now answers 404 while the other contact still gets 204.
		response = http("BDELETE", "/groupdav/Contacts", "", hrefs("/groupdav/Contacts/" + other, "/groupdav/Contacts/" + id));
		assertTrue(response, response.contains("<D:href>/groupdav/Contacts/" + other + "</D:href><D:status>HTTP/1.1 204 No Content</D:status>"));
		assertTrue(response, response.contains("<D:href>/groupdav/Contacts/" + id + "</D:href><D:status>HTTP/1.1 404 Not Found</D:status>"));
	}

	@Test
	public void readOnlyStoreAndUnknownMethodAreRefused() throws Exception {
		// The SMS conversation store refuses DELETE with 405 even with If-Match: *.
		assertTrue(http("DELETE", "/groupdav/SMS/Conversation/1", "If-Match: *\r\n", "").startsWith("HTTP/1.1 405"));
		// A method the servlet does not handle gets 501.
		assertTrue(http("MKCOL", "/groupdav/Contacts", "", "").startsWith("HTTP/1.1 501"));
	}
}
