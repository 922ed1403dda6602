/*
 * Shows a rolling card of recent entries and lets the user look up a plate number on the server.
 * onCreate binds the views, hides the card and calls reqeustRecent. Its handler stores the parsed
 * list and starts timer1, whose ticks call next to advance the shared index current and refill the
 * card's text views before fading the card in and out. A search tap trims the plate and, if it is
 * not empty, passes it to reqeustSearch, which opens DiucheListDialog for matches or an alert
 * dialog otherwise. onDestroy cancels timer1.
 */
package com.prideza.doulaizu.hmd.blacklist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
import com.prideza.doulaizu.dialog.DiucheListDialog;
import com.prideza.doulaizu.hmd.ActionBarController;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.WebViewActivity;
import com.prideza.doulaizu.model.Diuche;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;

public class DiucheActivity extends Activity implements View.OnClickListener {
    private ActionBarController.BaseActionBar actionBarController;
    private View button_search;
    private EditText text_search;
    private ViewReader reader;
    private TextView text_carno;
    private TextView text_cartype;
    private TextView text_carcolor;
    private TextView text_createtime;
    private TextView text_company;
    /**
     * Set by the recent-list handler and read by next. The timer is only created once the list has
     * an entry, which keeps the modulo in next away from a zero size.
     */
    private List<Diuche> recentDiucheList;
    /**
     * Stays null when the recent request fails, fails to parse or returns nothing, which is why
     * onDestroy checks it first.
     */
    private Timer timer1;

    /**
     * Index of the entry on the card. It starts at -1 so that the first increment in next lands on
     * 0.
     */
    private int current=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diuche);
        reader = new ViewReader(this);
        getView();
        // The card stays hidden until the recent list arrives with at least one entry, so it never
        // appears after a failed request.
        findViewById(R.id.container_roll).setVisibility(View.GONE);
        button_search.setOnClickListener(this);

        actionBarController = new ActionBarController.ActionBarThree(this);
        actionBarController.showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV);
        actionBarController.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "丢车报备");
        reqeustRecent();
    }

    /**
     * Opens a web form page in WebViewActivity through the url_page extra. Nothing is sent from
     * this screen itself.
     */
    public void diucheCreateClick(View v){
        Intent intent= new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("url_page","http://forms.service.example/plugin.php?id=hejin_forms&formid=7");
        startActivity(intent);
    }

    private void getView() {
        button_search = reader.getView(R.id.button_search);
        text_search = reader.getEditText(R.id.text_search);
        text_carno = reader.getTextView(R.id.text_carno);
        text_cartype = reader.getTextView(R.id.text_cartype);
        text_carcolor = reader.getTextView(R.id.text_carcolor);
        text_createtime = reader.getTextView(R.id.text_createtime);
        text_company = reader.getTextView(R.id.text_company);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_search: {
                MobclickAgent.onEvent(DiucheActivity.this, "diuche_click_query");
                String carno = text_search.getText().toString().trim();
                // The input is trimmed first, so a field holding only spaces counts as empty and
                // gets the prompt instead of a request.
                if (carno.length() == 0) {
                    Utils.showShortToast(DiucheActivity.this, "请输入车牌号码");
                    break;
                }
                reqeustSearch(carno);
                break;
            }
        }
    }

    private void reqeustSearch(String carno) {
        String url = Api.diucheListSearch(carno);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, url, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.showShortToast(DiucheActivity.this, "请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The list starts empty and a JSONException is only printed. A body that fails to
                // parse therefore takes the same path as a search with no matches.
                List<Diuche> diucheList = new ArrayList<>();
                try {
                    diucheList = Diuche.parse(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any match hands the whole list to DiucheListDialog. Zero matches inflate
                // dialog_diuche_alert into a plain Dialog instead.
                if (diucheList.size() > 0) {
                    DiucheListDialog dialog = new DiucheListDialog(DiucheActivity.this, diucheList);
                } else {
                    View v = View.inflate(DiucheActivity.this, R.layout.dialog_diuche_alert, null);
                    Dialog dialog = new Dialog(DiucheActivity.this);
                    dialog.show();
                    Window window = dialog.getWindow();
                    // Colour 0 is fully transparent, so only the inflated layout draws a
                    // background. The layout call then stretches the window to the screen width
                    // and wraps its height.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setGravity(Gravity.CENTER);
                    window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); // 设置大小
                    window.setContentView(v);
                }
            }
        });
    }
    // The roll's timer repeats until cancelled, so it stops with the screen.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer1 != null) timer1.cancel();
    }
    /**
     * Loads the entries for the rolling card. A failed request is ignored, leaving the card hidden
     * and no timer running.
     */
    private void reqeustRecent() {
        String url = Api.diucheListRecent();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, url, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            // Shows the next entry of the recent list, wrapping around at the end
            private void next(){
                // Example with three entries: current goes from -1 to 0, then 1 and 2, and the
                // fourth tick gives 3 % 3 = 0, back to the first.
                current++;
                current%=recentDiucheList.size();
                Diuche u=recentDiucheList.get(current);
                text_carno.setText("车牌号："+u.l_carno);
                text_cartype.setText("类型："+u.l_cartype);
                text_carcolor.setText("颜色："+u.l_carcolor);
                text_createtime.setText("录入时间："+u.getCreatetime());
                text_company.setText("公司："+u.company);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    recentDiucheList=Diuche.parse(responseString);
                    if (recentDiucheList.size()>0)findViewById(R.id.container_roll).setVisibility(View.VISIBLE);
                    // Returning before a timer exists matters because next would take a modulo by
                    // a zero size.
                    if (recentDiucheList.isEmpty()) return;
                    // Every 7 s fade in the next entry, fade it out 4.5 s after it is shown
                    timer1 = new Timer(true);
                    // A delay of 0 shows the first entry at once, and the task then repeats every
                    // 7000 ms.
                    timer1.schedule(new  TimerTask(){
                        public void run() {
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    next();
                                    YoYo.AnimationComposer animComposer1 = YoYo.with(Techniques.FadeIn);
                                    // The fade-out waits for the fade-in's end callback, which
                                    // starts a fresh one-shot daemon timer2 on each tick. The 4.5
                                    // s count therefore begins when the fade-in finishes, not when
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
                    // A body that fails to parse is only logged. No timer starts, so next is never
                    // called on a missing list.
                    e.printStackTrace();
                }

            }
        });

    }
}
