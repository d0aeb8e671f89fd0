/*
 * Answers sync clients with an XML capability document describing the device: manufacturer, model,
 * phone line number when known, and total and free bytes of internal storage and, if present,
 * external storage. The init method takes the Android context from a servlet context attribute,
 * and getLineNumber later uses it. POST and PUT are passed to doGet, so all three methods give the
 * same response. A request whose content length is zero gets a 400 instead.
 */
package org.mortbay.ijetty.util;

import android.content.ContentResolver;
import android.content.Context;
import android.telephony.TelephonyManager;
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

import net.sf.webdav.fromcatalina.XMLWriter;

public class SyncManagerCapa extends HttpServlet 
{
   Context   androidContext;
   LinkedHashMap<String, String> requestMap = null;
   String version = "";


   public void init(ServletConfig config) throws ServletException
   {
      super .init(config);
      Object obj = config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
      ContentResolver cr = (ContentResolver)obj;
      // This attribute may be absent, leaving the field null. getLineNumber allows for that, and
      // the mdn element is then left out.
      androidContext = (Context)config.getServletContext().getAttribute("org.mortbay.ijetty.context");
      version = (String)config.getServletContext().getAttribute("com.skt.sync.version");
   }


   public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
   {
      doGet(request, response);
   }

   public void doPut(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException 
   {
      doGet(request, response);
   }


   /**
    * Namespace-aware parser that drops comments. A configuration failure becomes a
    * ServletException without the original cause.
    */
   protected DocumentBuilder getDocumentBuilder() throws ServletException 
   {
      DocumentBuilder documentBuilder = null;
      DocumentBuilderFactory documentBuilderFactory = null;
      try 
      {
         documentBuilderFactory = DocumentBuilderFactory.newInstance();
         documentBuilderFactory.setNamespaceAware(true);
         documentBuilderFactory.setIgnoringComments(true);
         // Ignore the whitespace
         documentBuilderFactory.setIgnoringElementContentWhitespace(true);
         documentBuilder = documentBuilderFactory.newDocumentBuilder();
      } 
      catch (ParserConfigurationException e) 
      {
         throw new ServletException("jaxp failed");
      }
      return documentBuilder;
   }


   public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
   {
      // getContentLength returns -1 when the length is unknown, so only an explicit zero-length
      // request is rejected. The body is never read.
      if(request.getContentLength() != 0)			
      {
         try 
         {
            // The content type is set before getWriter is called, so the writer uses UTF-8.
            response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType("text/xml; charset=UTF-8");

            HashMap<String, String> namespaces = new HashMap<String, String>();
            // Maps the SYNC namespace used in the element names below to the short output prefix
            // S.
            namespaces.put("SYNC:", "S");
            
            XMLWriter generatedXML = new XMLWriter(response.getWriter(), namespaces);
            generatedXML.writeXMLHeader();
            try 
            {
               // 0 opens an element, 1 closes it
               generatedXML.writeElement("SYNC::capability", 0);
               generatedXML.writeProperty("SYNC::manufacturer", android.os.Build.MANUFACTURER );
               generatedXML.writeProperty("SYNC::model", android.os.Build.MODEL );

               // mdn is null when there is no context or telephony service, or when the line
               // number is unknown. The element is then skipped, not written empty.
               String mdn = getLineNumber(androidContext);
			   if ( mdn != null ) 
			   {
				   generatedXML.writeProperty("SYNC::mdn", mdn);
			   }

               generatedXML.writeElement("SYNC::memorystatus", 0);
               generatedXML.writeElement("SYNC::Internal", 0);
               generatedXML.writeProperty("SYNC::Total", String.valueOf(MemoryStatus.getTotalInternalMemorySize()) );
               generatedXML.writeProperty("SYNC::Free", String.valueOf(MemoryStatus.getAvailableInternalMemorySize()) );
               generatedXML.writeElement("SYNC::Internal", 1);  

               // Internal figures are always written. The External block appears only when
               // external storage is reported as available.
               if( MemoryStatus.externalMemoryAvailable() ) 
               {
                  generatedXML.writeElement("SYNC::External", 0);
                  generatedXML.writeProperty("SYNC::Total", String.valueOf(MemoryStatus.getTotalExternalMemorySize()) );
                  generatedXML.writeProperty("SYNC::Free", String.valueOf(MemoryStatus.getAvailableExternalMemorySize()) );
                  generatedXML.writeElement("SYNC::External", 1);
               }
               generatedXML.writeElement("SYNC::memorystatus", 1);
               generatedXML.writeElement("SYNC::capability", 1);
			   // The document is pushed to the response only here, after every element has been
			   // written.
			   generatedXML.sendData();

            }catch (Exception e) 
            {
               e.printStackTrace();
			   // A failure while building the document, before sendData, can still become a 500
			   // because no XML has been sent yet.
			   response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } 

         }
         catch (Exception e) 
         {
            // Catches failures outside the document-building block, such as getting the response
            // writer.
            Log.e("SmartSync", "unknown error");
            e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
         }
      }
      else
      {
         Log.e("SmartSync", "http has not content");
		 response.sendError(HttpServletResponse.SC_BAD_REQUEST);		 
      }
    }



   /**
    * Returns null for a missing context or a missing TelephonyManager. Otherwise it returns
    * whatever getLine1Number gives, which can itself be null.
    */
   private String getLineNumber(Context ac) 
   {
	   String res = null;
	   if(ac == null)
	   {
		   Log.e("SmartSync", "Context not found !!!!");
	   } 
	   else 
	   {
		   TelephonyManager tm = (TelephonyManager)ac.getSystemService(Context.TELEPHONY_SERVICE);
		   res = (tm == null) ?  null : tm.getLine1Number();
	   }
	   return res;
   }
}
