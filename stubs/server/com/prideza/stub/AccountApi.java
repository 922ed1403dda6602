/*
 * Stub endpoints of the account area: log in, SMS code, register, password reset.
 * No SMS gateway: the codes sent are kept in smsCodes, where the tests read them.
 */
package com.prideza.stub;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {

	/** The last SMS code sent to each phone (one server at a time; emptied when a server is made). */
	public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();

	private final Random random = new Random();

	AccountApi(final StubServer s) {
		smsCodes.clear();

		// code -1: no such user, 1: wrong password; else the user
		s.on("/chat/user/user-login.aspx", r -> {
			JSONObject u = s.userByName(r.p("username"));
			if (u == null)
				return new JSONObject().put("code", -1);
			if (!u.optString("password").equals(r.p("password")))
				return new JSONObject().put("code", 1);
			return s.userReply(u);
		});

		// code 0: sent (the other device params are ignored)
		s.on("/chat/user/user-reg-sms.aspx", r -> {
			String phone = r.p("phone");
			if (phone == null || phone.trim().isEmpty())
				return new JSONObject().put("code", 1);
			smsCodes.put(phone.trim(), String.format("%06d", random.nextInt(1000000)));
			return new JSONObject().put("code", 0);
		});

		// code -1: wrong SMS code, 1: phone taken; else result true and the user is created
		s.on("/chat/user/user-reg-2.aspx", r -> {
			String phone = r.p("username");
			if (!codeOk(phone, r.p("vcode")))
				return new JSONObject().put("code", -1);
			if (s.userByName(phone) != null)
				return new JSONObject().put("code", 1);
			int id = 0;
			for (int i = 0; i < s.users.length(); i++)
				id = Math.max(id, s.users.getJSONObject(i).optInt("user_id"));
			String name = r.p("realname");
			s.users.put(new JSONObject().put("user_id", id + 1).put("gender", "true".equals(r.p("gender")))
					.put("uuid", UUID.randomUUID().toString()).put("username", phone).put("password", r.p("password"))
					.put("realname", name == null || "null".equals(name) ? "" : name).put("head_image", "")
					.put("creation_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()))
					.put("cer", "").put("iscer", 0).put("status", 0).put("activated", true).put("b_zixun", 0).put("b_hmd", 0));
			smsCodes.remove(phone);
			return new JSONObject().put("result", true);
		});

		// code -1: wrong SMS code; else result: whether the user exists (and got the new password)
		s.on("/chat/user/user-pw-recover.aspx", r -> {
			String phone = r.p("username");
			if (!codeOk(phone, r.p("vcode")))
				return new JSONObject().put("code", -1);
			JSONObject u = s.userByName(phone);
			if (u != null) {
				u.put("password", r.p("password"));
				smsCodes.remove(phone);
			}
			return new JSONObject().put("result", u != null);
		});
	}

	private static boolean codeOk(String phone, String vcode) {
		return phone != null && vcode != null && vcode.equals(smsCodes.get(phone));
	}
}
