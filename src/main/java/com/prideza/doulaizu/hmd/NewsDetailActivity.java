/*
 * Shows one news item, passed in as a serialized extra, in a WebView and lets the user praise it
 * or share its link to the WeChat timeline. onCreate registers with the WeChat API, reads the
 * item, wires the action bar and buttons, starts a background refresh through reloadNews, then
 * initWebView loads the page. The share button runs a worker thread that posts SHOW_LOADING,
 * CLOSE_LOADING and SHARE_START messages to the handler, which builds and sends the share request;
 * onResp reports the result. Every path reads the shared news field, which a successful refresh
 * replaces.
 */
package com.prideza.doulaizu.hmd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.model.News;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.libs.network.Network;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends $BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

	private News news; // 上个界面传来的对象
	private IWXAPI api;
	private ProgressBar downloadNotification;
	private WebView webview;
	private ActionBarController.BaseActionBar actionBarController;

	/**
	 * Message codes read by handler; the share thread sends them in this order: show, close,
	 * share.
	 */
	private static final int SHOW_LOADING = 1;
	private static final int CLOSE_LOADING = 2;
	private static final int SHARE_START = 3;


	/**
	 * Created in a field initializer on the main thread, so it runs the worker thread's messages
	 * on the main thread, where views and the WeChat request can be touched.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == SHOW_LOADING) {
				showDialogLoading();
				return true;
			}
			if (msg.what == CLOSE_LOADING) {
				closeDialogLoading();
				return true;
			}

			if (msg.what == SHARE_START) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = news.out_link;
				WXMediaMessage wxmsg = new WXMediaMessage(webpage);
				wxmsg.title = news.desc;
				wxmsg.description = news.desc;

				Bitmap bitmap = null;
				// A null obj means no thumbnail reached the handler, so the launcher icon is used
				// instead.
				if (msg.obj == null) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				} else {
					bitmap = (Bitmap) msg.obj;
				}

				wxmsg.thumbData = Utils.bmpToByteArray(bitmap, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = wxmsg;
				// Targets the timeline scene rather than a single chat.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration must precede handleIntent so that a request or response carried by the
		// launching intent is delivered to onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);

		setContentView(R.layout.activity_newsdetail);
		news = (News) getIntent().getSerializableExtra("news");
		// Finishing and returning here keeps every later step from reading a null news.
		if (news == null) {
			finish();
			return;
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.actionBarController =
				new ActionBarController.ActionBarTwo(this)
						.showBarType(ActionBarController.ActionBarTwo.LEFT_GROUP | ActionBarController.ActionBarTwo.CENTER$TV)
						;

		// Starts blank; onReceivedTitle fills it once the page reports its title.
		actionBarController.setTextSource(ActionBarController.ActionBarTwo.CENTER$TV, "");
		actionBarController.setTextSource(ActionBarController.ActionBarTwo.LEFT_GROUP, getIntent().getStringExtra("group"));
		actionBarController.setOnclickListener(ActionBarController.ActionBarTwo.LEFT_GROUP, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		downloadNotification = (ProgressBar) findViewById(R.id.downloadNotification);
		image_nonetwork = findViewById(R.id.image_nonetwork);
		btn_share = findViewById(R.id.btn_share);
		btn_praise = findViewById(R.id.btn_praise);
		text_praise_times = (TextView) findViewById(R.id.text_praise_times);
		text_praise_times.setText(news.praise_times + "人点赞");

		btn_share.setOnClickListener(this);
		btn_praise.setOnClickListener(this);

		webview = (WebView) findViewById(R.id.web_view);
		// The refresh is asynchronous, so initWebView still loads out_link from the object passed
		// in, not from the refreshed one.
		reloadNews(news.news_id);

		initWebView();
	}

	/**
	 * Only one of these is set per chooser: the single-Uri one by the older openFileChooser forms,
	 * the array one by onShowFileChooser; onActivityResult answers and clears whichever is set.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	private final static int FILECHOOSER_RESULTCODE = 1;

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webview.setWebViewClient(new webViewClient());
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setBlockNetworkImage(false);
		setting.setBlockNetworkLoads(false);
		setting.setSupportZoom(true);
		setting.setLoadsImagesAutomatically(true);
		// The page is requested first; checkNetwork may then hide the WebView and show the
		// no-network image instead.
		webview.loadUrl(Api.newDetail(news.out_link));
		checkNetwork();
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A 20-character title keeps its first 12 characters plus an ellipsis, 13 in all;
				// titles of 12 or fewer pass unchanged.
				if (title.length() > 12)
					title = title.substring(0, 12) + "…";
				actionBarController.setTextSource(ActionBarController.ActionBarTwo.CENTER$TV, title);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Any value below 100 keeps the dialog and bar shown; only 100 closes them,
				// through the overload that takes 500.
				if (newProgress < 100) {
					showDialogLoading();
					downloadNotification.setVisibility(View.VISIBLE);
				} else {
					closeDialogLoading(500);
					downloadNotification.setVisibility(View.INVISIBLE);
				}
				downloadNotification.setProgress(newProgress);

			}

			// Hidden WebChromeClient callbacks used by the WebView for file uploads
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				NewsDetailActivity.this.startActivityForResult(Intent.createChooser(i, "选择文件"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				NewsDetailActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				NewsDetailActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			// Android 5.0 and later call this one instead of openFileChooser.
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				mFilePathCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				NewsDetailActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
				// Returning true tells the WebView the result will come back through
				// filePathCallback.
				return true;
			}

		});


	}

	/**
	 * Fetches the item by id and, if it parses to a non-null News, swaps it into the news field;
	 * on null or a JSON error the old object stays and the error is only logged.
	 */
	private void reloadNews(int news_id) {
		AsyncHttpClient client = new AsyncHttpClient();
		String api = Api.news(news_id);
		client.get(this, api, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				Utils.showShortToast(NewsDetailActivity.this, "请求失败！");
			}

			@Override
			public void onSuccess(int i, Header[] headers, String json) {
				try {
					News news = News.parse(new JSONObject(json));
					if (news != null) {
						NewsDetailActivity.this.news = news;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent intent) {
		// A cancelled pick or a missing intent gives null to each waiting callback, so the page is
		// never left waiting.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mFilePathCallback != null) {
				Uri picked = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				// The array callback gets null, not an empty array, when nothing was picked.
				mFilePathCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
				// Cleared so a later chooser result cannot reach a callback that was already
				// answered.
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

	/**
	 * Shows exactly one of the WebView or the no-network image; it is called again after each
	 * in-app navigation.
	 */
	private void checkNetwork() {
		if (!Network.isConnected(this)) {
			webview.setVisibility(View.GONE);
			image_nonetwork.setVisibility(View.VISIBLE);
		} else {
			webview.setVisibility(View.VISIBLE);
			image_nonetwork.setVisibility(View.GONE);
		}
	}

	private View image_nonetwork;
	private View btn_share, btn_praise;
	private TextView text_praise_times;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_share:
				// Fetching and resizing the thumbnail to 150 by 100 happens off the main thread;
				// the messages hand the result back to handler.
				new Thread(){
					@Override
					public void run() {
						// 开启分享动画
						Message msg1 = new Message();
						msg1.what = SHOW_LOADING;
						handler.sendMessage(msg1);
						// 加载分享缩略图
						Bitmap bitmap = Utils.GetLocalOrNetBitmap(news.image_url);
						bitmap = Utils.resizeImage(bitmap, 150, 100);
						try {
							// Keeps the loading dialog up for at least 1.5 seconds before the
							// share starts.
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 关闭分享动画
						Message msg2 = new Message();
						msg2.what = CLOSE_LOADING;
						handler.sendMessage(msg2);
						// 开始分享
						Message msg3 = new Message();
						msg3.what = SHARE_START;
						msg3.obj = bitmap;
						handler.sendMessage(msg3);
					}
				}.start();

				break;
			// Sends the praise request for the current id; the count shown changes only when the
			// server answers with result true.
			case R.id.btn_praise:
				String api = Api.newsPraise(news.news_id);
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(this, api, new TextHttpResponseHandler("utf-8") {
					@Override
					public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
						Utils.showShortToast(NewsDetailActivity.this, "操作失败！");
					}

					@Override
					public void onSuccess(int i, Header[] headers, String data) {
						try {
							JSONObject result = new JSONObject(data);
							// optBoolean yields false when the key is missing or not a boolean,
							// which counts as failure.
							if (result.optBoolean("result")) {
								Utils.showShortToast(NewsDetailActivity.this, "操作成功！");
								// The local count goes up at once; reloadNews then refreshes the
								// stored item without rewriting the label.
								news.praise_times++;
								text_praise_times.setText(news.praise_times + "人点赞");
								reloadNews(news.news_id);
							} else {
								Utils.showShortToast(NewsDetailActivity.this, "操作失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				break;
			default:
				break;
		}
	}

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Adds the current time in milliseconds to the type, so "webpage" at time 12345 gives
	 * "webpage12345"; a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
		// No request types are handled, so incoming requests are ignored.
		switch (req.getType()) {
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// ERR_UNSUPPORT and any code not listed show no message.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Utils.showLongToast(NewsDetailActivity.this, "恭喜，微信分享成功");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Utils.showLongToast(NewsDetailActivity.this,"取消微信分享");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Utils.showLongToast(NewsDetailActivity.this, "分享失败[未知错误]");
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				break;
		}
	}

	/**
	 * Keeps link navigation inside this WebView and sends telephone links to the dialer.
	 */
	class webViewClient extends WebViewClient {

		@SuppressLint("DefaultLocale")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				String lower = url.toLowerCase();
				if (lower.startsWith("tel")) {
					Intent ii = new Intent(Intent.ACTION_DIAL, Uri.parse(lower.replace("//", "")));
					ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(ii);
				} else {
					// Any other link loads in the same WebView, and the network check runs again
					// for it; returning true stops the system from opening the link itself.
					view.loadUrl(url);
					checkNetwork();
				}
			}
			return true;
		}
	}

}
