package com.skt.sync.pims4j;

/**
 * StoreObject is object contained in userdata-store.
 * Each user data must implement this interface that will be put into userdata-store.
 */
public interface IStoreObject {
	/**
	 * Every value is exposed as a string, including the version and ETag.
	 */
	public String getId();
	public String getVersion();
	public String getMimetype();
	public String getETag();
	public String getObject();
}
