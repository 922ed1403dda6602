/*
 * Holds a user profile parsed from JSON and gives a label for its certification state. parse
 * copies each key into a field and returns null if anything throws, such as with a null json;
 * getCerStatusLable reads the IsCer byte it set.
 */
package com.prideza.doulaizu.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {	

	private static final long serialVersionUID = 1823317812973979349L;
	public int UserId;//用户ID
	public int b_zixun;
	public int b_hmd;
	public boolean Gender;//性别
	public String UUID;//客户UUID
	public String UserName;//用户名
	public String RealName;//真实姓名
	public String HeadImage;//头像
	public String CreationTime;//创建时间
	public String ModificationTime;//更新时间
	public String Certification;//实名认证
	public byte IsCer;//是否已认证，1审核中 2已认证，其他未认证
	public byte Status;//状态
	public boolean Activated;//激活状态
	
	public static UserInfo parse(JSONObject json){
		try{
			UserInfo u=new UserInfo();
			u.UserId=json.optInt("user_id");
			u.Gender=json.optBoolean("gender");
			u.UUID=json.optString("uuid");
			u.UserName=json.optString("username");
			u.RealName=json.optString("realname");
			u.HeadImage=json.optString("head_image");
			u.CreationTime=json.optString("creation_time");
			u.ModificationTime=json.optString("modification_time");
			u.Certification=json.optString("cer");
			// The int is narrowed to a byte, keeping only the low eight bits, so 258 would be
			// stored as 2.
			u.IsCer=(byte)json.optInt("iscer");
			u.Status=(byte)json.optInt("status");
			u.Activated=json.optBoolean("activated");
			u.b_zixun=json.optInt("b_zixun");
			u.b_hmd=json.optInt("b_hmd");
			return u;
		}catch(Exception ex){
			return null;
		}		
	}
	
	/**
	 * Only 1 and 2 get their own labels; 0, a missing key and every other value fall to the
	 * default uncertified label.
	 */
	public String getCerStatusLable(){
		String ret="";
		switch(IsCer){
		default:
			ret="(未认证)";
			break;
		case 1:
			ret="(待审核)";
			break;
		case 2:
			ret="(已认证)";
			break;
		}
		return ret;
	}
	
}
