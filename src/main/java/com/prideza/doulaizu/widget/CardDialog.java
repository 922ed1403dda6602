/*
 * Shows a centred business-card dialog for one user and fills it from an HTTP request.
 * Construction inflates the layout and shows the dialog. It then finds the four text fields with
 * ViewReader and starts an asynchronous GET for the card details. On success the JSON reply fills
 * the fields and, if a mobile number is present, makes the whole card tappable. A tap opens a
 * confirm dialog that leads to the phone dialer. On failure a toast is shown.
 */
package com.prideza.doulaizu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.AppDialog;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.utils.ConfirmDialog;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CardDialog {
    private final Context context;
    private int userId = 0;
    private Dialog dialog;
    private View view;
    private TextView text_name, text_mobile;
    private TextView text_company;
    private TextView text_job;

    public CardDialog(Context context, int userId) {
        this.context = context;
        this.userId = userId;
        // Because initView runs here, creating the object immediately shows the dialog and starts
        // the network request.
        initView();
    }

    private void initView() {
        view = View.inflate(context, R.layout.dialog_businesscard, null);
        dialog = new Dialog(context, R.style.MyAlertDialog);
        // The dialog is shown first, and its window is then styled and given its content.
        dialog.show();
        Window win = dialog.getWindow();
        // A fully transparent background, so only the layout's own drawing is visible around the
        // card.
        win.setBackgroundDrawable(new ColorDrawable(0x00000000));
        win.setGravity(Gravity.CENTER);
        // The card fills the screen width, and its height wraps its content.
        win.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        win.setContentView(view);
        // 准备数据
        init((ViewGroup) view);

    }

    private void init(ViewGroup group) {
        ViewReader reader = new ViewReader(group);
        text_name = reader.getTextView(R.id.text_companyname);
        text_job = reader.getTextView(R.id.text_work);
        text_mobile = reader.getTextView(R.id.text_mobile);
        text_company = reader.getTextView(R.id.text_comp);
        // The request starts only after all four TextViews are assigned, because the success
        // callback writes into them.
        requestDetail();
    }

    private void requestDetail() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The user id is sent as a string with an empty second argument, and the reply body is
        // decoded as UTF-8 text.
        client.get(context, Api.cardDetail(String.valueOf(userId), ""), new TextHttpResponseHandler("utf-8") {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Utils.showShortToast(context, "请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                setData(responseString);

            }
        });

    }

    /**
     * 各控件赋值
     **/
    private void setData(String data) {
        try {
            final JSONObject json = new JSONObject(data);
            // optString gives an empty string for a missing key, so a reply without a mobile
            // number gets no click listener.
            final String mobile = json.optString("mobile");
            text_name.setText(json.optString("name"));
            text_company.setText("公司：" + json.optString("company"));
            text_job.setText(json.optString("job"));
            text_mobile.setText("电话：" + json.optString("mobile"));
            if (!TextUtils.isEmpty(mobile)) {
                // The listener is set on the root view, so a tap anywhere on the card asks to
                // call.
                view.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {
                        AppDialog.showConfirmDialog(context, "是否拨打  " + json.optString("mobile") + "  ？", new ConfirmDialog.ActionListener() {
                            @Override
                            public void onAction(int position, ConfirmDialog dialog, Object value) {
                                // Only the OK action dials; ACTION_DIAL opens the dialer with the
                                // number filled in and does not place the call.
                                if (position == ConfirmDialog.ACTION_OK) {
                                    Intent ii = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                                    // NEW_TASK lets startActivity work when the context is not an
                                    // Activity.
                                    ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(ii);
                                }

                            }
                        });
                    }
                });
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, and the fields keep their layout text.
            e.printStackTrace();
        }
    }


}
