/*
 * Receives the stages of one HTTP request: onHttpStart, then onHttpOk or onHttpError, then
 * onHttpFinish.
 */
package com.prideza.libs.api;

public interface CallBack {
	 
	public interface HttpCallback {
		public  final static int START=111;
		public final static int OK=112;
		public final static int FINISH=113;
		public  final static int ERROR=114;
		
		public void onHttpStart();  
		public void onHttpOk(IRequestResult result);
		public void onHttpError(IError error) ;	
		public void onHttpFinish();	
	}
}
