package org.mortbay.ijetty.groupdav;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.webdav.locking.ResourceLocks;

import org.mortbay.ijetty.groupdav.methods.DoBDelete;
import org.mortbay.ijetty.groupdav.methods.DoBPropfind;
import org.mortbay.ijetty.groupdav.methods.DoBProppatch;
import org.mortbay.ijetty.groupdav.methods.DoDelete;
import org.mortbay.ijetty.groupdav.methods.DoGet;
import org.mortbay.ijetty.groupdav.methods.DoHead;
import org.mortbay.ijetty.groupdav.methods.DoNotImplemented;

/**
 * The groupdav webapp's servlet: one LocalResourceStore on the Android context that the service
 * hands the webapp, and each request sent to the executor of its method. It takes service()
 * itself, since HttpServlet answers 501 to BDELETE, BPROPFIND and BPROPPATCH.
 */
public class GroupDAVServlet extends HttpServlet {

	private static final boolean READ_ONLY = false;

	private HashMap<String, IMethodExecutor> methodMap = new HashMap<String, IMethodExecutor>();

	public void init() throws ServletException {
		Context androidContext = (Context) getServletContext().getAttribute("org.mortbay.ijetty.context");
		IWebdavStore store = new LocalResourceStore(androidContext);
		ResourceLocks resourceLocks = new ResourceLocks();
		IMimeTyper mimeTyper = new IMimeTyper() {
			public String getMimeType(String path) {
				return getServletContext().getMimeType(path);
			}
		};
		methodMap.put("GET", new DoGet(store, null, null, resourceLocks, mimeTyper, 0));
		methodMap.put("HEAD", new DoHead(store, null, null, resourceLocks, mimeTyper, 0));
		methodMap.put("DELETE", new DoDelete(store, resourceLocks, READ_ONLY));
		methodMap.put("BDELETE", new DoBDelete(store, resourceLocks, READ_ONLY));
		methodMap.put("BPROPFIND", new DoBPropfind(store, resourceLocks, mimeTyper));
		methodMap.put("BPROPPATCH", new DoBProppatch(store, resourceLocks, READ_ONLY));
	}

	protected void service(final HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		Log.d("SmartSync", "GroupDAV " + req.getMethod() + " " + req.getRequestURI());
		IMethodExecutor executor = methodMap.get(req.getMethod());
		if (executor == null) {
			executor = new DoNotImplemented(READ_ONLY);
		}
		ITransaction transaction = new ITransaction() {
			public Principal getPrincipal() {
				return req.getUserPrincipal();
			}
		};
		executor.execute(transaction, req, resp);
	}
}
