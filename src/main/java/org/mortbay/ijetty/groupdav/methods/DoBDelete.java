/*
 * Handles a batch delete. It picks a sub-store from the request URI, reads the item IDs from href
 * elements under a target element in the XML body, and asks the sub-store to delete them. It
 * answers with a WebDAV multistatus that has one status per requested ID. After a delete on the
 * CallLog or SMS store, it also sends a refresh command to an Android service. Any failure along
 * the way ends with an HTTP error code instead of the multistatus body.
 */
package org.mortbay.ijetty.groupdav.methods;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;

import org.mortbay.ijetty.groupdav.ITransaction;
import org.mortbay.ijetty.groupdav.IWebdavStore;
import net.sf.webdav.WebdavStatus;
import net.sf.webdav.exceptions.LockFailedException;
import net.sf.webdav.exceptions.WebdavException;
import net.sf.webdav.fromcatalina.XMLHelper;
import net.sf.webdav.fromcatalina.XMLWriter;
import net.sf.webdav.locking.ResourceLocks;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DoBDelete  extends AbstractMethod{

	private IWebdavStore _store;
	private ResourceLocks _resourceLocks;
	private boolean _readOnly;

	public DoBDelete(IWebdavStore store,ResourceLocks resourceLocks,boolean readOnly) {
		_store = store;
		_resourceLocks = resourceLocks;		
		this._readOnly = readOnly;
	}
	
	/**
	 * Builds an explicit intent aimed at the class of the given context itself, puts the command
	 * string in the COMMAND extra, adds the new-task flag and starts it as a service.
	 */
	public void SendMessageToService(Context androidContext,String command) {
		
		Log.d("SmartSync", "SendMessageToService("+command+")");
		
		Intent service = new Intent(androidContext, androidContext.getClass());
		service.putExtra("COMMAND", command);
		service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		androidContext.startService(service);

		
	}
	
	

	
	@Override
	public void execute(ITransaction transaction, HttpServletRequest req,
			HttpServletResponse resp) throws IOException, LockFailedException {
		Log.d("SmartSync", "-- " + this.getClass().getName());
		IWebdavStore so=null;
		try {
			// The sub-store is resolved from the request URI; a null result means no store
			// matches, and the client gets 404 with the URI as the message.
			so = _store.getSubStore(transaction,getStoreName(req.getRequestURI().toString()));
			if(so==null)
			{
				Log.e("SmartSync","Not found store");
				resp.sendError(HttpServletResponse.SC_NOT_FOUND,req.getRequestURI());
				return;
			}
		
			Node target = null;
			
			// A length of -1 means the length is unknown, so only an explicitly empty body is
			// rejected here; a body of unknown length still goes to the parser.
			if (req.getContentLength() == 0) {
	            Log.e("SmartSync", "Body Error");
	            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
	            return;
	        }
	       
			DocumentBuilder documentBuilder =getDocumentBuilder();
	        try {
	        	Document document = documentBuilder.parse(new InputSource(req.getInputStream()));
	            Element rootElement = document.getDocumentElement();
	            // The IDs to delete must sit beneath a target element under the root; without one
	            // the request is rejected with 400.
	            target = XMLHelper.findSubElement(rootElement, "target");
				if(target==null)
				{
					Log.d("SmartSync"," <target> not found ");
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				NodeList child =target.getChildNodes();
				String itemID="";
				ArrayList<String> idList = new ArrayList<String>();
				//  <target> has  child
				if(child.getLength()>0)
				{
					Node resource;
					for(int i=0;i<child.getLength();i++)
					{
						resource = child.item(i);
						// Only node names exactly equal to D:href or href count; other children,
						// such as whitespace text nodes, are skipped. Each href's text goes
						// through getItemID and is collected in request order, so a target holding
						// two hrefs yields a two-entry idList.
						if(resource.getNodeName().equals("D:href") || resource.getNodeName().equals("href"))
						{
							itemID = resource.getFirstChild().getNodeValue();
							Log.d("SmartSync","req del ID ="+getItemID(itemID));
							idList.add(getItemID(itemID));
						}
					}
				}else{
					
					Log.d("SmartSync","no Items");
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				// A null map is treated as a storage failure (500); otherwise it maps each ID to a
				// status string that is read back below.
				LinkedHashMap<String,String> result = so.deleteObjects(idList);
				if(result==null)
				{
					Log.e("SmartSync", "DBMS error");
					resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}
				
				// The Android context is held as a servlet context attribute; getSession() with no
				// argument creates a session if the request has none.
				ServletContext _servletContext = req.getSession().getServletContext();
				Context androidContext = (Context) _servletContext.getAttribute("org.mortbay.ijetty.context");

				
				if (so.getStoreName().compareTo("CallLog")==0) {
					SendMessageToService(androidContext,"UPDATE_CALLLIST");
				} 
				if (so.getStoreName().compareTo("SMS")==0) {
					SendMessageToService(androidContext,"UPDATE_SMSLIST");
				} 
				
				resp.setStatus(WebdavStatus.SC_MULTI_STATUS);
				resp.setContentType("text/xml; charset=UTF-8");
				
				HashMap <String, String> namespaces = new HashMap<String, String>();
				namespaces.put("DAV:", "D");
				XMLWriter generatedXML = new XMLWriter(resp.getWriter(), namespaces);
				generatedXML.writeXMLHeader();
				generatedXML.writeElement("DAV::multistatus", XMLWriter.OPENING);
				String sResult ="";
				String sstatus ="";
				// Loops over idList rather than the result map, so responses follow request order
				// and a repeated ID gives a repeated response.
				for (String key : idList ) {
					generatedXML.writeElement("DAV::response", XMLWriter.OPENING);
					//  href
					generatedXML.writeElement("DAV::href", XMLWriter.OPENING);
					sResult = "/groupdav/"+so.getStoreName()+"/"+key;
					Log.d("SmartSync", "BDEL result href = "+sResult);
					generatedXML.writeText(sResult);
					generatedXML.writeElement("DAV::href", XMLWriter.CLOSING);
					//  status
					generatedXML.writeElement("DAV::status", XMLWriter.OPENING);
					sstatus = result.get(key);
					Log.d("SmartSync", "BDEL result status ="+sstatus);
					// The store's value is parsed as an integer: "0" or any negative value reports
					// 404, while "1" or any positive value reports 204.
					if(Integer.parseInt(sstatus)<=0)
						sstatus = new String("HTTP/1.1 404 "+ WebdavStatus.getStatusText(404));
					else
						sstatus = new String("HTTP/1.1 204 "+ WebdavStatus.getStatusText(204));
					generatedXML.writeText(sstatus);
					generatedXML.writeElement("DAV::status", XMLWriter.CLOSING);
					generatedXML.writeElement("DAV::response", XMLWriter.CLOSING);
				}
				generatedXML.writeElement("DAV::multistatus", XMLWriter.CLOSING);
				generatedXML.sendData();
				
	        }
	        catch(Exception ex)
	        {
	        	// Any exception from parsing, the store call or writing the reply ends in 500
	        	// here; the outer catches only see exceptions thrown before this inner block.
	        	Log.e("SmartSync", "BDELETE http body error");
				Log.e("SmartSync",String.valueOf(ex.getMessage()));
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
	        }
	        

		}catch (WebdavException e) {
			Log.e("SmartSync","Sending internal error!");
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (ServletException e) {
			Log.e("SmartSync","Sending internal error!");
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	
	}
	

}
