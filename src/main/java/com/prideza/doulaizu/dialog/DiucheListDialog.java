/*
 * Shows a centred dialog listing Diuche records in a ListView as soon as it is constructed. The
 * constructor first copies the given list into the adapter, then builds and shows the window in
 * initView, and only then sizes the list. That order is needed because listview_diuche is assigned
 * only inside initView. Rows are bound by DiucheListAdapter, whose ViewHolder caches the text
 * views of each row.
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
import android.widget.ListView;
import android.widget.TextView;

import com.prideza.doulaizu.adapter.$BaseAdapter;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.Diuche;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import java.util.List;

public class DiucheListDialog {
	private final Context context;
	private Dialog dialog;

	private DiucheListAdapter adapter;
	private ListView listview_diuche;

	public DiucheListDialog(Context context, List<Diuche> list) {
		this.context = context;
		adapter = new DiucheListAdapter(context);
		// Items are added before initView attaches the adapter, so the first layout already has
		// every row.
		adapter.getList().addAll(list);
		initView();

		// More than one record gives a 150 dp tall list, and one or zero records give 120 dp; both
		// values go through Utils.dip2px before being set as the height.
		if (adapter.getList().size() > 1) {
			LayoutParams p = listview_diuche.getLayoutParams();
			p.height = Utils.dip2px(context, 150);
			listview_diuche.setLayoutParams(p);
		}else{
			LayoutParams p = listview_diuche.getLayoutParams();
			p.height = Utils.dip2px(context, 120);
			listview_diuche.setLayoutParams(p);
		}

	}

	private void initView() {
		View view = View.inflate(context, R.layout.dialog_diuche_list_alert,
				null);
		dialog = new Dialog(context);
		dialog.show();
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(0));
		win.setGravity(Gravity.CENTER);
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setContentView(view);
		listview_diuche = (ListView) view.findViewById(R.id.listview_diuche);

		listview_diuche.setAdapter(adapter);
	}

	class DiucheListAdapter extends $BaseAdapter<Diuche> {

		public DiucheListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A null convertView means there is no recycled row, so a new row is inflated and its
			// holder is stored in the tag. A recycled row reuses the holder from its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_diuche, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.setData(getItem(position));
			return convertView;
		}

		class ViewHolder {

			TextView text_carno, text_cartype, text_carcolor, text_createtime,
					text_company;

			ViewHolder(View v) {
				ViewReader reader = new ViewReader(v);
				text_carno = reader.getTextView(R.id.text_carno);
				text_cartype = reader.getTextView(R.id.text_cartype);
				text_carcolor = reader.getTextView(R.id.text_carcolor);
				text_createtime = reader.getTextView(R.id.text_createtime);
				text_company = reader.getTextView(R.id.text_company);
			}

			/**
			 * Every field is rewritten on each bind, so a recycled row never keeps the text of a
			 * previous record.
			 */
			void setData(Diuche diuche) {
				text_carno.setText("车牌号：" + diuche.l_carno);
				text_cartype.setText("类型：" + diuche.l_cartype);
				text_carcolor.setText("颜色：" + diuche.l_carcolor);
				text_createtime.setText("录入时间：" + diuche.getCreatetime());
				text_company.setText("公司：" + diuche.company);
			}
		}
	}
}
