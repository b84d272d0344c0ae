// A small stand-in for the servers the app calls (its own API, the weather text, Yahoo's place and forecast),
// written for this build from the app's requests and parsers. The start command and the tests run it on
// loopback; -Djournie.server=host:port (ConfigConstant.toServer) points the app at it. Kept in memory only.
package server.local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class LocalServer {
	/** Equal to the app's placeholder string journie_client_sercert (src/main/res/values/gen.xml). */
	static final String SECRET = "YOUR_JOURNIE_CLIENT_SECRET";
	static final int BAD_SIGN = 200, BAD_TOKEN = 106, UNPAID = 300, MISSING = 404;
	static final long QUOTA = 100L << 20;
	static final String[] FIELDS = {"create_date", "summary", "content", "sticker_name", "weather", "wallpaper"};

	static class User { int id; String name, password; final Set<String> owned = new HashSet<>(); final Map<Long, Note> notes = new TreeMap<>(); }
	static class Note { long id, version, modified; int status = 1; final Map<String, String> f = new HashMap<>();
		Map<String, String> md5 = new LinkedHashMap<>(); final Map<String, byte[]> data = new HashMap<>(); }

	final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>(), refresh = new HashMap<>();
	long lastId;
	byte[] upload;
	static LocalServer last;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8180);
		System.out.println("journie.server=" + System.getProperty("journie.server"));
	}

	/** Serves on 127.0.0.1 (port 0: a free one) and sets journie.server to that address. */
	public static HttpServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		LocalServer s = last = new LocalServer();
		http.createContext("/", ex -> {
			try {
				s.handle(ex);
			} catch (RuntimeException e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
		http.start();
		System.setProperty("journie.server", "127.0.0.1:" + http.getAddress().getPort());
		return http;
	}

	/** For tests only: the user signed up with this e-mail now owns the item (iap/buy never grants one). */
	public static void grant(String email, String id) {
		synchronized (last) { last.users.get(email).owned.add(id); }
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), host = "http://" + ex.getRequestHeaders().getFirst("Host");
		Map<String, String> p = params(ex);
		if (path.equals("/1/app/moments/")) app(ex, String.valueOf(p.get("r")), p, host);
		else if (path.equals("/monitor.st")) send(ex, "text/plain", "ok".getBytes(UTF_8));
		else if (path.equals("/iPhone/MM/text.php")) send(ex, "text/xml; charset=utf-8", Weather.text(p.get("weather"), p.get("language")).getBytes(UTF_8));
		else if (path.equals("/geocode")) send(ex, "application/json; charset=utf-8", json(Weather.place(p.get("location"))).getBytes(UTF_8));
		else if (path.equals("/forecastrss")) send(ex, "text/xml; charset=utf-8", Weather.forecast(p.get("w")).getBytes(UTF_8));
		else if (path.startsWith("/dl/")) send(ex, "application/octet-stream", Shop.download(path, tokens.get(path.split("/")[3])));
		else send(ex, "image/png", path.startsWith("/img/") ? Shop.png(path) : null);
	}

	void app(HttpExchange ex, String r, Map<String, String> p, String host) throws IOException {
		if (r.equals("common/missres")) { send(ex, "application/octet-stream", Shop.resource(p.get("path"))); return; }
		if (r.equals("common/pics")) { send(ex, "image/png", Shop.png(String.valueOf(p.get("path")))); return; }
		if (!signed(p)) { reply(ex, BAD_SIGN, "bad sign", null); return; }
		String[] item = Shop.find(p.get("id"));
		User u = tokens.get(p.get("access_token"));
		switch (r) {
		case "user/create":
			if (users.containsKey(p.get("username"))) { reply(ex, 105, "e-mail taken", null); return; }
			User n = new User();
			n.id = users.size() + 1;
			n.name = p.get("username");
			n.password = p.get("password");
			users.put(n.name, n);
			reply(ex, 0, "ok", obj("id", n.id));
			return;
		case "oauth2/access_token":
			boolean renew = "refresh_token".equals(p.get("grant_type"));
			User a = renew ? refresh.get(p.get("refresh_token")) : users.get(p.get("username"));
			if (a == null) reply(ex, renew ? BAD_TOKEN : 101, "no such user", null);
			else if (!renew && !a.password.equals(p.get("password"))) reply(ex, 102, "wrong password", null);
			else {
				// Tokens are never removed or timed out here, so the seven-day expire_date sent
				// back is not enforced and earlier access and refresh tokens keep working after a
				// renewal, unlike a server that honours the expiry it reports.
				String t = UUID.randomUUID().toString(), rt = UUID.randomUUID().toString();
				tokens.put(t, a);
				refresh.put(rt, a);
				reply(ex, 0, "ok", obj("access_token", t, "expire_date", 7 * 86400, "refresh_token", rt, "user_id", a.id, "app_id", 1));
			}
			return;
		// Only checks that the e-mail is signed up; no reset message goes out, unlike a real reset
		// request.
		case "user/reset_password_request":
			reply(ex, users.containsKey(p.get("username")) ? 0 : 101, "ok", null);
			return;
		case "parameters/version":
			reply(ex, 0, "ok", obj("version", System.getProperty("journie.server.version", "1.0"), "pics", List.of(host + "/img/feature.png"),
					"text", "What is new", "alert", obj("title", "New version", "content", "A newer version is out.")));
			return;
		case "iap/iap_list":
			// The app shows every listed item as free (its lists set each price to "0"), so only free items are listed.
			List<Object> list = new ArrayList<>();
			for (String[] it : Shop.ITEMS) if (it[1].equals(p.get("type")) && Shop.free(it)) list.add(Shop.item(it, host));
			reply(ex, 0, "ok", list);
			return;
		case "iap/iap_get":
			if (item == null) reply(ex, MISSING, "no such item", null);
			else reply(ex, 0, "ok", Shop.item(item, host));
			return;
		case "iap/iap_free":
			if (item == null) reply(ex, MISSING, "no such item", null);
			else if (!Shop.free(item)) reply(ex, UNPAID, "not paid", null);
			else reply(ex, 0, "ok", obj("url", host + "/dl/" + item[0] + "/" + item[5]));
			return;
		case "iap/banner":
			reply(ex, 0, "ok", obj("switchtime", "5", "items", List.of(obj("pics", host + "/img/banner.png", "action", 2, "url", "", "id", 1))));
			return;
		}
		if (u == null) { reply(ex, BAD_TOKEN, "token expired", null); return; }
		Note x = u.notes.get(num(p, r.startsWith("resource/") ? "note_id" : "id"));
		switch (r) {
		case "user/info":
			long usage = 0;
			for (Note e : u.notes.values()) for (byte[] b : e.data.values()) usage += b.length;
			reply(ex, 0, "ok", obj("usage", usage, "total", QUOTA, "is_vip", 0, "vip_expire", 0));
			return;
		case "user/upgrade":
		case "iap/buy":
			reply(ex, UNPAID, "not paid", null);
			return;
		case "iap/restore":
			Map<String, List<Object>> groups = new TreeMap<>();
			for (String[] it : Shop.ITEMS)
				if (u.owned.contains(it[0])) groups.computeIfAbsent(it[1], k -> new ArrayList<>()).add(obj("id", Integer.parseInt(it[0]),
						"url", host + "/dl/" + it[0] + "/" + p.get("access_token") + "/" + it[5], "icon", host + "/img/icon" + it[0] + ".png", "name", it[3]));
			reply(ex, 0, "ok", groups);
			return;
		case "note/sync":
			reply(ex, 0, "ok", obj("time", now(), "total", changed(u, num(p, "last_check"), Long.MAX_VALUE).size()));
			return;
		case "note/get_list":
			long time = p.containsKey("time") ? num(p, "time") : now();
			List<Note> all = changed(u, num(p, "last_check"), time);
			int from = (int) Math.min(num(p, "offset"), all.size()), to = (int) Math.min(from + num(p, "request_num"), all.size());
			List<Object> page = new ArrayList<>();
			for (Note e : all.subList(from, to)) page.add(entry(u, e, true));
			reply(ex, 0, "ok", obj("time", time, "count", page.size(), "list", page));
			return;
		case "note/create":
			x = create(u, p);
			reply(ex, 0, "ok", obj("id", x.id, "version", x.version));
			return;
		case "note/update":
			if (x == null || x.status == 0 || x.version != num(p, "version")) {
				x = create(u, p);
				reply(ex, 302, "saved as a new note", obj("id", x.id, "version", x.version));
				return;
			}
			for (String k : FIELDS) x.f.put(k, p.get(k));
			x.version++;
			x.modified = now();
			String[] keys = split(p.get("resources")), md5s = split(p.get("resources_md5"));
			Map<String, String> kept = new LinkedHashMap<>();
			List<String> need = new ArrayList<>();
			for (int i = 0; i < keys.length; i++)
				if (i < md5s.length && md5s[i].equalsIgnoreCase(x.md5.get(keys[i]))) kept.put(keys[i], md5s[i]);
				else need.add(keys[i]);
			x.md5 = kept;
			x.data.keySet().retainAll(kept.keySet());
			reply(ex, 0, "ok", obj("version", x.version, "require_resources", need));
			return;
		case "note/delete":
			if (x != null && x.status == 1) {
				x.status = 0;
				x.version++;
				x.modified = now();
				x.md5.clear();
				x.data.clear();
			}
			reply(ex, 0, "ok", null);
			return;
		case "note/get":
			if (x == null) reply(ex, MISSING, "no such note", null);
			else reply(ex, 0, "ok", entry(u, x, false));
			return;
		case "resource/upload":
			if (x == null || x.status == 0 || upload == null) { reply(ex, MISSING, "no such note", null); return; }
			x.data.put(p.get("key"), upload);
			x.md5.put(p.get("key"), md5(upload));
			reply(ex, 0, "ok", null);
			return;
		case "resource/get":
			send(ex, "application/octet-stream", x == null ? null : x.data.get(p.get("key")));
			return;
		default:
			reply(ex, MISSING, "no such route", null);
		}
	}

	Note create(User u, Map<String, String> p) {
		Note x = new Note();
		x.id = ++lastId;
		x.version = 1;
		x.modified = now();
		for (String k : FIELDS) x.f.put(k, p.get(k));
		u.notes.put(x.id, x);
		return x;
	}

	/** The user's notes changed from since to until (seconds), oldest first. */
	static List<Note> changed(User u, long since, long until) {
		List<Note> l = new ArrayList<>();
		for (Note x : u.notes.values()) if (x.modified >= since && x.modified <= until) l.add(x);
		l.sort(Comparator.comparingLong(x -> x.modified));
		return l;
	}

	static Map<String, Object> entry(User u, Note x, boolean list) {
		List<Object> res = new ArrayList<>();
		for (Map.Entry<String, String> e : x.md5.entrySet()) res.add(list ? obj("key", e.getKey(), "md5", e.getValue()) : e.getKey());
		return obj("id", x.id, "app_id", 1, "user_id", u.id, "version", x.version, "create_date", x.f.get("create_date"),
				"last_modified", x.modified, "summary", x.f.get("summary"), "length", String.valueOf(x.f.get("content")).length(),
				"sticker_name", x.f.get("sticker_name"), "weather", x.f.get("weather"), "wallpaper", x.f.get("wallpaper"),
				"status", x.status, "content", x.f.get("content"), "resources", res);
	}

	/** The query, then a form or multipart body; a multipart file part goes to upload. */
	Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new TreeMap<>();
		upload = null;
		form(p, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/")) { form(p, new String(body, ISO_8859_1)); return p; }
		String s = new String(body, ISO_8859_1);
		for (String part : s.split("--" + Pattern.quote(type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1")))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (h < 0 || !m.find()) continue;
			byte[] value = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
			if (part.substring(0, h).contains("filename=")) upload = value;
			else p.put(m.group(1), new String(value, UTF_8));
		}
		return p;
	}

	/** A pair without "=" is a null value, which the app signs as "null". */
	static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "null" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	/** md5 of "k=v&" over every parameter but sign and r, in String order, then the secret. */
	static boolean signed(Map<String, String> p) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet())
			if (!e.getKey().equals("sign") && !e.getKey().equals("r")) b.append(e.getKey()).append('=').append(e.getValue()).append('&');
		return md5(b.append(SECRET).toString().getBytes(UTF_8)).equalsIgnoreCase(p.get("sign"));
	}

	static String md5(byte[] b) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static long num(Map<String, String> p, String k) {
		try {
			return Long.parseLong(p.get(k));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String[] split(String s) {
		return s == null || s.isEmpty() || s.equals("null") ? new String[0] : s.split(",");
	}

	static long now() {
		return Instant.now().getEpochSecond();
	}

	/** {code, message[, data]}: code first, as the update parser needs; data only when given. */
	static void reply(HttpExchange ex, int code, String message, Object data) throws IOException {
		send(ex, "application/json; charset=utf-8", json(data == null ? obj("code", code, "message", message)
				: obj("code", code, "message", message, "data", data)).getBytes(UTF_8));
	}

	static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		if (body == null) { ex.sendResponseHeaders(404, -1); return; }
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Numbers bare; everything else, null included, as a string, since the app reads scalars with nextString. */
	static String json(Object v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof Number) return v.toString();
		if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (v instanceof Collection) {
			for (Object e : (Collection<?>) v) b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		for (char c : String.valueOf(v).toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return "\"" + b + "\"";
	}
}
