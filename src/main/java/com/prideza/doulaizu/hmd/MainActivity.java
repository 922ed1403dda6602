/*
 * Home screen activity. When Const.Setting is not yet loaded it opens SplashActivity and ends
 * before any layout is set. Otherwise it sets up analytics, push, an update check, the action bar,
 * an auto-scrolling banner pager built from the "banner" array of Const.Setting, and a rotating
 * LED ticker fetched from the server. Menu clicks open feature screens, some only for a logged-in
 * Const.LoginUser. onResume refreshes the user and shows the two badge images (b_hmd, b_zixun),
 * and onActivityResult clears the matching badge on the server after the user returns from the
 * list or news screen.
 */
package com.prideza.doulaizu.hmd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.blacklist.BaoXianActivity;
import com.prideza.doulaizu.hmd.blacklist.DiucheActivity;
import com.prideza.doulaizu.hmd.blacklist.HmdActivity;
import com.prideza.doulaizu.hmd.blacklist.MingluListActivity;
import com.prideza.doulaizu.hmd.chat.LoginActivity;
import com.prideza.doulaizu.model.BannerItem;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.UpdateManager;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.prideza.libs.ui.img.AutoScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Set true once onCreate passes the setting check; this class never sets it back to false.
	 */
	public static boolean IsRunning = false; 
	
	private AutoScrollViewPager rent_viewpager;
	private BannerPagerAdapter pagerAdapter;
	private ActionBarController.BaseActionBar actionBarController;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult maps each one to the badge it
	 * clears.
	 */
	private final static int req_rentblack=111;
	private final static int req_news=222;

	/**
	 * Non-null once the visitor-message dialog has been shown, which stops checkActNotif from
	 * showing it again while this activity lives.
	 */
	private ConfirmDialog checkActNotifDialog;
	/**
	 * Time of the last checkActNotif call from onResume, used to throttle it.
	 */
	private Date lastCheckActNotifTime=null;
	
	/**
	 * Relaunches the app through the package's launch intent with CLEAR_TOP; nothing in this class
	 * calls it.
	 */
	private void restartApplication() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init (banner) and the news button both read Const.Setting, so without it the splash
		// screen is shown instead.
		if(Const.Setting==null){
			
			Intent intent = new Intent(this,SplashActivity.class);
			startActivity(intent);
	
			this.finish();
			return;
		}
		IsRunning = true;

		MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setAutoLocation(true);
        MobclickAgent.setSessionContinueMillis(1000);
		MobclickAgent.onEvent(this, "MainPage");
		
		PushManager.getInstance().initialize(this.getApplicationContext());
		UpdateManager.getInstance(this).checkUpdateConfig(false);

		setContentView(R.layout.activity_main);

		// Routes clicks on the seven menu buttons to onClick below.
		new ViewReader(this)
		.setOnclick(this,
				 R.id.button_heimingdan, R.id.button_diuche,
				R.id.button_baoxian, R.id.button_demandmarket,
				R.id.button_weizhang, R.id.button_news,
				R.id.button_yellowpage);

		// Badges and the LED strip start hidden; the onResume callback and a successful LED
		// request reveal them.
		findViewById(R.id.imageview_b_hmd).setVisibility(View.GONE);
		findViewById(R.id.imageview_b_zixun).setVisibility(View.GONE);
		
		findViewById(R.id.container_led).setVisibility(View.GONE);
		
		this.init();
		this.getLedList();
		
		// If the saved state marks the account as removed or in conflict, the screen closes and
		// login opens; the view setup above has already run by then.
		if(savedInstanceState!=null && savedInstanceState.getBoolean("account_removed", false)){
			finish();
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}else if(savedInstanceState!=null && savedInstanceState.getBoolean("isConflict", false)){
			finish();
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}else{
			MobclickAgent.updateOnlineConfig(this);
		}
	}

	/**
	 * Asks the server whether the logged-in user has new visitor interactions and, when the JSON
	 * field notif is true, shows a confirm dialog once. OK opens UserActActivity for the user's
	 * own id with act-dir false, and cancel sets UserCenterActivity.myvisitor_flag. Parse errors
	 * and failures are ignored and leave the dialog null, so a later call can try again.
	 */
	private void checkActNotif(){
		if(Const.LoginUser!=null){
			if(checkActNotifDialog != null)
				return;
			String api = Api.userActNofit(Const.LoginUser.UserId);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(this,api,new TextHttpResponseHandler("utf-8") {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try{
						JSONObject json = new JSONObject(responseString);
						boolean notif = json.optBoolean("notif");
						if(notif){
							checkActNotifDialog = AppDialog.showConfirmDialog(MainActivity.this, "\u53bb\u770b\u770b", "\u7a0d\u540e\u518d\u8bf4", "\u60a8\u6709\u65b0\u7684\u8bbf\u5ba2\u4e92\u52a8\u6d88\u606f\uff0c\u8d76\u7d27\u53bb\u770b\u770b\u5427\uff01", new ConfirmDialog.ActionListener(){
								@Override
								public void onAction(int position,ConfirmDialog dialog,Object data){
									if(position==ConfirmDialog.ACTION_OK){
										Intent intent = new Intent(MainActivity.this,UserActActivity.class);
										intent.putExtra("user-id", Const.LoginUser.UserId);
										intent.putExtra("act-dir", false);
										startActivity(intent);
									}
									if( position==ConfirmDialog.ACTION_CANNEL ){
										UserCenterActivity.myvisitor_flag=true;
									}
									dialog.dismiss();
								}});
						}
					}catch(Exception e){}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reports the app open and reloads the user; the callback shows each badge only when its
		// counter is positive, and hides both when no one is logged in.
		Const.requestAction(this,"open app");
		Const.requestReqUser(this,new Const.Callback(){
			@Override
			public void onFinish() {
				int hmdV = View.GONE;
				int zixunV = View.GONE;
				if(Const.LoginUser!=null){
					hmdV = Const.LoginUser.b_hmd>0 ? View.VISIBLE : View.GONE;
					zixunV = Const.LoginUser.b_zixun>0 ? View.VISIBLE : View.GONE;
				}
				findViewById(R.id.imageview_b_hmd).setVisibility(hmdV);
				findViewById(R.id.imageview_b_zixun).setVisibility(zixunV);				
			}
		});
		// Runs at most once per 120 seconds of resumes. Last check at 10:00:00 and resume at
		// 10:01:30 gives 90, so it is skipped; resume at 10:02:01 gives 121, so it runs. The time
		// is recorded even if the request later fails.
		if(lastCheckActNotifTime==null || (((new Date()).getTime() - lastCheckActNotifTime.getTime())/1000)>120 ){
			this.checkActNotif();
			lastCheckActNotifTime = new Date();
		}
	}
	
	@Override  
    public void onPause() {  
       super.onPause();
       MobclickAgent.onPause(this);
    } 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The LED list is loaded once, in onCreate, so its rotation stops only here.
		if(timer1!=null){
			timer1.cancel();
		}
	}
	
	/**
	 * ledJson holds the last LED response; current is the index on screen and starts at -1, so the
	 * first next() shows entry 0.
	 */
	private JSONObject ledJson;
	private Timer timer1;
	private int current=-1;
	/**
	 * The ticker click handler opens the tagged link in WebViewActivity only when it starts with
	 * "http"; the LED list is fetched after the handler is set.
	 */
	private void getLedList() {
		this.findViewById(R.id.container_led_roll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Object tag = view.getTag();
				if(tag!=null){
					String link= (String)tag;
					if(link.startsWith("http")){
						MobclickAgent.onEvent(MainActivity.this, "main_click_HOT");
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, WebViewActivity.class);
						intent.putExtra("url_page", link);
						
						startActivity(intent);
					}
				}
			}
		});
		
		String api = Api.ledList();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, api, new TextHttpResponseHandler("utf-8") {
			
			// Shows the next entry of the LED list, cycling through it
			private void next(){
				try {
					// getJSONArray throws when "list" is missing; the catch logs it and the ticker
					// keeps its previous text.
					JSONArray array = ledJson.getJSONArray("list");
					if(array.length()==0){
						return;
					}
					// Pre-increment then modulo wraps the index: with 3 entries, current goes -1,
					// 0, 1, 2, 0.
					current = (++current)%(array.length());
					JSONObject json = array.getJSONObject(current);
					String link = json.optString("led_link");
					String lable = json.optString("led_lable");
					String title =json.optString("led_title");
					// The link is stored as the view's tag so the click handler reads the entry
					// now on screen.
					findViewById(R.id.container_led_roll).setTag(link);
					((TextView)findViewById(R.id.led_roll_lable)).setText(lable);
					((TextView)findViewById(R.id.led_roll_title)).setText(title);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				try {
					ledJson = new JSONObject(responseString);
					findViewById(R.id.container_led).setVisibility(View.VISIBLE);
				    // Daemon timer that fires at once and then every 7000 ms. Each tick runs on
				    // the UI thread, swaps in the next entry and fades it in. A fade-out starts
				    // 4500 ms after the fade-in ends, so each entry shows for about 4.5 s plus the
				    // fade time in each 7 s cycle.
				    timer1= new Timer(true);
					timer1.schedule(new TimerTask(){
						@Override
						public void run() {
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									next();
									YoYo.with(Techniques.FadeInUp).onEnd(new YoYo.AnimatorCallback() {
										@Override
										public void call(Animator animator) {
											// Each cycle creates a new daemon timer that schedules
											// the single fade-out.
											Timer t2 = new Timer(true);
											t2.schedule(new TimerTask(){
														@Override
														public void run() {
															runOnUiThread(new Runnable(){
																@Override
																public void run() {
																	YoYo.with(Techniques.FadeOutUp).playOn(
																			findViewById(R.id.container_led_roll));
																}});
														}}, 4500);
										}
									}).playOn(findViewById(R.id.container_led_roll));
								}

							});
						}}, 0, 7000);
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
	 * Double-press-to-exit state: the first back press sets canQuit and a timer clears it after
	 * 2000 ms. It is volatile because the timer thread writes it.
	 */
	volatile boolean canQuit = false;
	volatile Timer timer;

	@Override
	public void onBackPressed() {
		// Cancels any pending reset so this press starts from a known state.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(canQuit){
			super.onBackPressed();

			// After the normal back handling, the whole process is killed rather than only leaving
			// the activity.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}else{
			// A first press only shows a hint; a second press within 2000 ms quits.
			Toast.makeText(this, R.string.pressback_two_quit, Toast.LENGTH_SHORT).show();
			canQuit = true;
			
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					canQuit=false;
				}
			}, 2000);
		}
		
	}
	
	/**
	 * Builds the action bar (dial button on the left, title, person button on the right) and the
	 * banner pager.
	 */
	private void init(){
		
		actionBarController = new ActionBarController.ActionBarOne(this);

		actionBarController.showBarType(ActionBarController.ActionBarOne.LEFT$BTN
				| ActionBarController.ActionBarOne.CENTER$TV
				| ActionBarController.ActionBarOne.RIGHT$BTN);

		actionBarController.setTextSource(ActionBarController.ActionBarOne.CENTER$TV,
				R.string.title_main);


		actionBarController.setImageSource(ActionBarController.ActionBarOne.LEFT$BTN,
				R.drawable.icon_phone_small);
		actionBarController.setImageSource(
				ActionBarController.ActionBarOne.RIGHT$BTN, R.drawable.icon_person);


		actionBarController.setOnclickListener(
				ActionBarController.ActionBarOne.LEFT$BTN, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:555-0100"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});

		actionBarController.setOnclickListener(
				ActionBarController.ActionBarOne.RIGHT$BTN, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens login when nobody is logged in, and the user center otherwise.
						if(Const.LoginUser==null){
							startActivity(new Intent(MainActivity.this,LoginActivity.class));
						}else{
							startActivity(new Intent(MainActivity.this,UserCenterActivity.class));
						}
					}
				});

		actionBarController.setContainerPadding();

		rent_viewpager = (AutoScrollViewPager) findViewById(R.id.rent_viewpager);

		

		// Scrolls every 5000 ms and wraps from the last page to the first.
		rent_viewpager.setBorderAnimation(true);
		rent_viewpager.setCycle(true);
		rent_viewpager.startAutoScroll(5000);
		rent_viewpager.setInterval(5000);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		// The pager is 8/28 of the screen height; for example, 1920 px gives 548 px after integer
		// division.
		rent_viewpager.getLayoutParams().height = height * 8 / 28;

		JSONArray array = Const.Setting.optJSONArray("banner");
		List<BannerItem> list = BannerItem.parse(array);
		pagerAdapter = new BannerPagerAdapter(this,list);

		rent_viewpager.setAdapter(pagerAdapter);

	}

	/**
	 * Pager adapter over a fixed list with one ImageView per banner, all created up front and
	 * reused. instantiateItem adds the stored view and destroyItem removes it, so the page count
	 * equals the banner count and views are never rebuilt.
	 */
	private final class BannerPagerAdapter extends PagerAdapter {
		private final List<ImageView> imageList = new ArrayList<ImageView>();
		private final List<BannerItem> bannerList;

		public BannerPagerAdapter(Context context, List<BannerItem> bannerList) {
			super();

			this.bannerList = bannerList;

			List<String> images = new ArrayList<String>();

			for (BannerItem banner : bannerList) {
				images.add(banner.getImageUrl());

				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setTag(banner);

				imageList.add(imageView);
				
				
				// Reads the pager's current page instead of the captured banner, so the link
				// opened is the one on screen. bannerList and imageList share indexes because both
				// are filled in the same loop.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						BannerItem poster = getItem(rent_viewpager.getCurrentItem());
						MobclickAgent.onEvent(MainActivity.this, "main_click_BANNER");
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,WebViewActivity.class);
						intent.putExtra("url_page", poster.getLinkUrl());
						startActivity(intent);
					}
				});
			}

			// Loads each banner image URL into its ImageView; the custom executor passes the
			// task's work to Utils.run.
			new ImageTask(MainActivity.this, images, imageList)
			.executeOnExecutor(new Executor() {
				@Override
				public void execute(Runnable command) {
					Utils.run(command);
				}
			});
		}

		public BannerItem getItem(int position) {
			return this.bannerList.get(position);
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = imageList.get(position);
			container.addView(image);
			return image;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The pages are the ImageViews themselves, so an identity check is enough.
			return view == object;
		}
	}

	/**
	 * Each menu button logs an analytics event and opens its screen. The weizhang and demandmarket
	 * buttons open login instead when no user is logged in, and log only for a logged-in user. The
	 * list and news buttons use startActivityForResult so that returning from them clears a badge.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {

		case R.id.button_heimingdan:{
			MobclickAgent.onEvent(this, "main_click_hmd");
			intent = new Intent(this, HmdActivity.class);
			startActivityForResult(intent, req_rentblack);
			break;
		}
		case R.id.button_diuche:{
			MobclickAgent.onEvent(this, "main_click_diuche");
			intent = new Intent(this, DiucheActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.button_weizhang:{
			if(Const.LoginUser==null){
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				MobclickAgent.onEvent(this, "main_click_weizhang");
				intent = new Intent(this,WeiZhangActivity.class);
				startActivity(intent);
			}
			break;
		}
		case R.id.button_baoxian:{
			MobclickAgent.onEvent(this, "main_click_chexian");
			intent = new Intent(this, BaoXianActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.button_news:{
			MobclickAgent.onEvent(this, "main_click_zixun");
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url_page", Const.Setting.optString("zixun"));
			startActivityForResult(intent,req_news);
			break;
		}
		case R.id.button_demandmarket:{
			if(Const.LoginUser==null){
				
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				MobclickAgent.onEvent(this, "main_click_bangmang");
				intent = new Intent(this,AddrListActivity.class);
				startActivity(intent);
			}
			break;
		}
		case R.id.button_yellowpage:
			MobclickAgent.onEvent(this, "main_click_minglu");
			intent = new Intent(this,MingluListActivity.class);
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		if(Const.LoginUser==null){
			return;
		}
		int type=0;
		if(requestCode==req_rentblack){
			type=1;
		}
		if(requestCode==req_news){
			type=2;
		}
		if(type>0){
			String bubble = type==1 ? "b_hmd" : "b_zixun";
			String api= Api.clearUserBubble(Const.LoginUser.UserId,bubble);
			AsyncHttpClient client = new AsyncHttpClient();
			
			client.get(this, api,new TextHttpResponseHandler("utf-8") {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					try {
						JSONObject json = new JSONObject(responseString);
						boolean result = json.optBoolean("result");
						if(result) {
							// requestCode is final so this callback can read it; here any code
							// other than req_rentblack must be req_news, since type was positive.
							if(requestCode==req_rentblack){
								Const.LoginUser.b_hmd = 0;
							}else{
								Const.LoginUser.b_zixun = 0;
							}
							findViewById(R.id.imageview_b_hmd).setVisibility(
									Const.LoginUser.b_hmd>0?View.VISIBLE:View.GONE);
							findViewById(R.id.imageview_b_zixun).setVisibility(
									Const.LoginUser.b_zixun>0?View.VISIBLE:View.GONE);
						}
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

	}
	
}
