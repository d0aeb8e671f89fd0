/*
 * Accepts an XML body holding a <message> and a <target> list of phone elements, and collects the
 * numbers. It then starts the app's service with one SEND_SMS intent carrying all the numbers, and
 * answers 207 with one response entry per distinct number. GET, POST and PUT share doGet, and the
 * context captured in init supplies the intent target.
 */
package org.mortbay.ijetty.util;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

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

import net.sf.webdav.fromcatalina.XMLHelper;
import net.sf.webdav.fromcatalina.XMLWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 
 * This sub-servlet reads a message and a list of phone numbers
 * and asks the service to send the message as SMS.
 *
 */

public class SendSMS extends HttpServlet {

	//Stores key-value information of request
	private LinkedHashMap<String, String> requestMap = null;
	/**
	 * Read from the servlet-context attribute in init; SendMessageToService dereferences it, so it
	 * must be set before requests arrive.
	 */
	private Context androidContext = null;
	
	public void init(ServletConfig config) throws ServletException
    { 
		super.init(config);
		androidContext = (Context)config.getServletContext().getAttribute("org.mortbay.ijetty.context");
    }
	
	public void doPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		doGet (httpRequest, httpResponse);
	}
	
	public void doPut(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		doGet (httpRequest, httpResponse);
	}
	
	/**
	 * Creates a new namespace-aware builder per call, with entity expansion off and DOCTYPE
	 * refused when the parser supports that feature.
	 */
	protected DocumentBuilder getDocumentBuilder() throws javax.servlet.ServletException  
	{
	
		try {
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			dbfactory.setNamespaceAware(true);
			dbfactory.setIgnoringComments(true);
			dbfactory.setIgnoringElementContentWhitespace(true);
			dbfactory.setExpandEntityReferences(false);
			try {
				dbfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser does not support this feature
			}
			return dbfactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new ServletException("jaxp failed");
		}
	}
	public void doGet(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		
		// SmsManager is only checked for presence here; the sending itself is left to the service
		// through SendMessageToService.
		SmsManager sm = SmsManager.getDefault();
		  
		if (sm == null) {
			android.util.Log.e("SmartSync","SMS Manager is null");
			httpResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE); //503
			return;
		}
		
		String smsMessage = null;
		
		//read until reach content-length
		int length = httpRequest.getContentLength();
		// An explicit Content-Length of 0 gets 400, while an unknown length (-1) goes on to
		// parsing.
		if (length != 0) {
			
			DocumentBuilder builder = getDocumentBuilder();
			try
			{
				InputSource source = new InputSource(httpRequest.getInputStream());
				Document document=builder.parse(source); //builds the XML document object from a input stream
				Element root = document.getDocumentElement(); //root tag.
				Node node = null;

				//message Tag
				node = XMLHelper.findSubElement(root, "message");  //will return  <message> ---</message>
				if(node==null)
				{
					android.util.Log.e("SmartSync"," <message> not found ");
					httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				else
				{ 
					// An empty <message/> has no first child, and the resulting exception becomes
					// a 500.
					smsMessage = node.getFirstChild().getNodeValue();  // text content of <message>
					android.util.Log.d("SmartSync","message = " + smsMessage);
				}
				
				//target Tag
				node = XMLHelper.findSubElement(root, "target");  //will return  <target> --- content</target>
				if(node==null)
				{
					android.util.Log.e("SmartSync"," <target> not found ");
					httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				else
				{ 
					
					// The list holds all child nodes, including whitespace text between phone
					// elements, so its length can be positive even when there are no phone
					// entries.
					NodeList phoneNumList = node.getChildNodes();  // <target> --> <phone>111--</phone>
					// This local map shadows the field. Keying by number collapses duplicates into
					// one entry, kept in order of first appearance.
					LinkedHashMap<String, String> requestMap = new LinkedHashMap<String, String>();
					if (phoneNumList.getLength() > 0){
						String phoneNums = "";
						for (int i =0 ;i<phoneNumList.getLength();i++){
							node = phoneNumList.item(i);
							
							// With namespace-aware parsing getNodeName returns the qualified name,
							// so only phones with an "S" prefix or no prefix match; other prefixes
							// are skipped.
							if(node.getNodeName().equalsIgnoreCase("S:phone") || node.getNodeName().equalsIgnoreCase("phone"))
							{
								String phoneNum = node.getFirstChild().getNodeValue();
								android.util.Log.d("SmartSync","phone num ="+phoneNum);
								requestMap.put( phoneNum,"OK"); 
								// Numbers are joined with a trailing ";", e.g. 111 and 222 give
								// "111;222;".
								phoneNums = phoneNums + phoneNum + ";"; 
							}
						}
						if(!phoneNums.equalsIgnoreCase(""))
						{
							// Skipped when no phone element matched; the 207 below is still sent,
							// with an empty request element.
							SendMessageToService(phoneNums,smsMessage);
						}
						
						// Answer with 207 and one response entry per phone number.
						httpResponse.setStatus(207);
						httpResponse.setContentType("text/xml; charset=UTF-8");
						
						HashMap<String,String> maps = new HashMap<String,String>();
						maps.put("SYNC:", "S");		
						//XML Request builder. This shall structure <S:request> tags.
						//element flag: 0 opens a tag, 1 closes it
						XMLWriter xmlRequest = new XMLWriter (httpResponse.getWriter() , maps);
						xmlRequest.writeXMLHeader();
						xmlRequest.writeElement ("SYNC::request", 0);
					
						// Map that stores key-value information
						// It always stay in following way for success scenario.
						// "<S:phone> , <S:status>"
						for( String key: requestMap.keySet())
						{
							xmlRequest.writeElement ("SYNC::response", 0);
							xmlRequest.writeProperty("SYNC::phone", key);
							// Every status is the "OK" stored at parse time; nothing here reports
							// whether a message was delivered.
							xmlRequest.writeProperty("SYNC::status",requestMap.get(key));
							xmlRequest.writeElement ("SYNC::response", 1); 
						}
						xmlRequest.writeElement ("SYNC::request", 1); 
						//sendData writes the XML to the response body.
						xmlRequest.sendData();
					}
					else
					{
						android.util.Log.e("SmartSync","phone numbers -  no Items");
						httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
					}
				}
				
		}catch(Exception e)
		{
				android.util.Log.e("SmartSync","unknown error");
				e.printStackTrace();
				httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}			 
			
		} else {
			android.util.Log.e("SmartSync","http has not content");
			httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
		
		
		
		
	}
	
	/**
	 * Starts the service class of the stored context with COMMAND "SEND_SMS", the ";"-joined
	 * NUMBERS and the MESSAGE, and returns without waiting for the result.
	 */
	public void SendMessageToService(String numbers, String message)
	{
		Intent newIntent = new Intent(androidContext, androidContext.getClass());
		newIntent.putExtra("COMMAND", "SEND_SMS");
		newIntent.putExtra("NUMBERS",numbers);
		newIntent.putExtra("MESSAGE",message); 
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.d("SmartSyncNoti", "Call new intent");
		Log.d("SmartSyncNoti", "put message = " + message);
		androidContext.startService(newIntent);
	}

}
