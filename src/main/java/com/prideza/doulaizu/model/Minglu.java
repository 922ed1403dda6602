/*
 * Company directory entry with two parsers over JSON text. parse reads the list array and fills
 * only CID, companyname, address, companytel1 and authentication, leaving the rest null;
 * parseDetail reads one object and fills every field. The text fields are typed CharSequence but
 * always receive Strings from optString.
 */
package com.prideza.doulaizu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业名录实体类
 */
public class Minglu implements Serializable {
	
	private static final long serialVersionUID = -5545392380147236436L;
	public int CID;
	public CharSequence companyno;
	public CharSequence companyname;
	public CharSequence address;
	public CharSequence companytel1;
	public CharSequence companytel2;
	public CharSequence companytel3;
	public CharSequence mark;
	public CharSequence contacter;
	public CharSequence province;
	public CharSequence city;
	public int authentication;
	
	/**
	 * A missing list array yields an empty list, while text that is not a JSON object throws
	 * JSONException.
	 */
	public static List<Minglu> parse(String j) throws JSONException {
		JSONObject json = new JSONObject(j);
		JSONArray array = json.optJSONArray("list");
		List<Minglu> list = new ArrayList<Minglu>();
		if(array!=null) {
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject returns null for a non-object entry, so the optInt call on the
				// next line would then fail.
				JSONObject obj = array.optJSONObject(i);
				int CID = obj.optInt("CID");
				String companyname = obj.optString("companyname");
				String address = obj.optString("address");
				String companytel1 = obj.optString("companytel1");
				int authentication = obj.optInt("authentication");
				Minglu minglu= new Minglu();
				minglu.CID=CID;
				minglu.companyname=companyname;
				minglu.address=address;
				minglu.companytel1=companytel1;
				minglu.authentication=authentication;
				list.add(minglu);
			}
		}
		return list;
	}
	
	/**
	 * Reads keys from the top-level object, not from a list, and fills all twelve fields.
	 */
	public static Minglu parseDetail(String j) throws JSONException {
		JSONObject json = new JSONObject(j);
		int CID = json.optInt("CID");
		String companyno = json.optString("companyno");
		String companyname = json.optString("companyname");
		String address = json.optString("address");
		String companytel1 = json.optString("companytel1");
		String companytel2 = json.optString("companytel2");
		String companytel3 = json.optString("companytel3");
		String mark = json.optString("mark");
		String contacter = json.optString("contacter");
		String province = json.optString("province");
		String city = json.optString("city");
		int authentication = json.optInt("authentication");
		Minglu minglu= new Minglu();
		minglu.CID=CID;
		minglu.companyno=companyno;
		minglu.companyname=companyname;
		minglu.address=address;
		minglu.companytel1=companytel1;
		minglu.companytel2=companytel2;
		minglu.companytel3=companytel3;
		minglu.mark=mark;
		minglu.contacter=contacter;
		minglu.province=province;
		minglu.city=city;
		minglu.authentication=authentication;
		return minglu;
	}
}
