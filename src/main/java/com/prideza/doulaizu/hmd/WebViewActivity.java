/*
 * Shows the web page named by the "url_page" extra and finishes at once when the extra is missing
 * or empty. The chrome client puts the page title (cut to 15 characters) in the action bar and
 * drives a progress bar. It also sends the page's file-upload requests to a system content
 * chooser, and onActivityResult returns the picked Uri through whichever callback was stored. The
 * client class keeps link navigation inside this view, except links starting with "tel", which
 * open the dialer. Both back paths start SplashActivity first when Main2Activity.IsRunning is
 * false.
 */
package com.prideza.doulaizu.hmd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.prideza.libs.network.Network;

public class WebViewActivity extends Activity {
	private ProgressBar downloadNotification;
	private WebView webview;
	private ActionBarController.BaseActionBar actionBarController;
	private View image_nonetwork;
	/**
	 * Older WebViews hand over a single-Uri callback and newer ones an array callback; each is
	 * answered once and then cleared in onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Request code that ties the chooser result back to the stored callbacks.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		downloadNotification = (ProgressBar) findViewById(R.id.downloadNotification);
		// Resizing keeps form fields in view above the soft keyboard, and the keyboard starts
		// hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		actionBarController = new ActionBarController.ActionBarThree(this).showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV);
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "");
		actionBarController.setOnclickListener(ActionBarController.ActionBarThree.LEFT$BTN, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same rule as onBackPressed: leaving this page starts SplashActivity when
				// Main2Activity.IsRunning is false.
				if (!Main2Activity.IsRunning) {
					Intent intent = new Intent(WebViewActivity.this, SplashActivity.class);
					startActivity(intent);
				}
				WebViewActivity.this.finish();
			}
		});

		image_nonetwork = findViewById(R.id.image_nonetwork);
		webview = (WebView) findViewById(R.id.web_view);
		webview.setWebViewClient(new webViewClient());

		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setBlockNetworkImage(false);
		setting.setBlockNetworkLoads(false);
		setting.setSupportZoom(true);
		setting.setLoadsImagesAutomatically(true);
		String url_page = getIntent().getStringExtra("url_page");
		if (TextUtils.isEmpty(url_page)) {
			finish();
			return;
		}
		webview.loadUrl(url_page);
		// The network check runs only here and on each in-view navigation; it does not follow
		// later connectivity changes.
		checkNetwork();
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				String shownTitle = title;
				// A 20-character title shows as its first 15 characters plus "…".
				if (title.length() > 15) {
					shownTitle = title.substring(0, 15) + "…";
				}
				actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, shownTitle);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar shows while loading and hides at 100 but keeps its space because it is
				// INVISIBLE, not GONE.
				if (newProgress < 100) {
					downloadNotification.setVisibility(View.VISIBLE);
				} else {
					downloadNotification.setVisibility(View.INVISIBLE);
				}
				downloadNotification.setProgress(newProgress);
			}

			// WebChromeClient's public API does not declare the openFileChooser variants; older
			// WebViews call them by signature, so they stay public though nothing here calls them.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				WebViewActivity.this.mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "选择文件"),
                        FILECHOOSER_RESULTCODE);

			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				WebViewActivity.this.mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				WebViewActivity.this.mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);

			}

			// Android 5.0 and later call this one instead of openFileChooser.
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Returning true means the app must answer this callback, which onActivityResult
				// does, with null on cancel.
				mFilePathCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			if (!Main2Activity.IsRunning) {
				Intent intent = new Intent(this, SplashActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	private void checkNetwork() {
		if (!Network.isConnected(this)) {
			webview.setVisibility(View.GONE);
			image_nonetwork.setVisibility(View.VISIBLE);
		} else {
			webview.setVisibility(View.VISIBLE);
			image_nonetwork.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mFilePathCallback != null) {
				// On cancel or empty data the callback gets null, so the page can start another
				// upload instead of waiting.
				Uri picked = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				mFilePathCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
				mFilePathCallback = null;
			}
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}

	}

	class webViewClient extends WebViewClient {

		@SuppressLint("DefaultLocale")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				String lower = url.toLowerCase();
				if (lower.startsWith("tel")) {
					Intent ii = new Intent(Intent.ACTION_DIAL,
							Uri.parse(lower.replace("//", "")));
					ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(ii);
				} else {
					// Loading here and returning true keeps every other link in this WebView
					// instead of an outside browser.
					view.loadUrl(url);
					checkNetwork();
				}
			}
			return true;
		}
	}

}
