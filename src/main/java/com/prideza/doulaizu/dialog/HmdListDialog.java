/*
 * Shows a centred dialog listing Hmd records as soon as it is constructed, in a fixed order: fill
 * the adapter, build the window in initView, then set the list height, which needs listview_hmd to
 * be assigned. HmdListAdapter binds each record to a cached ViewHolder row. Each bind also sets
 * the dialog-level img_hm_from icon from the record's src, so the icon reflects whichever row was
 * bound most recently.
 */
package com.prideza.doulaizu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prideza.doulaizu.adapter.$BaseAdapter;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.Hmd;
import com.prideza.doulaizu.utils.ViewReader;

import java.util.List;

public class HmdListDialog {
	private final Context context;
	private Dialog dialog;

	private HmdListAdapter adapter;
	private ListView listview_hmd;
	private ImageView img_hm_from;

	public HmdListDialog(Context context, List<Hmd> hmdList) {
		this.context = context;
		adapter = new HmdListAdapter(context);
		adapter.getList().addAll(hmdList);
		initView();

		// 调整对话框高度
		if (adapter.getList().size() > 1) {
			LayoutParams p = listview_hmd.getLayoutParams();
			p.height = dip2px(context, 170);
			listview_hmd.setLayoutParams(p);
		}else{
			LayoutParams p = listview_hmd.getLayoutParams();
			p.height = dip2px(context, 150);
			listview_hmd.setLayoutParams(p);
		}
	}
	/**
	 * Multiplies dp by the screen density and adds 0.5 before the int cast to round to the nearest
	 * pixel; for example, 150 dp at density 2.75 gives 412.5 + 0.5 = 413 px.
	 */
	public static int dip2px(Context context, float dpValue) {        
		  final float scale = context.getResources().getDisplayMetrics().density;      
		  return (int) (dpValue * scale + 0.5f);        
		}


	private void initView() {
		View view = View.inflate(context, R.layout.dialog_hmd_list_alert, null);
		dialog = new Dialog(context);
		dialog.show();
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(0));
		win.setGravity(Gravity.CENTER);
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setContentView(view);
		listview_hmd = (ListView) view.findViewById(R.id.listview_hmd);
		img_hm_from = (ImageView) view.findViewById(R.id.img_hm_from);

		listview_hmd.setAdapter(adapter);
	}

	class HmdListAdapter extends $BaseAdapter<Hmd> {

		public HmdListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_hmd, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.setData(getItem(position));
			return convertView;
		}

		class ViewHolder {

			TextView text_person, text_cardno, text_reason, text_do_person,
					text_time, text_compny, text_do_person_phone;

			ViewHolder(View v) {
				ViewReader reader = new ViewReader(v);
				text_person = reader.getTextView(R.id.text_person);
				text_cardno = reader.getTextView(R.id.text_cardno);
				text_reason = reader.getTextView(R.id.text_reason);
				text_do_person = reader.getTextView(R.id.text_do_person);
				text_time = reader.getTextView(R.id.text_time);
				text_compny = reader.getTextView(R.id.text_compny);
				text_do_person_phone = reader.getTextView(R.id.text_do_person_phone);
			}

			void setData(Hmd hmd) {
				text_person.setText("姓名：" + hmd.name);
				text_cardno.setText("身份证：" + hmd.idnumber);
				// Four leading spaces indent the accusation text.
				text_reason.setText("    " + hmd.accusationcause);
				text_do_person.setText("举报人：" + hmd.proscuter);
				text_time.setText("举报时间：" + hmd.getCreatetime());
				text_do_person_phone.setText("举报人电话：" + hmd.prosecutetel);
				// Cleared on every bind, so a recycled row never shows an earlier value.
				text_compny.setText("");
				// A src of 0 selects the img_from_tonghang drawable, and any other value selects
				// img_from_fayuan.
				img_hm_from
						.setImageResource(hmd.src == 0 ? R.drawable.img_from_tonghang
								: R.drawable.img_from_fayuan);
			}
		}
	}
}
