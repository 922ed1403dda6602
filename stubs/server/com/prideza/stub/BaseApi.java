/*
 * Stub endpoints of the start path: settings, LED headlines, the "open app" report,
 * user refresh, card check, upgrade info, the visitor check, badge clearing and the image paths.
 */
package com.prideza.stub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class BaseApi {

	/** Per user: the highest act_id already reported by user-act-notif. */
	private final Map<Integer, Long> notifSeen = new HashMap<>();

	BaseApi(final StubServer s) {
		s.on("/interface/setting.aspx", r -> s.withHost(s.setting.toString()));

		s.on("/interface/led-list.aspx", r -> s.withHost(new JSONObject().put("list", s.leds).toString()));

		s.on("/interface/user-action.aspx", r -> {
			s.actions.add(new JSONObject().put("device", r.p("device")).put("user_id", r.p("user_id")).put("action", r.p("action")));
			return new JSONObject().put("result", true);
		});

		s.on("/chat/user/user-info.aspx", r -> {
			JSONObject u = s.user(r.i("user_id", 0));
			return u == null ? new JSONObject().put("code", -1) : s.userReply(u);
		});

		s.on("/interface/card-have.aspx", r -> {
			int uid = r.i("user_id", 0);
			boolean have = false;
			for (int i = 0; i < s.cards.length(); i++)
				have |= uid > 0 && s.cards.getJSONObject(i).optInt("user_id") == uid;
			return new JSONObject().put("result", have);
		});

		s.on("/interface/upgrade.aspx", r -> s.withHost(s.upgrade.toString()));

		// notif: the user got interactions (acts to him) newer than the last time he asked
		s.on("/interface/addrbook/user-act-notif.aspx", r -> {
			int uid = r.i("user_id", 0);
			long seen = notifSeen.getOrDefault(uid, 0L), max = seen;
			for (int i = 0; i < s.acts.length(); i++) {
				JSONObject a = s.acts.getJSONObject(i);
				if (a.optInt("to_user_id") == uid)
					max = Math.max(max, a.optLong("act_id"));
			}
			notifSeen.put(uid, max);
			return new JSONObject().put("notif", max > seen);
		});

		s.on("/interface/user-bubble-clear.aspx", r -> {
			JSONObject u = s.user(r.i("user_id", 0));
			String type = r.p("b_type");
			boolean ok = u != null && ("b_hmd".equals(type) || "b_zixun".equals(type));
			if (ok)
				u.put(type, 0);
			return new JSONObject().put("result", ok);
		});

		s.on("/common/file.aspx", r -> s.picture(r.p("path")));
		s.on("/common/file-web.aspx", r -> s.picture(r.p("path")));
	}
}
