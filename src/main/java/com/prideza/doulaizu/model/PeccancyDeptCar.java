/*
 * Turns a JSON array of per-car records into a list: parse walks the array in order and hands each
 * object to parseDetail, which copies the plate, counts and totals into a new instance.
 */
package com.prideza.doulaizu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeccancyDeptCar implements Serializable {
	
	private static final long serialVersionUID = -599232775168079596L;
	
	public String car_no;
	public int count;
	public int new_count;
	public int total_money;
	public int total_score;
	
	/**
	 * A null array gives an empty list rather than an error, and the list keeps the array's order.
	 */
	public static List<PeccancyDeptCar> parse(JSONArray jsonArr)throws JSONException{
		List<PeccancyDeptCar> ret=new ArrayList<PeccancyDeptCar>();
		if(jsonArr!=null){
			for(int i=0;i<jsonArr.length();i++){
				JSONObject ditem=jsonArr.optJSONObject(i);
				PeccancyDeptCar dpcar=PeccancyDeptCar.parseDetail(ditem);
				ret.add(dpcar);
			}
		}
		return ret;
	}
	
	/**
	 * Missing keys fall back to org.json defaults, an empty string for car_no and 0 for each
	 * number.
	 */
	public static PeccancyDeptCar parseDetail(JSONObject ditem)throws JSONException{
		String car_no=ditem.optString("car_no");
		int count=ditem.optInt("count");
		int new_count=ditem.optInt("new_count");
		int total_score=ditem.optInt("total_score");
		int total_money=ditem.optInt("total_money");
		PeccancyDeptCar ret=new PeccancyDeptCar();	
		ret.car_no=car_no;
		ret.count=count;
		ret.new_count=new_count;
		ret.total_money=total_money;
		ret.total_score=total_score;
		return ret;
	}
}
