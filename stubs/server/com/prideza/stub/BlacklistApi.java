/*
 * Stub endpoints of the blacklist area: blacklist entries (hmd), lost-car reports (diuche),
 * the company directory (minglu) and the province lists of the area picker.
 */
package com.prideza.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class BlacklistApi {

	/** Directory rows per page of minglu/list.aspx. */
	static final int PAGE_SIZE = 10;
	/** Entries in the recent lists. */
	static final int RECENT = 10;

	/** Blacklist entries (Hmd keys). */
	private final JSONArray hmds = StubServer.load("blacklist_hmd.json");
	/** Lost-car reports (Diuche keys). */
	private final JSONArray diuches = StubServer.load("blacklist_diuche.json");
	/** Companies of the directory (Minglu detail keys). */
	private final JSONArray minglus = StubServer.load("blacklist_minglu.json");

	BlacklistApi(final StubServer s) {
		s.on("/interface/hmd/stat.aspx", r -> {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			int todayCount = 0, sx = 0;
			for (int i = 0; i < hmds.length(); i++) {
				JSONObject h = hmds.getJSONObject(i);
				if (h.optString("createtime").startsWith(today))
					todayCount++;
				// src 0: reported by a rental company (同行); otherwise from a court (失信)
				if (h.optInt("src") != 0)
					sx++;
			}
			return new JSONObject().put("total", hmds.length()).put("today_count", todayCount).put("sx_total", sx);
		});

		s.on("/interface/hmd/list-recently.aspx", r -> list(recent(hmds)));

		s.on("/interface/hmd/list-search-2.aspx", r -> {
			String id = r.p("idnum") == null ? "" : r.p("idnum").trim();
			JSONArray found = new JSONArray();
			for (int i = 0; i < hmds.length(); i++)
				if (hmds.getJSONObject(i).optString("idnumber").equalsIgnoreCase(id))
					found.put(hmds.get(i));
			return list(found);
		});

		s.on("/interface/hmd/create.aspx", r -> {
			JSONObject h = new JSONObject().put("id", nextId(hmds, "id")).put("createtime", now()).put("src", 0);
			for (String k : new String[]{"name", "idnumber", "proscuter", "prosecutetel", "accusationcause"})
				h.put(k, r.p(k) == null ? "" : r.p(k));
			hmds.put(h);
			return new JSONObject().put("result", true);
		});

		s.on("/interface/diuche/list-recent.aspx", r -> list(recent(diuches)));

		s.on("/interface/diuche/list-search.aspx", r -> {
			String kw = r.p("kw") == null ? "" : r.p("kw").trim().toUpperCase();
			JSONArray found = new JSONArray();
			for (int i = 0; i < diuches.length(); i++)
				if (!kw.isEmpty() && diuches.getJSONObject(i).optString("l_carno").toUpperCase().contains(kw))
					found.put(diuches.get(i));
			return list(found);
		});

		s.on("/interface/diuche/create.aspx", r -> {
			JSONObject d = new JSONObject().put("l_carid", nextId(diuches, "l_carid")).put("createtime", now());
			for (String k : new String[]{"l_carno", "l_cartype", "l_carcolor", "company", "telephone", "l_time", "cheatername", "cheaterid", "mark"})
				d.put(k, r.p(k) == null ? "" : r.p(k));
			diuches.put(d);
			return new JSONObject().put("result", true);
		});

		// the province comes as "city"
		s.on("/interface/minglu/list.aspx", r -> {
			JSONArray inProvince = new JSONArray();
			for (int i = 0; i < minglus.length(); i++) {
				JSONObject m = minglus.getJSONObject(i);
				if (m.optString("province").equals(r.p("city")))
					inProvince.put(new JSONObject(m, new String[]{"CID", "companyname", "address", "companytel1", "authentication"}));
			}
			return list(StubServer.page(inProvince, r.i("page", 1), PAGE_SIZE));
		});

		s.on("/interface/minglu/detail.aspx", r -> {
			for (int i = 0; i < minglus.length(); i++)
				if (minglus.getJSONObject(i).optInt("CID") == r.i("id", 0))
					return minglus.getJSONObject(i);
			return null;
		});

		s.on("/interface/minglu/nav.aspx", r -> provinces(minglus));
		// provinces of the business cards (the BOSS directory); the app puts 全国 in front
		s.on("/interface/addrbook/addr-nav.aspx", r -> provinces(s.cards));
	}

	private static JSONObject list(JSONArray a) throws org.json.JSONException {
		return new JSONObject().put("list", a);
	}

	/** Newest first (createtime), at most RECENT. */
	private static JSONArray recent(JSONArray all) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < all.length(); i++)
			l.add(all.optJSONObject(i));
		l.sort((a, b) -> b.optString("createtime").compareTo(a.optString("createtime")));
		return new JSONArray(l.subList(0, Math.min(RECENT, l.size())));
	}

	private static JSONArray provinces(JSONArray all) {
		Set<String> p = new LinkedHashSet<>();
		for (int i = 0; i < all.length(); i++)
			if (!all.optJSONObject(i).optString("province").isEmpty())
				p.add(all.optJSONObject(i).optString("province"));
		return new JSONArray(p);
	}

	private static int nextId(JSONArray all, String key) {
		int id = 0;
		for (int i = 0; i < all.length(); i++)
			id = Math.max(id, all.optJSONObject(i).optInt(key));
		return id + 1;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}
}
