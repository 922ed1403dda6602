/*
 * Shows one demand passed in the launching intent as the serializable extra "demand": its text,
 * author name, creation time, view count and a row of thumbnails built from its '|'-separated
 * image list. The delete button is visible only when the logged-in user is the author, and
 * confirming its dialog sends a delete request. For other users the view count is fetched in
 * onCreate and again in every onResume, and a numeric reply replaces the count taken from the
 * extra. Tapping a thumbnail whose url starts with "http" opens that url in WebViewActivity.
 */
package com.prideza.doulaizu.hmd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.model.Demand;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.Header;

/**
 * 求助信息详情
 */
@SuppressLint("SimpleDateFormat")
public class DemandDetailActivity extends Activity{
	private ActionBarController.BaseActionBar actionBarController;
	
	/**
	 * Read once from the intent in onCreate; onCreate uses it without a null check, while
	 * requstViewCount checks for null.
	 */
	private Demand demand;
	private TextView text_demandDetail,info0,info1,info2;
	private View button_delete;
	private ViewGroup imageContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demanddetail);

		// 头顶bar
		actionBarController = new ActionBarController.ActionBarThree(this);
		actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV);
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "详情");
		
		ViewReader reader = new ViewReader(this);
		text_demandDetail = reader.getTextView(R.id.text_demandDetail);
		info0 = reader.getTextView(R.id.info0);
		info1 = reader.getTextView(R.id.info1);
		info2 = reader.getTextView(R.id.info2);
		imageContainer = reader.getViewGroup(R.id.imageContainer);
		button_delete = reader.getView(R.id.button_delete);
		button_delete.setOnClickListener(l);
		demand = (Demand) getIntent().getSerializableExtra("demand");
		// Only the author gets the delete button, judged by comparing the logged-in user's id with
		// the demand's user id.
		if (Const.LoginUser.UserId!=demand.UserInfo.UserId) {
			button_delete.setVisibility(View.GONE);
		} else {
			button_delete.setVisibility(View.VISIBLE);
		}
		
		text_demandDetail.setText(demand.getDemandinfo());
		
		// Renders month, day and time, e.g. "03月05日 14:07"; no year is shown.
		SimpleDateFormat f = new SimpleDateFormat("MM月dd日 HH:mm");
		
		info0.setText(demand.UserInfo.UserName);
		info1.setText(f.format(demand.getCreationTime()));
		info2.setText("查看"+demand.getViewCount()+"次");
		
		// 求助图片
		ImageView imageview = (ImageView) imageContainer.getChildAt(0);
		ViewGroup.LayoutParams params = imageview.getLayoutParams();
		imageContainer.removeAllViews();
		// "a.jpg||b.jpg" splits into "a.jpg", "" and "b.jpg"; the blank entry is skipped, giving
		// two thumbnails, while an empty image string yields no views and hides the container.
		final String[] splits = demand.getImages().split("\\|");
		List<ImageView> views = new ArrayList<ImageView>();
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < splits.length; i++) {
			if (splits[i].trim().length() != 0) {
				ImageView v = new ImageView(this);
				v.setLayoutParams(params);
				imageContainer.addView(v);
				String url = Api.picSmallHeadFile(splits[i]);
				// The tag carries the url so imageclick can read it back from the tapped view.
				v.setTag(url);
				v.setOnClickListener(imageclick);
				views.add(v);
				urls.add(url);
			}
		}
		imageContainer.setVisibility(urls.size()==0?View.GONE:View.VISIBLE);
		// urls and views are filled in the same loop, so entry i of one list pairs with entry i of
		// the other; the custom executor hands the task's work to Utils.run.
		ImageTask task = new ImageTask(this, urls, views);
		task.executeOnExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				Utils.run(command);
			}
		}, new Void[0]);

		requstViewCount();
	}
	@Override
	protected void onResume() {
		super.onResume();
		requstViewCount();
	}
	/**
	 * Failures leave the count as shown, and a reply that is not an integer is caught and ignored.
	 */
	private void requstViewCount() {
		if (demand!=null && Const.LoginUser.UserId!=demand.UserInfo.UserId) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(this, Api.viewCount(demand.getId()), new TextHttpResponseHandler("utf-8") {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {}
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						int count = Integer.parseInt(responseString);
						info2.setText("查看"+count+"次");
					} catch (Exception e) {}
				}});
		}
	}
	private void requstDelete() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Neither callback changes the screen, so the activity stays open after the request
		// whatever the server replies.
		client.get(this, Api.deleteDemand(demand.getId()), new TextHttpResponseHandler("utf-8") {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {}
		});
	}
	private final View.OnClickListener imageclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A view without a tag yields "null", which does not start with "http", so the tap
			// does nothing.
			String url = String.valueOf(v.getTag());
			if (url.startsWith("http")) {
				Intent intent = new Intent();
				intent.setClass(DemandDetailActivity.this, WebViewActivity.class);
				intent.putExtra("url_page", url);
				startActivity(intent);
			}
			
		}};
	private final View.OnClickListener l = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.button_delete:
				
				AppDialog.showConfirmDialog(DemandDetailActivity.this, "是否删除此条信息？", new ConfirmDialog.ActionListener(){

					@Override
					public void onAction(int position,
							ConfirmDialog dialog, Object obj) {
						// Only the OK action sends the request; any other action closes the dialog
						// without deleting.
						if(position==ConfirmDialog.ACTION_OK){
							requstDelete();
						}
					}});
				break;
			}
		}};
}
