/*
 * Collects a report about a person (name, ID card number, reporter's name and phone, description)
 * and sends it to the server in one GET request. onCreate inflates the layout, binds the fields
 * through getView and routes both buttons to onClick. The submit button leads to reqCreate, which
 * checks the input before building the request. The activity closes itself once the server answers
 * with success.
 */
package com.prideza.doulaizu.hmd.blacklist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.prideza.libs.utils.RegexUtil;

import org.apache.http.Header;

/**
 * 我要举报
 */
public class HmdCreateActivity extends Activity implements View.OnClickListener {
	private ViewReader reader;
	private EditText text_name;
	private EditText text_cardno;
	private EditText text_do_persoon;
	private EditText text_do_persoon_tel;
	private Button button_uploadfile;
	private EditText text_desc;
	private Button button_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hmdcreate);
		reader = new ViewReader(this);
		// getView must follow setContentView, because the views are looked up in that layout. It
		// must also precede the listener calls below, which use the fields it fills.
		getView();
		//设置监听器
		button_uploadfile.setOnClickListener(this);
		button_submit.setOnClickListener(this);
	}
	public void getView(){
		// The name field is bound to the view with id text_companyname.
		text_name=reader.getEditText(R.id.text_companyname);
		text_cardno=reader.getEditText(R.id.text_cardno);
		text_do_persoon=reader.getEditText(R.id.text_do_persoon);
		text_do_persoon_tel=reader.getEditText(R.id.text_do_persoon_tel);
		button_uploadfile=reader.getButton(R.id.button_uploadfile);
		text_desc=reader.getEditText(R.id.text_desc);
		button_submit=reader.getButton(R.id.button_submit);
	}
	/**
	 * 处理所有的按钮事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_submit:
			reqCreate();
			break;
		case R.id.button_uploadfile:
			Utils.showShortToast(this, "上传");
			break;
		}
	}
	/**
	 * 发送创建请求
	 * 背景执行
	 */
	private void reqCreate() {
		String name=text_name.getText().toString().trim();
		String cardno=text_cardno.getText().toString().trim();
		String do_persoon=text_do_persoon.getText().toString().trim();
		String do_persoon_tel=text_do_persoon_tel.getText().toString().trim();
		String desc=text_desc.getText().toString().trim();//没有检查
		//参数检查
		if(name.length()<1){
			Utils.showShortToast(this, "被举报人不能为空");
			return;
		}
		if(!RegexUtil.isIdCardNo(cardno)){
			Utils.showShortToast(this, "身份证填写不正确");
			return;
		}
		if(do_persoon.length()<1){
			Utils.showShortToast(this, "举报人不能为空");
			return;
		}
		if(!RegexUtil.isMobile(do_persoon_tel)){
			Utils.showShortToast(this, "手机号码填写错误");
			return;
		}
		String api = Api.hmdCreate();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// All five values go as query parameters, and the description is sent even when empty.
		params.put("name", name);
		params.put("idnumber", cardno);
		params.put("proscuter", do_persoon);
		params.put("prosecutetel", do_persoon_tel);
		params.put("accusationcause", desc);
		// Any failure, network or non-success status, shows one toast and leaves the form filled
		// in, so it can be submitted again.
		client.get(this, api, params, new TextHttpResponseHandler("utf-8") {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showShortToast(HmdCreateActivity.this, "请求失败！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// Success closes the screen without reading the response body.
				Utils.showLongToast(HmdCreateActivity.this, "提交成功！");
				HmdCreateActivity.this.finish();
			}
		});
	}
}
