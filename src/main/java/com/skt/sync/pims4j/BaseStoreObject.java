/*
 * Holds the fields shared by stored records: id, data, version, mimetype and a type code from the
 * TYPE_ constants, which start as empty strings and TYPE_UNKNOWN. Only id and version have
 * setters, so subclasses set data, mimetype and objectType.
 */
package com.skt.sync.pims4j;

public abstract class BaseStoreObject implements IStoreObject {
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_SMS = 1;
	public static final int TYPE_CONVERSATION = 2;
	public static final int TYPE_GROUP = 3;
	public static final int TYPE_CONTACT = 4;
	public static final int TYPE_CALLLOG = 5;
	
	protected String id = "";
	protected String data = "";
	protected String version = "";
	protected String mimetype = "";
	protected int objectType = TYPE_UNKNOWN;
	
	public String getId() {
		return id;
	}
	public String getObject() {
		return data;
	}
	public String getVersion() {
		return version;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * For id "12" and version "3" this returns "12:3".
	 */
	public String getETag() {
		return this.id + ":" + this.version;
	}
	public String getMimetype() {
		return mimetype;
	}
	public int getObjectType() {
		return objectType;
	}
}
