/*
 * Exercises ApiRequest against the test server. request() runs synchronously and returns the body
 * string, or null. asynRequest reports through CallBack.HttpCallback on another thread.
 * ApiRequestResult parses a raw body into a JSON object or array, and TimeCompare counts whole
 * hours. Recorder logs the order of the callbacks and releases a latch in onHttpFinish, so the
 * test thread can block until the last callback has run.
 */
package com.prideza.doulaizu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prideza.doulaizu.StubTestBase;
import com.prideza.libs.api.ApiRequest;
import com.prideza.libs.api.ApiRequestResult;
import com.prideza.libs.api.CallBack;
import com.prideza.libs.api.IError;
import com.prideza.libs.api.IRequestResult;
import com.prideza.libs.api.MethodType;
import com.prideza.libs.api.TimeCompare;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ApiRequestTest extends StubTestBase {

	/** Records the callbacks in order. */
	static class Recorder implements CallBack.HttpCallback {
		final List<String> calls = new ArrayList<String>();
		/**
		 * The count of one is released only in onHttpFinish, so after await returns, result, error
		 * and calls hold everything the callback thread wrote.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		IRequestResult result;
		IError error;

		public void onHttpStart() { calls.add("start"); }
		public void onHttpOk(IRequestResult r) { result = r; calls.add("ok"); }
		public void onHttpError(IError e) { error = e; calls.add("error"); }
		public void onHttpFinish() { calls.add("finish"); done.countDown(); }
	}

	private ApiRequest req(String api, String method) {
		// The empty braces make an anonymous subclass. A null method gives a GET, as the "[GET]"
		// prefix in errorsReachOnHttpError shows.
		return new ApiRequest(server.host(), api, method) {};
	}

	@Test
	public void getAndPostWithParameters() throws Exception {
		ApiRequest get = req("/chat/user/user-info.aspx?", null);
		get.addParam("user_id", "4");
		String body = get.request();
		assertEquals("刘芳", new org.json.JSONObject(body).getString("realname"));

		ApiRequest post = req("/interface/user-bubble-clear.aspx?", MethodType.POST);
		post.addParam(MethodType.POST, "user_id", 4);
		post.addParam(MethodType.POST, "b_type", "b_zixun");
		Recorder rec = new Recorder();
		post.asynRequest(rec);
		assertTrue(rec.done.await(10, TimeUnit.SECONDS));
		assertEquals("[start, ok, finish]", rec.calls.toString());
		assertEquals(true, rec.result.getJsonObject().getBoolean("result"));
		// A body that is a JSON object gives null from getJsonArray.
		assertNull(rec.result.getJsonArray());
		assertTrue(rec.result.getTaketime() >= 0);
		assertEquals(0, server.user(4).getInt("b_zixun"));
		// The repeated GET reads the stored user again, which shows the POST's clearing was
		// persisted.
		assertEquals(0, new org.json.JSONObject(get.request()).getInt("b_zixun"));

		ApiRequestResult list = new ApiRequestResult();
		// A body whose top level is an array is readable through getJsonArray, here with 4
		// entries.
		list.setOriginalData(server.withHost(server.leds.toString()));
		assertEquals(4, list.getJsonArray().length());
	}

	@Test
	public void errorsReachOnHttpError() throws Exception {
		Recorder missing = new Recorder();
		req("/no-such.aspx?", null).asynRequest(missing);
		assertTrue(missing.done.await(10, TimeUnit.SECONDS));
		assertEquals("[start, error, finish]", missing.calls.toString());
		// A 404 reaches onHttpError as an exception with this message. The error message itself
		// starts with the method and the full URL.
		assertEquals("[no-data]response-code=404", missing.error.getException().getMessage());
		assertTrue(missing.error.getMessage().startsWith("[GET]" + server.host() + "/no-such.aspx?"));

		ApiRequest r = req("/chat/user/user-info.aspx?", null);
		server.stop();
		Recorder down = new Recorder();
		r.asynRequest(down);
		assertTrue(down.done.await(15, TimeUnit.SECONDS));
		assertEquals("[start, error, finish]", down.calls.toString());
		// With no server, request() returns null instead of throwing.
		assertNull(r.request());
	}

	@Test
	public void timeCompareCountsWholeHours() {
		// 10:00 to 12:59 is 2 h 59 min, which gives 2, so partial hours are dropped. 26.5 hours
		// backwards gives -26, which rounds toward zero. An unparseable time gives 0.
		assertEquals(2, TimeCompare.compareHourTime("2015-03-12 10:00", "2015-03-12 12:59"));
		assertEquals(-26, TimeCompare.compareHourTime("2015-03-13 12:30", "2015-03-12 10:00"));
		assertEquals(0, TimeCompare.compareHourTime("bad", "2015-03-12 10:00"));
		// The time is formatted to the minute, which drops the seconds. The extra minute keeps it
		// between 3 h 1 min and 3 h 2 min ago, so whole hours come to 3.
		String threeHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 3 * 3600000L - 60000));
		assertEquals(3, TimeCompare.compareHourTime(threeHoursAgo));
	}
}
