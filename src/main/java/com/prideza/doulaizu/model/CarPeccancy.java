/*
 * Traffic violation record filled from JSON: parse maps a JSON array to a list by calling
 * parseDetail on each object, and parseDetail copies each key into a public field. weizhangTime
 * turns the stored time text from slash-separated date parts into dash-separated ones.
 */
package com.prideza.doulaizu.model;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CarPeccancy {
	
	public int id;			//交通违章ID
	public int deptid;		//机构id
	public String carno;		//车辆号牌
	public String engin;		//发动机号
	public String classno;		//车架号
	public String time;		//违章时间
	public String location;		//路段
	public String deed;		//违章行为
	public String marks;		//罚分
	public int fine;		//罚款金额
	public String beizhu;		//备注
	public String creatime;		//创建时间
	public String person;		//发送人
	public String sendtime;		//发送时间
	public String phone;		//发送人电话
	
//	将违章时间转换为 yyyy-MM-dd HH:mm:ss 格式，解析失败返回 null
	public String weizhangTime() {
		String d_str = null;
		try {
			// The same formatter is replaced after parsing, so input must match the slash pattern
			// exactly and output always uses the dash pattern.
			SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = sdf_.parse(time);
			sdf_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			d_str = sdf_.format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return d_str;
	}
	
	/**
	 * A null array gives an empty list rather than null, and each entry becomes one object in
	 * array order.
	 */
	public static List<CarPeccancy> parse(JSONArray array) throws JSONException{
		List<CarPeccancy> list=new ArrayList<>();
		if(array!=null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj=array.optJSONObject(i);
				CarPeccancy car=parseDetail(obj);
				list.add(car);
			}
		}
		return list;
	}

	/**
	 * Missing keys leave ints at 0 and strings empty, because only opt getters are used.
	 */
	public static CarPeccancy parseDetail(JSONObject json) throws JSONException {
		CarPeccancy car=new CarPeccancy();
		car.id=json.optInt("id");
		car.deptid=json.optInt("deptid");
		car.carno=json.optString("carno");
		car.engin=json.optString("engin");
		car.classno=json.optString("classno");
		car.time=json.optString("time");
		car.location=json.optString("location");
		car.deed=json.optString("deed");
		car.marks=json.optString("marks");
		car.fine=json.optInt("fine");
		car.creatime=json.optString("creatime");
		car.person=json.optString("person");
		car.sendtime=json.optString("sendtime");
		car.phone=json.optString("phone");
		car.beizhu=json.optString("beizhu");
		return car;
	}
	
	
}
