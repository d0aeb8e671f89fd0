/*
 * Serves a batch PROPFIND. It resolves a sub-store from the request URI, collects item IDs from
 * href elements under a target element in the XML body, and fetches those objects from the store
 * in one call. It writes a multistatus with one response per key the store returns. Each response
 * carries either a 200 status with the object's ETag and content, or a 404 when the store has no
 * object for that key. It also works out which kind of property request the body makes. Errors end
 * the request with 400, 404 or 500 and no multistatus.
 */
package org.mortbay.ijetty.groupdav.methods;

import android.util.Log;

import com.skt.sync.pims4j.BaseStoreObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;

import org.mortbay.ijetty.groupdav.IMimeTyper;
import org.mortbay.ijetty.groupdav.ITransaction;
import org.mortbay.ijetty.groupdav.IWebdavStore;
import net.sf.webdav.WebdavStatus;
import net.sf.webdav.exceptions.LockFailedException;
import net.sf.webdav.exceptions.WebdavException;
import net.sf.webdav.fromcatalina.URLEncoder;
import net.sf.webdav.fromcatalina.XMLHelper;
import net.sf.webdav.fromcatalina.XMLWriter;
import net.sf.webdav.locking.ResourceLocks;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DoBPropfind extends AbstractMethod {

	protected static URLEncoder URL_ENCODER;
	/**
	 * Codes for the three property-request modes chosen from the body below.
	 */
	private static final int FIND_BY_PROPERTY = 0;
	private static final int FIND_ALL_PROP = 1;
	private static final int FIND_PROPERTY_NAMES = 2;
	private IWebdavStore _store;
	private ResourceLocks _resourceLocks;
	private IMimeTyper _mimeTyper;
	private int _depth;
	

	public DoBPropfind(IWebdavStore store,ResourceLocks resLocks, IMimeTyper mimeTyper) {
		_store = store;
		_resourceLocks = resLocks;
		_mimeTyper = mimeTyper;
	}
	
	@Override
	public void execute(ITransaction transaction, HttpServletRequest req,HttpServletResponse resp)
		throws IOException, LockFailedException {
		Log.d("SmartSync", "-- " + this.getClass().getName());
		IWebdavStore so = null;
			try {
				// A null sub-store means the URI names no known store, so the client gets 404 with
				// the URI as the message.
				so = _store.getSubStore(transaction,getStoreName(req.getRequestURI().toString()));
				if(so==null)
				{
					Log.e("SmartSync","Not found store");
					resp.sendError(HttpServletResponse.SC_NOT_FOUND,req.getRequestURI());
					return;
				}
				
				
				Node target = null;
				
				// Only an explicit zero length is rejected; -1 (unknown length) still goes on to
				// parsing.
				if (req.getContentLength() == 0) {
		            Log.e("SmartSync", "Body Error");
		            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
		            return;
		        }
					
		        DocumentBuilder documentBuilder =getDocumentBuilder();
					
				try {
					Document document = documentBuilder.parse(new InputSource(req.getInputStream()));
		            Element rootElement = document.getDocumentElement();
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
							
							// Unlike the name check in batch delete, this one ignores case. An
							// href with no child node, such as an empty element, is logged and
							// skipped rather than added as an ID.
							if(resource.getNodeName().equalsIgnoreCase("D:href") || resource.getNodeName().equalsIgnoreCase("href"))
							{		
								if (resource.getFirstChild() == null) {
									Log.w("SmartSync","############### hrefNode.getFirstChild() is null");
								} else {
									itemID = resource.getFirstChild().getNodeValue();
									idList.add(getItemID(itemID));
								}
							}
						}
					}else{
						
						Log.d("SmartSync","no Items");
						resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}			
			
					// Precedence is prop, then propname, then allprop; with none of them present
					// the mode stays FIND_ALL_PROP. Only FIND_BY_PROPERTY reads the property list,
					// taken from the prop element.
					int propertyFindType = FIND_ALL_PROP;
					Vector<String> properties = null;
					target = XMLHelper.findSubElement(rootElement, "prop");
					if (target != null) {
						propertyFindType = FIND_BY_PROPERTY;
						Log.d("SmartSync", "Propfind get prog = FIND_BY_PROPERTY");
					} else if (XMLHelper.findSubElement(rootElement, "propname") != null) {
						propertyFindType = FIND_PROPERTY_NAMES;
						Log.d("SmartSync", "Propfind get prog = FIND_PROPERTY_NAMES");
					} else if (XMLHelper.findSubElement(rootElement, "allprop") != null) {
						propertyFindType = FIND_ALL_PROP;
						Log.d("SmartSync", "Propfind get prog = FIND_ALL_PROP");
					}
					if (propertyFindType == FIND_BY_PROPERTY) {
						properties = XMLHelper.getPropertiesFromXML(target);
					}
					// Keys of the returned map are item IDs; a null map is treated as a storage
					// failure (500).
					LinkedHashMap<String,BaseStoreObject> result = so.getObjects(idList);
					if(result==null)
					{
						Log.e("SmartSync", "DBMS error");
						resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						return;
					}
					resp.setStatus(WebdavStatus.SC_MULTI_STATUS);
					resp.setContentType("text/xml; charset=UTF-8");
					LinkedHashMap<String, String> namespaces = new LinkedHashMap<String, String>();
					namespaces.put("DAV:", "D");			
					XMLWriter generatedXML = new XMLWriter(resp.getWriter(),namespaces);
					generatedXML.writeXMLHeader();
					generatedXML.writeElement("DAV::multistatus",XMLWriter.OPENING);
					String sResult ="";
					String sstatus="";
					Set<String> keys = result.keySet();
					BaseStoreObject obj=null;
					// Iterates the store's key set, so the order and number of responses follow
					// the returned LinkedHashMap, which keeps insertion order, not the idList.
					for (String key : keys ) {
						generatedXML.writeElement("DAV::response",XMLWriter.OPENING);
						obj = result.get(key);
						// A null value marks an ID the store could not find: the href uses this
						// sub-store's name, the status is 404, and no ETag or content is written.
						if(obj==null) {
							sResult = "/groupdav/"+so.getStoreName()+"/"+key;
							sstatus = new String("HTTP/1.1 404 "+ WebdavStatus.getStatusText(404));
							generatedXML.writeProperty("DAV::href", sResult);
							generatedXML.writeElement("DAV::propstat",XMLWriter.OPENING);
							generatedXML.writeProperty("DAV::status", sstatus);		
						}else{
							// For a found object the href uses the store name obtained from the
							// object itself, and its ETag always follows the 200 status.
							sResult = "/groupdav/"+so.getStoreName(obj)+"/"+key;
							sstatus = new String("HTTP/1.1 200 "+ WebdavStatus.getStatusText(200));
							generatedXML.writeProperty("DAV::href", sResult);
							generatedXML.writeElement("DAV::propstat",XMLWriter.OPENING);
							generatedXML.writeProperty("DAV::status", sstatus);
							generatedXML.writeProperty("DAV::getetag",obj.getETag());
							String sContent= obj.getObject();
							// The getcontent element appears only when the object returns non-null
							// content.
							if(sContent!=null)
							{
								generatedXML.writeElement("DAV::getcontent",XMLWriter.OPENING);
								generatedXML.writeData(sContent);
								generatedXML.writeElement("DAV::getcontent",XMLWriter.CLOSING);
							}
						}
						// Both branches opened a propstat, so closing it here once keeps the XML
						// balanced for either case.
						generatedXML.writeElement("DAV::propstat",XMLWriter.CLOSING);
						generatedXML.writeElement("DAV::response",XMLWriter.CLOSING);
					}
					generatedXML.writeElement("DAV::multistatus",XMLWriter.CLOSING);
					generatedXML.sendData();	
			        } catch (Exception ex) {
			            // Any exception from parsing, the store or writing becomes 500 after
			            // printing the stack trace; the outer catches only handle exceptions
			            // thrown outside this inner block.
			            Log.e("SmartSync", "BPROPFIND http body error");
			            ex.printStackTrace();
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
