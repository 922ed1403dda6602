/*
 * Holds a successful response body and its elapsed time, and parses that body into org.json values
 * whenever asked.
 */
package com.prideza.libs.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequestResult implements IRequestResult {
	private static final long serialVersionUID = -3528813149849388778L;

	private  int taketime;
	public void setTaketime(int time){
		this.taketime=time;
	}
	@Override
	public int getTaketime() {
		return taketime;
	}
	
	private String originalData;
	public	void setOriginalData(String originalData) { 
		this.originalData=originalData;
	}
	@Override
	public String getOriginalData() {
		return originalData;
	}

	/**
	 * Parses afresh on each call; text that is not a JSON object, such as a top-level array,
	 * prints the stack trace and returns null.
	 */
	@Override
	public JSONObject getJsonObject() {
		JSONObject obj=null;
		try { 
			obj=new JSONObject(originalData);
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		return obj;
	}
	@Override
	public JSONArray getJsonArray() {
		JSONArray array=null;
		try { 
			array=new JSONArray(originalData);
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		return array;
	}

}
