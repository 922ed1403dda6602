/*
 * Looks up an ID number on the server and shows a rolling card of recent entries plus three
 * counters. onCreate binds the views, wires a custom on-screen keypad that replaces the system
 * keyboard for text_search, and fires reqeustStat and reqeustRecent. The keypad listener builds
 * the number in the string field and mirrors it into text_search. The search button accepts only
 * 15 or 18 characters and passes them to reqeustSearch, which opens HmdListDialog for matches or
 * an alert otherwise. The recent list drives timer1, whose ticks call next to advance current and
 * refill the card, and onDestroy cancels timer1.
 */
package com.prideza.doulaizu.hmd.blacklist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.dialog.HmdListDialog;
import com.prideza.doulaizu.hmd.ActionBarController;
import com.prideza.doulaizu.hmd.Main2Activity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.SplashActivity;
import com.prideza.doulaizu.hmd.WebViewActivity;
import com.prideza.doulaizu.model.Hmd;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HmdActivity extends Activity implements View.OnClickListener {
    private ActionBarController.BaseActionBar actionBarController;
    private View button_search;
    private EditText text_search;
    private ViewReader reader;
    private TextView text_stat_today;
    private TextView text_stat_total;
    private TextView text_stat_shixin_total;
    private View button_createhmd;
    private TextView text_person;
    private TextView text_cardno;
    private TextView text_reason;
    private TextView text_do_person;
    private TextView text_do_person_phone;
    private TextView text_time;
    private TextView text_compny;
    /**
     * Set by the recent-list handler and read by next. The timer is only created when the list is
     * non-empty, which keeps the modulo in next away from a zero size.
     */
    private List<Hmd> recentHmdList;
    /**
     * Stays null when the recent request fails, fails to parse or returns an empty list, which is
     * why onDestroy checks it first.
     */
    private Timer timer1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hmd);
        reader = new ViewReader(this);
        getView();
        // The keypad starts hidden. Tapping the search field shows it, and tapping blankview hides
        // it again.
        findViewById(R.id.container_keybord).setVisibility(View.GONE);
        // A no-op listener makes the keypad container clickable. Taps that land between keys are
        // then consumed by the container instead of passing to the views beneath.
        findViewById(R.id.container_keybord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // TYPE_NULL keeps the system soft keyboard from opening for this field, so text comes only
        // from the keypad listener.
        text_search.setInputType(InputType.TYPE_NULL);
        text_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.container_keybord).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.blankview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.container_keybord).setVisibility(View.GONE);
            }
        });

        // The keypad is laid out as rows. Every direct child must be a ViewGroup whose children
        // are keys, or the cast throws ClassCastException during onCreate. Every key in every row
        // gets btn_click, and its tag decides what it types.
        ViewGroup vg = (ViewGroup) findViewById(R.id.container_keybord);

        for (int i = 0; i < vg.getChildCount(); i++) {
            ViewGroup vv = (ViewGroup) vg.getChildAt(i);
            for (int j = 0; j < vv.getChildCount(); j++) {
                View v1 = vv.getChildAt(j);
                v1.setOnClickListener(btn_click);
            }
        }
        button_search.setOnClickListener(this);
        button_createhmd.setOnClickListener(this);

        actionBarController = new ActionBarController.ActionBarThree(this);
        actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV);
        actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "黑名单查询");
        // The two requests are independent and fill separate views, so their order does not
        // matter.
        reqeustStat();
        reqeustRecent();
    }

    private void getView() {
        text_stat_today = reader.getTextView(R.id.text_stat_today);
        text_stat_total = reader.getTextView(R.id.text_stat_total);
        text_stat_shixin_total = reader.getTextView(R.id.text_stat_shixin_total);
        button_search = reader.getView(R.id.button_search);
        button_createhmd = reader.getView(R.id.button_createhmd);

        text_search = reader.getEditText(R.id.text_search);
        text_person = reader.getTextView(R.id.text_person);
        text_cardno = reader.getTextView(R.id.text_cardno);
        text_reason = reader.getTextView(R.id.text_reason);
        text_do_person = reader.getTextView(R.id.text_do_person);
        text_do_person_phone = reader.getTextView(R.id.text_do_person_phone);
        text_time = reader.getTextView(R.id.text_time);
        text_compny = reader.getTextView(R.id.text_compny);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_search: {
                MobclickAgent.onEvent(HmdActivity.this, "hmd_click_query");
                String id = text_search.getText().toString().trim();
                // The trimmed text must be exactly 15 or 18 characters long, and its content is
                // not checked here. For example, 17 characters focus the field and show the prompt
                // without sending a request.
                if (id.length() == 15 || id.length() == 18) {
                    reqeustSearch(id);
                } else {
                    text_search.requestFocus();
                    Utils.showShortToast(HmdActivity.this, "请输入15或18位的身份证号码");
                }

                break;
            }
            // Opens a web form in WebViewActivity through the url_page extra instead of a native
            // screen.
            case R.id.button_createhmd: {
                Intent intent = new Intent();
                intent.setClass(HmdActivity.this, WebViewActivity.class);
                intent.putExtra("url_page", "http://forms.service.example/plugin.php?id=hejin_forms&formid=5");
                startActivity(intent);

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. When the static flag Main2Activity.IsRunning
        // is false, SplashActivity is started as well, so backing out opens it.
        super.onBackPressed();
        if (!Main2Activity.IsRunning) {
            Intent intent = new Intent(HmdActivity.this, SplashActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Fills the three counters. A failed request leaves them unchanged and shows no message.
     */
    public void reqeustStat() {
        String url = Api.hmdStat();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, url, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    // optInt gives 0 and optString gives an empty string when a key is missing.
                    // Only a body that is not a JSON object reaches the catch, which shows the
                    // exception text in a toast.
                    int total = json.optInt("total");
                    int today_add = json.optInt("today_count");
                    String shixin_total = json.optString("sx_total");
                    // The ints are turned into strings first, because TextView.setText(int) would
                    // treat the number as a string resource id.
                    text_stat_today.setText(today_add + "");
                    text_stat_total.setText(total + "");
                    text_stat_shixin_total.setText(shixin_total + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showShortToast(HmdActivity.this, e.toString());
                }

            }
        });
    }

    private void reqeustSearch(String id) {
        String url = Api.hmdListSearch2(HmdActivity.this, id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, url, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.showShortToast(HmdActivity.this, "请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Starts as an empty list. A body that cannot be parsed is reported as such, not as
                // a miss.
                List<Hmd> hmdList = new ArrayList<>();
                try {
                    hmdList = Hmd.parse(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showShortToast(HmdActivity.this, "数据解析出错");
                    return;
                }
                // Any match hands the whole list to HmdListDialog. An empty but valid result
                // inflates dialog_hmd_alert into a plain Dialog instead.
                if (hmdList.size() > 0) {
                    HmdListDialog dialog = new HmdListDialog(HmdActivity.this, hmdList);
                } else {
                    View v = View.inflate(HmdActivity.this, R.layout.dialog_hmd_alert, null);
                    Dialog dialog = new Dialog(HmdActivity.this);
                    dialog.show();
                    Window window = dialog.getWindow();
                    // Colour 0 is fully transparent, so only the inflated layout's own background
                    // shows. The layout call stretches the window to the screen width and wraps
                    // its height.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setGravity(Gravity.CENTER);
                    window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); // 设置大小
                    window.setContentView(v);
                }
            }
        });
    }

    /**
     * Index of the entry on the card, shared with next. Starting at -1 makes the first tick show
     * entry 0.
     */
    private int current=-1;
    // The roll's timer repeats until cancelled, so it stops with the screen.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer1 != null) timer1.cancel();
    }
    /**
     * Loads the entries for the rolling card. A failed request is ignored, so no timer starts and
     * the card's views keep whatever text the layout gave them.
     */
    private void reqeustRecent() {
        String url = Api.hmdListRecent();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, url, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            // Shows the next entry of the recent list, wrapping around at the end
            private void next(){
                // Example with two entries: current goes from -1 to 0, then 1, and the third tick
                // gives 2 % 2 = 0, back to the first.
                current++;
                current%=recentHmdList.size();
                Hmd h=recentHmdList.get(current);
                text_person.setText("姓名："+h.name);
                text_cardno.setText("身份证："+h.idnumber);
                text_reason.setText("    "+h.accusationcause);
                text_do_person.setText("举报人："+h.proscuter);
                text_do_person_phone.setText("举报人电话："+h.prosecutetel);
                text_time.setText("举报时间："+h.getCreatetime());
                // The company line is cleared on every tick, so it shows nothing for any of these
                // entries.
                text_compny.setText("");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    recentHmdList=Hmd.parse(responseString);
                    // Returning before a timer exists matters because next would take a modulo by
                    // a zero size.
                    if (recentHmdList.isEmpty()) return;
                    // Every 7 s fade in the next entry, fade it out 4.5 s after it is shown
                    timer1 = new Timer(true);
                    // A delay of 0 shows the first entry immediately, and the task then repeats
                    // every 7000 ms.
                    timer1.schedule(new  TimerTask(){
                        public void run() {
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    next();
                                    YoYo.AnimationComposer animComposer1 = YoYo.with(Techniques.FadeIn);
                                    // The fade-out waits for the fade-in's end callback, which
                                    // starts a new one-shot daemon timer2 on each tick. The 4.5 s
                                    // count therefore begins after the fade-in finishes, not when
                                    // the tick fires.
                                    animComposer1.onEnd(new YoYo.AnimatorCallback() {
                                        @Override
                                        public void call(Animator animator) {
                                            Timer timer2 = new Timer(true);
                                            timer2.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            YoYo.AnimationComposer animComposer1 = YoYo.with(Techniques.FadeOut);
                                                            animComposer1.playOn(findViewById(R.id.container_roll));
                                                        }
                                                    });

                                                }
                                            }, 4500);
                                        }
                                    });
                                    animComposer1.playOn(findViewById(R.id.container_roll));
                                }
                            });
                        }
                    }, 0, 7000);
                } catch (JSONException e) {
                    // A body that fails to parse is only logged. recentHmdList then keeps its old
                    // value, which is null on the first load, but no timer starts, so next is
                    // never called.
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Holds the number typed on the keypad. It is the source of truth, and text_search is
     * overwritten from it after each key.
     */
    private String string = "";
    // Custom keypad: tag 0-9 appends a digit, 10 appends "X", -1 deletes the last character
    View.OnClickListener btn_click = new View.OnClickListener() {
        @Override
        synchronized public void onClick(View v) {
            // Every key must carry an integer tag. A missing tag throws NullPointerException and a
            // non-numeric one throws NumberFormatException.
            String btnStr = v.getTag().toString();
            Integer value = Integer.parseInt(btnStr);
            // At 18 characters, digits and X are ignored. The delete check sits outside this test,
            // so -1 still works on a full number. Tags outside -1 to 10 change nothing but still
            // rewrite the field.
            if (string.length() != 18) {
                if (value >= 0 && value < 10) {
                    string += (value);
                } else if (value == 10) {
                    string += ("X");
                }
            }
            if (value == -1) {
                if (string.length() > 0) string = string.substring(0, string.length() - 1);
            }
            // After the text is replaced, setSelection puts the cursor after the last character,
            // and any exception it throws is ignored.
            text_search.setText(string);
            try {
                text_search.setSelection(string.length());
            } catch (Exception e) {
            }
        }
    };
}
