/*
 * Failure of a request: elapsed milliseconds, a message, and the causing exception.
 */
package com.prideza.libs.api;

public interface IError {
	public int getTakeTime() ;
	public String getMessage() ;
	public Exception getException();
}
