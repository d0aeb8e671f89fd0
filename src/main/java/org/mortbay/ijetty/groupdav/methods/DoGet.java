/*
 * Serves the body of a GET for one item, reusing DoHead for the shared request handling. doBody
 * writes nothing. resourceBody resolves the sub-store and item id from the request URI, loads the
 * object and writes its text as a vCard, answering 404 when the store, the id or the object is
 * absent.
 */
package org.mortbay.ijetty.groupdav.methods;

import android.util.Log;

import com.skt.sync.pims4j.BaseStoreObject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.ijetty.groupdav.IMimeTyper;
import org.mortbay.ijetty.groupdav.ITransaction;
import org.mortbay.ijetty.groupdav.IWebdavStore;
import net.sf.webdav.exceptions.WebdavException;
import net.sf.webdav.locking.ResourceLocks;

public class DoGet
    extends
      DoHead {

  /**
   * All arguments are passed unchanged to DoHead.
   */
  public DoGet(IWebdavStore store, String dftIndexFile, String insteadOf404, ResourceLocks resourceLocks,
               IMimeTyper mimeTyper, int contentLengthHeader) {
    super(store, dftIndexFile, insteadOf404, resourceLocks, mimeTyper, contentLengthHeader);
  }

  /**
   * Only logs; the item content is produced by resourceBody instead.
   */
  protected void doBody(ITransaction transaction,
		  				HttpServletResponse resp,
		  				String path) {
	Log.d("SmartSync", "-- DoGet doBody() ---");
  }


  protected void resourceBody(ITransaction transaction,
                              String path,
                              HttpServletResponse resp,
                              HttpServletRequest req)
      throws IOException {
	  
    Log.d("SmartSync", "-- DoGet resourceBody() ---");
    
    IWebdavStore so = null;
    try {
                so = _store.getSubStore(transaction,
                		this.getStoreName(req.getRequestURI().toString()));				
                
                if (so == null) {
                    Log.e("SmartSync", "Not found store");
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
                    return;
                }
                
                String id = this.getItemID(req.getRequestURI().toString());
                Log.d("SmartSync", "GET id = "+id);
                
                if (id == null) {
                    Log.e("SmartSync", "Not found id");
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
                    return;
                }
                BaseStoreObject obj = so.getObject(id);
                
                if(obj == null) {
                    Log.e("SmartSync", "Not found obj");
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
                    return;
                }
                // The stored object is written out as vCard text.
                resp.setContentType("text/vcard; charset=UTF-8");
                // The text from the stored object's getObject becomes the whole body, and the
                // flush that follows commits it.
                resp.getWriter().write(obj.getObject());
                
                resp.getWriter().flush();
    }
    catch (WebdavException e) {
            Log.w("SmartSync", "Sending internal error!");
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
    }
    
  }
  
}
