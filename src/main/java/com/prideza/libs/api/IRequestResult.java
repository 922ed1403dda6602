/*
 * Serializable successful response: elapsed milliseconds, raw body text, and that body parsed as a
 * JSON object or array.
 */
package com.prideza.libs.api;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IRequestResult extends Serializable{ 
	public int getTaketime();
	public String getOriginalData();
	public JSONObject getJsonObject();
	public JSONArray getJsonArray();
}
