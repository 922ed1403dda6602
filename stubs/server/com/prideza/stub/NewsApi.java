/*
 * Stub endpoints of the news area: the list by group bit with paging, one item, praise,
 * and the article page the detail screen's WebView shows. Seeded from stubs/data/news.json.
 */
package com.prideza.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class NewsApi {

	/** News items (News.parse keys); out_link may name this server as {host}. */
	private final JSONArray news = StubServer.load("news.json");

	NewsApi(final StubServer s) {
		// group is a bit flag; an item shows in every group whose bit its group_type has. Newest first.
		s.on("/interface/news/news-list.aspx", r -> {
			int group = r.i("group", 0), page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("size", 20));
			List<JSONObject> hits = new ArrayList<>();
			for (int i = 0; i < news.length(); i++) {
				JSONObject n = news.getJSONObject(i);
				if ((n.optInt("group_type") & group) != 0 && !n.optBoolean("disable"))
					hits.add(n);
			}
			hits.sort((a, b) -> b.optString("creation_time").compareTo(a.optString("creation_time")));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++)
				list.put(reply(s, hits.get(i)));
			return new JSONObject().put("list", list);
		});

		s.on("/interface/news/news.aspx", r -> {
			JSONObject n = find(r.i("news_id", 0));
			return n == null ? null : reply(s, n);
		});

		s.on("/interface/news/news-praise.aspx", r -> {
			JSONObject n = find(r.i("news_id", 0));
			if (n != null)
				n.put("praise_times", n.optInt("praise_times") + 1);
			return new JSONObject().put("result", n != null);
		});

		// The article view of an out_link; viewing it counts as a read.
		s.on("/interface/news/news-detail.aspx", r -> {
			String src = r.p("src");
			JSONObject n = null;
			for (int i = 0; i < news.length() && src != null; i++)
				if (s.withHost(news.getJSONObject(i).optString("out_link")).equals(src))
					n = news.getJSONObject(i);
			if (n == null)
				return src == null ? null : "<html><head><title>资讯</title></head><body><p>" + esc(src) + "</p></body></html>";
			n.put("display_times", n.optInt("display_times") + 1);
			return "<html><head><meta charset=\"utf-8\"><title>" + esc(n.optString("title")) + "</title></head><body>"
					+ "<h3>" + esc(n.optString("title")) + "</h3><p>" + n.optString("creation_time").replace('T', ' ').substring(0, 16)
					+ " · " + n.optInt("display_times") + "阅</p><p>" + esc(n.optString("desc")) + "</p>"
					+ "<p>咨询电话：<a href=\"tel:400-0000-000\">400-0000-000</a></p></body></html>";
		});
	}

	private JSONObject find(int id) {
		for (int i = 0; i < news.length(); i++)
			if (news.optJSONObject(i).optInt("news_id") == id)
				return news.optJSONObject(i);
		return null;
	}

	private static JSONObject reply(StubServer s, JSONObject n) throws org.json.JSONException {
		return new JSONObject(s.withHost(n.toString()));
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
