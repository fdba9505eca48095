// Stand-in for the game's server (the app.*, kdn.* and Kdn.* hosts the code names), which can't be had.
// It listens on 127.0.0.1 at a free port; runs point the code at it with http.proxyHost / http.proxyPort,
// so it answers by the path of the request whatever the host. It keeps its own state (users, gifts, notices,
// invoices, launches, reported levels) and computes every answer from it. Gifts and notices enter only
// through addGift / addNotice. The notice page is info.html beside this file with the country's notices put
// in; the movies are made of a byte pattern at the sizes listed in res/xml/movie_list.xml and
// movie_pre_download_list.xml.
package com.dalmera.pet.s1.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	private static final String MOVIE_PATH = "/data/com.dalmera.pet/s1/";

	private static class User {
		int idx, lv = 1, exp = 0, launches = 0;
		String ident, country;
		List<String> invoices = new ArrayList<String>();
	}

	private static class Gift {
		int idx, userIdx, gold, heart;
		String msg;
		boolean used;
	}

	private final HttpServer http;
	private final String page;
	private final Map<String, Long> movies = new HashMap<String, Long>();
	private final List<User> users = new ArrayList<User>();
	private final List<Gift> gifts = new ArrayList<Gift>();
	private final List<String[]> notices = new ArrayList<String[]>();

	/**
	 * Starts the server; the working folder is the project's root (as in the test runs).
	 */
	public static GameServer start() throws IOException {
		return new GameServer(new File("."));
	}

	private GameServer(File root) throws IOException {
		page = new String(Files.readAllBytes(new File(root, "stubs/server/info.html").toPath()), StandardCharsets.UTF_8);
		for (String list : new String[] { "movie_list.xml", "movie_pre_download_list.xml" }) {
			String xml = new String(Files.readAllBytes(new File(root, "res/xml/" + list).toPath()), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("<name>(.+?)</name>\\s*<size>(\\d+)</size>").matcher(xml);
			while (m.find()) movies.put(m.group(1), Long.parseLong(m.group(2)));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ---- the stand-in's own calls (register and status do what their .php do) ----

	public synchronized int register(String ident, String country) {
		User user = byIdent(ident);
		if (user == null) {
			user = new User();
			user.idx = users.size() + 1;
			user.ident = ident;
			user.country = country;
			users.add(user);
		}
		return user.idx;
	}

	public synchronized void status(int userIdx, int lv, int exp) {
		User user = byIdx(userIdx);
		if (user != null) {
			user.lv = lv;
			user.exp = exp;
		}
	}

	/** A gift waiting for the user; returns its idx. */
	public synchronized int addGift(int userIdx, int gold, int heart, String msg) {
		Gift gift = new Gift();
		gift.idx = gifts.size() + 1;
		gift.userIdx = userIdx;
		gift.gold = gold;
		gift.heart = heart;
		gift.msg = msg;
		gifts.add(gift);
		return gift.idx;
	}

	/** A notice on the country's notice page (country as DomainConfig.IME_CODE gives it). */
	public synchronized void addNotice(String country, String title, String text) {
		notices.add(new String[] { country, title, text });
	}

	public synchronized int giftsWaiting(int userIdx) {
		return waiting(userIdx).length();
	}

	public synchronized List<String> invoices(int userIdx) {
		User user = byIdx(userIdx);
		return user == null ? new ArrayList<String>() : new ArrayList<String>(user.invoices);
	}

	public synchronized int launches(String ident) {
		User user = byIdent(ident);
		return user == null ? 0 : user.launches;
	}

	public synchronized int level(int userIdx) {
		User user = byIdx(userIdx);
		return user == null ? 0 : user.lv;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (path.startsWith(MOVIE_PATH) && movies.containsKey(path.substring(MOVIE_PATH.length()))) {
				sendMovie(ex, movies.get(path.substring(MOVIE_PATH.length())));
				return;
			}
			Matcher info = Pattern.compile("/info/info_(\\w+)\\.html").matcher(path);
			String body;
			synchronized (this) {
				body = info.matches() ? noticePage(info.group(1)) : api(path, p);
			}
			send(ex, body == null ? 404 : 200, body == null ? "not found: " + path : body);
		} catch (RuntimeException | JSONException e) {
			send(ex, 400, "bad request: " + e);
		}
	}

	/** The answer of an api call, or null (404) for an unknown path or user. Parameters missing throw (400). */
	private String api(String path, Map<String, String> p) throws JSONException {
		switch (path) {
		case "/pet/api/register.php":
			return new JSONObject().put("user_idx", register(need(p, "user_ident"), need(p, "country"))).toString();
		case "/pet/api/account.php": {
			User user = byIdent(need(p, "user_ident"));
			return user == null ? null : new JSONObject().put("rank", ranked(user.country).indexOf(user) + 1).put("idx", user.idx).toString();
		}
		case "/pet/api/ranking.php": {
			List<User> ranked = ranked(need(p, "country"));
			int pos = Integer.parseInt(need(p, "pos")), limit = Integer.parseInt(need(p, "limit"));
			JSONArray list = new JSONArray();
			for (int i = pos; i < ranked.size() && i < pos + limit; i++)
				list.put(new JSONObject().put("ranking", i + 1).put("idx", ranked.get(i).idx).put("lv", ranked.get(i).lv));
			return new JSONObject().put("users", list).toString();
		}
		case "/pet/api/status.php": {
			User user = byIdx(Integer.parseInt(need(p, "user_idx")));
			status(Integer.parseInt(need(p, "user_idx")), Integer.parseInt(need(p, "user_lv")), Integer.parseInt(need(p, "user_exp")));
			return user == null ? null : new JSONObject().put("lv", user.lv).put("exp", user.exp).toString();
		}
		case "/pet/api/launch.php": {
			User user = byIdent(new String(Base64.getDecoder().decode(need(p, "user_hash")), StandardCharsets.UTF_8));
			if (user == null) return null;
			user.launches++;
			return new JSONObject().put("launches", user.launches).toString();
		}
		case "/pet/api/invoice.php": {
			User user = byIdx(Integer.parseInt(need(p, "user_idx")));
			if (user == null) return null;
			user.invoices.add(need(p, "content"));
			return new JSONObject().put("invoices", user.invoices.size()).toString();
		}
		case "/pet/api/user_gift.php":
			return waiting(Integer.parseInt(need(p, "user_idx"))).toString();
		case "/pet/api/user_gift_check.php": {
			int userIdx = Integer.parseInt(need(p, "user_idx")), giftIdx = Integer.parseInt(need(p, "user_gift_idx"));
			for (Gift gift : gifts)
				if (gift.idx == giftIdx && gift.userIdx == userIdx) gift.used = true;
			return new JSONObject().put("waiting", waiting(userIdx).length()).toString();
		}
		}
		return null;
	}

	private JSONArray waiting(int userIdx) {
		JSONArray list = new JSONArray();
		try {
			for (Gift gift : gifts)
				if (gift.userIdx == userIdx && !gift.used)
					list.put(new JSONObject().put("idx", gift.idx).put("gold", gift.gold).put("heart", gift.heart).put("msg", gift.msg));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	/** The country's users, highest reported level first (then exp, then the earlier user). */
	private List<User> ranked(String country) {
		List<User> list = new ArrayList<User>();
		for (User user : users)
			if (user.country.equals(country)) list.add(user);
		list.sort((a, b) -> a.lv != b.lv ? b.lv - a.lv : a.exp != b.exp ? b.exp - a.exp : a.idx - b.idx);
		return list;
	}

	private String noticePage(String country) {
		StringBuilder html = new StringBuilder();
		for (int i = notices.size() - 1; i >= 0; i--)
			if (notices.get(i)[0].equals(country))
				html.append("<p><b>").append(notices.get(i)[1]).append("</b><br/>").append(notices.get(i)[2]).append("</p>\n");
		return page.replace("<!--notices-->", html);
	}

	private User byIdent(String ident) {
		for (User user : users)
			if (user.ident.equals(ident)) return user;
		return null;
	}

	private User byIdx(int idx) {
		return idx >= 1 && idx <= users.size() ? users.get(idx - 1) : null;
	}

	private static String need(Map<String, String> p, String name) {
		if (!p.containsKey(name)) throw new IllegalArgumentException("missing " + name);
		return p.get(name);
	}

	/** The query string's and the form body's parameters. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) body.write(buffer, 0, n);
		for (String query : new String[] { ex.getRequestURI().getRawQuery(), body.toString("UTF-8") }) {
			if (query == null || query.isEmpty()) continue;
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void sendMovie(HttpExchange ex, long size) throws IOException {
		ex.sendResponseHeaders(200, size);
		OutputStream out = ex.getResponseBody();
		byte[] chunk = new byte[8192];
		for (long sent = 0; sent < size; sent += chunk.length) {
			for (int i = 0; i < chunk.length; i++) chunk[i] = (byte) ((sent + i) % 251);
			out.write(chunk, 0, (int) Math.min(chunk.length, size - sent));
		}
		out.close();
	}
}
