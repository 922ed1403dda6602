/*
 * Wraps one JSON record of a department link, keeping its name, a numeric status and a creation
 * time, and turns status and time into display text.
 */
package com.prideza.doulaizu.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UseDeptMap {
	public String verifyDept;
	public int status;
	public String creationTime;
	
	/**
	 * Codes 0, 1 and 2 map to fixed labels; any other code is shown as its number, so 5 becomes
	 * '5'.
	 */
	public String getStatusLable(){
		String ret="";
		switch(status){
		case 0:
			ret="待审核";
			break;
		case 1:
			ret="已关联";
			break;
		case 2:
			ret="不可用";
			break;
		default:
			ret=String.valueOf(status);
			break;
		}
		return ret;
	}
	
	public UseDeptMap(JSONObject json){
		verifyDept=json.optString("dept_name");
        status=json.optInt("status");
        creationTime=json.optString("creation_time");
	}
	
	/**
	 * Parses like the news time but outputs year-month-day; a null or unparseable value returns
	 * null, not an empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getCreationTime(){
		String ret=null;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date ct = sdf.parse(creationTime.replace("T", " "));
			 SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
			 ret=format.format(ct);
		}catch(Exception ex){
				
		}
		return ret;
	}
}
