/*
 * Collects nine typed-in fields of an entry and submits them to the server at Api.diucheCreate.
 * onCreate binds the EditText fields through ViewReader. submitClick calls reqCreate, which reads
 * and trims every field, puts each one under its server parameter name and sends one GET request.
 * A success shows a toast and closes the screen, while a failure only shows a toast and leaves the
 * form filled for another try.
 */
package com.prideza.doulaizu.hmd.blacklist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import org.apache.http.Header;

public class DiucheCreateAcivity extends Activity{
    private ViewReader reader;
    private EditText text_car_no;
    private EditText text_car_type;
    private EditText text_car_color;
    private EditText text_car_comp;
    private EditText text_tel;
    private EditText text_lose_time;
    private EditText text_car_thief;
    private EditText text_car_idcard;
    private EditText text_desc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diuchecreate);
        reader = new ViewReader(this);
        getView();
    }

    private void getView(){
        text_car_no=reader.getEditText(R.id.text_car_no);
        text_car_type=reader.getEditText(R.id.text_car_type);
        text_car_color =reader.getEditText(R.id.text_car_color);
        text_car_comp =reader.getEditText(R.id.text_car_comp);
        // The telephone value is read from the view with id text_companytel1.
        text_tel =reader.getEditText(R.id.text_companytel1);
        text_lose_time =reader.getEditText(R.id.text_lose_time);
        text_car_thief =reader.getEditText(R.id.text_car_thief);
        text_car_idcard =reader.getEditText(R.id.text_car_idcard);
        text_desc =reader.getEditText(R.id.text_desc);
    }

    /**
     * android:onClick of the submit button in activity_diuchecreate.
     */
    public void submitClick(View v){
        reqCreate();
    }

    /**
     * No field is checked here, so blank inputs go out as empty-string parameters.
     */
    private void reqCreate(){
        String carno=text_car_no.getText().toString().trim();
        String type=text_car_type.getText().toString().trim();
        String color=text_car_color.getText().toString().trim();
        String comp=text_car_comp.getText().toString().trim();
        String tel=text_tel.getText().toString().trim();
        String time=text_lose_time.getText().toString().trim();
        String thief=text_car_thief.getText().toString().trim();
        String idcard=text_car_idcard.getText().toString().trim();
        String desc=text_desc.getText().toString().trim();
        String url = Api.diucheCreate();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("l_carno", carno);
        params.put("l_cartype", type);
        params.put("l_carcolor", color);
        params.put("company", comp);
        params.put("telephone", tel);
        params.put("l_time", time);
        params.put("cheatername", thief);
        params.put("cheaterid", idcard);
        params.put("mark", desc);
        // With GET, the client appends the params to the URL as an encoded query string rather
        // than sending them in a body.
        client.get(this, url, params, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.showShortToast(DiucheCreateAcivity.this, "请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Any success status closes the form without reading the response body, so the
                // toast does not depend on what the server replies.
                Utils.showLongToast(DiucheCreateAcivity.this, "提交成功！");
                DiucheCreateAcivity.this.finish();
            }
        });
    }
}
