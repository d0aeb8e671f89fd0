/*
 * Contract for a handler that serves one HTTP request within a transaction and writes its answer
 * to the response. It may throw IOException or LockFailedException.
 */
package org.mortbay.ijetty.groupdav;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.webdav.exceptions.LockFailedException;

public interface IMethodExecutor {
	
	public void execute(ITransaction transaction, HttpServletRequest req, HttpServletResponse resp) throws IOException, LockFailedException;
}
