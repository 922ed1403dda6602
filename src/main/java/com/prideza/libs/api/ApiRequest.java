/*
 * Runs one HTTP GET or POST against server plus api, either on the calling thread through
 * request() or handed to the thread pool through asynRequest(), whose run() calls request().
 * addParam fills two maps, query parameters that getUrl() appends and form fields that a POST body
 * carries. request() builds a client with ten-second timeouts, sends, and reports to the
 * HttpCallback: onHttpStart first, onHttpFinish last, with onHttpOk or onHttpError between them.
 * Subclasses may override onData to handle the body of a 200 response.
 */
package com.prideza.libs.api;

import com.prideza.libs.extention.MUrl;
import com.prideza.libs.thread.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class ApiRequest implements Runnable{
	/**
	 * Milliseconds allowed to establish the connection; SO_TIMEOUT bounds the wait for data on the
	 * socket.
	 */
	public static final int REQUEST_TIMEOUT = 10*1000;	// 设置请求超时10秒钟
    public static final int SO_TIMEOUT = 10*1000;  
    /**
     * Compared by equals with the MethodType constants in request(); a value other than GET or
     * POST sends nothing and ends in onHttpError.
     */
    public String Method=MethodType.GET;
    protected String server,api;
    private CallBack.HttpCallback callBack;
	/**
	 * Values here are already encoded by MUrl.encode in addParam; HashMap gives no fixed order in
	 * the query string.
	 */
	protected  HashMap<String, CharSequence > urlParams=new HashMap<String, CharSequence>();
	/**
	 * Stored raw; UrlEncodedFormEntity encodes them when request() builds the body.
	 */
	protected  HashMap<String, CharSequence > postParams=new HashMap<String, CharSequence>();
	protected ApiRequest(){
		
	}
	public ApiRequest(String server,String api, String method){ 
		this.server=server;
		this.api=api;
		// A null method keeps the default GET.
		if(method!=null)this.Method=method;
	}
	public ApiRequest(String server,String api){ 
		this(server,api,null);
	} 
	
	/**
	 * Stores the callback before queuing, since run() reads it; callbacks then fire on whatever
	 * thread runs this request.
	 */
	public void asynRequest(CallBack.HttpCallback callback){
		this.callBack=callback;
		ThreadPoolUtils.execute(this);
	}
	
	
	protected String getUrl(){
		Set<String> keys=urlParams.keySet();
		String  reqString=server+api;
		for (String key : keys) { 
			reqString=reqString+key+"="+ urlParams.get(key)+"&";
		}
		return reqString;
	}
	
 
	/**
	 * A null value becomes the empty string, and a type matching neither GET nor POST drops the
	 * parameter; GET values are encoded here, POST values are encoded later with the form.
	 */
	public void addParam(String type,CharSequence  key, Object value  ){	
		String v= "";
		if(value!=null)v=String.valueOf(value);
		if(type.equals(MethodType.GET)) urlParams.put(key.toString(), MUrl.encode( v ));
		if(type.equals(MethodType.POST))postParams.put(key.toString(), v);
	} 	
	
	/**
	 * Shortcut that always adds a query parameter.
	 */
	public void addParam(CharSequence key, CharSequence value ){ 
		addParam(MethodType.GET,key,value);
	}
	
	
	
	@Override
	public void run() {
		request();
	}
	
	
	/**
	 * Returns the body only on status 200, otherwise null; every exception is caught and reported
	 * through onHttpError, so callers see failure only as null or the callback.
	 */
	public String request(){
		String resultData=null;
		if(callBack!=null)callBack.onHttpStart();
		long  startTime=System.currentTimeMillis();
		try { 
			
	        BasicHttpParams httpParams = new BasicHttpParams();   
	        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);  
	        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT); 
	        
			// The first client only supplies its parameters and scheme registry; a second client
			// is then built on a ThreadSafeClientConnManager that shares them.
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);  
			ClientConnectionManager mgr = httpClient.getConnectionManager();  
			 HttpParams param = httpClient.getParams();  
			    httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(param, mgr  
			            .getSchemeRegistry()), param);  
			    
			HttpResponse httpResp = null;
			String url=getUrl();
			// POST also goes to getUrl(), so query parameters still travel in the URL alongside
			// the form body.
			if(Method.equals(MethodType.POST)){
			   HttpPost httpPost=new HttpPost(url);
		      
				httpPost.setHeader("User-Agent","doulaizu.android.diaozu");
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				if (postParams != null && postParams.size() > 0) {
					Set<String> keys=postParams.keySet();
					for (String key : keys ) {
						list.add(new BasicNameValuePair(key, postParams.get(key).toString()));
					}
				}
				// Form fields are sent as application/x-www-form-urlencoded in UTF-8.
				HttpEntity reqEnt=new UrlEncodedFormEntity(list,"UTF-8");
				httpPost.setEntity(reqEnt);
				httpResp = httpClient.execute(httpPost);
			}else if(Method.equals(MethodType.GET)){
				  HttpGet httpGet = new HttpGet(url);
				  httpGet.setHeader("User-Agent","doulaizu.android.diaozu");
				  httpResp = httpClient.execute(httpGet);
			}
			// Only 200 counts as success; any other code, including other 2xx, is reported with
			// this request's toString() as the message.
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ApiRequestResult result = new ApiRequestResult();
				resultData=EntityUtils.toString(httpResp.getEntity());
				result.setOriginalData(resultData);
				// Elapsed milliseconds since before the clients were built, cast to int.
				result.setTaketime((int) (System.currentTimeMillis() - startTime));
				// onHttpOk runs before onData; if onData throws, the catch block also calls
				// onHttpError after the success callback.
				if (callBack != null)callBack.onHttpOk(result);
				onData(resultData);
			} else { 
				if (callBack != null) {
					ReqError error = new ReqError(new Exception("[no-data]response-code="+ (httpResp.getStatusLine().getStatusCode())),   toString(), (int)(System.currentTimeMillis()-startTime)  );
					error.ApiRequest = this;
					callBack.onHttpError(error);
				}
			}
			// Each request makes its own clients: close their connections.
			httpClient.getConnectionManager().shutdown();
			mgr.shutdown();
		} catch (Exception e) {
			if (callBack != null) {
				// The message is e.getMessage(), which can be null.
				ReqError error = new ReqError(e, e.getMessage(), (int)(System.currentTimeMillis()-startTime));
				error.ApiRequest = this;
				callBack.onHttpError(error);
			}
		}
		// Reached after both success and failure, so onHttpFinish always closes the sequence when
		// a callback is set.
		if (callBack != null) { 
			callBack.onHttpFinish();
		}
		return resultData;
	} 
	
	
	/**
	 * Hook for subclasses, called on the request's thread with the raw body after a 200.
	 */
	protected void onData(String data){
		
	}
	
	@Override
	public String toString(){ 
		StringBuilder  postData=new  StringBuilder();
		Set<String> keys=postParams.keySet(); 
		for (String key : keys) { 
			postData.append(key+"="+postParams.get(key)+"&");
		} 
		return String.format("[%s]%s\t%s", Method,getUrl(),postData); 
	}
}
