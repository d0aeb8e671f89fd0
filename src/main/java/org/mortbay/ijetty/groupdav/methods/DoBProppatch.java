/*
 * Handles a batch write request whose XML body lists set elements, each naming an item href and
 * its content. After the read-only and sub-store checks, each set element goes into an insert map
 * when it has no getetag and into an update map otherwise, both keyed by the item id taken from
 * the href. Each non-empty map is passed to the sub-store in a single call: insertObjects returns
 * a new id string per item, and updateObjects returns the stored object or null. The results are
 * written as a 207 multistatus document with one response per result key, inserts before updates.
 */
package org.mortbay.ijetty.groupdav.methods;

import android.util.Log;

import com.skt.sync.pims4j.BaseStoreObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Set;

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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DoBProppatch
    extends
      AbstractMethod {

  private ResourceLocks _resourceLocks;

  /**
   * Parent store; each request picks its sub-store from the store name in the request URI.
   */
  private IWebdavStore _store;

  /**
   * When true, execute answers 403 before touching the store or the body.
   */
  private boolean _readOnly;

  public DoBProppatch(IWebdavStore store,
                      ResourceLocks resLocks,
                      boolean readOnly) {
    _readOnly = readOnly;
    _store = store;
    _resourceLocks = resLocks;
  }

    public void execute(ITransaction transaction,
                      HttpServletRequest req,
                      HttpServletResponse resp)
      throws IOException, LockFailedException {
        Log.d("SmartSync", "-- " + this.getClass().getName());
        if (_readOnly) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        
        IWebdavStore so = null;
        try {
            // Get store.
            so = _store.getSubStore(transaction,
            								this.getStoreName(req.getRequestURI().toString()));
            if (so == null) {
                Log.e("SmartSync", "Not found store");
                resp.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
                return;
            }
            
            // getContentLength reports -1 when the length is unknown, so only a body declared as
            // exactly zero bytes is rejected here; bodies of unknown length go on to parsing.
            if(req.getContentLength() == 0)
            {
                Log.e("SmartSync", "Body Error");
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
          
            // Obtained outside the inner try, so a failure here is handled by the outer catch
            // clauses rather than the generic handler below.
            DocumentBuilder documentBuilder = getDocumentBuilder();
            
            try {
                // Ignore external entities referenced by the request body
                documentBuilder.setEntityResolver(new EntityResolver() {
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                
                Document document = documentBuilder.parse(new InputSource(req
                        .getInputStream()));
                // Get the root element of the document
                Element rootElement = document.getDocumentElement();

                // The root's direct children include whitespace text nodes, so a non-empty list
                // does not guarantee a set element; with none found, both maps stay empty and an
                // empty multistatus is returned.
                NodeList setNodes = rootElement.getChildNodes();
                Node node = null, childNode = null;
                
                // LinkedHashMap keeps request order; a repeated id replaces the earlier content
                // but keeps its first position, so each id is sent to the store once.
                LinkedHashMap<String, String> insertList = new LinkedHashMap<String, String>();
                LinkedHashMap<String, String> updateList = new LinkedHashMap<String, String>();
                if(setNodes.getLength() <= 0) {
                    Log.d("SmartSync", "no Items");
                    resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                    return;
                }
                
                // These hold the values of the set element being processed and are overwritten on
                // each pass of the loop.
                String href="", id = "", bodydata = "", etag="", status = "", returnId = "";
                
                for (int i = 0; i < setNodes.getLength(); i++) {
                    node = setNodes.item(i);
                    // Only set elements, unprefixed or with the D prefix, in any letter case, are
                    // handled; other children are skipped.
                    if (node.getNodeName().equalsIgnoreCase("set") || node.getNodeName().equalsIgnoreCase("D:set")) {
                        // A missing href, prop or getcontent in any set element aborts the whole
                        // request with 400, even if earlier elements were valid, because nothing
                        // has reached the store yet.
                        childNode = XMLHelper.findSubElement(node, "href");
                        if(childNode == null)
                        {
                            Log.e("SmartSync", "no <href>");
                            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                            return;
                        }
                        href = childNode.getFirstChild().getNodeValue();
                        
                        id = this.getItemID(href);
                        Log.d("SmartSync", "href node value ="+childNode.getNodeValue());
                        Log.d("SmartSync", "req bPropPatch href ="+ href);
                        Log.d("SmartSync", "req bPropPatch id ="+ id);  
                        
                        childNode = XMLHelper.findSubElement(node, "prop");
                        if(childNode == null)
                        {
                            Log.e("SmartSync", "no <prop>");
                            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                            return;
                        }
                        
                        
                        childNode = XMLHelper.findSubElement(childNode, "getcontent");
                        if(childNode == null)
                        {
                            Log.e("SmartSync", "no <getcontent>");
                            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                            return;
                        }
                        
                        // An empty getcontent element has no child, which gives null here.
                        bodydata = childNode.getFirstChild() == null ? null : childNode.getFirstChild().getNodeValue();
                        Log.d("SmartSync", "bodydata = "+bodydata);
                        
                        // Null or empty content is replaced by the literal text "test", so every
                        // queued value is non-empty.
                        if(bodydata == null || bodydata.equals(""))
                            bodydata = "test";
                        
                        // Items without an etag are inserted, the others updated
                        childNode = XMLHelper.findSubElement(node, "getetag");
                        if(childNode == null)
                        {
                            Log.d("SmartSync", "no <getetag> insert mode");
                            insertList.put(id, bodydata);
                        }
                        else
                        {
                            etag = childNode.getFirstChild().getNodeValue();
                            Log.d("SmartSync", "update mode etag = "+etag);
                            updateList.put(id, bodydata);
                        }
                    }
                }
                
                // Each result stays null when its map is empty, which skips that store call and
                // its section of the response.
                LinkedHashMap<String, String> insertResult = null;
                LinkedHashMap<String, BaseStoreObject> updateResult = null;
                if(insertList.size()>0)
                    insertResult = so.insertObjects(insertList);
                if(updateList.size()>0)
                    updateResult = so.updateObjects(updateList);
                
                // Multi-Status
                resp.setStatus(207);
                
                resp.setContentType("text/xml; charset=UTF-8");
                
                // The XMLWriter maps the DAV: namespace to the D prefix, so names written as
                // DAV::name come out as D:name.
                LinkedHashMap<String, String> namespaces = new LinkedHashMap<String, String>();
                namespaces.put("DAV:", "D");
                
                XMLWriter generatedXML = new XMLWriter(resp.getWriter(), namespaces);
                
                generatedXML.writeXMLHeader();
                
                generatedXML.writeElement("DAV::multistatus", XMLWriter.OPENING);
                
                if(insertResult != null)
                {
                    Set<String> nameSet = insertResult.keySet();
                    for(String itemName : nameSet)
                    {
                        generatedXML.writeElement("DAV::response", XMLWriter.OPENING);
                        
                        generatedXML.writeElement("DAV::href", XMLWriter.OPENING);
                        
                        // E.g. store name SMS and item key 12 give /groupdav/SMS/12.
                        String destPath = "/groupdav/" + so.getStoreName() + "/" + itemName;
                        Log.d("SmartSync", "BPropPatch result href = "+ destPath);
                        generatedXML.writeText(destPath);
                        
                        generatedXML.writeElement("DAV::href", XMLWriter.CLOSING);
                        
                        generatedXML.writeElement("DAV::propstat", XMLWriter.OPENING);
                        
                        // For inserts, the result value is the new id as text.
                        returnId = insertResult.get(itemName);
                        Log.d("SmartSync", "BProppatch result status ="+ status);
                        // An id of zero or below marks a failed insert and yields a status line
                        // built from 400 and its reason text, with no location element.
                        if(Integer.parseInt(returnId) <= 0)
                        {
                            status = new String("HTTP/1.1 " + HttpServletResponse.SC_BAD_REQUEST
                                      + " " + WebdavStatus.getStatusText(HttpServletResponse.SC_BAD_REQUEST));
                            generatedXML.writeProperty("DAV::status", status);
                        }
                        else 
                        {
                            status = new String("HTTP/1.1 " + HttpServletResponse.SC_CREATED
                                       + " " + WebdavStatus.getStatusText(HttpServletResponse.SC_CREATED));
                            generatedXML.writeProperty("DAV::status", status);
                            
                            // The location uses the id the store assigned, not the requested one;
                            // e.g. returned id 57 in store SMS gives /groupdav/SMS/57.
                            String location = "/groupdav/" + so.getStoreName() + "/" + returnId;
                            generatedXML.writeProperty("DAV::location", location);
                            Log.d("SmartSync", "BProppatch result location ="+ location);
                        }
                        
                        generatedXML.writeElement("DAV::propstat", XMLWriter.CLOSING);
                        generatedXML.writeElement("DAV::response", XMLWriter.CLOSING);
                    }
                }
                
                if(updateResult != null)
                {
                    Set<String> nameSet = updateResult.keySet();
                    for(String itemName : nameSet)
                    {
                        generatedXML.writeElement("DAV::response", XMLWriter.OPENING);
                        
                        generatedXML.writeElement("DAV::href", XMLWriter.OPENING);
                        String destPath = "/groupdav/" + so.getStoreName() + "/" + itemName;
                        Log.d("SmartSync", "BPropPatch result href = "+ destPath);
                        generatedXML.writeText(destPath);
                        generatedXML.writeElement("DAV::href", XMLWriter.CLOSING);
                        
                        generatedXML.writeElement("DAV::propstat", XMLWriter.OPENING);
                        
                        BaseStoreObject returnObj =  updateResult.get(itemName);
                        
                        // A null object means the update produced no stored item, which is
                        // reported as 404.
                        if(returnObj == null)
                        {
                            Log.d("SmartSync", "BProppatch update result Fail");
                            status = new String("HTTP/1.1 " + HttpServletResponse.SC_NOT_FOUND
                                       + " " + WebdavStatus.getStatusText(HttpServletResponse.SC_NOT_FOUND));
                            generatedXML.writeProperty("DAV::status", status);
                        }
                        else
                        {
                            Log.d("SmartSync", "BProppatch update result Success");
                            status = new String("HTTP/1.1 " + HttpServletResponse.SC_NO_CONTENT
                                       + " " + WebdavStatus.getStatusText(HttpServletResponse.SC_NO_CONTENT));
                            
                            // On success, the new etag is written inside a prop element ahead of
                            // the 204 status line in the same propstat.
                            generatedXML.writeElement("DAV::prop", XMLWriter.OPENING);
                            generatedXML.writeProperty("DAV::getetag", returnObj.getETag());
                            generatedXML.writeElement("DAV::prop", XMLWriter.CLOSING);
                            
                            generatedXML.writeProperty("DAV::status", status);
                        }
                        
                        generatedXML.writeElement("DAV::propstat", XMLWriter.CLOSING);
                        
                        generatedXML.writeElement("DAV::response", XMLWriter.CLOSING);
                    }
                }
                
                generatedXML.writeElement("DAV::multistatus", XMLWriter.CLOSING);
                // The XMLWriter buffers the document; sendData writes it to the response writer.
                generatedXML.sendData();
            } catch (Exception e) {
                Log.e("SmartSync", "BPROPPATCH http body error");
                e.printStackTrace();
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (WebdavException e) {
            Log.e("SmartSync", "Sending internal error!");
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (ServletException e) {
            Log.e("SmartSync", "Sending internal error!");
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
