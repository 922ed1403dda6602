/*
 * A small replacement of the app's backend, for the tests and the start command: it serves the
 * *.aspx paths that Api builds, on 127.0.0.1 (free port; Api reads the host from the system
 * property "api.host"). State lives in memory, seeded from the plain JSON files in stubs/data/.
 * Each area registers its endpoints in its own class (the list in the constructor).
 */
package com.prideza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	/** What an endpoint does. String/JSONObject/JSONArray/Number/Boolean: a UTF-8 text body;
	 *  byte[]: image bytes; null: 404; an exception: 500. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** One uploaded part of a multipart/form-data POST. */
	public static class Part {
		public String name, filename, contentType;
		public byte[] data;
	}

	/** One request: query and POST form/multipart text fields merged into params, decoded as UTF-8. */
	public static class Req {
		public String method, path;
		public byte[] body = new byte[0];
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, Part> parts = new LinkedHashMap<>();

		public String p(String name) {
			return params.get(name);
		}

		public int i(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	/** Seed folder: stubs/data under the working directory (the project root). */
	public static final File DATA = new File(System.getProperty("stub.data", "stubs/data"));

	private static final Set<String> seededPictures = Collections.synchronizedSet(new HashSet<String>());

	private final Map<String, Handler> handlers = new HashMap<>();
	private HttpServer http;
	private ExecutorService pool;

	// shared state of several areas
	public final JSONArray users = load("users.json");
	/** Business cards, each with the owner's user_id and the fields BusinessCard.parse reads. */
	public final JSONArray cards = load("cards.json");
	/** Interactions (UserAct keys: act_id, user_id (from), to_user_id, action 1-4, labels, creationtime); add with addAct. */
	public final JSONArray acts = load("acts.json");
	/** The settings object of setting.aspx ({host} stands for this server). */
	public JSONObject setting = loadObject("setting.json");
	/** The LED headline items of led-list.aspx. */
	public final JSONArray leds = load("leds.json");
	/** The version info of upgrade.aspx (version_code, version_name, url; seeded as the app's own version). */
	public JSONObject upgrade = loadObject("upgrade.json");
	/** user-action.aspx reports received: {device, user_id, action}. */
	public final List<JSONObject> actions = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Bytes of uploaded files by server path (served by /common/file.aspx). */
	public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/** Every request handled, as "path?query" (query as received), for tests. */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public StubServer() {
		// ---- areas: one line each ----
		new BaseApi(this);
		new AccountApi(this);
		new WeizhangApi(this);
		new BlacklistApi(this);
		new MeApi(this);
		new NewsApi(this);
		new ContactsApi(this);
		// ---- end of areas ----
	}

	public void on(String path, Handler h) {
		handlers.put(path, h);
	}

	public void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	public String host() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	private void serve(HttpExchange ex) throws java.io.IOException {
		int code = 200;
		byte[] out;
		String type = "text/plain; charset=utf-8";
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			String q = ex.getRequestURI().getRawQuery();
			calls.add(r.path + (q == null ? "" : "?" + q));
			form(q, r.params);
			r.body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
				form(new String(r.body, StandardCharsets.ISO_8859_1), r.params);
			if (ct != null && ct.startsWith("multipart/form-data"))
				multipart(r, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
			Handler h = handlers.get(r.path);
			Object res;
			synchronized (this) {
				res = h == null ? null : h.handle(r);
			}
			if (res == null) {
				code = 404;
				out = "not found".getBytes(StandardCharsets.UTF_8);
			} else if (res instanceof byte[]) {
				out = (byte[]) res;
				type = out.length > 1 && out[0] == (byte) 0xFF && out[1] == (byte) 0xD8 ? "image/jpeg" : "image/png";
			} else {
				if (res instanceof JSONObject || res instanceof JSONArray || res.toString().matches("(?s)^[{\\[].*"))
					type = "application/json; charset=utf-8";
				else if (res.toString().startsWith("<"))
					type = "text/html; charset=utf-8";
				out = res.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void form(String q, Map<String, String> into) {
		if (q == null || q.isEmpty())
			return;
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
			if (!k.isEmpty())
				into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Simple multipart parse: file parts go to parts, plain fields also to params. */
	private static void multipart(Req r, String boundary) {
		String all = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String seg : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int he = seg.indexOf("\r\n\r\n");
			if (he < 0)
				continue;
			String head = seg.substring(0, he);
			String data = seg.substring(he + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			Part p = new Part();
			p.name = attr(head, "name");
			p.filename = attr(head, "filename");
			for (String line : head.split("\r\n"))
				if (line.toLowerCase().startsWith("content-type:"))
					p.contentType = line.substring(13).trim();
			p.data = data.getBytes(StandardCharsets.ISO_8859_1);
			if (p.name == null)
				continue;
			r.parts.put(p.name, p);
			if (p.filename == null)
				r.params.put(p.name, new String(p.data, StandardCharsets.UTF_8));
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	// ---- seed data ----

	public static String read(String file) {
		try {
			return new String(Files.readAllBytes(new File(DATA, file).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException("stub data " + file, e);
		}
	}

	public static JSONArray load(String file) {
		try {
			JSONArray a = new JSONArray(read(file));
			notePictures(a);
			return a;
		} catch (org.json.JSONException e) {
			throw new RuntimeException("stub data " + file, e);
		}
	}

	public static JSONObject loadObject(String file) {
		try {
			JSONObject o = new JSONObject(read(file));
			notePictures(o);
			return o;
		} catch (org.json.JSONException e) {
			throw new RuntimeException("stub data " + file, e);
		}
	}

	/** Picture paths named in the seed data (string values ending in an image extension). */
	private static void notePictures(Object v) {
		if (v instanceof JSONObject) {
			for (java.util.Iterator<String> k = ((JSONObject) v).keys(); k.hasNext(); )
				notePictures(((JSONObject) v).opt(k.next()));
		} else if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				notePictures(((JSONArray) v).opt(i));
		} else if (v instanceof String && ((String) v).matches("(?i).*\\.(png|jpe?g|gif)$")) {
			seededPictures.add((String) v);
		}
	}

	/** Bytes for a picture path: uploaded, else stubs/data/images/<file name>, else the
	 *  placeholder for a path the seed data names; null (404) for anything else. */
	public byte[] picture(String path) throws java.io.IOException {
		if (path == null || path.isEmpty())
			return null;
		byte[] up = files.get(path);
		if (up != null)
			return up;
		File own = new File(DATA, "images/" + path.substring(path.lastIndexOf('/') + 1));
		if (!own.getName().isEmpty() && own.isFile() && own.getName().matches("(?i).*\\.(png|jpe?g|gif)$"))
			return Files.readAllBytes(own.toPath());
		synchronized (seededPictures) {
			for (String s : seededPictures)
				if (s.equals(path) || s.endsWith("path=" + path))
					return Files.readAllBytes(new File(DATA, "images/placeholder.png").toPath());
		}
		return null;
	}

	/** Seed text may name this server as {host} (its port is only known at start). */
	public String withHost(String text) {
		return text.replace("{host}", host());
	}

	// ---- users ----

	public JSONObject user(int id) {
		for (int i = 0; i < users.length(); i++)
			if (users.optJSONObject(i).optInt("user_id") == id)
				return users.optJSONObject(i);
		return null;
	}

	public JSONObject userByName(String username) {
		for (int i = 0; i < users.length(); i++)
			if (users.optJSONObject(i).optString("username").equals(username))
				return users.optJSONObject(i);
		return null;
	}

	/** The user as the app receives it: every field but the password. */
	public JSONObject userReply(JSONObject u) {
		try {
			JSONObject r = new JSONObject(u.toString());
			r.remove("password");
			return r;
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Records an interaction from one user to another, now, and returns it. */
	public synchronized JSONObject addAct(int from, int to, int action, String labels) throws org.json.JSONException {
		long id = 0;
		for (int i = 0; i < acts.length(); i++)
			id = Math.max(id, acts.getJSONObject(i).optLong("act_id"));
		JSONObject a = new JSONObject().put("act_id", id + 1).put("user_id", from).put("to_user_id", to).put("action", action)
				.put("labels", labels).put("creationtime", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date()));
		acts.put(a);
		return a;
	}

	/** Items of page (1-based) with the given size; empty past the end. */
	public static JSONArray page(JSONArray all, int page, int size) {
		JSONArray r = new JSONArray();
		for (int i = Math.max(0, (page - 1) * size); i < all.length() && i < page * size; i++)
			r.put(all.opt(i));
		return r;
	}
}
