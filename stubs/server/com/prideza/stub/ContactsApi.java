/*
 * Stub endpoints of the contacts area: the BOSS directory by province, saved contacts,
 * a person's stats, impression labels and interactions. People are the shared users with their
 * cards; labels and saved contacts are seeded from contacts-labels.json and contacts-addr.json.
 * Saves, praises, labels and visits are recorded in the shared acts as 1, 2, 3 and 4.
 */
package com.prideza.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

class ContactsApi {

	/** Directory page size: small, so the seeded directory spans pages. */
	static final int PAGE = 2;
	/** Contacts one user may save a day. */
	static final int DAILY = 20;

	private final StubServer s;
	/** Labels: userlabel_id, creator_id, user_id (owner), label, creation_time, praised_by (user ids). */
	private final JSONArray labels = StubServer.load("contacts-labels.json");
	/** Saved contacts: user_id saved uid at creation_time. */
	private final JSONArray saved = StubServer.load("contacts-addr.json");

	ContactsApi(final StubServer s) {
		this.s = s;
		String p = "/interface/addrbook/";

		// users with a card, by the card's province ("" = all), paged
		s.on(p + "public-addr-list.aspx", r -> {
			String province = r.p("province") == null ? "" : r.p("province");
			JSONArray all = new JSONArray();
			for (int i = 0; i < s.cards.length(); i++) {
				JSONObject c = s.cards.getJSONObject(i), u = s.user(c.optInt("user_id"));
				if (u != null && (province.isEmpty() || province.equals(c.optString("province"))))
					all.put(entry(u));
			}
			return new JSONObject().put("list", StubServer.page(all, r.i("page_index", 1), PAGE));
		});

		s.on(p + "user-addr-list.aspx", r -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < saved.length(); i++)
				if (saved.getJSONObject(i).optInt("user_id") == r.i("user_id", 0))
					list.put(entry(s.user(saved.getJSONObject(i).optInt("uid"))));
			return new JSONObject().put("list", list);
		});

		// "3,7,3,9,": each known user once, in order
		s.on(p + "public-addr-list-byids.aspx", r -> {
			Set<Integer> ids = new LinkedHashSet<>();
			for (String id : String.valueOf(r.p("uids")).split(","))
				if (id.trim().matches("\\d+") && s.user(Integer.parseInt(id.trim())) != null)
					ids.add(Integer.parseInt(id.trim()));
			JSONArray list = new JSONArray();
			for (int id : ids)
				list.put(entry(s.user(id)));
			return new JSONObject().put("list", list);
		});

		// what user_id did (1 saved, 2 praised, 3 labelled): counts, the faces of the people, and
		// whether my_user_id saved him (then his mobile)
		s.on(p + "user-act-stat.aspx", r -> {
			int uid = r.i("user_id", 0);
			boolean friend = isSaved(r.i("my_user_id", 0), uid);
			int[] n = new int[4];
			Set<Integer> met = new LinkedHashSet<>();
			for (int i = 0; i < s.acts.length(); i++) {
				JSONObject a = s.acts.getJSONObject(i);
				int action = a.optInt("action");
				if (a.optInt("user_id") == uid && action >= 1 && action <= 3) {
					n[action]++;
					met.add(a.optInt("to_user_id"));
				}
			}
			JSONArray faces = new JSONArray();
			for (int id : met)
				if (s.user(id) != null)
					faces.put(s.user(id).optString("head_image"));
			JSONObject o = new JSONObject().put("my_friend", friend).put("faces", faces)
					.put("stat", n[1] + "|" + n[2] + "|" + n[3]);
			if (friend)
				o.put("mobilephone", card(uid).optString("mobile"));
			return o;
		});

		s.on(p + "user-act-insert.aspx", r -> {
			int from = r.i("user_id", 0), to = r.i("to_user_id", 0), action = r.i("action", 0);
			boolean ok = from != to && s.user(from) != null && s.user(to) != null && action >= 1 && action <= 4;
			if (ok)
				s.addAct(from, to, action, r.p("labels") == null ? "" : r.p("labels"));
			return new JSONObject().put("result", ok);
		});

		// > 0 saved, -2 already saved, -1 daily limit reached, 0 no such person
		s.on(p + "user-addr-insert.aspx", r -> {
			int me = r.i("user_id", 0), uid = r.i("uid", 0);
			if (me == uid || s.user(me) == null || s.user(uid) == null)
				return new JSONObject().put("result", 0);
			if (isSaved(me, uid))
				return new JSONObject().put("result", -2);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			int count = 0;
			for (int i = 0; i < saved.length(); i++)
				if (saved.getJSONObject(i).optInt("user_id") == me && saved.getJSONObject(i).optString("creation_time").startsWith(today))
					count++;
			if (count >= DAILY)
				return new JSONObject().put("result", -1);
			saved.put(new JSONObject().put("user_id", me).put("uid", uid).put("creation_time", now()));
			s.addAct(me, uid, 1, "");
			return new JSONObject().put("result", saved.length());
		});

		s.on(p + "user-label-insert.aspx", r -> {
			String label = r.p("label") == null ? "" : r.p("label").trim();
			boolean ok = !label.isEmpty() && s.user(r.i("user_id", 0)) != null && s.user(r.i("creator_id", 0)) != null;
			if (ok)
				addLabel(r.i("creator_id", 0), r.i("user_id", 0), label);
			return new JSONObject().put("result", ok);
		});

		// false when the label is gone or this user already praised it
		s.on(p + "user-label-praise.aspx", r -> {
			int me = r.i("user_id", 0);
			JSONObject l = null;
			for (int i = 0; i < labels.length(); i++)
				if (labels.getJSONObject(i).optLong("userlabel_id") == r.i("label_id", 0))
					l = labels.getJSONObject(i);
			boolean ok = l != null && s.user(me) != null && !praised(l, me);
			if (ok) {
				l.getJSONArray("praised_by").put(me);
				if (me != l.optInt("user_id"))
					s.addAct(me, l.optInt("user_id"), 2, l.optString("label"));
			}
			return new JSONObject().put("result", ok);
		});

		s.on(p + "user-label-list.aspx", r -> new JSONObject().put("list", labelsOf(r.i("user_id", 0))));

		// deletes to_user_id's labels by id and adds labels to him; result = number of changes
		s.on(p + "user-label-save.aspx", r -> {
			int me = r.i("user_id", 0), to = r.i("to_user_id", 0), changes = 0;
			String deletes = r.p("delete_ids") == null ? "" : r.p("delete_ids"), adds = r.p("add_labels") == null ? "" : r.p("add_labels");
			for (String id : deletes.split(","))
				for (int i = labels.length() - 1; i >= 0; i--)
					if (String.valueOf(labels.getJSONObject(i).optLong("userlabel_id")).equals(id.trim())
							&& labels.getJSONObject(i).optInt("user_id") == to) {
						labels.remove(i);
						changes++;
					}
			if (s.user(me) != null && s.user(to) != null)
				for (String label : adds.split(","))
					if (!label.trim().isEmpty()) {
						addLabel(me, to, label.trim());
						changes++;
					}
			return new JSONObject().put("result", changes);
		});

		// dir=true: what user_id did (1-3); dir=false: what was done to him (1-4); newest first
		s.on(p + "user-act-list.aspx", r -> {
			int uid = r.i("user_id", 0);
			boolean by = "true".equals(r.p("dir"));
			JSONArray list = new JSONArray();
			for (int i = s.acts.length() - 1; i >= 0; i--) {
				JSONObject a = s.acts.getJSONObject(i);
				if (by ? a.optInt("user_id") == uid && a.optInt("action") <= 3 : a.optInt("to_user_id") == uid)
					list.put(a);
			}
			return new JSONObject().put("list", list);
		});
	}

	private static boolean praised(JSONObject label, int user) throws JSONException {
		JSONArray by = label.getJSONArray("praised_by");
		for (int i = 0; i < by.length(); i++)
			if (by.getInt(i) == user)
				return true;
		return false;
	}

	private boolean isSaved(int me, int uid) {
		for (int i = 0; i < saved.length(); i++)
			if (saved.optJSONObject(i).optInt("user_id") == me && saved.optJSONObject(i).optInt("uid") == uid)
				return true;
		return false;
	}

	/** The card as the directory shows it (no phone numbers: those come with a save); {} if none. */
	private JSONObject card(int uid) throws JSONException {
		for (int i = 0; i < s.cards.length(); i++)
			if (s.cards.getJSONObject(i).optInt("user_id") == uid)
				return s.cards.getJSONObject(i);
		return new JSONObject();
	}

	private JSONObject entry(JSONObject u) throws JSONException {
		JSONObject c = card(u.optInt("user_id")), shown = new JSONObject();
		for (String k : new String[] { "name", "province", "city", "address", "company", "job" })
			if (c.has(k))
				shown.put(k, c.get(k));
		return new JSONObject().put("user", s.userReply(u)).put("card", shown).put("user_labels", labelsOf(u.optInt("user_id")));
	}

	private JSONArray labelsOf(int uid) throws JSONException {
		JSONArray r = new JSONArray();
		for (int i = 0; i < labels.length(); i++) {
			JSONObject l = labels.getJSONObject(i);
			if (l.optInt("user_id") == uid)
				r.put(new JSONObject().put("userlabel_id", l.optLong("userlabel_id")).put("creator_id", l.optInt("creator_id"))
						.put("user_id", uid).put("label", l.optString("label"))
						.put("praise_count", l.getJSONArray("praised_by").length()).put("creation_time", l.optString("creation_time")));
		}
		return r;
	}

	private void addLabel(int creator, int owner, String label) throws JSONException {
		long id = 0;
		for (int i = 0; i < labels.length(); i++)
			id = Math.max(id, labels.getJSONObject(i).optLong("userlabel_id"));
		labels.put(new JSONObject().put("userlabel_id", id + 1).put("creator_id", creator).put("user_id", owner)
				.put("label", label).put("creation_time", now()).put("praised_by", new JSONArray()));
		if (creator != owner)
			s.addAct(creator, owner, 3, label);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}
}
