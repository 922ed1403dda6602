/*
 * Demand record built from JSON by parse, with every value reached through getters; userId,
 * demandinfo, images and type are final and set once in a constructor. parse turns status and type
 * into bytes and creation_time into a Date, and gives null if anything in it throws. UserInfo and
 * BusinessCard are public and are not set by either constructor or by parse.
 */
package com.prideza.doulaizu.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Demand implements Serializable{

	private static final long serialVersionUID = -1298185108374262798L;
	
	/**
	 * These fields share their type names, so inside this class those names refer to the fields.
	 */
	public UserInfo UserInfo;
	public BusinessCard BusinessCard;
	
	private long id;			//	车主动态id
	private final int userId;				//	发布人id
	private final String demandinfo;			//	车主要求
	private final String images;				//	图片
	private int viewCount;		//	浏览量
	private byte status;
	
	private final byte type;
	private Date creationTime;
	

	/**
	 * Leaves id, viewCount and status at 0 and creationTime at null.
	 */
	public Demand(int userId, String demandinfo, String images, byte type) {
		super();
		this.userId = userId;
		this.demandinfo = demandinfo;
		this.images = images;
		this.type = type;
	}

	public Demand(long id, int userId, String demandinfo, String images,
			int viewCount, byte status, byte type, Date creationTime) {
		super();
		this.id = id;
		this.userId = userId;
		this.demandinfo = demandinfo;
		this.images = images;
		this.viewCount = viewCount;
		this.status = status;
		this.type = type;
		this.creationTime = creationTime;
	}

	public long getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public String getDemandinfo() {
		return demandinfo;
	}

	public String getImages() {
		return images;
	}

	public int getViewCount() {
		return viewCount;
	}

	public byte getStatus() {
		return status;
	}

	public byte getType() {
		return type;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	@SuppressLint("SimpleDateFormat")
	public static Demand parse(JSONObject json){
		Demand demand=null;
		try{
		long id=json.optLong("id");
		int userId=json.optInt("user_id");
		String demandinfo=json.optString("demandinfo");
		String images=json.optString("images");
		int viewCount=json.optInt("view_count");
		// The int is narrowed to a byte, keeping its low 8 bits: 300 becomes 44, and values above
		// 127 come out negative.
		byte status=(byte) json.optInt("status");
		byte type=(byte) json.optInt("type");
		Date  creationtime = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Replacing T with a space lets a timestamp like date T time match the pattern; if
			// parsing fails, creationTime stays null and the Demand is still built.
			String s=json.optString("creation_time").replace("T"," ");
			creationtime =format.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		demand=new Demand(id,userId,demandinfo,images,viewCount,status,type,creationtime);
		}catch(Exception e){}
		return demand;
	}
	
}
