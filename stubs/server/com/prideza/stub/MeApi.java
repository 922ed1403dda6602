/*
 * Stub endpoints of the "me" area: file upload, head image, certification, business
 * cards (in StubServer.cards) and demands (seeded from me_demands.json, kept here).
 */
package com.prideza.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class MeApi {

	private static final String[] CARD_FIELDS = {"name", "province", "city", "address", "company", "job", "mobile", "phone", "weixin", "logo"};

	/** Demands: id, user_id, demandinfo, images ("p1|p2|"), view_count, status, type (0 provide, 1 need), creation_time. */
	private final JSONArray demands = StubServer.load("me_demands.json");
	private int uploads = 0;

	MeApi(final StubServer s) {
		// the bytes of the first file part, kept under upload/<filetype>/<user>_<n>.<extension>
		s.on("/common/fileupload.aspx", r -> {
			StubServer.Part file = null;
			for (StubServer.Part p : r.parts.values())
				if (p.filename != null && file == null)
					file = p;
			String type = r.p("filetype"), ext = r.p("extension");
			if (file == null || file.data.length == 0 || s.user(r.i("user", 0)) == null || type == null || !type.matches("head|cer|demand|card_logo")
					|| ext == null || !ext.matches("[A-Za-z0-9]{1,5}"))
				return new JSONObject().put("result", -1).put("message", "上传失败");
			String path = "upload/" + type + "/" + r.p("user") + "_" + (++uploads) + "." + ext;
			s.files.put(path, file.data);
			return new JSONObject().put("result", 1).put("path", path);
		});

		s.on("/chat/user/user-head.aspx", r -> {
			JSONObject u = s.user(r.i("user_id", 0));
			if (u == null)
				return new JSONObject().put("code", -1);
			u.put("head_image", r.p("image"));
			return s.userReply(u);
		});

		s.on("/interface/certification-create.aspx", r -> {
			JSONObject u = s.user(r.i("user_id", 0));
			if (u == null)
				return new JSONObject().put("code", -1);
			u.put("cer", r.p("cer")).put("iscer", 1);
			return s.userReply(u);
		});

		s.on("/interface/card-detail.aspx", r -> {
			JSONObject c = card(s, r.i("user_id", 0));
			return c == null ? new JSONObject().put("nodata", true) : reply(c).put("nodata", false);
		});

		// card-edit creates the card when there is none; card-create replaces any old one
		StubServer.Handler save = r -> {
			int uid = r.i("user_id", 0);
			if (s.user(uid) == null)
				return new JSONObject().put("result", false);
			JSONObject c = card(s, uid);
			if (c == null || r.path.endsWith("create.aspx")) {
				if (c != null)
					s.cards.remove(indexOf(s.cards, c));
				c = new JSONObject().put("user_id", uid);
				s.cards.put(c);
			}
			for (String f : CARD_FIELDS)
				if (r.p(f) != null)
					c.put(f, r.p(f));
			return new JSONObject().put("result", true);
		};
		s.on("/interface/card-edit.aspx", save);
		s.on("/interface/card-create.aspx", save);

		// flag 1: everyone's, flag 0: the user's; newest first, paged
		s.on("/interface/demand-list.aspx", r -> {
			int type = r.i("type", 0), uid = r.i("user_id", 0);
			boolean all = r.i("flag", 1) == 1;
			JSONArray found = new JSONArray();
			for (int i = demands.length() - 1; i >= 0; i--) {
				JSONObject d = demands.getJSONObject(i);
				if (d.optInt("type") == type && (all || d.optInt("user_id") == uid) && s.user(d.optInt("user_id")) != null)
					found.put(d);
			}
			JSONArray list = StubServer.page(found, r.i("page_index", 1), Math.max(1, r.i("page_size", 20)));
			for (int i = 0; i < list.length(); i++) {
				JSONObject d = new JSONObject(list.getJSONObject(i).toString());
				JSONObject c = card(s, d.optInt("user_id"));
				d.put("user", s.userReply(s.user(d.optInt("user_id"))));
				d.put("card", c == null ? new JSONObject() : reply(c));
				list.put(i, d);
			}
			return new JSONObject().put("list", list);
		});

		s.on("/interface/demand-create.aspx", r -> {
			int uid = r.i("user_id", 0), type = r.i("type", -1);
			String info = r.p("demandinfo");
			if (s.user(uid) == null)
				return new JSONObject().put("result", -1).put("message", "用户不存在");
			if (card(s, uid) == null)
				return new JSONObject().put("result", -2).put("message", "请先创建名片");
			if (info == null || info.trim().isEmpty() || (type != 0 && type != 1))
				return new JSONObject().put("result", -3).put("message", "发布信息不完整");
			long id = 0;
			for (int i = 0; i < demands.length(); i++)
				id = Math.max(id, demands.getJSONObject(i).optLong("id"));
			demands.put(new JSONObject().put("id", id + 1).put("user_id", uid).put("demandinfo", info)
					.put("images", r.p("images") == null ? "" : r.p("images")).put("view_count", 0).put("status", 0).put("type", type)
					.put("creation_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return new JSONObject().put("result", id + 1);
		});

		// a bare integer: the count after this view
		s.on("/interface/demand-viewcount.aspx", r -> {
			JSONObject d = demand(r.p("demand_id"));
			if (d == null)
				return null;
			d.put("view_count", d.optInt("view_count") + 1);
			return String.valueOf(d.optInt("view_count"));
		});

		s.on("/interface/demand-delete.aspx", r -> {
			JSONObject d = demand(r.p("demand_id"));
			if (d != null)
				demands.remove(indexOf(demands, d));
			return new JSONObject().put("result", d != null);
		});
	}

	private static JSONObject card(StubServer s, int uid) {
		for (int i = 0; i < s.cards.length(); i++)
			if (uid > 0 && s.cards.optJSONObject(i).optInt("user_id") == uid)
				return s.cards.optJSONObject(i);
		return null;
	}

	/** The card fields the app reads. */
	private static JSONObject reply(JSONObject c) throws org.json.JSONException {
		JSONObject o = new JSONObject();
		for (String f : CARD_FIELDS)
			o.put(f, c.optString(f));
		return o;
	}

	private JSONObject demand(String id) {
		for (int i = 0; i < demands.length(); i++)
			if (String.valueOf(demands.optJSONObject(i).optLong("id")).equals(id))
				return demands.optJSONObject(i);
		return null;
	}

	private static int indexOf(JSONArray a, Object o) {
		for (int i = 0; i < a.length(); i++)
			if (a.opt(i) == o)
				return i;
		return -1;
	}
}
