/*
 * Rejects every request it handles with an error status and does no other work: 403 Forbidden when
 * built read-only, otherwise 501 Not Implemented.
 */
package org.mortbay.ijetty.groupdav.methods;

import android.util.Log;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.ijetty.groupdav.IMethodExecutor;
import org.mortbay.ijetty.groupdav.ITransaction;

public class DoNotImplemented
    implements
      IMethodExecutor {

  /**
   * Fixed at construction; it selects which of the two statuses every call sends.
   */
  private boolean _readOnly;

  public DoNotImplemented(boolean readOnly) {
    _readOnly = readOnly;

  }

  public void execute(ITransaction transaction,
                      HttpServletRequest req,
                      HttpServletResponse resp) throws IOException {
	  Log.d("SmartSync", "-- " + req.getMethod());
    if (_readOnly) {
      resp.sendError(HttpServletResponse.SC_FORBIDDEN);
    } else {
      resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

  }

}
