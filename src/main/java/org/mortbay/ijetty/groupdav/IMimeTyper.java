/*
 * Contract that maps a resource path to a MIME type string.
 */
package org.mortbay.ijetty.groupdav;

public interface IMimeTyper {
	public String getMimeType(String path);
}
