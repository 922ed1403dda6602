/*
 * Stub endpoints of the violation screens: the per-department report of a user, the
 * store bindings (a request is stored as pending), a department's cars and one car's violations.
 * Seeds: weizhang_depts (dept_id, dept_name), weizhang_bindings (user_id, dept_name, status 0
 * pending / 1 linked / 2 unusable, creation_time), weizhang_cars (dept_id, car_no, engine_error),
 * weizhang_violations (CarPeccancy's keys; "{today}" in creatime stands for the current date).
 * A user's departments are those his linked bindings name; everything else is counted from the
 * violations: a violation is new (not yet handled) while it has no sendtime.
 */
package com.prideza.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WeizhangApi {
	static final int PAGE_SIZE = 10;

	final JSONArray depts = StubServer.load("weizhang_depts.json");
	final JSONArray bindings = StubServer.load("weizhang_bindings.json");
	final JSONArray cars = StubServer.load("weizhang_cars.json");
	final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	final JSONArray violations = seed("weizhang_violations.json", today);

	WeizhangApi(StubServer s) {

		s.on("/interface/car-peccancy-stat.aspx", r -> {
			JSONArray list = new JSONArray();
			String last = "";
			for (JSONObject d : userDepts(r.i("user_id", 0))) {
				int id = d.getInt("dept_id");
				int todayCount = 0, undo = 0, all = 0, engine = 0;
				String deptLast = "";
				for (JSONObject v : of(violations, "deptid", id)) {
					all++;
					String c = v.optString("creatime");
					todayCount += c.startsWith(today) ? 1 : 0;
					undo += v.optString("sendtime").isEmpty() ? 1 : 0;
					deptLast = c.compareTo(deptLast) > 0 ? c : deptLast;
				}
				for (JSONObject c : of(cars, "dept_id", id))
					engine += c.optBoolean("engine_error") ? 1 : 0;
				last = deptLast.compareTo(last) > 0 ? deptLast : last;
				list.put(new JSONObject().put("dept_id", id).put("dept_name", d.getString("dept_name"))
						.put("today_count", todayCount).put("undo_count", undo).put("all_count", all)
						.put("error_engine_count", engine).put("last_time", deptLast));
			}
			return new JSONObject().put("last_time", last).put("list", list);
		});

		s.on("/interface/car-peccancy-binding-list.aspx", r -> {
			List<JSONObject> mine = of(bindings, "user_id", r.i("user_id", 0));
			mine.sort(Comparator.comparing((JSONObject b) -> b.optString("creation_time")).reversed());
			JSONArray list = new JSONArray();
			for (JSONObject b : mine)
				list.put(new JSONObject().put("dept_name", b.getString("dept_name")).put("status", b.getInt("status"))
						.put("creation_time", b.getString("creation_time")));
			return new JSONObject().put("list", list);
		});

		// refused: an unknown user, a name under 4 characters, or a store he already asked for
		s.on("/interface/car-peccancy-binding.aspx", r -> {
			int uid = r.i("user_id", 0);
			String name = r.p("dept_name") == null ? "" : r.p("dept_name").trim();
			boolean ok = s.user(uid) != null && name.length() >= 4;
			for (JSONObject b : of(bindings, "user_id", uid))
				ok &= !b.getString("dept_name").equals(name);
			if (ok)
				bindings.put(new JSONObject().put("user_id", uid).put("dept_name", name).put("status", 0)
						.put("creation_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())));
			return new JSONObject().put("result", ok);
		});

		// cars with violations of a department: W by count, F by fine, M by score (most first), else by plate
		s.on("/interface/car-peccancy-deptcar-list.aspx", r -> {
			Map<String, int[]> byCar = new LinkedHashMap<>();
			for (JSONObject v : of(violations, "deptid", r.i("dept_id", 0))) {
				int[] c = byCar.computeIfAbsent(v.getString("carno"), k -> new int[4]);
				c[0]++;
				c[1] += v.optString("sendtime").isEmpty() ? 1 : 0;
				c[2] += v.optInt("fine");
				c[3] += v.optInt("marks");
			}
			String order = r.p("order") == null ? "" : r.p("order");
			int key = "W".equals(order) ? 0 : "F".equals(order) ? 2 : "M".equals(order) ? 3 : -1;
			List<String> plates = new ArrayList<>(byCar.keySet());
			Comparator<String> byPlate = Comparator.naturalOrder();
			plates.sort(key < 0 ? byPlate : Comparator.comparing((String p) -> -byCar.get(p)[key]).thenComparing(byPlate));
			JSONArray all = new JSONArray();
			for (String p : plates) {
				int[] c = byCar.get(p);
				all.put(new JSONObject().put("car_no", p).put("count", c[0]).put("new_count", c[1])
						.put("total_money", c[2]).put("total_score", c[3]));
			}
			return new JSONObject().put("list", StubServer.page(all, r.i("page_index", 1), PAGE_SIZE));
		});

		// one car's violations, latest first
		s.on("/interface/car-peccancy-carpec-list.aspx", r -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject v : of(violations, "deptid", r.i("dept_id", 0)))
				if (v.getString("carno").equals(r.p("car_no")))
					mine.add(v);
			// time is "yyyy/MM/dd HH:mm:ss" (zero-padded), so its text sorts as the date does
			mine.sort(Comparator.comparing((JSONObject v) -> v.optString("time")).reversed());
			return new JSONObject().put("list", new JSONArray(mine));
		});
	}

	private static JSONArray seed(String file, String today) {
		try {
			return new JSONArray(StubServer.read(file).replace("{today}", today));
		} catch (org.json.JSONException e) {
			throw new RuntimeException("stub data " + file, e);
		}
	}

	/** The departments the user's linked bindings name, in the bindings' order. */
	private List<JSONObject> userDepts(int uid) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject b : of(bindings, "user_id", uid))
			if (b.optInt("status") == 1)
				for (int i = 0; i < depts.length(); i++)
					if (depts.optJSONObject(i).optString("dept_name").equals(b.optString("dept_name")))
						r.add(depts.optJSONObject(i));
		return r;
	}

	private static List<JSONObject> of(JSONArray a, String key, int value) {
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i).optInt(key) == value)
				r.add(a.optJSONObject(i));
		return r;
	}
}
