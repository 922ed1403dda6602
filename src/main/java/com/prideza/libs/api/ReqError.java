/*
 * Error record built by ApiRequest, whose message is either the request's description or an
 * exception message.
 */
package com.prideza.libs.api;

public class ReqError implements IError{
	/**
	 * Set by ApiRequest after construction, so a handler can reach the failed request and its
	 * parameters.
	 */
	public ApiRequest ApiRequest;
	private int requestTakeTime;
	private String message;
	private Exception exception;
	
	public ReqError(Exception e,String message,int takeTime){
		this.exception=e;
		this.message=message;
		this.requestTakeTime=takeTime;
	}
	
	public int getTakeTime() {
		return requestTakeTime;
	}

	public String getMessage() {
		return message;
	}

	public Exception getException(){
		return exception;
	} 

}
