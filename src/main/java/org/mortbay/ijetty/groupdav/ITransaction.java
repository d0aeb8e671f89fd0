/*
 * Contract exposing the Principal that a transaction runs as.
 */
package org.mortbay.ijetty.groupdav;

import java.security.Principal;

public interface ITransaction {
	public Principal getPrincipal();
}
