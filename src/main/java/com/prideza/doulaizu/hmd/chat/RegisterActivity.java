/*
 * Collects a phone number, SMS code, password, real name, optional gender and an incode for a new
 * account, and sends them as GET requests built by Api. The countdown button calls sendCode, which
 * checks the phone format and requests an SMS. The register button calls register, which checks
 * the fields in a fixed order and then submits them. Both requests report back only through
 * toasts, and a successful registration finishes the activity.
 */
package com.prideza.doulaizu.hmd.chat;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.hmd.ActionBarController;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.prideza.doulaizu.widget.CountDownButton;
import com.prideza.libs.utils.RegexUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener{
    private ActionBarController.BaseActionBar actionBarController;
    private ViewReader viewReader;
    private CountDownButton button_countdown;
    private Button button_register;
    private EditText txt_phone,txt_dynamic_code,txt_password,txt_realname,txt_incode;
    private RadioButton radio_male,radio_female;
    /**
     * Binds the views once; both buttons share this activity as their click listener, and onClick
     * routes by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        actionBarController=new ActionBarController.ActionBarOne(this);
        // The flags are OR-ed together so the bar shows both a centre title and a left button.
        actionBarController.showBarType(ActionBarController.ActionBarOne.CENTER$TV|ActionBarController.ActionBarOne.LEFT$BTN);
        actionBarController.setTextSource(ActionBarController.ActionBarOne.LEFT$BTN, "返回");
        actionBarController.setTextSource(ActionBarController.ActionBarOne.CENTER$TV, "注册");
        viewReader=new ViewReader(this);
        txt_phone =viewReader.getEditText(R.id.txt_phone);
        txt_dynamic_code =viewReader.getEditText(R.id.txt_dynamic_code);
        txt_password =viewReader.getEditText(R.id.txt_password);
        txt_realname =viewReader.getEditText(R.id.txt_realname);
        txt_incode =viewReader.getEditText(R.id.txt_incode);
        radio_male =viewReader.getRadioButton(R.id.radio_male);
        radio_female =viewReader.getRadioButton(R.id.radio_female);
        button_countdown =(CountDownButton) viewReader.getView(R.id.button_countdown);
        button_register =viewReader.getButton(R.id.button_register);
        viewReader.setOnclick(this, R.id.button_countdown, R.id.button_register);
    }
    /**
     * Sends the registration SMS only when RegexUtil accepts the trimmed phone; otherwise it shows
     * a prompt and starts no request and no countdown.
     */
    public void sendCode(View view){
        final String phone=txt_phone.getText().toString().trim();
        if(RegexUtil.isTel(phone)) {
            String api = Api.userRegSms(this,phone);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(this, api, new TextHttpResponseHandler("utf-8") {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(RegisterActivity.this,"短信发送失败",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try{
                        // A missing code key reads as 0, so a reply object without code counts as
                        // sent.
                        int code= new JSONObject(responseString).optInt("code");
                        if(code!=0){
                            Toast.makeText(RegisterActivity.this,"验证码发送失败",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(RegisterActivity.this,"验证码发送成功",Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        Toast.makeText(RegisterActivity.this,"验证码发送失败",Toast.LENGTH_SHORT).show();
                    }
                    // Reached after either branch of the JSON check, so the countdown starts with
                    // 120 for any reply, even an error code, but not on a network failure.
                    button_countdown.startCount(120);
                }
            });
        }else{
            Toast.makeText(RegisterActivity.this,"请填写完整手机号",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads every field trimmed and checks them in order, stopping at the first failure to show a
     * toast and focus that field; the request is sent only when all checks pass.
     */
    private void register(){
        final String phone = txt_phone.getText().toString().trim();
        final String password = txt_password.getText().toString().trim();
        final String dynamic_code = txt_dynamic_code.getText().toString().trim();
        final String realname = txt_realname.getText().toString().trim();
        final String incode = txt_incode.getText().toString().trim();
        // 未选性别时为null
        final Boolean gender = radio_male.isChecked() ? Boolean.TRUE : (radio_female.isChecked() ? Boolean.FALSE : null);
        // The order decides which message appears: a phone that isTel rejects is reported before
        // an empty password, and the length checks come after both.
        if (!RegexUtil.isTel(phone)) {
            Toast.makeText(this, "请填写完整手机号", Toast.LENGTH_SHORT).show();
            txt_phone.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            txt_password.requestFocus();
        } else if (phone.length() < 10) {
            Toast.makeText(this, "用户名只能手机号码", Toast.LENGTH_SHORT).show();
            txt_phone.requestFocus();
        } else if (password.length() < 6) {
            Toast.makeText(this, "密码长度不能少于6", Toast.LENGTH_SHORT).show();
            txt_password.requestFocus();
        } else if (dynamic_code.length() < 4) {
            Toast.makeText(this, "验证码输入不完整", Toast.LENGTH_SHORT).show();
            txt_dynamic_code.requestFocus();
        } else {
            // gender goes through as true, false or null when none is chosen; realname and incode
            // are not checked and may be empty.
            String api=Api.userReg(this,phone,password,realname,gender,incode,dynamic_code);
            AsyncHttpClient client=new AsyncHttpClient();
            client.setURLEncodingEnabled(false); // Api has encoded the values; decoding them again would split them
            client.get(this, api, new TextHttpResponseHandler("utf-8") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject json=new JSONObject(responseString);
                        // Codes -1 and 1 are checked before result, so a reply with code 1 reports
                        // the phone as already registered whatever result says.
                        if(json.optInt("code")==-1){
                            Utils.showLongToast(RegisterActivity.this, "验证码错误！");
                            return;
                        }
                        if(json.optInt("code")==1){
                            Utils.showLongToast(RegisterActivity.this, "该手机号已注册");
                            return;
                        }
                        // A missing result reads as false and shows the failure toast.
                        boolean result=json.optBoolean("result");
                        if(result){
                            Utils.showLongToast(RegisterActivity.this, "恭喜您，注册成功！");
                            // Closes the form only after a confirmed result; every other outcome
                            // keeps the entered values for another try.
                            RegisterActivity.this.finish();
                        }else{
                            Utils.showLongToast(RegisterActivity.this, "注册失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparsable bodies end up here rather than in onFailure, which covers
                        // only failed requests.
                        Utils.showLongToast(RegisterActivity.this, "操作错误");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Utils.showLongToast(RegisterActivity.this,"网络请求失败");
                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        // Two separate ifs; a view matches at most one of the ids.
        if(v.getId()==R.id.button_register){
            register();
        }
        if(v.getId()==R.id.button_countdown){
            sendCode(v);
        }
    }
}
