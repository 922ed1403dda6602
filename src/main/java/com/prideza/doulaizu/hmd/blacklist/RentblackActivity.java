/*
 * Shows the blacklist lookup page inside a WebView, starting from a URL that the Const.Setting
 * value under "heimingdan" may replace. onCreate builds the action bar and sets up the WebView. It
 * attaches a client that keeps every link inside the view and a chrome client that drives the
 * progress bar and opens file choosers. File requests from the page are held in mUploadMessage or
 * mFilePathCallback until onActivityResult answers them. The back button and the left bar button
 * leave the same way: SplashActivity is opened first when MainActivity.IsRunning is false.
 */
package com.prideza.doulaizu.hmd.blacklist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.ActionBarController;
import com.prideza.doulaizu.hmd.MainActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.SplashActivity;
import com.prideza.libs.network.Network;

/**
 * 黑名单查询
 */
public class RentblackActivity extends Activity {
	private static final int FILECHOOSER_RESULTCODE = 1;
	private WebView webview;
	private View image_nonetwork;
	/**
	 * Default start page; onCreate replaces it with the configured value when one is present.
	 */
	String url = "http://blacklist.example/blacklist/phoneApp?device=android";
	private ActionBarController.BaseActionBar actionBarController;
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// Any exception from the settings lookup leaves the default URL in place.
			url = Const.Setting.optString("heimingdan", url);
		}catch (Exception e){}
		setContentView(R.layout.activity_webview);
		// Looked up before the chrome client is attached, because onProgressChanged uses it on
		// every progress event.
		downloadNotification = (ProgressBar) findViewById(R.id.downloadNotification);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		actionBarController = new ActionBarController.ActionBarThree(this).showBarType(ActionBarController.ActionBarThree.LEFT$BTN |ActionBarController.ActionBarThree.CENTER$TV);
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "黑名单查询");
		actionBarController.setOnclickListener(ActionBarController.ActionBarThree.LEFT$BTN,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When MainActivity is not running, closing this screen alone would leave no app
				// screen behind, so SplashActivity is started before finish.
				if (!MainActivity.IsRunning) {
					Intent intent = new Intent(RentblackActivity.this, SplashActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		image_nonetwork = findViewById(R.id.image_nonetwork);
		webview = (WebView) findViewById(R.id.web_view);
		webview.setWebViewClient(new webViewClient());
		WebSettings setting = webview.getSettings(); // 获得webview的WebSettings对象
		setting.setJavaScriptEnabled(true); // 设置是否计算机能执行Javascript脚本
		setting.setDomStorageEnabled(true);
		setting.setBlockNetworkImage(false);
		setting.setBlockNetworkLoads(false);
		setting.setSupportZoom(true);
		setting.setLoadsImagesAutomatically(true);
		webview.loadUrl(url);// 载入这个链接的界面
		// Runs here and again on each followed link, switching between the WebView and the
		// no-network image.
		checkNetwork();
		webview.setWebChromeClient(new WebChromeClient()
		{
			// Each overload stores its callback and opens a chooser under the same request code,
			// so the pick always comes back through onActivityResult.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "选择文件"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
										String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

			// Android 5.0 and later call this one instead of openFileChooser.
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Kept until onActivityResult, which must answer it, even with null, so the page's
				// pending file request completes.
				mFilePathCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// 设置Activity的标题
				if (title.length()>14) {
					title=title.substring(0, 8)+"…";
				}
				actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "黑名单查询");
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// A value of 45 shows the bar at 45; at 100 it is hidden with INVISIBLE, so it
				// keeps its layout space.
				if (newProgress < 100) {
					downloadNotification.setVisibility(View.VISIBLE);
				} else {
					downloadNotification.setVisibility(View.INVISIBLE);
				}
				downloadNotification.setProgress(newProgress);

			}
		});
	}

	/**
	 * Shows exactly one of the WebView and the no-network image, depending on Network.isConnected.
	 */
	private void checkNetwork(){
		if(!Network.isConnected(this)){
			webview.setVisibility(View.GONE);
			image_nonetwork.setVisibility(View.VISIBLE);
		}else{
			webview.setVisibility(View.VISIBLE);
			image_nonetwork.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Steps back through the WebView history first; the activity closes only when no earlier
		// page remains.
		if (webview.canGoBack()) {
			webview.goBack();// 返回前一个页面
		} else {
			if (!MainActivity.IsRunning) {
				Intent intent = new Intent(this, SplashActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	class webViewClient extends WebViewClient {

		/**
		 * Loads every link in this same WebView and returns true so the system does not hand it to
		 * another app, then re-checks the network view.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);// 根据传入的参数再去加载新的网页

			checkNetwork();

			return true;
		}

	}

	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	private ProgressBar downloadNotification;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mFilePathCallback != null) {
				// A cancelled chooser or one that returns no data yields null rather than an empty
				// array.
				Uri picked = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				mFilePathCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
				// Cleared after delivery so a later result cannot answer the same request twice.
				mFilePathCallback = null;
			}
			// Only a callback stored by one of the openFileChooser overloads receives the single
			// Uri below.
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}

	}
}
