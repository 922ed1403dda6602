/*
 * Binds one WeiZhangStat per row through a recycled ViewHolder kept in the row's tag, showing the
 * organisation name and four counts with unit suffixes.
 */
package com.prideza.doulaizu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.WeiZhangStat;
import com.prideza.doulaizu.utils.ViewReader;

/**
 * 今日违章报表：每个机构一行，显示机构名和今日、未处理、累计、发动机号错误的数量。
 */
public class WeiZhangStatAdapter extends $BaseAdapter<WeiZhangStat> {
	public WeiZhangStatAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflate and cache a holder only for a fresh row; a recycled row already carries the
		// holder set in this branch.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_weizhang_stat, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rebinding on every call overwrites whatever the recycled row showed before.
		viewHolder.setData(getItem(position));
		return convertView;
	}

	class ViewHolder {
		TextView text_deptname, text_todaycount, text_undocount, text_allcount, text_errorcount;

		ViewHolder(View v) {
			ViewReader reader = new ViewReader(v);
			text_deptname = reader.getTextView(R.id.text_deptname);
			text_todaycount = reader.getTextView(R.id.text_todaycount);
			text_undocount = reader.getTextView(R.id.text_undocount);
			text_allcount = reader.getTextView(R.id.text_allcount);
			text_errorcount = reader.getTextView(R.id.text_errorcount);
		}

		/**
		 * Each number is joined to its unit, so today_count 3 shows as "3条"; the engine-error
		 * count uses "辆" instead of "条" because it counts vehicles.
		 */
		void setData(WeiZhangStat data) {
			text_deptname.setText(data.dept_name);
			text_todaycount.setText(data.today_count + "条");
			text_undocount.setText(data.undo_count + "条");
			text_allcount.setText(data.all_count + "条");
			text_errorcount.setText(data.error_engine_count + "辆");
		}
	}
}
