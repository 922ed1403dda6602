/*
 * Holds one news entry built from a JSON object and formats its creation time for display. parse
 * copies each key into the matching public field, and getCreationTime later reads creation_time
 * back as month-day text.
 */
package com.prideza.doulaizu.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class News implements Serializable {
	
	private static final long serialVersionUID = -2500302648296737900L;
	public int news_id;
	public String title;
	public String desc;
	public String image_url;
	public String out_link;
	public int group_type;
	public boolean disable;
	public int display_times;
	public int praise_times;	
	public String creation_time;
	
	/**
	 * Swapping 'T' for a space lets a value like 'YYYY-MM-DDThh:mm:ss.fff' match the pattern;
	 * parsing stops after the seconds, so the result is 'MM-DD'. A null or unparseable value
	 * yields an empty string.
	 */
	public String getCreationTime(){
		String ret="";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date ct = sdf.parse(creation_time.replace("T", " "));
			 SimpleDateFormat format = new SimpleDateFormat("MM-dd"); 
			 ret=format.format(ct);
		} catch (Exception e) {
			
		}			
		return ret;
	}
	
	public static News parse(JSONObject json){
		try{
			News b=new News();
			b.news_id=json.optInt("news_id");
			b.title=json.optString("title");
			b.desc=json.optString("desc");
			b.image_url=json.optString("image_url");
			b.out_link=json.optString("out_link");
			b.group_type=json.optInt("group_type");
			b.disable=json.optBoolean("disable");
			b.display_times=json.optInt("display_times");
			b.praise_times=json.optInt("praise_times");
			b.creation_time=json.optString("creation_time");
			return b;
		}catch(Exception ex){
			return null;
		}
	}
	
}
