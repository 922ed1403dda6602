/*
 * Shows one inflated row per UseDeptMap, and recycles rows through a ViewHolder stored as the
 * row's tag, so the view lookups run only when a row is first inflated.
 */
package com.prideza.doulaizu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.UseDeptMap;
import com.prideza.doulaizu.utils.ViewReader;

/**
 * 门店关联记录：门店名、申请日期和关联状态。
 */
public class BindingListAdapter extends $BaseAdapter<UseDeptMap> {
	public BindingListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available: inflate one and attach its holder
		// as the tag; otherwise reuse the holder this branch set earlier.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_binding, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setData(getItem(position));
		return convertView;
	}

	class ViewHolder {
		TextView text_bindingname, text_time, text_status;

		ViewHolder(View v) {
			ViewReader reader = new ViewReader(v);
			text_bindingname = reader.getTextView(R.id.text_bindingname);
			text_time = reader.getTextView(R.id.text_time);
			text_status = reader.getTextView(R.id.text_status);
		}

		/**
		 * Runs on every bind, recycled rows included, so each field is overwritten and no value
		 * from an earlier item is left behind.
		 */
		void setData(UseDeptMap data) {
			text_bindingname.setText(data.verifyDept);
			// getCreationTime() is null when the time is missing or unparsable.
			String time = data.getCreationTime();
			text_time.setText(time == null ? "" : time);
			text_status.setText(data.getStatusLable());
		}
	}
}
