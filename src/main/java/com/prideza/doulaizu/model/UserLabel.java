/*
 * Turns JSON into label records, from one object or an array of them, copying id, creator id, user
 * id, label text, praise count and creation time.
 */
package com.prideza.doulaizu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLabel implements Serializable {
	private static final long serialVersionUID = -4965934511410364792L;
	public long userlabel_id;
	public int creator_id;
	public int user_id;
	public String label;
	public int praise_count;
	public String creation_time;
	
	/**
	 * Each element is cast to JSONObject, so a non-object element throws ClassCastException rather
	 * than JSONException; order is kept.
	 */
	public static List<UserLabel> parse(JSONArray arry)throws JSONException{
		List<UserLabel> ret=new ArrayList<UserLabel>();
		for(int i=0;i<arry.length();i++){
			JSONObject item=(JSONObject) arry.get(i);
			ret.add(UserLabel.parse(item));
		}
		return ret;
	}
	
	/**
	 * Absent keys become 0 or an empty string under org.json defaults.
	 */
	public static UserLabel parse(JSONObject item){
		long userlabel_id=item.optLong("userlabel_id");
		int creator_id=item.optInt("creator_id");
		int user_id=item.optInt("user_id");
		String label=item.optString("label");
		int praise_count=item.optInt("praise_count");
		String creation_time=item.optString("creation_time");
		UserLabel ret=new UserLabel();
		ret.userlabel_id=userlabel_id;
		ret.creator_id=creator_id;
		ret.user_id=user_id;
		ret.label=label;
		ret.praise_count=praise_count;
		ret.creation_time=creation_time;
		return ret;
	}
}
