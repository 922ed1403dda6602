/*
 * Lists a user's interaction records, with the intent extras choosing the title and the adapter.
 * Loading takes two chained requests. reqUserActList parses the records into userActList, and then
 * reqPerson fetches address entries for every user id involved into addrDic. Only after both
 * succeed are the records appended to the adapter and the list refreshed; a failure at either step
 * shows a toast and leaves the list as it was.
 */
package com.prideza.doulaizu.hmd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.adapter.BaseUserActAdapter;
import com.prideza.doulaizu.adapter.UserAct2Adapter;
import com.prideza.doulaizu.adapter.UserActAdapter;
import com.prideza.doulaizu.model.PublicAddr;
import com.prideza.doulaizu.model.UserAct;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class UserActActivity extends $BaseActivity {

    /**
     * This is UserActAdapter when act-dir is true and UserAct2Adapter when it is false.
     */
    private BaseUserActAdapter userStateAdapter;
    private ActionBarController.BaseActionBar actionBarController;
    private List<UserAct> userActList;
    private int userId;
    private boolean actDir;
    private ListView listview;
    /**
     * Address entries keyed by user id; reqPerson fills the map, and the first entry seen for each
     * id is kept.
     */
    private HashMap<Integer, PublicAddr> addrDic = new HashMap<Integer, PublicAddr>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useract);
        // Missing extras give user id 0 and act-dir true, which means the "TA" title with
        // UserActAdapter.
        userId = getIntent().getIntExtra("user-id", 0);
        actDir = getIntent().getBooleanExtra("act-dir", true);
        actionBarController = new ActionBarController.ActionBarOne(this);
        actionBarController.showBarType(ActionBarController.ActionBarOne.LEFT$BTN | ActionBarController.ActionBarOne.CENTER$TV);
        if (actDir) {
            actionBarController.setTextSource(ActionBarController.ActionBarOne.CENTER$TV, "TA的互动动态");
        } else {
            actionBarController.setTextSource(ActionBarController.ActionBarOne.CENTER$TV, "我的访客互动记录");
        }
        if (actDir) {
            userStateAdapter = new UserActAdapter(this);
        } else {
            userStateAdapter = new UserAct2Adapter(this);
        }
        // The map is handed over while it is still empty, and entries arrive only in reqPerson,
        // before the records are added.
        userStateAdapter.setDic(addrDic);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(userStateAdapter);
        reqUserActList();
    }

    public void reqUserActList() {
        String api = Api.userActList(userId, actDir);
        AsyncHttpClient ahc = new AsyncHttpClient();
        ahc.get(this, api, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(UserActActivity.this, "请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jo = new JSONObject(responseString);
                    JSONArray ja = jo.getJSONArray("list");
                    userActList = UserAct.parse(ja);
                    // reqPerson reads userActList, so it is started only once the records have
                    // been parsed.
                    reqPerson();
                } catch (JSONException e) {
                    // A malformed response, or one without its list, leaves the list empty and
                    // shows the failure toast.
                    e.printStackTrace();
                    Toast.makeText(UserActActivity.this, "请求失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressLint("UseSparseArrays")
    public void reqPerson() {
        // The loading dialog covers only this second request, and both callbacks close it.
        super.showDialogLoading();
        String userIds = "";
        // Both ids of every record are joined, each followed by a comma, with duplicates kept. For
        // example, records 5→7 and 5→9 give "5,7,5,9,".
        for (UserAct userAct : userActList) {
            userIds += userAct.user_id + "," + userAct.to_user_id + ",";
        }
        String url = Api.userAddrListByUserIds(userIds);
        AsyncHttpClient ahc = new AsyncHttpClient();
        ahc.get(this, url, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(UserActActivity.this, "请求失败！", Toast.LENGTH_SHORT).show();
                UserActActivity.super.closeDialogLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                UserActActivity.super.closeDialogLoading();
                try {
                    List<PublicAddr> publicAddrList = PublicAddr.parse(responseString);
                    for (PublicAddr publicAddr : publicAddrList) {
                        // An id that is already present keeps its first entry, so repeats in the
                        // reply or from an earlier load are ignored.
                        if (!addrDic.containsKey(publicAddr.userInfo.UserId)) {
                            addrDic.put(publicAddr.userInfo.UserId, publicAddr);
                        }
                    }
                    // Records are appended to the adapter's list rather than swapped in, so
                    // running reqUserActList again would add them a second time.
                    userStateAdapter.getList().addAll(userActList);
                    userStateAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UserActActivity.this, "请求失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
