/*
 * Shows another user's public profile from a serialized PublicAddr: name, job, company, head
 * image, impression labels, and a recent-activity summary with faces. onCreate binds the views,
 * draws the profile from the intent data with showData, and asks the server for activity stats
 * with reqStat. Adding a label, praising one and bookmarking each send a GET request. On success
 * they re-fetch either the profile (refreshUserInfo, then showData) or the stats (reqStat).
 * Actions beyond viewing are blocked on one's own profile and gated by checkCer; the ConfirmDialog
 * fields keep at most one of each prompt open.
 */
package com.prideza.doulaizu.hmd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.dialog.AddLabelDialog;
import com.prideza.doulaizu.model.PublicAddr;
import com.prideza.doulaizu.model.UserLabel;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.prideza.libs.ui.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends Activity implements View.OnClickListener{
	private ActionBarController.BaseActionBar actionBarController;
	private TextView text_labelempty;
	private TextView text_labelempty2;
	private View button_morelabel;

	private ImageView img_cer;
	private RoundedImageView user_headimage;
	private TextView text_username;
	private TextView text_job;
	private TextView text_comp;
	private FlowLayout person_lable_container;
	private PublicAddr publicaddr;
	private LinearLayout images_container;
	private TextView lable_userstate;
	private Button button_bookmark;
	private View button_addlabel;
	private View button_addlabel2;
	private View container_userstate;
	private View view_right_yellow;
	/**
	 * Layout params taken once from the template child of images_container and reused for every
	 * face image after that child is removed.
	 */
	private ViewGroup.LayoutParams imageParams;
	/**
	 * Set once in onCreate by comparing the profile's UserId with the logged-in user's; when true,
	 * onClick only shows a notice.
	 */
	private boolean isMySelf=false;
	private int displayWidth;
	/**
	 * True only after reqStat saw a non-zero activity count; it gates the tap on the activity
	 * area.
	 */
	private boolean showStatString=false;
	/**
	 * Set by reqStat from my_friend; it turns the bookmark button into a call button whose phone
	 * number is kept in the button's tag.
	 */
	private boolean isMyFriend = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Raw screen width in pixels, which showData uses to decide how many labels fit in two
        // rows.
        displayWidth=display.getWidth();
		// userInfo is read right away, so the intent must carry this extra.
		publicaddr = (PublicAddr) getIntent().getSerializableExtra("publicaddr");
		isMySelf=publicaddr.userInfo.UserId==Const.LoginUser.UserId;
		actionBarController=new ActionBarController.ActionBarOne(this);
		actionBarController.showBarType(ActionBarController.ActionBarOne.LEFT$BTN);
		getView();
		button_morelabel.setVisibility(View.GONE);
		button_addlabel.setVisibility(View.VISIBLE);
		button_addlabel2.setVisibility(View.GONE);
		view_right_yellow.setVisibility(View.GONE);
		// Both stay hidden until showData and the reqStat reply fill them, so an empty layout
		// never shows.
		person_lable_container.setVisibility(View.INVISIBLE);
		container_userstate.setVisibility(View.INVISIBLE);
		button_bookmark.setOnClickListener(this);
		button_addlabel.setOnClickListener(this);
		button_addlabel2.setOnClickListener(this);
		user_headimage.setOnClickListener(this);
		person_lable_container.setOnClickListener(this);
		container_userstate.setOnClickListener(this);
		button_morelabel.setOnClickListener(this);
		showData();
		reqStat();
		// Mirrors the head image's press state onto the cover view; returning false leaves the
		// event to the click listener, so the click still fires.
		user_headimage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					findViewById(R.id.cover).setPressed(false);
				}
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					findViewById(R.id.cover).setPressed(true);
				}
				return false;
			}
		});
		// Records a visit only when viewing someone else; the reply is ignored either way.
		if(!isMySelf){
			String loadUrl=Api.userActHomeVisit(Const.LoginUser.UserId, publicaddr.userInfo.UserId);
			final AsyncHttpClient client=new AsyncHttpClient();
			client.get(this, loadUrl, new TextHttpResponseHandler("utf-8") {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
				}
			});
		}
	}
	private void showData(){
        // The last child's layout params become the template for every new label. They are read
        // before the loop, which may remove that child. The container must hold at least one
        // child, and the first one is always kept.
        ViewGroup.LayoutParams params = person_lable_container.getChildAt(person_lable_container.getChildCount() - 1).getLayoutParams();
		// Strips the labels from any earlier render, so calling showData again after
		// refreshUserInfo doesn't duplicate them.
		while(person_lable_container.getChildCount()!=1){
            person_lable_container.removeViewAt(person_lable_container.getChildCount() - 1);
		}
		List<UserLabel> labels=new ArrayList<UserLabel>();
		for (UserLabel userLabel : publicaddr.labels) {
			labels.add(userLabel);
		}
		int count=0;
		// Row width budget: screen width minus 142dp.
		int max=displayWidth-Utils.dip2px(this, 142);
		int w=0;
		int line=0;
		// Packs labels into at most two rows by summed width. With a 300px budget and five 120px
		// labels, w goes 120, then 240, then 360, which overflows: line becomes 1 and w restarts
		// at 120. It then goes to 240, then 360 overflows again, line reaches 2 and the loop stops
		// with four labels added.
		for (int i = 0; i < labels.size(); i++) {
			UserLabel userLabel =labels.get(i);
			View labelView=getLayoutInflater().inflate(R.layout.label_b, null);
			TextView text_labelname=(TextView) labelView.findViewById(R.id.text_labelname);
			TextView text_labelpraise_count=(TextView) labelView.findViewById(R.id.text_labelpraise_count);
			// Side padding is 10dp, or 17dp when a praise count is shown; the count's digits are
			// appended to the measured text so their width is counted too.
			int lww=10;//文字两边间隔
			String lab=String.valueOf(userLabel.label);
			if(userLabel.praise_count>0){
				lww+=7;
				lab+=String.valueOf(userLabel.praise_count);
				text_labelpraise_count.setText(String.valueOf(userLabel.praise_count));
			}else{
				text_labelpraise_count.setVisibility(View.GONE);
			}
			float pxWords=text_labelname.getPaint().measureText(lab);
			int thisw=(int) (pxWords+Utils.dip2px(this, lww));
			w+=thisw;
			if(w>max){
				// The first overflow starts a new row with this label as its first item; the
				// second ends the loop without adding the label.
				if(++line==2){
					break;
				}
				w=thisw;
			}
			count++;
			text_labelname.setText(userLabel.label);
			labelView.setLayoutParams(params);
            person_lable_container.addView(labelView);
			// onClick uses this UserLabel tag to recognise a tap on a label and praise it.
			labelView.setOnClickListener(this);
			labelView.setTag(userLabel);
		}
		// If the two-row limit cut off any labels, the more button is shown.
		if(count<publicaddr.labels.size()){
			button_morelabel.setVisibility(View.VISIBLE);
		}else{
			button_morelabel.setVisibility(View.GONE);
		}
		// Falls back from the card name to UserName, then RealName, then an empty string.
		String name=publicaddr.card.getName();
		if(TextUtils.isEmpty(name))
			name=publicaddr.userInfo.UserName;
		if(TextUtils.isEmpty(name))
			name=publicaddr.userInfo.RealName;
		if(TextUtils.isEmpty(name))
			name="";
		text_username.setText(name);
		// Only IsCer equal to 2 counts as certified, matching checkCer, which treats anything
		// below 2 as uncertified.
		img_cer.setVisibility(publicaddr.userInfo.IsCer==2?View.VISIBLE:View.GONE);
		if(!TextUtils.isEmpty(publicaddr.card.getJob()))
			text_job.setText("  |  "+publicaddr.card.getJob());
		else
			text_job.setText("");
		text_comp.setText(publicaddr.card.getCompany());
		// The image load runs through an Executor that hands each task to Utils.run instead of
		// AsyncTask's default pool.
		new ImageTask(this, Api.picBigHeadFile(publicaddr.userInfo.HeadImage), user_headimage, R.drawable.head_default_boy_h).executeOnExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				Utils.run(command);
			}
		}, new Void[0]);
		// With no labels, the second add button and the empty hint replace the regular add button.
		if(labels.size()==0){
			button_addlabel.setVisibility(View.GONE);
			button_addlabel2.setVisibility(View.VISIBLE);
			text_labelempty.setVisibility(View.VISIBLE);
		}else{
			button_addlabel.setVisibility(View.VISIBLE);
			button_addlabel2.setVisibility(View.GONE);
			text_labelempty.setVisibility(View.GONE);
		}
        person_lable_container.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// On one's own profile every tap, the head image included, only shows this notice.
		if(isMySelf){
			AppDialog.showConfirmDialogSingelButton(PersonActivity.this, "亲，自己的主页只能浏览哦! 请到个人中心进行其他操作", new ConfirmDialog.ActionListener() {
				@Override
				public void onAction(int position, ConfirmDialog dialog,
						Object type) {
					dialog.dismiss();
					alert1Dialog=null;
				}
			});
			return;
		}
		switch (v.getId()) {
		case R.id.person_lable_container:
		case R.id.button_morelabel:
			Intent intent=new Intent(this,UserLabelActivity.class);
			intent.putExtra("label-user", publicaddr.userInfo.UserId);
			startActivity(intent);
			break;
		case R.id.button_addlabel:
		case R.id.button_addlabel2:
			// When the user isn't certified, checkCer has already shown its prompt, so the method
			// returns without reaching the label-tag check below.
			if(checkCer()){
				new AddLabelDialog(this, onlabelOk);
				break;
			}
			return;
		case R.id.container_userstate:
			// The activity area opens the activity list only when reqStat found some activity.
			if(showStatString){
			intent=new Intent(this,UserActActivity.class);
			intent.putExtra("user-id", publicaddr.userInfo.UserId);
			intent.putExtra("act-dir", true);
			startActivity(intent);
			break;
			}
			return;
		case R.id.button_bookmark:
			if(checkCer()){
				// A friend with a known phone number gets a dial prompt. Anyone else gets a
				// bookmark prompt, unless one is already open.
				if(isMyFriend && button_bookmark.getTag() != null){
					final String tel = String.valueOf(button_bookmark.getTag());
					AppDialog.showConfirmDialog(this,"是否拨打该BOSS的电话？", new ConfirmDialog.ActionListener() {
						@Override
						public void onAction(int position, ConfirmDialog dialog, Object type) {
							if (position == ConfirmDialog.ACTION_OK){
								// ACTION_DIAL only fills in the dialer and does not place the
								// call, so no call permission is needed.
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}
					});
				}
				else if(bookmarkDialog == null || bookmarkDialog.isDisable()){
					bookmarkDialog=AppDialog.showConfirmDialog(this, "马上结识", "稍后再说", "恭喜，您即将认识一位新BOSS", new ConfirmDialog.ActionListener() {
						@Override
						public void onAction(int position, ConfirmDialog dialog,Object type) {
							if(position==ConfirmDialog.ACTION_OK){
								bookmark(Const.LoginUser.UserId, publicaddr.userInfo.UserId);
							}
							bookmarkDialog.dismiss();
							bookmarkDialog=null;
						}
					});
				}
				break;
			}
			return;
		default:
			break;
		}
		// Reached by label views, whose ids match no case above; their UserLabel tag triggers a
		// praise if the user is certified.
		if(v.getTag()!=null && v.getTag() instanceof UserLabel){
			if(checkCer()){
				praiseLabel((UserLabel) v.getTag());
			}
		}
	}
	private ConfirmDialog cerDialog;
	private ConfirmDialog bookmarkDialog;
	/**
	 * Returns true only when the logged-in user's IsCer is at least 2. Otherwise it shows a
	 * prompt, at most one at a time, whose OK opens BusinessCardActivity, and returns false.
	 */
	private boolean checkCer(){
		if(Const.LoginUser.IsCer<2){
			if(cerDialog == null || cerDialog.isDisable()){
				cerDialog=AppDialog.showConfirmDialog(this, "马上认证", "以后再说", "对不起，只有认证用户才能参与哦\n一键认证，帮您扩大人脉圈!", new ConfirmDialog.ActionListener() {
					@Override
					public void onAction(int position, ConfirmDialog dialog,
							Object type) {
						if(position==ConfirmDialog.ACTION_OK){
							Intent intent=new Intent();
							intent.setClass(PersonActivity.this,BusinessCardActivity.class);
							startActivity(intent);
						}
						cerDialog.dismiss();
						cerDialog=null;
					}
				});
			}
			return false;
		}else{
			return true;
		}
	}

    /**
     * Called with the text entered in AddLabelDialog; sends it as a new label for the viewed user
     * and re-fetches the profile when the server reports result true. A false result shows
     * nothing.
     */
    private AddLabelDialog.OnOk onlabelOk =new AddLabelDialog.OnOk() {
		@Override
		public void onOk(String label) {
			String saveUrl=Api.userLabelInsert(Const.LoginUser.UserId, publicaddr.userInfo.UserId,label);
			final AsyncHttpClient client=new AsyncHttpClient();
			client.get(PersonActivity.this, saveUrl, new TextHttpResponseHandler("utf-8") {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					try {
						JSONObject jo=new JSONObject(responseString);
						boolean result=jo.optBoolean("result");
						if(result){
							Toast.makeText(PersonActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
							refreshUserInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Toast.makeText(PersonActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	private ConfirmDialog alert1Dialog;
	/**
	 * Looks up every view field; onCreate calls it before touching any of them.
	 */
	private void getView(){
		ViewReader r=new ViewReader(this);
		text_labelempty=r.getTextView(R.id.text_labelempty);
		text_labelempty2=r.getTextView(R.id.text_labelempty2);
		button_morelabel=r.getView(R.id.button_morelabel);
		user_headimage=(RoundedImageView) r.getView(R.id.user_headimage);
		img_cer=r.getImageView(R.id.img_cer);
		text_username=r.getTextView(R.id.text_username);
		text_job=r.getTextView(R.id.text_job);
		text_comp=r.getTextView(R.id.text_comp);
		person_lable_container=(FlowLayout) r.getView(R.id.person_lable_container);
		images_container=(LinearLayout) r.getView(R.id.images_container);
		lable_userstate=r.getTextView(R.id.lable_userstate);
		container_userstate=r.getView(R.id.container_userstate);
		button_bookmark=r.getButton(R.id.button_bookmark);
		button_addlabel=r.getView(R.id.button_addlabel);
		button_addlabel2=r.getView(R.id.button_addlabel2);
		view_right_yellow=r.getView(R.id.view_right_yellow);
	}
	/**
	 * Loads friendship and activity stats for the viewed user as seen by the logged-in user. It
	 * then updates the bookmark button, the summary text and up to five face images, and reveals
	 * the activity area. It runs again after a successful bookmark.
	 */
	private void reqStat(){
		String loadUrl=Api.userActStat(publicaddr.userInfo.UserId, Const.LoginUser.UserId);
		final AsyncHttpClient client=new AsyncHttpClient();
		// loopj delivers these callbacks on the thread that made the request, here the UI thread,
		// so views are updated directly.
		client.get(this, loadUrl, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json=new JSONObject(responseString);
					
					isMyFriend = json.optBoolean("my_friend");
					if(isMyFriend){
						button_bookmark.setText("拨打电话");
						// The phone number is kept in the tag and read back when the button is
						// clicked.
						button_bookmark.setTag(json.optString("mobilephone"));
					}else{
						button_bookmark.setText("认识一下");
					}
					
					JSONArray jarray=json.optJSONArray("faces");
					List<String> images=new ArrayList<String>();
					// Faces are read from the end of the array backwards.
					for (int i = jarray.length()-1; i >= 0; i--) {
						images.add(jarray.optString(i));
					}
					String stat=json.optString("stat");
					List<String> s=new ArrayList<String>();
					// stat holds numbers separated by '|' or spaces, and empty pieces are dropped.
					// Only exactly three numbers update the summary: "2|3|4" gives 2 new contacts
					// and 3+4=7 interactions.
					for (String i : stat.replace("|", " ").split(" ")) {
						if(i.trim().length()>0)
							s.add(i);
					}
					if(s.size() == 3){
						int count1=Integer.parseInt(s.get(0));
						//计算出活动次数
						int count=Integer.parseInt(s.get(1))+Integer.parseInt(s.get(2));
						String statString="";
						//都不大于0说明无记录
						if(!(count1>0 || count>0)){
							showStatString=false;
							if(images.size()==0){
								text_labelempty2.setVisibility(View.VISIBLE);
							}else{
								text_labelempty2.setVisibility(View.GONE);
							}
						}else{
							String tmpl="TA最近认识了%s个新boss，和自己的人脉小圈子互动了%s次";
							statString=String.format(tmpl, count1,count);
							showStatString=true;
							text_labelempty2.setVisibility(View.GONE);
						}
						lable_userstate.setText(statString);
					}
					// The first child is read only on the first reply, before removeAllViews
					// discards it; later replies reuse the saved params.
					if(imageParams==null){
						imageParams=images_container.getChildAt(0).getLayoutParams();
					}
					images_container.removeAllViews();
					view_right_yellow.setVisibility(images.size()>0?View.VISIBLE:View.GONE);
					List<ImageView> IMAGELIST = new ArrayList<ImageView>();//图片控件列表
					List<String> URLLIST = new ArrayList<String>();//URL列表
					// The i<=4 bound caps the faces at five.
					for (int i = 0; i <images.size() && i<=4; i++) {
						//更新界面數據
						URLLIST.add(Api.picSmallHeadFile(images.get(i)));
						ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.image, null);
						imageView.setLayoutParams(imageParams);
						images_container.addView(imageView);
						IMAGELIST.add(imageView);
					}
					new ImageTask(PersonActivity.this, URLLIST, IMAGELIST, R.drawable.head_default_boy_h).executeOnExecutor(new Executor() {
						@Override
						public void execute(Runnable command) {
							Utils.run(command);
						}
					}, new Void[0]);
					container_userstate.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
		});
	}
	/**
	 * Sends a praise for the tapped label. A true result re-fetches the profile so the new count
	 * shows; false means the user had already praised this label.
	 */
	private void praiseLabel(UserLabel label){
		String saveUrl=Api.userLabelPraise(label.userlabel_id,Const.LoginUser.UserId,label.user_id,label.label);
		final AsyncHttpClient client=new AsyncHttpClient();
		client.get(this, saveUrl, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject jo=new JSONObject(responseString);
					boolean result=jo.optBoolean("result");
					if(result){
						Toast.makeText(PersonActivity.this, "您赞同了这个印象标签！", Toast.LENGTH_SHORT).show();
						refreshUserInfo();
					}else{
						Toast.makeText(PersonActivity.this, "您已经赞过了！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(PersonActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Adds the viewed user to the logged-in user's contacts. A positive result shows a success
	 * notice and reruns reqStat. The results -2 and -1 each get their own message, and any other
	 * value shows nothing.
	 */
	private void bookmark(int userId,int uid){
		String saveUrl=Api.userAddrInsert(userId, uid);
		final AsyncHttpClient client=new AsyncHttpClient();
		client.get(this, saveUrl, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject jo=new JSONObject(responseString);
					long result=jo.optLong("result");
					if(result>0){
						if(alert1Dialog == null || (alert1Dialog != null && alert1Dialog.isDisable()))
							AppDialog.showConfirmDialogSingelButton(PersonActivity.this, "恭喜，TA 的联系方式已成功保存到【我的通讯录】中。", new ConfirmDialog.ActionListener() {
								@Override
								public void onAction(int position, ConfirmDialog dialog,
										Object type) {
									if(position==ConfirmDialog.ACTION_OK){
										bookmark(Const.LoginUser.UserId,publicaddr.userInfo.UserId);
									}
									dialog.dismiss();
									alert1Dialog=null;
								}
							});
						// Refreshing the stats lets the button switch to calling mode if the
						// server now reports the two users as friends.
						reqStat();
					}else if(result==-2){
						Toast.makeText(PersonActivity.this, "已经收藏过了", Toast.LENGTH_SHORT).show();
					}else if(result==-1){
						Toast.makeText(PersonActivity.this, "已经收藏好多了，明天再来吧", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(PersonActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Re-fetches the viewed user's PublicAddr by id. If the reply holds at least one entry, it
	 * replaces publicaddr with the first one and redraws with showData; an empty list leaves the
	 * screen as it was.
	 */
	public void refreshUserInfo(){
		final String url=Api.userAddrListByUserIds(""+publicaddr.userInfo.UserId);
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(this, url, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					List<PublicAddr> addrList=PublicAddr.parse(responseString);
					if(addrList.size()>0){
						publicaddr=addrList.get(0);
						showData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Toast.makeText(PersonActivity.this, "请求失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
    @Override
    protected void onResume() {
        super.onResume();
    }
}
