/*
 * Shows Minglu company entries in item_minglu rows, reusing holders through the row tag. setData
 * fills in the company name, address and first phone number with Chinese field prefixes, and shows
 * the auth icon when authentication is 1. It also makes the whole row tappable: when a phone
 * number exists, a tap asks for confirmation and then opens the dialer with that number.
 */
package com.prideza.doulaizu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.Minglu;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.ViewReader;

public class MingluListAdatper extends $BaseAdapter<Minglu> {

	public MingluListAdatper(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(getContext()).inflate(R.layout.item_minglu,null);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.setData(getItem(position));
		return convertView;
	}

	class ViewHolder {
		private TextView text_companyname;
		private TextView text_address;
		private TextView text_companytel1;
		private View minglu_item;
		private ImageView image_auth;
		private ViewReader reader;
		ViewHolder(View v) {
			reader = new ViewReader(v);
			text_companyname = reader.getTextView(R.id.text_companyname);
			text_address = reader.getTextView(R.id.text_address);
			text_companytel1 = reader.getTextView(R.id.text_companytel1);
			minglu_item = reader.getView(R.id.minglu_item);
			image_auth=reader.getImageButton(R.id.image_auth);
		}

		void setData(final Minglu m) {
			text_companyname.setText("公司：" + m.companyname);
			// An empty or null address shows the 暂无 placeholder instead of blank text.
			text_address.setText("地址：" + (TextUtils.isEmpty(m.address)?"暂无":m.address));
			text_companytel1.setText("电话：" + m.companytel1);
			if (m.authentication == 1) {
				image_auth.setImageResource(R.drawable.icon_auth);
			} else {
				// The transparent resource clears an icon left in a recycled row by an earlier
				// authenticated item.
				image_auth.setImageResource(android.R.color.transparent);
			}
			minglu_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps on rows without a phone number do nothing.
					if (!TextUtils.isEmpty(m.companytel1)) {
							AppDialog.showConfirmDialog(context.get(), "是否拨打此公司电话？（"+ m.companytel1 + "）", new ConfirmDialog.ActionListener() {
	
								@Override
								public void onAction(int bt, ConfirmDialog dialog, Object extra) {
									if (bt == ConfirmDialog.ACTION_OK) {
										// ACTION_DIAL only opens the dialer with the number filled
										// in; the user still places the call.
										Intent p = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m.companytel1));
										// NEW_TASK lets startActivity run from a context that is
										// not an Activity.
										p.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.get().startActivity(p);
									}
								}
							});

					}
				}
			});
		}

	}
}
