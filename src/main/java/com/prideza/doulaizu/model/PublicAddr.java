/*
 * Builds contact entries from JSON, each grouping a user, a business card and a list of user
 * labels. The public parse reads the top-level 'list' array and sends each element to the private
 * parse, which hands its three sub-objects to UserLabel, UserInfo and BusinessCard. defaultPerson
 * sends a fixed literal down the same path to get a placeholder entry.
 */
package com.prideza.doulaizu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicAddr implements Serializable {
	private static final long serialVersionUID = -1084683410017947265L;
	public UserInfo userInfo;
	public BusinessCard card;
	public List<UserLabel> labels;
	
	/**
	 * A body without a 'list' array gives an empty list; the string itself must be a JSON object,
	 * or the constructor throws JSONException.
	 */
	public static List<PublicAddr> parse(String s)throws JSONException{
		JSONObject json=new JSONObject(s);
		JSONArray ja=json.optJSONArray("list");
		List<PublicAddr> ret=new ArrayList<PublicAddr>();
		if(ja!=null){
			for(int i=0;i<ja.length();i++){
				JSONObject jsonItem=ja.optJSONObject(i);
				ret.add(parse(jsonItem));
			}
		}
		return ret;
	}
	
	private static PublicAddr parse(JSONObject json)throws JSONException{
		JSONArray userLabels=json.optJSONArray("user_labels");
		JSONObject jsonUser=json.optJSONObject("user");
		JSONObject jasonCard=json.optJSONObject("card");
		List<UserLabel> labels=UserLabel.parse(userLabels);
		UserInfo user=UserInfo.parse(jsonUser);
	    BusinessCard card=BusinessCard.parse(jasonCard);
	    PublicAddr ret=new PublicAddr();
	    ret.userInfo=user;
	    ret.card=card;
	    ret.labels=labels;
		return ret;
	}
	public static PublicAddr defaultPerson()throws JSONException{
		// Single quotes become double quotes to make the literal standard JSON, so no value in it
		// may contain a quote.
		String jsonStr=("{'user_labels':[],'user':{'user_id':0,'gender':false,'uuid':'','username':'不能显示','realname':'','head_image':'','creation_time':"+
				"'2015-06-12T23:00:48.783','modification_time':'2015-09-11T13:58:33.213','cer':'','iscer':2,'status':1,"+
				"'activated':true},'card':{'card_id':13,'user_id':23,'name':'陌生人','province':'北京','city':'北京','address':"+
				"'','company':'','job':'','logo':'','mobile':'4000000000','phone':'','weixin':''}}").replace("'", "\"");
		return parse(new JSONObject(jsonStr));
	}
}
