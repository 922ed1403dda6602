/*
 * Sends the push SDK's broadcast to the app's manifest-declared receiver and checks what happens.
 * Payload messages (action 10001) with a usable "action" post a notification aimed at HmdActivity
 * or WebViewActivity and report feedback to PushManager. Any other payload posts nothing, and a
 * client-id message (10002) writes its id into a demo view. push runs the main looper after
 * sending, so the receiver has finished before the assertions. GetuiSdkDemoActivity's static text
 * views are shared state, cleared after each test.
 */
package com.prideza.doulaizu.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.prideza.doulaizu.StubTestBase;
import com.prideza.doulaizu.hmd.WebViewActivity;
import com.prideza.doulaizu.hmd.blacklist.HmdActivity;
import com.prideza.doulaizu.hmd.detui.GetuiSdkDemoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

public class PushReceiverTest extends StubTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The shadow records every notification posted through manager, so the tests can count and
	 * inspect them.
	 */
	private final ShadowNotificationManager notifications = shadowOf(manager);

	@After
	public void clearDemoViews() {
		GetuiSdkDemoActivity.tView = null;
		GetuiSdkDemoActivity.tLogView = null;
	}

	/** The push service's broadcast, delivered to the receiver the manifest declares. */
	private void push(int action, String payload) {
		// The package is set so that only this app's receivers get the broadcast. Running the
		// looper after sending makes onReceive run before push returns.
		Intent i = new Intent("com.igexin.sdk.action.YOUR_APP_ID").setPackage(app.getPackageName());
		i.putExtra("action", action).putExtra("taskid", "t1").putExtra("messageid", "m1").putExtra("clientid", "cid-42");
		// Without a payload, the extra is left out entirely, as in the client-id message.
		if (payload != null)
			i.putExtra("payload", payload.getBytes());
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hmdAndWebMessagesPostNotifications() {
		GetuiSdkDemoActivity.tLogView = new TextView(app);
		push(10001, "{\"device\":\"android\",\"action\":\"hmd\",\"title\":\"黑名单更新\",\"content\":\"新增3条\"}");
		List<String[]> fb = PushManager.getInstance().feedbacks;
		// The newest feedback entry holds the task id, the message id and the code 90001 for the
		// handled message.
		assertArrayEquals(new String[]{"t1", "m1", "90001"}, fb.get(fb.size() - 1));
		assertEquals(1, notifications.size());
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals("黑名单更新", n.tickerText.toString());
		assertEquals("黑名单更新", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("新增3条", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(HmdActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(true, GetuiSdkDemoActivity.tLogView.getText().toString().contains("黑名单更新"));

		// All notifications are cancelled, so index 0 below is the web message's notification.
		manager.cancelAll();
		// The upper-case "WEB" action is still handled as a web message, and its extras become the
		// page URL.
		push(10001, "{\"action\":\"WEB\",\"title\":\"资讯\",\"content\":\"c\",\"extras\":\"http://127.0.0.1/n/1\"}");
		Intent open = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://127.0.0.1/n/1", open.getStringExtra("url_page"));
	}

	@Test
	public void otherMessagesPostNothing() {
		push(10001, "{\"action\":\"news\",\"title\":\"x\"}");
		// Empty extras post nothing, and an unparseable payload is skipped without any
		// notification.
		push(10001, "{\"action\":\"web\",\"title\":\"x\",\"extras\":\"\"}");
		push(10001, "not json");
		assertEquals(0, notifications.size());

		GetuiSdkDemoActivity.tView = new TextView(app);
		push(10002, null);
		assertEquals("cid-42", GetuiSdkDemoActivity.tView.getText().toString());
		assertEquals(0, notifications.size());
	}
}
