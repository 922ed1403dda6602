/*
 * Holds a set of counts, a last-time string and a department name and id, each read by the
 * constructor from a JSON object, with absent keys giving 0 or empty.
 */
package com.prideza.doulaizu.model;

import org.json.JSONObject;

public class WeiZhangStat {
	public int today_count;
	public int undo_count;
	public int all_count;
	public int error_engine_count;
	public String last_time;
	public String dept_name;
	public int dept_id;
	
	public WeiZhangStat(JSONObject json){
		today_count=json.optInt("today_count");
		undo_count=json.optInt("undo_count");
		all_count=json.optInt("all_count");
		error_engine_count=json.optInt("error_engine_count");
		last_time=json.optString("last_time");
		dept_name=json.optString("dept_name");
		dept_id=json.optInt("dept_id");
	}
}
