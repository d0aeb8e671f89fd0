package org.mortbay.ijetty.groupdav.methods;

import com.skt.sync.pims4j.BaseStoreObject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.webdav.exceptions.LockFailedException;
import net.sf.webdav.locking.ResourceLocks;

import org.mortbay.ijetty.groupdav.IMimeTyper;
import org.mortbay.ijetty.groupdav.ITransaction;
import org.mortbay.ijetty.groupdav.IWebdavStore;

/**
 * HEAD: the status and type that GET gives for /groupdav/<Store>/<id>, without the vCard.
 * DoGet overrides resourceBody to write it.
 */
public class DoHead
    extends
      AbstractMethod {

  protected IWebdavStore _store;

  public DoHead(IWebdavStore store, String dftIndexFile, String insteadOf404, ResourceLocks resourceLocks,
                IMimeTyper mimeTyper, int contentLengthHeader) {
    _store = store;
  }

  public void execute(ITransaction transaction,
                      HttpServletRequest req,
                      HttpServletResponse resp) throws IOException, LockFailedException {
    String path = req.getRequestURI();
    resourceBody(transaction, path, resp, req);
    doBody(transaction, resp, path);
  }

  protected void doBody(ITransaction transaction,
                        HttpServletResponse resp,
                        String path) {
  }

  protected void resourceBody(ITransaction transaction,
                              String path,
                              HttpServletResponse resp,
                              HttpServletRequest req)
      throws IOException {
    IWebdavStore so = _store.getSubStore(transaction, getStoreName(path));
    String id = getItemID(path);
    BaseStoreObject obj = (so == null || id == null) ? null : so.getObject(id);
    if (obj == null) {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
      return;
    }
    resp.setContentType("text/vcard; charset=UTF-8");
  }

}
