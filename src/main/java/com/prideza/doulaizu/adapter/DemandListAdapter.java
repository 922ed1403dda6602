/*
 * Binds Demand items to item_demand rows using an inflate-once holder kept in the row tag. setData
 * writes the demand text, poster name, certification badge, month-day creation date, business card
 * job and view count. It then picks a gender-based default avatar and either loads the head image
 * through ImageTask, with that avatar as the default, or shows the default directly when no head
 * image is set.
 */
package com.prideza.doulaizu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.Demand;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import java.text.SimpleDateFormat;
import java.util.concurrent.Executor;

public class DemandListAdapter extends $BaseAdapter<Demand> {

    public DemandListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_demand, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.setData(getItem(position));
        return convertView;
    }

    class ViewHolder {
        TextView demand_info;
        TextView text_people;
        ImageView image_head;
        ImageView img_cer;
        TextView demand_date;
        TextView text_job;
        TextView text_viewcount;

        ViewHolder(View v) {
            ViewReader reader = new ViewReader(v);
            demand_info = reader.getTextView(R.id.demand_info);
            text_people = reader.getTextView(R.id.text_people);
            image_head = reader.getImageView(R.id.image_head);
            img_cer = reader.getImageView(R.id.img_cer);
            demand_date = reader.getTextView(R.id.demand_date);
            text_job = reader.getTextView(R.id.text_job);
            text_viewcount = reader.getTextView(R.id.text_viewcount);
        }

        @SuppressLint("SimpleDateFormat")
        void setData(Demand d) {
            demand_info.setText(d.getDemandinfo());
          
            // RealName is preferred, and UserName is shown whenever RealName is empty or null.
            if (!TextUtils.isEmpty(d.UserInfo.RealName)){
                text_people.setText(d.UserInfo.RealName);
            }
            else{
                text_people.setText(d.UserInfo.UserName);
            }

            if (d.UserInfo.IsCer == 2) {
                img_cer.setVisibility(View.VISIBLE);
            } else {
                img_cer.setVisibility(View.GONE);
            }
            image_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
              }
             );
            // MM-dd keeps only the month and day, so a creation time on 5 March shows as 03-05. A
            // null time sets empty text, so a recycled row does not keep the previous item's date.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            if (d.getCreationTime() != null) {
                demand_date.setText(sdf.format(d.getCreationTime()));
            } else {
                demand_date.setText("");
            }
            
            // Without a business card the job line is hidden. The else branch must set it visible
            // again because the recycled row may have been hidden for an earlier item.
            if (d.BusinessCard == null) {
                text_job.setVisibility(View.GONE);
            } else {
                text_job.setText(d.BusinessCard.getJob());   
                text_job.setVisibility(View.VISIBLE);
            }
            // Wraps the count in the view-count label, so a count of 12 shows as 浏览12次.
            text_viewcount.setText("浏览"+d.getViewCount() + "次");
            // A Gender of false picks the girl default and true picks the boy default; the chosen
            // drawable is the ImageTask default or is shown directly when HeadImage is empty.
            int header=R.drawable.head_default_boy;
            if(d.UserInfo.Gender==false)
            header=R.drawable.head_default_girl;

            if (!TextUtils.isEmpty( d.UserInfo.HeadImage)){
                new ImageTask(context.get(),
                    Api.picSmallHeadFile(d.UserInfo.HeadImage), image_head,
                    header).executeOnExecutor(new Executor() {
    
                    @Override
                    public void execute(Runnable command) {
                        Utils.run(command);
                    }
                }, new Void[] {});
            }
             else
                image_head.setImageResource(header);

        }
    }
}
