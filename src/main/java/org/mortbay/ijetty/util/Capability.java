/*
 * Answers GET, POST and PUT with an XML capability record built from android.os.Build fields and a
 * sync version string read from the servlet context at init. doPost and doPut both route to doGet.
 * doGet logs the values, writes them through XMLWriter, and sets Content-Length before sending the
 * body.
 */
package org.mortbay.ijetty.util;

import android.content.ContentResolver;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.webdav.fromcatalina.XMLWriter;

/**
 * Reports the device's manufacturer, model, Android version and the sync
 * version as XML.
 */
public class Capability extends HttpServlet {

	// Stores key-value information of request
	LinkedHashMap<String, String> requestMap = null;
	/**
	 * Overwritten in init by the servlet-context attribute; it becomes null, replacing the empty
	 * default, if that attribute is absent.
	 */
	String version = "";

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ContentResolver contentResolver = (ContentResolver) config
				.getServletContext().getAttribute(
						"org.mortbay.ijetty.contentResolver");
		Context androidContext = (Context) config.getServletContext()
				.getAttribute("org.mortbay.ijetty.context");
		version = (String) config.getServletContext().getAttribute(
				"com.skt.sync.version");
	}

	public void doPost(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws ServletException,
			IOException {
		doGet(httpRequest, httpResponse);
	}

	public void doPut(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws ServletException,
			IOException {
		doGet(httpRequest, httpResponse);
	}

	protected DocumentBuilder getDocumentBuilder() throws ServletException {
		try {
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory
					.newInstance();
			dbfactory.setNamespaceAware(true);
			dbfactory.setIgnoringComments(true);
			dbfactory.setIgnoringElementContentWhitespace(true);
			return dbfactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new ServletException("jaxp failed");
		}
	}

	public void doGet(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws ServletException,
			IOException {

		// read until reach content-length
		int length = httpRequest.getContentLength();
		// A plain GET usually declares no body, so getContentLength returns -1 and the request
		// passes; only an explicit Content-Length of 0 is rejected with 400.
		if (length != 0) {

			try {
				// Printing Manufacture
				android.util.Log.i("SmartSync", "Manufacturer = "
						+ android.os.Build.MANUFACTURER);
				// Printing Model
				android.util.Log.i("SmartSync", "Model = "
						+ android.os.Build.MODEL);
				// Printing Android Version
				android.util.Log.i("SmartSync", "AndroidVersion = "
						+ android.os.Build.VERSION.SDK);

				httpResponse.setStatus(200);
				httpResponse.setContentType("text/xml; charset=UTF-8");
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("SYNC:", "S");

				// element flag: 0 opens a tag, 1 closes it
				XMLWriter xmlRequest = new XMLWriter(httpResponse.getWriter(),
						maps);
				xmlRequest.writeXMLHeader();

				xmlRequest
						.writeElement("SYNC::capability", 0);

				xmlRequest.writeProperty("SYNC::manufacturer",
						android.os.Build.MANUFACTURER);

				xmlRequest.writeProperty("SYNC::model", android.os.Build.MODEL);

				// VERSION.SDK is the API level in string form.
				xmlRequest.writeProperty("SYNC::androidversion",
						android.os.Build.VERSION.SDK);

				xmlRequest.writeProperty("SYNC::smartsyncversion",
						version);

				xmlRequest
						.writeElement("SYNC::capability", 1);

				// Content-Length is the UTF-8 byte count of the writer's text and must be set
				// before sendData commits the body.
				httpResponse.setContentLength(xmlRequest.toString().getBytes("UTF-8").length);
				xmlRequest.sendData();

			}

			catch (Exception e) {
				android.util.Log.e("SmartSync", "unknown error");
				e.printStackTrace();
				httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} else {
			android.util.Log.e("SmartSync", "http has not content");
			httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
	}
}
