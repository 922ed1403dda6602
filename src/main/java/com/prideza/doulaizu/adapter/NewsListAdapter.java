/*
 * Binds News items to item_news rows, with a ViewHolder kept in the row tag that looks up its
 * views with findViewById. setData starts an ImageTask for the news icon, then fills in the title,
 * description, creation time and read count. The count is coloured orange above 1000 reads and
 * grey otherwise.
 */
package com.prideza.doulaizu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.News;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.Utils;

import java.util.concurrent.Executor;

public class NewsListAdapter extends $BaseAdapter<News> {
	public NewsListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_news, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setData(getItem(position));
		return convertView;
	}

	class ViewHolder {
		ImageView image_news;
		TextView text_title;
		TextView text_desc;
		TextView text_date;
		TextView text_label;
		TextView text_display;

		ViewHolder(View convertView) {
			image_news = (ImageView) convertView.findViewById(R.id.image_news);
			text_title = (TextView) convertView.findViewById(R.id.text_title);
			text_desc = (TextView) convertView.findViewById(R.id.text_desc);
			text_date = (TextView) convertView.findViewById(R.id.text_date);
			text_label = (TextView) convertView.findViewById(R.id.text_label);
			text_display = (TextView) convertView
					.findViewById(R.id.text_display);
		}

		@SuppressLint("ResourceAsColor")
		public void setData(News item) {
			String imgUrl = Api.picNewsIcon(item.image_url);
			// This ImageTask is built without a default drawable and executed with no parameters,
			// through an executor that forwards to Utils.run.
			new ImageTask(context.get(), imgUrl, image_news).executeOnExecutor(
					new Executor() {

						@Override
						public void execute(Runnable command) {
							Utils.run(command);
						}
					});
			text_title.setText(item.title);
			text_desc.setText(item.desc);
			text_date.setText(item.getCreationTime());
			// The label is always cleared, which removes any text left by the layout or a recycled
			// row.
			text_label.setText("");
			text_display.setText(item.display_times + "阅");
			// The test is strictly greater than 1000, so 1000 reads stays grey and 1001 turns
			// orange. The grey branch is needed to reset the colour on recycled rows.
			if (item.display_times > 1000) {
				text_display.setTextColor(context.get().getResources()
						.getColor(R.color.orange));
			} else {
				text_display.setTextColor(Color.parseColor("#c8c6c6"));
			}
		}

	}
}
