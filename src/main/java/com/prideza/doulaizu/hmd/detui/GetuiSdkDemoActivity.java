/*
 * Exposes two static TextView slots for other code to write into; the activity itself sets
 * neither.
 */
package com.prideza.doulaizu.hmd.detui;

import android.app.Activity;
import android.widget.TextView;

/**
 * 个推示例界面：PushDemoReceiver把透传数据追加到tLogView，把ClientID写到tView；界面未打开时两者为null。
 */
public class GetuiSdkDemoActivity extends Activity {
	public static TextView tView;
	public static TextView tLogView;
}
