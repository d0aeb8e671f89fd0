/*
 * Exposes app management over HTTP. POST and GET are dispatched by exact path to install, list or
 * uninstall handlers, while PUT stores an uploaded file in the app's private files directory,
 * optionally in ranged chunks. Install and uninstall parse a small XML body and pass the request
 * as an intent to the service whose context was captured at init. List answers directly with XML
 * built from the package manager. All handlers share that context, so it must be stored in the
 * servlet context before any request arrives.
 */
package org.mortbay.ijetty.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.webdav.fromcatalina.XMLHelper;
import net.sf.webdav.fromcatalina.XMLWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class AppManager extends HttpServlet {

	private LinkedHashMap<String, String> requestMap = null;
	/**
	 * Read once in init from the servlet-context attribute; every handler dereferences it, so the
	 * server must store that attribute before this servlet is initialised.
	 */
	private Context androidContext = null;

	/**
	 * Log tag shared by this servlet and its nested range parser.
	 */
	private final String TAG = "AppManagerServlet";

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		androidContext = (Context) config.getServletContext().getAttribute(
				"org.mortbay.ijetty.context");
	}

	/**
	 * POST is handled exactly like GET, so the request path alone selects the action.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req, resp);
	}

	public void doPut(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String uri = req.getRequestURI();
		Log.d(TAG, "do Put = " + uri);

		// The file name is whatever follows the fixed prefix, e.g. "/util/AppManager/app.apk"
		// yields "app.apk"; a URI shorter than the prefix makes substring throw before any
		// response is written.
		String apkUri = uri.substring(new String("/util/AppManager/").length());
		if (apkUri == null) {
			resp.sendError(200);
		} else {
			Log.d(TAG, "apk uri = " + apkUri);

			int offset = 0, length = 0;
			int contentLength = req.getContentLength();

			String contentRange = req.getHeader("content-range");
			if (contentRange != null) {
				Log.d(TAG, "have content range header!");
				// The value is prefixed with "Content-Range: " because the parser strips a fixed
				// "Content-Range: bytes" prefix. Parsing runs outside the try block below, so a
				// malformed value throws out of doPut rather than producing a 500.
				ContentRangeParser p = new ContentRangeParser("Content-Range: " + contentRange);
				offset = p.getOffset();
				length = p.getLength();
			} else {
				// Content-Length
				offset = 0;
				// Without a range the body is written from the start; getContentLength returns -1
				// when the length is unknown, which still passes the non-zero check below.
				length = contentLength;
			}

			Log.d(TAG, "offset = " + String.valueOf(offset));
			Log.d(TAG, "length = " + String.valueOf(length));

			// read until reach content-length
			if (length != 0) {
				Log.i(TAG, req.toString());

				// the file name must stay inside the app's files directory
				if (apkUri.indexOf('/') >= 0) {
					Log.e(TAG, "invalid file name");
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}

				RandomAccessFile file = null;
				try {
					ServletInputStream stream = req.getInputStream();

					// The buffer is the declared length capped at 8192 bytes: a 500-byte chunk
					// gets 500 bytes, and a length of -1 or over 8192 gets 8192.
					byte[] readBuffer = new byte[length > 0 ? Math.min(length, 8192) : 8192];

					// a transfer starting at 0 creates (or truncates) the file
					if (offset == 0) {
						androidContext.openFileOutput(apkUri,
								Context.MODE_PRIVATE).close();
					}
					// The file is reopened by its full private path in "rw" mode, which keeps
					// existing bytes, so a chunk at a non-zero offset overwrites only its own
					// range. Only the offset-0 chunk truncates the file.
					String fullPath = androidContext.getFileStreamPath(apkUri).getPath();
					file = new RandomAccessFile(fullPath, "rw");
					file.seek(offset);

					int total = 0;
					int read = 0;
					// Copies until the input stream ends; length only sizes the buffer, so the
					// bytes written are whatever the stream delivers, starting at offset.
					while ((read = stream.read(readBuffer, 0, readBuffer.length)) != -1) {
						Log.d(TAG, "read = " + String.valueOf(read));
						file.write(readBuffer, 0, read);
						total += read;
					}
					Log.d(TAG, "total = " + String.valueOf(total));

					file.close();
				} catch (Exception e) {
					Log.e(TAG, "unknown error");
					e.printStackTrace();
					// On any failure the error response is sent first, then the file handle is
					// closed before returning.
					resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					if (file != null) {
						file.close();
					}
					return;
				}
				// Completion is reported with status 200 through sendError.
				resp.sendError(200);
			} else {
				Log.e(TAG, "http has not content");
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
		}
	}

	/**
	 * Builds a new factory on each call. It is namespace-aware, does not expand entity references
	 * and refuses DOCTYPE declarations where the parser supports that feature; without that
	 * support the builder is still returned. Only a failure to create the builder becomes a
	 * ServletException.
	 */
	protected DocumentBuilder getDocumentBuilder() throws ServletException {
		try {
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory
					.newInstance();
			dbfactory.setNamespaceAware(true);
			dbfactory.setIgnoringComments(true);
			dbfactory.setIgnoringElementContentWhitespace(true);
			dbfactory.setExpandEntityReferences(false);
			try {
				dbfactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
				// parser does not support this feature
			}
			return dbfactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new ServletException("jaxp failed");
		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String path = req.getRequestURI();
		Log.d(TAG, "path = " + path);
		// The whole URI is compared case-insensitively, so "/util/appmanager/list" matches, but a
		// trailing slash or any extra segment falls through to 404.
		if (path.equalsIgnoreCase("/util/AppManager/Install"))
			doInstall(req, resp);
		else if (path.equalsIgnoreCase("/util/AppManager/List"))
			doList(req, resp);
		else if (path.equalsIgnoreCase("/util/AppManager/Uninstall"))
			doUninstall(req, resp);
		else {
			Log.d(TAG, "wrong url");
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Targets the class of the stored context itself and carries COMMAND plus only the non-null
	 * URI, PACKAGE_NAME and VERSION extras; uninstall passes only a package name. It returns as
	 * soon as startService is called, without waiting for the service.
	 */
	public void SendMessageToService(String command, String uri,
			String packageName, String version) {
		Log
				.d(TAG, "SendMessageToService(" + uri + "," + packageName + ","
						+ version);
		Intent newIntent = new Intent(androidContext, androidContext.getClass());
		newIntent.putExtra("COMMAND", command);
		if (uri != null) {
			newIntent.putExtra("URI", uri);
		}
		if (packageName != null) {
			newIntent.putExtra("PACKAGE_NAME", packageName);
		}
		if (version != null) {
			newIntent.putExtra("VERSION", version);
		}

		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Log.d(TAG, "command = " + command);
		Log.d(TAG, "Call new intent");
		Log.d(TAG, "apk uri = " + uri);
		Log.d(TAG, "apk packagename = " + packageName);
		Log.d(TAG, "apk version = " + version);

		androidContext.startService(newIntent);
	}

	public void doUninstall(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		Log.d(TAG, "douninstall");
		String packageName = null;

		// An explicit Content-Length of 0 gets 400, while an unknown length (-1) still goes on to
		// parsing.
		int length = req.getContentLength();
		// uninstall only have packagename
		if (length != 0) {
			Log.i(TAG, req.toString());

			DocumentBuilder builder = getDocumentBuilder();
			try {
				InputSource source = new InputSource(req.getInputStream());
				Document document = builder.parse(source);
				Element root = document.getDocumentElement();
				Node node = null;

				// packagename Tag
				node = XMLHelper.findSubElement(root, "packagename");
				if (node == null) {
					Log.e(TAG, " <packagename> not found ");
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				} else {
					// The first child is expected to be the text node; an empty <packagename/> has
					// no child, and the resulting exception becomes a 500.
					packageName = node.getFirstChild().getNodeValue();
					Log.d(TAG, "packagename = " + packageName);
				}

				SendMessageToService("APK_UNINSTALL", null, packageName, null);
				// The 200 only confirms that the intent was started; the uninstall itself happens
				// in the service.
				resp.sendError(200);
			} catch (Exception e) {
				Log.e(TAG, "unknown error");
				e.printStackTrace();
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} else {
			Log.e(TAG, "http has not content");
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

	public void doList(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		Log.d(TAG, "doList");

		PackageManager pm = androidContext.getPackageManager();
		// Flag 0 asks for basic package info with no optional extras.
		List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
		int size = packageInfoList.size();
		Log.d(TAG, "packageInfoList.size() = " + String.valueOf(size));

		resp.setStatus(200);
		resp.setContentType("text/xml; charset=UTF-8");

		HashMap<String, String> maps = new HashMap<String, String>();
		// Namespace map handed to XMLWriter; the element names below use the "SYNC::" form that
		// refers to it.
		maps.put("SYNC:", "S");

		// element flag: 0 opens a tag, 1 closes it
		XMLWriter xmlRequest = new XMLWriter(resp.getWriter(), maps);
		xmlRequest.writeXMLHeader();
		xmlRequest.writeElement("SYNC::packagelist", 0);

		// Each package becomes a package element with packagename, versioncode and versionname,
		// plus an application block (label, flags, permission, targetsdkversion) only when
		// applicationInfo is present.
		for (int i = 0; i < size; i++) {
			Log.d(TAG, "[" + String.valueOf(i) + "] package info");
			PackageInfo packageInfo = packageInfoList.get(i);
			xmlRequest.writeElement("SYNC::package", 0);

			if (packageInfo.packageName != null)
				xmlRequest.writeProperty("SYNC::packagename",
						packageInfo.packageName);
			xmlRequest.writeProperty("SYNC::versioncode", String
					.valueOf(packageInfo.versionCode));
			xmlRequest
					.writeProperty("SYNC::versionname", packageInfo.versionName);

			ApplicationInfo appInfo = packageInfo.applicationInfo;
			if (appInfo != null) {
				xmlRequest.writeElement("SYNC::application", 0);
				xmlRequest.writeProperty("SYNC::label", appInfo.loadLabel(pm)
						.toString());
				// Flags are written in hex, e.g. 129 becomes "0x81".
				xmlRequest.writeProperty("SYNC::flags", "0x"
						+ Integer.toString(appInfo.flags, 16));
				xmlRequest.writeProperty("SYNC::permission",
						appInfo.permission);
				xmlRequest.writeProperty("SYNC::targetsdkversion", String
						.valueOf(appInfo.targetSdkVersion));
				xmlRequest.writeElement("SYNC::application", 1);
			}

			xmlRequest.writeElement("SYNC::package", 1);
		}
		xmlRequest.writeElement("SYNC::packagelist", 1);
		// Content-Length is the UTF-8 byte count of the writer's text. It must be set before
		// sendData writes the body, because headers cannot change once the response is committed.
		resp.setContentLength(xmlRequest.toString().getBytes("UTF-8").length);
		xmlRequest.sendData();
	}

	public void doInstall(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		Log.d(TAG, "doInstall");

		String apkUri = null;
		String apkPackageName = null;
		String apkVersion = null;

		// read until reach content-length
		int length = req.getContentLength();
		// The same non-empty-body rule applies as in doUninstall.
		if (length != 0) {
			Log.i(TAG, req.toString());

			DocumentBuilder builder = getDocumentBuilder();
			try {
				InputSource source = new InputSource(req.getInputStream());
				Document document = builder.parse(source);
				Element root = document.getDocumentElement();
				Node node = null;

				// uri Tag
				node = XMLHelper.findSubElement(root, "uri");
				if (node == null) {
					Log.e(TAG, " <uri> not found ");
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				} else {
					apkUri = node.getFirstChild().getNodeValue();
					Log.d(TAG, "uri = " + apkUri);
				}

				// packagename Tag
				node = XMLHelper.findSubElement(root, "packagename");
				if (node == null) {
					Log.e(TAG, " <packagename> not found ");
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				} else {
					apkPackageName = node.getFirstChild().getNodeValue();
					Log.d(TAG, "packagename = " + apkPackageName);
				}

				// version Tag
				node = XMLHelper.findSubElement(root, "version");
				if (node == null) {
					Log.e(TAG, " <version> not found ");
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				} else {
					apkVersion = node.getFirstChild().getNodeValue();
					Log.d(TAG, "version = " + apkVersion);
				}

				// All three tags are required and are checked in the order uri, packagename,
				// version; the first one missing yields 400, and no intent is sent.
				SendMessageToService("APK_INSTALL", apkUri, apkPackageName,
						apkVersion);

				resp.sendError(200);
			} catch (Exception e) {
				Log.e(TAG, "unknown error");
				e.printStackTrace();
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} else {
			Log.e(TAG, "http has not content");
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

	/**
	 * Parses values of the form "bytes first-last/total". For example, "bytes 0-499/1000" leaves "
	 * 0-499/1000" after the 20-character prefix is stripped; trimming and splitting on "-" gives
	 * "0" and "499/1000", and splitting on "/" gives 499. Offset is therefore 0 and length is
	 * 499-0+1=500. Each getter reparses the whole header.
	 */
	class ContentRangeParser {
		String header = null;

		ContentRangeParser(String target) {
			header = target;
		}

		int getOffset() {
			String temp = header.substring(new String("Content-Range: bytes")
					.length());
			Log.d(TAG, "1 " + temp);
			temp = temp.trim();
			Log.d(TAG, "2 " + temp);

			String[] temp2 = temp.split("-");
			for (int i = 0; i < temp2.length; i++) {
				Log.d(TAG, "[" + String.valueOf(i) + "]" + temp2[i]);
			}
			int offset = Integer.parseInt(temp2[0]);

			String[] temp3 = temp2[1].split("/");
			Log.d(TAG, temp3[0]);
			int last = Integer.parseInt(temp3[0]);
			int length = last - offset + 1;

			return offset;
		}

		int getLength() {
			String temp = header.substring(new String("Content-Range: bytes")
					.length());
			Log.d(TAG, "1 " + temp);
			temp = temp.trim();
			Log.d(TAG, "2 " + temp);

			String[] temp2 = temp.split("-");
			for (int i = 0; i < temp2.length; i++) {
				Log.d(TAG, "[" + String.valueOf(i) + "]" + temp2[i]);
			}
			int offset = Integer.parseInt(temp2[0]);

			String[] temp3 = temp2[1].split("/");
			Log.d(TAG, temp3[0]);
			int last = Integer.parseInt(temp3[0]);
			int length = last - offset + 1;

			return length;
		}
	}
}
