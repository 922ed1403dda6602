/*
 * Models one user action record from JSON and supplies format templates for describing it. parse
 * fills the ids, action code, labels and a space-separated time; addr is left null for callers to
 * set.
 */
package com.prideza.doulaizu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAct {
	
	public long act_id;
	public int user_id;
	public int to_user_id;
	public int action;
	public String labels;
	public String creationtime;
	public PublicAddr addr;
	
	@Override
	public String toString(){
		return super.toString();
	}
	
	/**
	 * Returns a String.format template with two %s slots for actions 1 to 3; any other code gives
	 * an empty string.
	 */
	public String getActionLabel(){
		String ret="";
		if(action==1){
			ret="%s 认识了 %s";			
		}else if(action==2){
			ret="%s 赞了 %s 的印象标签";
		}else if(action==3){
			ret="%s 添加了 %s 的印象标签";
		}
		return ret;
	}
	
	/**
	 * Templates here take one %s slot and also cover action 4; other codes give an empty string.
	 */
	public String getActionLabel2(){
		String ret="";
		if(action==1){
			ret="%s 收藏了你的联系方式";			
		}else if(action==2){
			ret="%s 赞了你的印象标签";
		}else if(action==3){
			ret="%s 给你加了印象标签";
		}else if(action==4){
			ret="%s 悄悄地访问了你的主页";
		}
		return ret;
	}
	
	public static UserAct parse(JSONObject json){
		UserAct ret = new UserAct();
		ret.act_id=json.optLong("act_id");
		ret.user_id=json.optInt("user_id");
		ret.to_user_id=json.optInt("to_user_id");
		ret.action=json.optInt("action");
		ret.labels=json.optString("labels");
		ret.creationtime=json.optString("creationtime").replace("T", " ");
		return ret;
	}
	
	/**
	 * getJSONObject throws JSONException when an element is not an object, so one bad entry fails
	 * the whole list.
	 */
	public static List<UserAct> parse(JSONArray ja) throws JSONException{
		List<UserAct> ret = new ArrayList<UserAct>();
		for(int i=0;i<ja.length();i++){
			ret.add(UserAct.parse(ja.getJSONObject(i)));
		}
		return ret;
	}

}
