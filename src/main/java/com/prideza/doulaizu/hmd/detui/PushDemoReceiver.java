/*
 * Handles push broadcasts by branching on the bundle's integer "action" extra. A payload message
 * is acknowledged through the push SDK and logged to the static buffer. It is then parsed as JSON
 * and may become a status-bar notification, whose tap opens HmdActivity or WebViewActivity
 * depending on the message's action. The client-id message only writes the id into the demo
 * activity's view. The context field is assigned at the start of each onReceive, and
 * notification() depends on it.
 */
package com.prideza.doulaizu.hmd.detui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.WebViewActivity;
import com.prideza.doulaizu.hmd.blacklist.HmdActivity;
import com.prideza.doulaizu.model.TransmissionMsg;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {

	/**
	 * Static, so it is shared by every receiver instance. Nothing here clears it: each payload is
	 * appended with a trailing newline, and the buffer grows for the life of the process.
	 */
	public static StringBuilder payloadData = new StringBuilder();

	/**
	 * Only valid after onReceive has assigned it, which is why handle() runs from inside
	 * onReceive.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();

		// A missing "action" key reads as 0 and falls into the default branch.
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传(payload)数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);

			// The receipt result is only printed; the payload is handled whether it succeeded or
			// not.
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// Decodes with the platform default charset.
				String data = new String(payload);

				Log.d("GetuiSdkDemo", "receiver payload : " + data);
				payloadData.append(data);
				payloadData.append("\n");

				// 推送进来的透传消息做处理
				handle(data);
				// The log view is a static field of the demo activity and is null until that
				// screen exists, so the echo is skipped then.
				if (GetuiSdkDemoActivity.tLogView != null)
					GetuiSdkDemoActivity.tLogView.append(data + "\n");
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			// Same null guard as the log view: the id is dropped if the demo screen's view is not
			// set.
			if (GetuiSdkDemoActivity.tView != null)
				GetuiSdkDemoActivity.tView.setText(cid);
			break;
		default:
			break;
		}
	}
	
	/**
	 * optString returns "" for a missing key, so no field is ever null. Text that is not a JSON
	 * object is only printed, and no notification is posted.
	 */
	private void handle(String data){
		try {
			JSONObject json = new JSONObject(data);
			String device= json.optString("device");
			String action= json.optString("action");
			String title= json.optString("title");
			String content= json.optString("content");
			String extras= json.optString("extras");
			
			TransmissionMsg tModel=new TransmissionMsg();
			tModel.device=device;
			tModel.action=action;
			tModel.title=title;
			tModel.content=content;
			tModel.extras=extras;
			notification(tModel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only the actions "hmd" and "web", in any letter case, post anything. A "web" message also
	 * needs non-empty extras, which become the page's "url_page" extra.
	 */
	private void notification(TransmissionMsg msg){
		//获取到通知栏管理对象
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		//实例化Notification对象
		int icon = R.drawable.ic_launcher;//通知的icon
		CharSequence tickerText = msg.title;//通知在状态栏显示的摘要信息
		long when = System.currentTimeMillis();//通知产生的时间，会在通知信息里显示
		Notification notification = new Notification(icon, tickerText, when);
		//定义下拉通知栏时要展现的内容信息
		notification.flags = Notification.FLAG_AUTO_CANCEL;//点击消失
		//使用默认的声音
		notification.defaults = Notification.DEFAULT_SOUND;
		//允许震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;// 设置震动
		//默认指示灯
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		Context context = this.context.getApplicationContext();// 上下文
		CharSequence contentTitle = msg.title; // 通知栏标题
		CharSequence contentText = msg.content; // 通知栏内容
		Date date =new Date();
		// For example, getTime() 1700000123456 % 100000 gives 23456. Ids repeat every 100000 ms,
		// and a notify with a repeated id replaces the earlier notification.
		int notificationId = (int) (date.getTime()%100000);
		if(msg.action.equalsIgnoreCase("hmd")){
			Intent notificationIntent = new Intent(this.context, HmdActivity.class); // 点击后转向的界面
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(
					this.context, 0, notificationIntent,
					0); // 设置PendingIntentr
			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent); // 对Nofification进行配置
			mNotificationManager.notify(notificationId, notification);//发送通知
		}else if (msg.action.equalsIgnoreCase("web")) {
			if(!TextUtils.isEmpty(msg.extras)){
				Intent notificationIntent = new Intent(this.context, WebViewActivity.class); // 点击后转向的界面
				notificationIntent.putExtra("url_page", msg.extras);
				// Using notificationId as the request code gives each web notification its own
				// PendingIntent, so each keeps its own url_page extra.
				PendingIntent contentIntent = PendingIntent.getActivity(
						this.context, notificationId, notificationIntent,
						Intent.FLAG_ACTIVITY_NEW_TASK); // 设置PendingIntentr
				notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent); // 对Nofification进行配置
				mNotificationManager.notify(notificationId, notification);//发送通知
			}
		}
	}

}
