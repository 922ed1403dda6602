/*
 * Read-only business card record: parse reads nine string keys from a JSON object into the
 * constructor, and the values are reached only through getters. It implements Serializable with a
 * fixed serialVersionUID.
 */
package com.prideza.doulaizu.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户名片基础信息
 */
public class BusinessCard implements Serializable{
	private static final long serialVersionUID = 3552149905720898168L;
	
	private String name;				//	姓名
	private String city;				//	城市
	private String province;			//省份
	private String address;				//	公司地址
	private String company;				//	公司名
	private String job;					//	职务
	private String mobile;
	private String phone;
	private String weixin;
	
	/**
	 * Parameter order puts province before city, the reverse of the field order, so callers must
	 * pass them in this order.
	 */
	public BusinessCard(String name, String province, String city,
			String address, String company, String job, String mobile,
			String phone, String weixin) {
		super();
		this.name = name;
		this.city = city;
		this.province = province;
		this.address = address;
		this.company = company;
		this.job = job;
		this.mobile = mobile;
		this.phone = phone;
		this.weixin = weixin;
	}

	public String getName() {
		return name;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public String getCompany() {
		return company;
	}

	public String getJob() {
		return job;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPhone() {
		return phone;
	}

	public String getWeixin() {
		return weixin;
	}
	
	/**
	 * optString gives an empty string for a missing key, so every field is non-null after parse,
	 * while a present value is turned into its text.
	 */
	public static BusinessCard parse(JSONObject json){
		String name = json.optString("name");
		String province = json.optString("province");
		String city = json.optString("city");
		String address = json.optString("address");
		String company = json.optString("company");
		String job = json.optString("job");
		String mobile = json.optString("mobile");
		String phone = json.optString("phone");
		String weixin = json.optString("weixin");
		return new BusinessCard(name, province, city, address, company, job, mobile, phone, weixin);
	}
}
