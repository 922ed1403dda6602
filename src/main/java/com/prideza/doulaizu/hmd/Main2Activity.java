/*
 * Hosts the app's main screen, but only once the global Const.Setting is loaded. It sets up
 * analytics, push and update checks, builds an action bar with a dial button, and swaps one of
 * four lazily created fragments into a container when a tab view is tapped. currentIndex and
 * currentFragment record which tab is on screen. Each resume reports to analytics and, at most
 * every two minutes, asks the server whether the logged-in user has new visitor activity, which
 * may raise a confirm dialog. Back must be pressed twice within two seconds to quit, which also
 * kills the process.
 */
package com.prideza.doulaizu.hmd;

import static com.prideza.doulaizu.hmd.ActionBarController.ActionBarOne.CENTER$IMG;
import static com.prideza.doulaizu.hmd.ActionBarController.ActionBarOne.CENTER$TV;
import static com.prideza.doulaizu.hmd.ActionBarController.ActionBarOne.RIGHT$BTN;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.ActionBarController.ActionBarOne;
import com.prideza.doulaizu.hmd.chat.LoginActivity;
import com.prideza.doulaizu.hmd.fragment.ContactsFragment;
import com.prideza.doulaizu.hmd.fragment.MainFragment;
import com.prideza.doulaizu.hmd.fragment.MyselfFragment;
import com.prideza.doulaizu.hmd.fragment.NewsFragment;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class Main2Activity extends $BaseFragmentActivity {

	/**
	 * -1 matches no tab tag, so the first tabClick is not rejected by the same-index check.
	 */
	private int currentIndex = -1;
	private Fragment currentFragment;
	/**
	 * Each fragment is created on its first tab tap and reused afterwards. After the activity is
	 * recreated these fields start out null again.
	 */
	private Fragment mainFragment, newsFragment, contactsFragment, myselfFragment;

	/**
	 * Set true once setup runs in onCreate; nothing in this class sets it back to false.
	 */
	public static boolean IsRunning = false;

	private ActionBarController.BaseActionBar actionBarController;

	/**
	 * Configures the analytics agent, records the "MainPage" event, starts push with the
	 * application context, fetches online parameters and runs a non-forced update check.
	 */
	private void pre() {

		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setAutoLocation(true);
		MobclickAgent.setSessionContinueMillis(1000);
		MobclickAgent.onEvent(this, "MainPage");

		PushManager.getInstance().initialize(getApplicationContext());// 初始化推送

		// 获取友盟在线参数信息
		MobclickAgent.updateOnlineConfig(this);

		UpdateManager.getInstance(this).checkUpdateConfig(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup runs only when Const.Setting is present. Otherwise SplashActivity is started and
		// this activity finishes without inflating its layout. It then restores no saved fragments
		// either: their views would be built on destroy and read the missing setting.
		super.onCreate(Const.Setting == null ? null : savedInstanceState);
		if (Const.Setting == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		} else {
			IsRunning = true;
			pre();
			setContentView(R.layout.activity_main2);

			actionBarController = new ActionBarOne(this);
			// Default layout is the centre image plus right button; setTitle with an empty title
			// restores exactly this layout.
			actionBarController.showBarType(CENTER$IMG | RIGHT$BTN);
			actionBarController.setTextSource(CENTER$TV, R.string.title_main);

			actionBarController.setImageSource(RIGHT$BTN, R.drawable.icon_phone_small);
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			actionBarController.setOnclickListener(RIGHT$BTN, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-0000-000"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});

			// Simulates a tap on the first child of the tab bar, so the fragment chosen depends on
			// that view's tag.
			if (savedInstanceState == null) {
				// 加载初始主界面
				ViewGroup vg = (ViewGroup) findViewById(R.id.tag_container);
				View tagMainView = vg.getChildAt(0);
				tabClick(tagMainView);
			} else {
				// The fragment manager has re-added the fragment shown before; tracking it lets the
				// next tab tap remove it.
				currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
			}

			// Both saved flags lead to the same outcome: this screen closes and login opens.
			if ((savedInstanceState != null && savedInstanceState.getBoolean("account_removed"))) {
				finish();
				startActivity(new Intent(this, LoginActivity.class));
			} else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict")) {
				finish();
				startActivity(new Intent(this, LoginActivity.class));
			}

		}
	}

	/**
	 * Null or empty switches back to the image layout; any other text shows as a centred text
	 * title.
	 */
	public void setTitle(String title) {
		if (TextUtils.isEmpty(title)) {
			actionBarController.showBarType(CENTER$IMG | RIGHT$BTN);
		} else {
			actionBarController.showBarType(CENTER$TV);
			actionBarController.setTextSource(CENTER$TV, title);
		}
	}

	public void tabClick(View v) {
		// The tapped view's tag must be set and parse as an integer. Tags 0 to 3 select the main,
		// news, contacts and self fragments.
		final int index = Integer.parseInt(v.getTag().toString());

		// Tabs 2 and 3 require Const.LoginUser. Without it LoginActivity opens and currentIndex
		// stays unchanged, so the same tab can be tapped again after login.
		if (index == 2 || index == 3) {
			if (Const.LoginUser == null) {
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
		}

		// Tapping the tab already shown does nothing, so its fragment is not added a second time.
		if (currentIndex == index)
			return;
		currentIndex = index;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Remove destroys the old fragment's view, but the instance stays in its field for reuse
		// on a later tap.
		if (currentFragment != null) {
			ft.remove(currentFragment);
			currentFragment = null;
		}

		if (index == 0) {
			if (null == mainFragment) {
				mainFragment = new MainFragment();
			}
			currentFragment = mainFragment;
			setTitle(null);
		}
		if (index == 1) {
			if (null == newsFragment) {
				newsFragment = new NewsFragment();
			}
			currentFragment = newsFragment;
			setTitle("资讯头条");
		}
		if (index == 2) {
			if (null == contactsFragment) {
				contactsFragment = new ContactsFragment();
			}
			currentFragment = contactsFragment;
			setTitle("BOSS通讯录");
		}
		if (index == 3) {
			if (null == myselfFragment) {
				myselfFragment = new MyselfFragment();
			}
			currentFragment = myselfFragment;

			setTitle("我");
		}
		// Fades the container from transparent to opaque over 200 ms; fill-after keeps it fully
		// opaque. Each of the four tab views is selected only if it is the tapped view, so tapping
		// child 2 leaves only child 2 selected.
		if (currentFragment != null) {
			ft.add(R.id.container, currentFragment).commit();

			AlphaAnimation am = new AlphaAnimation(0, 1);
			am.setDuration(200);
			am.setFillAfter(true);
			findViewById(R.id.container).startAnimation(am);

			ViewGroup vg = (ViewGroup) findViewById(R.id.tag_container);
			vg.getChildAt(0).setSelected(v == vg.getChildAt(0));
			vg.getChildAt(1).setSelected(v == vg.getChildAt(1));
			vg.getChildAt(2).setSelected(v == vg.getChildAt(2));
			vg.getChildAt(3).setSelected(v == vg.getChildAt(3));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Reported on every resume; the user-refresh callback ignores its completion.
		Const.requestAction(this, "open app");
		Const.requestReqUser(this, new Const.Callback() {
			@Override
			public void onFinish() {
			}
		});

		// Elapsed milliseconds are divided to whole seconds. A resume 90 s after the last check
		// skips; one at 121 s checks. The timestamp is updated even when checkActNotif returns
		// early because no user is logged in.
		if (lastCheckActNotifTime == null || ((new Date().getTime() - lastCheckActNotifTime.getTime()) / 1000) > 120) {
			checkActNotif();
			lastCheckActNotifTime = new Date();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Once a dialog has been shown this stays non-null, so checkActNotif makes no further requests
	 * in this activity instance.
	 */
	private ConfirmDialog checkActNotifDialog;
	private Date lastCheckActNotifTime = null;

	private void checkActNotif() {
		if (Const.LoginUser == null) {
			return;
		}
		if (checkActNotifDialog != null) {
			return;
		}

		// Request failures are ignored, and any parse error in the response is swallowed silently.
		String url = Api.userActNofit(Const.LoginUser.UserId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, url, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject obj = new JSONObject(responseString);
					// optBoolean yields false when "notif" is absent or not a boolean, so no
					// dialog appears.
					boolean notif = obj.optBoolean("notif");
					if (notif) {
						checkActNotifDialog = AppDialog.showConfirmDialog(Main2Activity.this, "去看看", "稍后再说",
								"您有新的访客互动消息，赶紧去看看吧！",
								new ConfirmDialog.ActionListener() {
									public void onAction(int position, final ConfirmDialog dlg, final Object extra) {
										// OK opens the user activity screen for the logged-in user
										// with act-dir false. Cancel sets the self fragment's
										// visitor flag. Both choices dismiss the dialog.
										if (position == ConfirmDialog.ACTION_OK) {
											Intent intent = new Intent(Main2Activity.this, UserActActivity.class);
											intent.putExtra("user-id", Const.LoginUser.UserId);
											intent.putExtra("act-dir", false);
											Main2Activity.this.startActivity(intent);
										}
										if (position == ConfirmDialog.ACTION_CANNEL) {
											MyselfFragment.myvisitor_flag = true;
										}
										dlg.dismiss();
									}
								});
					}
				} catch (Exception e) {
				}
			}

		});
	}
	
    /**
     * Volatile because the timer thread writes canQuit while the UI thread reads it.
     */
    volatile Timer timer;
    volatile boolean canQuit = false;
	  @Override
	  public void onBackPressed() {
		  // Cancels any pending reset first, so each press starts a fresh two-second window.
		  if (timer != null) {
			  timer.cancel();
			  timer = null;
		  }
		  
		  // A second press inside the window runs the default back handling, then kills the
		  // process.
		  if (this.canQuit) {
			  super.onBackPressed();
			  Process.killProcess(Process.myPid());
			  System.exit(0);
			  return;
		  }	  
	      Toast.makeText(this, R.string.pressback_two_quit, Toast.LENGTH_SHORT).show();
	      this.canQuit = true;
	      // The timer thread is a daemon. For example, a press at 0 s shows the toast, a press at
	      // 1.5 s quits, but a press at 2.5 s shows the toast again.
	      timer = new Timer(true);
	      TimerTask task = new TimerTask() {
	          @Override
	          public void run() {
	              canQuit = false;
	          }
	      };
	      timer.schedule(task, 2000L);
	  }
}
