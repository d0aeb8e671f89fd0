/*
 * Deletes one item named by the request URI from the sub-store selected by that URI, after the
 * read-only check. The request must carry If-Match; unless that value is "*", it must equal the
 * current object's etag, otherwise the response is 412. The count returned by deleteObject chooses
 * the status, and a successful delete in the CallLog or SMS store also sends an update command
 * through SendMessageToService.
 */
package org.mortbay.ijetty.groupdav.methods;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.ijetty.groupdav.ITransaction;
import org.mortbay.ijetty.groupdav.IWebdavStore;
import com.skt.sync.pims4j.BaseStoreObject;
import net.sf.webdav.exceptions.LockFailedException;
import net.sf.webdav.exceptions.WebdavException;
import net.sf.webdav.locking.ResourceLocks;

public class DoDelete
    extends
      AbstractMethod {

  private ResourceLocks _resourceLocks;

  private IWebdavStore _store;

  /**
   * When true, execute answers 403 before any store lookup.
   */
  private boolean _readOnly;

  /*
   * Sends a command to the service running in the given context.
   */
  public void SendMessageToService(Context context, String message) {
     Log.d("SmartSync", "SendMessageToService(" + message + ")");
     // The intent's component is the context's own runtime class, so the command is delivered to
     // that class as a service, carried in the COMMAND extra.
     Intent intent = new Intent(context, context.getClass());
     intent.putExtra("COMMAND", message);
     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     context.startService(intent);
  }
  
  public DoDelete(IWebdavStore store,
                  ResourceLocks resourceLocks,
                  boolean readOnly) {
    _store = store;
    _resourceLocks = resourceLocks;
    _readOnly = readOnly;
  }

  public void execute(ITransaction transaction,
                      HttpServletRequest req,
                      HttpServletResponse resp) throws IOException,
                                               LockFailedException {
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
            
            // The item id comes from the same URI as the store name; null means the URI names no
            // item.
            String id = this.getItemID(req.getRequestURI().toString());
            if (id == null) {
                Log.e("SmartSync", "Not found ID");
                resp.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
                return;
            }
            
            String eTagMatch = req.getHeader("If-Match");
            // A delete without If-Match is refused with 400 rather than treated as unconditional.
            if(eTagMatch == null)
            {
                Log.e("SmartSync", "If-Match tag not found");
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST, req.getRequestURI());
                return;
            }

            try {
                int deleteCnt = -1;

                // a tag other than "*" must be the object's own; a changed object stays
                BaseStoreObject current = eTagMatch.equals("*") ? null : so.getObject(id);
                // Quotes are stripped before comparing, so an If-Match of abc in quotes matches a
                // stored etag abc; when the object is not found, current is null, no check is
                // made, and deleteObject reports the outcome.
                if (current != null && !eTagMatch.replace("\"", "").equals(current.getETag())) {
                    resp.sendError(HttpServletResponse.SC_PRECONDITION_FAILED, req.getRequestURI());
                    return;
                }

                deleteCnt = so.deleteObject(id);
                // A positive count gives 204, -1 gives 405, and zero or any other value gives 404.
                if (deleteCnt > 0) {
                    resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
                    // The Android context is read from a servlet context attribute reached through
                    // the request's session.
                    Context androidContext = 
                        (Context)req.getSession().getServletContext().getAttribute("org.mortbay.ijetty.context");
                    // compareTo equal to zero is an exact, case-sensitive name match.
                    if(so.getStoreName().compareTo("CallLog") == 0) {
                        SendMessageToService(androidContext, "UPDATE_CALLLIST");
                    }

                    if(so.getStoreName().compareTo("SMS") == 0) {
                        SendMessageToService(androidContext, "UPDATE_SMSLIST");
                    }
                    Log.d("SmartSync", "204 Delete success");
                }
                else if(deleteCnt == -1)
                {
                    resp.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                    Log.d("SmartSync", "405 Delete not allowd");
                    
                }
                else {
                    resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    Log.d("SmartSync", "404  Delete fail");
                }
                
            } catch (Exception e) {
                Log.w("SmartSync", "Sending internal error!");
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

                return;
            }

        }
        catch (WebdavException e) {
            Log.w("SmartSync", "Sending internal error!");
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            return;
        }
    }
}
