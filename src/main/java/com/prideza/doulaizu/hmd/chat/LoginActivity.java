/*
 * Signs a user in with a name and password, pre-filling both from the saved app settings. Tapping
 * login sends the credentials through Api.userLogin and shows a loading dialog. After the reply
 * arrives, it waits one second before delay parses it. On success the raw response is stored as
 * login info and Const.InitLogin runs; the name is then saved, along with the password only when
 * the remember flag is set, and the screen closes. The register and reset buttons open their own
 * screens.
 */
package com.prideza.doulaizu.hmd.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.$BaseActivity;
import com.prideza.doulaizu.hmd.ActionBarController;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.utils.KeyBoardUtils;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends $BaseActivity implements View.OnClickListener{
	private ActionBarController.BaseActionBar actionBarController;
	private EditText username, password;
	private Button button_login;
	private View button_reg,button_pw_reset;
	private ImageView img_remeber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		actionBarController = new ActionBarController.ActionBarThree(this).showBarType(ActionBarController.ActionBarThree.CENTER$TV |ActionBarController.ActionBarThree.LEFT$BTN);
		actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "登录");
		ViewReader Reader=new ViewReader(this);
		password = Reader.getEditText(R.id.password);
		username = Reader.getEditText(R.id.username);
		button_login=Reader.getButton(R.id.button_login);
		button_reg=Reader.getView(R.id.button_reg);
		button_pw_reset=Reader.getView(R.id.button_pw_reset);
		img_remeber=Reader.getImageView(R.id.img_remeber);

		String user,pass;
		user=Const.getAppSettingData(this).getConfig("username");
		pass=Const.getAppSettingData(this).getConfig("password");
		if(!TextUtils.isEmpty(user)){
			username.setText(user);
		}
		// The stored password is shown only when the remember flag is also set; the username is
		// filled whenever one was saved.
		if(!TextUtils.isEmpty(pass)&&Const.getAppSettingData(this).getConfigBoolean("remember")){
			password.setText(pass);
		}
		// Each tap writes the opposite of the current remember flag as "0" or "1", which
		// getConfigBoolean reads back on the next check.
		img_remeber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//是否记住密码
			Const.getAppSettingData(LoginActivity.this).setConfig("remember",Const.getAppSettingData(LoginActivity.this).getConfigBoolean("remember")?"0":"1");
			}
		});
		button_login.setOnClickListener(this);
		button_reg.setOnClickListener(this);
		button_pw_reset.setOnClickListener(this);
		KeyBoardUtils.openKeybord(username, LoginActivity.this);
	}

	private void login(final String username,final String password){
		String api= Api.userLogin(username,password);
		AsyncHttpClient client=new AsyncHttpClient();
		client.setURLEncodingEnabled(false); // Api has encoded the values; decoding them again would split them
		super.showDialogLoading();
		client.get(this,api,new TextHttpResponseHandler("utf-8") {
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable error) {
				Utils.showShortToast(LoginActivity.this, "请求失败！");
				// Closes the dialog after 1000 ms, so a failure keeps the dialog up for about as
				// long as the delayed success path does.
				LoginActivity.super.closeDialogLoading(1000);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,final String responseString) {
				// Handing the reply to delay one second later keeps the loading dialog visible;
				// delay runs on the looper of the thread that calls onSuccess.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						delay(username,password,responseString);
					}
				}, 1000);
			}
		});
	}

	private void delay(String name,String pass,String data){
		try{
			// optInt gives 0 when "code" is missing, so such a reply is treated as a success and
			// goes on to InitLogin.
			int code=new JSONObject(data).optInt("code");
			if(code==1){
				Utils.showShortToast(this,"用户名或者密码错误");
				super.closeDialogLoading();
				return;
			}
			if(code==-1){
				Utils.showShortToast(this,"用户不存在");
				super.closeDialogLoading();
				return;
			}
			// Any code other than 1 or -1 reaches here, e.g. 0, and the whole response text is
			// stored before Const.InitLogin decides whether the login worked.
			Const.getAppSettingData(this).setUserLoginInfo(data);
			if(Const.InitLogin(this)) {
				Const.getAppSettingData(this).setConfig("username",name);
				// When remember is off, an empty string overwrites any password saved earlier.
				Const.getAppSettingData(this).setConfig("password",Const.getAppSettingData(this).getConfigBoolean("remember")?pass:"");
				finish();
			}else{
				Utils.showShortToast(this,"账号登录失败");
			}
		}catch(Exception e){
			// Malformed JSON or an exception from the settings calls ends here and shows the same
			// message as a failed InitLogin.
			e.printStackTrace();
			Utils.showShortToast(this,"账号登录失败");
		}
		// Reached on success and failure alike, after finish on success, so every path out of
		// delay closes the dialog.
		super.closeDialogLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {switch(v.getId()){
		case R.id.button_login:
			String text_username=username.getText().toString(),
					text_password=password.getText().toString();
			login(text_username,text_password);
			break;
		case R.id.button_reg:
			Intent intent=new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.button_pw_reset:
			Intent intent2=new Intent();
			intent2.setClass(this, RecoverPasswordActivity.class);
			startActivity(intent2);
			break;
	}
		// Runs after every click handled here, so the keyboard is hidden before the request starts
		// or the next screen opens.
		KeyBoardUtils.closeKeybord(password, LoginActivity.this);
	}
}
