/*
 * Settings for the embedded HTTP file server: document root, listening port and fixed texts.
 */
package com.skt.simplesync.androsd.constants;

public class Constants {
	public static String ROOT_DIR = "/";
	public static final int DEFAULT_PORT = 8080;
	public static final String BLANK_LINE = "\r\n\r\n";
	public static final String FILE_NOT_FOUND_TEXT = "File not found!";
}
