/*
 * Lost-car record parsed from a JSON string whose list array becomes a list of objects with public
 * fields. getCreatetime turns createtime into a Chinese year-month-day date.
 */
package com.prideza.doulaizu.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 丢车实体类
 */
public class Diuche {
	
	public String createtime;
	public String l_time;
	public String l_carno;
	public String l_cartype;
	public String l_carcolor;
	public int l_carid;
	public String cheatername;
	public String cheaterid;
	public String company;
	public String telephone;
	public String mark;
	
	/**
	 * A null or unparseable createtime is caught and returns an empty string rather than throwing.
	 */
	public String getCreatetime(){
		String s = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    Date dt = df.parse(createtime.replace('T', ' '));
		    df = new SimpleDateFormat("yyyy年MM月dd日");
		    s = df.format(dt);
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * Throws JSONException when j is not a JSON object; a missing or non-array list gives an empty
	 * list.
	 */
	public static List<Diuche> parse(String j) throws JSONException {
		JSONObject json = new JSONObject(j);
		JSONArray array = json.optJSONArray("list");
		List<Diuche> list = new ArrayList<Diuche>();
		// The null check sits in the loop condition, so a missing array just skips the loop.
		for (int i = 0; array != null && i < array.length(); i++) {
			// An entry that is not a JSON object throws ClassCastException, which the throws
			// clause does not cover.
			JSONObject obj = (JSONObject) array.get(i);
			int l_carid = obj.optInt("l_carid");
			String l_time = obj.optString("l_time");
			String cheatername = obj.optString("cheatername");
			String cheaterid = obj.optString("cheaterid");
			String l_carno =obj.optString("l_carno");
			String l_cartype =obj.optString("l_cartype");
			String l_carcolor =obj.optString("l_carcolor");
			String company =obj.optString("company");
			String telephone =obj.optString("telephone");
			String mark =obj.optString("mark");
			String createtime =obj.optString("createtime");
			Diuche diuche= new Diuche();
			diuche.l_carid=l_carid;
			diuche.l_time=l_time;
			diuche.cheatername=cheatername;
			diuche.cheaterid=cheaterid;
			diuche.l_carno=l_carno;
			diuche.l_cartype=l_cartype;
			diuche.l_carcolor=l_carcolor;
			diuche.company=company;
			diuche.telephone=telephone;
			diuche.mark=mark;
			diuche.createtime=createtime;
			list.add(diuche);
		}
		return list;
	}
}
