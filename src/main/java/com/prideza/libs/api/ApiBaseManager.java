/*
 * Abstract base that holds a server address, given at construction or later set by subclasses.
 */
package com.prideza.libs.api;

public abstract class ApiBaseManager {
	protected String server="http://host[:port]";
	public ApiBaseManager() {
	
	}
	public ApiBaseManager(String server ){
		this.server=server;
	}
	protected void setServer(String  server){
		this.server=server;
	}

}
