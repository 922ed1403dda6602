/*
 * Binds each PublicAddr item to a recycled item_addrlist row. getView inflates the row once, keeps
 * its child views in a ViewHolder stored as the row's tag, and calls setData for every position.
 * setData fills in the name, job, company and certification badge. It then adds as many label
 * chips as fit inside the width given to the constructor, shows a more-labels button when some
 * labels are left out, and starts a head image load through ImageTask on an executor that hands
 * each command to Utils.run.
 */
package com.prideza.doulaizu.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.PublicAddr;
import com.prideza.doulaizu.model.UserLabel;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.prideza.libs.ui.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class AddrListAdapter extends $BaseAdapter<PublicAddr> {
	/**
	 * Pixel width that the chip row must not exceed; it is set once in the constructor and read by
	 * every setData call.
	 */
	private int displayWidth;

	public AddrListAdapter(Context context,int displayWidth) {
		super(context);
		this.displayWidth = displayWidth;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// holder is built once; recycled rows reuse the holder kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_addrlist, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setData(getItem(position));
		return convertView;
	}

	class ViewHolder { 
		private RoundedImageView roundedImageView;
		private TextView  text_username;
		private TextView text_job;
		private TextView text_comp;
		private View img_cer;
		private View  label_parent;
		private View  button_morelabel;
 		private FlowLayout person_lable_container;
		/**
		 * Copied from the first child of the label container the first time setData runs, before
		 * any removeAllViews, so every chip added later gets the same layout params as the
		 * layout's sample chip.
		 */
		private ViewGroup.LayoutParams  labelParams=null;
		
		ViewHolder(View v) {
			ViewReader reader = new ViewReader(v);
			roundedImageView = (RoundedImageView) reader.getView(R.id.user_headimage);
			img_cer = reader.getView(R.id.img_cer);
 		    label_parent = reader.getView(R.id.label_parent);
 		    text_job=reader.getTextView(R.id.text_job);
 		    text_username=reader.getTextView(R.id.text_username); 
 		    text_comp=reader.getTextView(R.id.text_comp); 
			button_morelabel= reader.getView(R.id.button_morelabel);
 			person_lable_container=(FlowLayout) reader.getView(R.id.person_lable_container);
 		}
 
 		void setData(PublicAddr addr) { 
 			// Resets the avatar to a background colour before the new image loads, because the
 			// holder is reused across positions.
 			roundedImageView.setImageResource(R.color.app_context_bg);
 			if(labelParams==null)
 				labelParams=person_lable_container.getChildAt(0).getLayoutParams();

 		    // The name falls back from the card name to UserName and then to RealName, and each
 		    // fallback is taken only when the previous value is empty.
 		    String name= addr.card.getName();
 		    if (TextUtils.isEmpty(name)){
 		        name = addr.userInfo.UserName;
 		    }
 		   if (TextUtils.isEmpty(name)){
		        name = addr.userInfo.RealName; 
		    }
 		    
 			text_username.setText(name);
 			text_job.setText(addr.card.getJob());
 			text_comp.setText(addr.card.getCompany());
 			
 			// The badge shows only when IsCer is exactly 2.
 			img_cer.setVisibility(addr.userInfo.IsCer==2?View.VISIBLE:View.GONE);
            if (addr.labels.size() != 0) {
                label_parent.setVisibility(View.VISIBLE);
                person_lable_container.removeAllViews();
                List<UserLabel> labelList = new ArrayList<UserLabel>();
                for (UserLabel l : addr.labels) {
                    labelList.add(l);
                }
                // add labels as long as they fit into the display width
                int labelCount=0;
                // The running width starts at 60dp, and each chip adds its measured text width
                // plus 20dp. For example, with displayWidth 600 px and a density of 2, w starts at
                // 120. Chips with text widths of 150 and 200 add 190 and 240, giving 310 and 550,
                // so both are kept. A third chip of 100 would reach 690 and end the loop.
                int w= Utils.dip2px(context.get(),60);
                for (final UserLabel l : labelList) {
                    // The cast to Activity to reach its inflater means the adapter needs an
                    // Activity context.
                    final View labelView = ((Activity) context.get()).getLayoutInflater().inflate(R.layout.label_a, null);
                    TextView text_labelname=(TextView)labelView.findViewById(R.id.text_labelname);
                    float tw=text_labelname.getPaint().measureText(l.label);
                    int lw=(int) (tw+ Utils.dip2px(context.get(),20));
                    w+=lw;
                    // The loop stops at the first chip that would overflow, so shorter labels
                    // later in the list are not tried.
                    if(w>displayWidth)
                        break;
                    labelCount++;
                    text_labelname.setText(l.label);
                    labelView.setLayoutParams(labelParams);
                    person_lable_container.addView(labelView);
                }
                // The more button appears only when the loop broke before placing every label.
                button_morelabel.setVisibility(labelCount<labelList.size()?View.VISIBLE:View.GONE);
            } else {
                label_parent.setVisibility(View.GONE);
            }
			// Loads the small head image with head_default_boy passed as the default drawable,
			// through an ad hoc Executor that forwards each command to Utils.run.
			new ImageTask(context.get(),
					Api.picSmallHeadFile(addr.userInfo.HeadImage),
					roundedImageView, R.drawable.head_default_boy).executeOnExecutor(
					new Executor() {

						@Override
						public void execute(Runnable command) {
							Utils.run(command);
						}
					}, new Void[] {});
 		}
		
	}

}
