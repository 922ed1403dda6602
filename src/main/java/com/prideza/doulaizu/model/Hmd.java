/*
 * Blacklist record parsed from a JSON string whose list array becomes a list of objects with
 * public fields, missing keys becoming 0 or an empty string. getCreatetime formats createtime as a
 * Chinese year-month-day date.
 */
package com.prideza.doulaizu.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单实体类
 */
@SuppressLint("SimpleDateFormat")
public class Hmd {
	
	public int  id;
	public String idnumber;
	public String name;
	public String district;
	public int sex;
	public String cheatetime;
	public String accusationcause;
	public String prosecutetime;
	public String proscuter;
	public String degree;
	public String createtime;
	public String prosecutetel;
	public int src;
	
	/**
	 * Replacing T with a space lets both T-joined and space-joined timestamps parse; any failure,
	 * including null createtime, returns an empty string.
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
	 * Throws JSONException for text that is not a JSON object; without a list array the result is
	 * an empty list.
	 */
	public static List<Hmd> parse(String j) throws JSONException {
		JSONObject json = new JSONObject(j);
		JSONArray array = json.optJSONArray("list");
		List<Hmd> list = new ArrayList<Hmd>();
		for (int i = 0; array != null && i < array.length(); i++) {
			// Cast rather than opt getter, so a non-object entry throws ClassCastException.
			JSONObject obj = (JSONObject) array.get(i);
			int id = obj.optInt("id");
			String idnumber = obj.optString("idnumber");
			String name = obj.optString("name");
			String district = obj.optString("district");
			int sex = obj.optInt("sex");
			String cheatetime =obj.optString("cheatetime");
			String accusationcause =obj.optString("accusationcause");
			String prosecutetime =obj.optString("prosecutetime");
			String proscuter =obj.optString("proscuter");
			String degree =obj.optString("degree");
			String createtime =obj.optString("createtime");
			String prosecutetel =obj.optString("prosecutetel");
			int src =obj.optInt("src");
			Hmd hmd = new Hmd();
			hmd.id=id;
			hmd.idnumber=idnumber;
			hmd.district=district;
			hmd.name=name;
			hmd.sex=sex;
			hmd.cheatetime=cheatetime;
			hmd.accusationcause=accusationcause;
			hmd.prosecutetime=prosecutetime;
			hmd.proscuter=proscuter;
			hmd.degree=degree;
			hmd.createtime=createtime;
			hmd.prosecutetel=prosecutetel;
			hmd.src=src;
			list.add(hmd);
		}
		return list;
	}
}
