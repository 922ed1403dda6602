/*
 * Shows a fullscreen, title-less start screen while it loads the saved login through
 * Const.InitLogin and fetches app settings from Api.setting(). A reply that parses as a JSON
 * object is kept in Const.Setting, and only then does gotoMain schedule the switch to
 * Main2Activity. An unparsable reply or a failed request shows a toast and closes this screen
 * instead.
 */
package com.prideza.doulaizu.hmd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.utils.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Const.InitLogin(this);
            // requestWindowFeature must run before setContentView, because Android rejects feature
            // requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_start);
            AsyncHttpClient ahc = new AsyncHttpClient();
            String api = Api.setting();
            // The client decodes the reply body as UTF-8 and calls back on the thread that made
            // the request, which here is the main thread.
            ahc.get(this, api, new TextHttpResponseHandler("utf-8") {
            	@Override
            	public void onSuccess(int statusCode, Header[] headers, String responseString) {
            		try {
            			// A body that is not a JSON object throws here, so Const.Setting is
            			// replaced only by a parsed object and gotoMain is skipped.
            			Const.Setting = new JSONObject(responseString);
            			gotoMain();
            		} catch (JSONException e) {
            			Utils.showShortToast(SplashActivity.this, "获取设置失败！");
            			e.printStackTrace();
            			SplashActivity.this.finish();
            		}
            	}

            	@Override
            	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            		// A failed request shows the toast and closes, as an unreadable reply does.
            		Utils.showShortToast(SplashActivity.this, "获取设置失败！");
            		SplashActivity.this.finish();
            	}
            });
        }

	/**
	 * Waits 2000 ms, then finishes so Back does not return here. Nothing opens if the user has left
	 * meanwhile.
	 */
	private void gotoMain() {
		int delayMiliseconds = 2000;
		// The Handler binds to the current thread's looper, so run() executes on the UI thread
		// where the activity switch happens.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                if (SplashActivity.this.isFinishing()) return;
                Intent mainIntent = new Intent(SplashActivity.this,Main2Activity.class); 
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish(); 
            }
       }, delayMiliseconds );
	}
}
