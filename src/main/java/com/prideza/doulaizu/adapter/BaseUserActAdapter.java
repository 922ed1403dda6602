/*
 * Base for adapters over UserAct items. It holds a map from integer id to PublicAddr, supplied
 * through setDic, that subclasses read to look up people while binding rows.
 */
package com.prideza.doulaizu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prideza.doulaizu.model.PublicAddr;
import com.prideza.doulaizu.model.UserAct;

import java.util.HashMap;

public class BaseUserActAdapter  extends $BaseAdapter<UserAct> {

	protected HashMap<Integer, PublicAddr> personDic;
	public BaseUserActAdapter(Context context) {
		super(context);
	}

	public void setDic(HashMap<Integer, PublicAddr> personDic) {
		this.personDic=personDic;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

 

}
