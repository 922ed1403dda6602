/*
 * A button that disables itself and counts seconds down on its label, then becomes clickable again
 * with a resend label. The label templates come from string resources when startCount is used. A
 * JSON tag, if present, overrides them on every tick. Click handling is split: the listener passed
 * to setOnClickListener is only stored, and a fixed internal listener forwards clicks to it.
 */
package com.prideza.doulaizu.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.prideza.doulaizu.hmd.R;

import org.json.JSONObject;

public class CountDownButton extends Button {
	private final Context context;
    private OnClickListener onClickListener=null;
    /**
     * This is the only listener ever given to the base class; with no stored listener a click does
     * nothing.
     */
    private final OnClickListener myOnclick =new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onClickListener != null) {
				onClickListener.onClick(v);
			}
		}
	};
	public CountDownButton(Context context) {
		super(context);
		this.context = context;
		super.setOnClickListener(myOnclick);
	}

	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		super.setOnClickListener(myOnclick);
	}

	public CountDownButton(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		super.setOnClickListener(myOnclick);
	}

	private String countText = "剩余({s})秒";
    private String resendText = "重新验证";

	@SuppressWarnings("deprecation")
	@Override
	public void setOnClickListener(OnClickListener onclicklistener) {
        // Overridden so callers replace only the forwarded listener, never the internal one
        // registered with super.
        this.onClickListener=onclicklistener;
	}

	public void startCount(int all) {
        countText = context.getResources().getString(R.string.dynamic_sms_count);
        resendText = context.getResources().getString(R.string.dynamic_sms_resend);
        start(all);
    }

    public void start(final int all) {
		// The duration is given in seconds; for example, all = 60 gives 60000 ms with a tick every
		// 1000 ms.
		CountDownTimer timer = new CountDownTimer(all * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				CountDownButton.this
						.setBackgroundResource(R.drawable.button_disable);
				CountDownButton.this.setClickable(false);
				Object tag = CountDownButton.this.getTag();
				// A tag that parses as JSON replaces both texts from keys a and b on each tick; a
				// missing key becomes an empty string.
				if (tag != null) {
					try {
						JSONObject json = new JSONObject(tag.toString());
                        countText = json.optString("a");
                        resendText = json.optString("b");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
                // Integer division truncates, so 59999 ms remaining shows as 59.
                setText(countText.replace("{s}",
						String.valueOf(millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				CountDownButton.this
						.setBackgroundResource(R.drawable.button_blue);
                setText(resendText);
				CountDownButton.this.setClickable(true);
			}
		};
		timer.start();
	}
}
