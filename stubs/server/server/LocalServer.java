// Local stand-in for the broadcaster's server (test class path, JDK only). It answers the paths the
// app calls, whatever the host: what the broadcaster publishes comes from the files of a data folder
// (a GET of <path under /app/SpAppMng/> is served from data/<that path>, with a ".php" name read as
// ".json"), and what the app sends is stored in memory, answered from what is stored and readable
// through the getters below. Unknown requests get a 404 and are recorded.
//
// Start: java -cp <classes> server.LocalServer <port> <data folder>
// Tests: new LocalServer(dataFolder, 0), then LocalServer.redirectAllHttpTo(server.getPort()).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each exchange on the single "/" context goes through handle, which reads the body and gathers
 * the query plus any form or multipart fields into one parameter map. Then, holding the instance
 * lock, it lets answer pick a handler by the path relative to /app/SpAppMng/ or /app/, and records
 * the request with its status. Handlers run under that lock and the getters are synchronized on
 * it, so stored state changes under one lock and the getters hand out copies. Messages, movies and
 * campaign entries share one id counter, and uploads are matched to those ids through their file
 * names.
 */
public class LocalServer {

	/** One request as received: params hold the query and form fields (for multipart: part name to file name). */
	public record Request(String method, String host, String path, Map<String, String> params, String body, int status) {}

	/** device_add / device_upd. */
	public record Device(String id, String key, String type, String appVersion, String osVersion) {}

	/** add_point_history: one grant; date is yyyy-MM-dd. */
	public record PointEntry(String uuid, String userName, String type, String kId, long point, String date) {}

	/** A message (MessageForProgramRcv), movie post (Contribution) or campaign entry (SubscriptionFromAppRcv). */
	public record Post(String id, Map<String, Object> data) {}

	/** A file part of an upload; recordId is the post it belongs to, read from the file name. */
	public record Upload(String path, String field, String fileName, String recordId, byte[] data) {}

	private record Part(String name, String fileName, byte[] data) {}

	private record Reply(int status, String contentType, byte[] body) {}

	private static final String JSON_TYPE = "application/json; charset=UTF-8";
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final File data;
	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private int lastId;

	private final List<Request> requests = new ArrayList<>();
	private final List<Request> unknownRequests = new ArrayList<>();
	private final Map<String, Device> devices = new LinkedHashMap<>();
	private final List<PointEntry> pointHistory = new ArrayList<>();
	private final Map<String, Map<String, Object>> pushSettings = new LinkedHashMap<>();
	private final List<Post> messages = new ArrayList<>();
	private final List<Post> movies = new ArrayList<>();
	private final List<Post> entries = new ArrayList<>();
	private final List<Upload> uploads = new ArrayList<>();
	private final Map<String, Map<String, Long>> dailySteps = new LinkedHashMap<>();
	private final List<Map<String, Object>> detailStepLogs = new ArrayList<>();

	/** Binds 127.0.0.1:port (0 = any free port) and starts serving from the data folder. */
	public LocalServer(File dataFolder, int port) throws IOException {
		data = dataFolder;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "LocalServer");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/server/data");
		LocalServer s = new LocalServer(folder, port);
		System.out.println("LocalServer on http://127.0.0.1:" + s.getPort() + "/ with data " + folder.getAbsolutePath());
	}

	/** Points every http:// and https:// URL of this JVM at 127.0.0.1:port (installed once; later calls change the port). */
	public static void redirectAllHttpTo(int port) {
		Redirect.install(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized List<Request> getRequests() {
		return new ArrayList<>(requests);
	}

	public synchronized List<Request> getUnknownRequests() {
		return new ArrayList<>(unknownRequests);
	}

	/** By device id (the app's rnb_id). */
	public synchronized Map<String, Device> getDevices() {
		return new LinkedHashMap<>(devices);
	}

	public synchronized List<PointEntry> getPointHistory() {
		return new ArrayList<>(pointHistory);
	}

	/** TokenRcvAndroid: the last settings JSON sent, by user_id (or by token when it has none). */
	public synchronized Map<String, Map<String, Object>> getPushSettings() {
		return new LinkedHashMap<>(pushSettings);
	}

	public synchronized List<Post> getMessages() {
		return new ArrayList<>(messages);
	}

	public synchronized List<Post> getMovies() {
		return new ArrayList<>(movies);
	}

	public synchronized List<Post> getEntries() {
		return new ArrayList<>(entries);
	}

	public synchronized List<Upload> getUploads() {
		return new ArrayList<>(uploads);
	}

	/** add_daily_step: by uuid, yyyyMMdd to steps. */
	public synchronized Map<String, Map<String, Long>> getDailySteps() {
		Map<String, Map<String, Long>> copy = new LinkedHashMap<>();
		dailySteps.forEach((k, v) -> copy.put(k, new TreeMap<>(v)));
		return copy;
	}

	public synchronized List<Map<String, Object>> getDetailStepLogs() {
		return new ArrayList<>(detailStepLogs);
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String method = ex.getRequestMethod();
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			byte[] body = ex.getRequestBody().readAllBytes();
			String text = new String(body, StandardCharsets.UTF_8);

			Map<String, String> params = new LinkedHashMap<>();
			parseForm(uri.getRawQuery(), params);
			List<Part> parts = new ArrayList<>();
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			boolean multipart = contentType != null && contentType.toLowerCase().startsWith("multipart/form-data");
			if (multipart) {
				parts = multipart(body, boundary(contentType));
				for (Part p : parts)
					params.put(p.name(), p.fileName());
				text = "";
			} else if (!text.startsWith("{") && !text.startsWith("[")) {
				parseForm(text, params);
			}

			synchronized (this) {
				try {
					reply = answer(relative(path), params, text, parts);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = plain(500, "500 " + e);
				}
				Request r = new Request(method, host, path, params, text, reply.status());
				requests.add(r);
				if (reply.status() == 404)
					unknownRequests.add(r);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = plain(500, "500 " + e);
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType());
		ex.sendResponseHeaders(reply.status(), reply.body().length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body());
		}
	}

	/** The path under /app/SpAppMng/ (or under /app/ for main_app), else the path without its leading slash. */
	private static String relative(String path) {
		if (path.startsWith("/app/SpAppMng/"))
			return path.substring("/app/SpAppMng/".length());
		if (path.startsWith("/app/"))
			return path.substring("/app/".length());
		return path.substring(1);
	}

	private Reply answer(String rel, Map<String, String> params, String body, List<Part> parts) {
		switch (rel) {
		case "main_app/index.php/pub/device_add": return deviceAdd(params);
		case "main_app/index.php/pub/device_upd": return deviceUpd(params);
		case "api/point/add_point_history.php": return addPointHistory(params);
		case "api/point/get_point.php": return getPoint(params);
		case "api/point/check_point_login.php": return checkPointLogin(params);
		case "api/information/get_count2.php": return getCount2(params);
		case "api/subscription/get_prize_check.php": return getPrizeCheck(params);
		case "json2/SubscriptionSend_1.php": return subscriptionSend(params);
		case "json/TokenRcvAndroid.php": return tokenRcv(parts);
		case "json/MessageForProgramRcv.php": return json(postReply(messages, parts, "CT"));
		case "json/Contribution.php": return contribution(parts);
		case "json/SubscriptionFromAppRcv.php": return json(postReply(entries, parts, "CT"));
		case "json/UploadMessagePic3.php": return upload(rel, messages, parts);
		case "json/Uploadmov.php": return upload(rel, movies, parts);
		case "json/UploadSubScriptionPic3.php": return upload(rel, entries, parts);
		case "json/UploadSubScriptionMov.php": return upload(rel, entries, parts);
		case "api/pedometer/add_daily_step.php": return addDailyStep(body);
		case "api/pedometer/detail_step_log.php": return detailStepLog(body);
		default: return published(rel);
		}
	}

	// ---- what the broadcaster publishes ----

	private Reply published(String rel) {
		File f = new File(data, rel);
		if (!f.isFile() && rel.endsWith(".php"))
			f = new File(data, rel.substring(0, rel.length() - ".php".length()) + ".json");
		if (!f.isFile())
			return plain(404, "404 Not Found");
		try {
			return new Reply(200, typeOf(f.getName()), Files.readAllBytes(f.toPath()));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String typeOf(String name) {
		if (name.endsWith(".json")) return JSON_TYPE;
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
		if (name.endsWith(".html")) return "text/html; charset=UTF-8";
		return "application/octet-stream";
	}

	private String dataText(String rel) {
		try {
			return Files.readString(new File(data, rel).toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException("data file " + rel + ": " + e);
		}
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> dataList(String rel) {
		return (List<Map<String, Object>>) (List<?>) Json.parseArray(dataText(rel));
	}

	private Map<String, Object> campaign(String id) {
		for (Map<String, Object> c : dataList("json2/SubscriptionSend_1.json"))
			if (String.valueOf(c.get("k_id")).equals(id))
				return c;
		return null;
	}

	private Map<String, Object> pointUser(String userName) {
		if (userName == null || userName.isEmpty())
			return null;
		for (Map<String, Object> u : dataList("api/point/users.json"))
			if (userName.equals(u.get("user_name")))
				return u;
		return null;
	}

	// ---- devices ----

	private Reply deviceAdd(Map<String, String> p) {
		String id = p.get("id");
		if (id == null || id.isEmpty())
			return json(Map.of("result", -1));
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder key = new StringBuilder();
		for (byte x : b)
			key.append(String.format("%02x", x));
		devices.put(id, new Device(id, key.toString(), p.get("type"), p.get("app_version"), p.get("os_version")));
		return json(ordered("result", 1, "key", key.toString()));
	}

	private Reply deviceUpd(Map<String, String> p) {
		Device d = devices.get(p.get("id"));
		if (d == null || !d.key().equals(p.get("key")))
			return json(Map.of("result", -1));
		devices.put(d.id(), new Device(d.id(), d.key(), d.type(), p.get("app_version"), p.get("os_version")));
		return json(Map.of("result", 1));
	}

	// ---- points ----

	/** Points per type come from data/api/point/point_types.json: {type: {point, message, once: "day"|"k_id"}}. */
	@SuppressWarnings("unchecked")
	private Reply addPointHistory(Map<String, String> p) {
		String uuid = p.get("uuid");
		String type = p.get("type");
		Map<String, Object> rule = (Map<String, Object>) Json.parseObject(dataText("api/point/point_types.json")).get(type);
		if (uuid == null || uuid.isEmpty() || rule == null)
			return json(ordered("result", "-1", "message", ""));
		String userName = p.get("user_name");
		String kId = p.get("k_id");
		String today = LocalDate.now().toString();
		Object once = rule.get("once");
		for (PointEntry e : pointHistory) {
			boolean sameHolder = userName != null ? userName.equals(e.userName()) : uuid.equals(e.uuid()) && e.userName() == null;
			if (!sameHolder || !e.type().equals(type))
				continue;
			if ("day".equals(once) && e.date().equals(today) || "k_id".equals(once) && String.valueOf(kId).equals(String.valueOf(e.kId())))
				return json(ordered("result", "0", "point", 0, "message", ""));
		}
		long point = ((Number) rule.get("point")).longValue();
		pointHistory.add(new PointEntry(uuid, userName, type, kId, point, today));
		return json(ordered("result", "1", "point", point, "message", String.valueOf(rule.get("message"))));
	}

	/** A logged-in user's points are the user's; otherwise the device's. */
	private Reply getPoint(Map<String, String> p) {
		String uuid = p.get("uuid");
		String userName = p.get("userId");
		long total = 0;
		for (PointEntry e : pointHistory)
			if (userName != null ? userName.equals(e.userName()) : e.userName() == null && e.uuid().equals(uuid))
				total += e.point();
		Map<String, Object> reply = ordered("point", String.valueOf(total));
		Map<String, Object> user = pointUser(userName);
		if (user != null)
			reply.put("nickname", user.get("nickname"));
		return json(reply);
	}

	/** Point users are those of data/api/point/users.json. */
	private Reply checkPointLogin(Map<String, String> p) {
		return json(Map.of("result", pointUser(p.get("user_name")) != null ? "1" : "-1"));
	}

	// ---- notices ----

	/** Counts the notices of data/api/information/notices.json published after the date sent (all when empty). */
	private Reply getCount2(Map<String, String> p) {
		String since = p.getOrDefault("date", "");
		String now = LocalDateTime.now().format(DATE_TIME);
		int count = 0;
		for (Map<String, Object> n : dataList("api/information/notices.json")) {
			String date = String.valueOf(n.get("date"));
			if (date.compareTo(now) <= 0 && date.compareTo(since) > 0)
				count++;
		}
		return json(Map.of("count", count));
	}

	// ---- campaigns ----

	private Reply getPrizeCheck(Map<String, String> p) {
		String id = p.get("id");
		Map<String, Object> c = campaign(id);
		if (c == null)
			return json(ordered("has_sent", "0", "status", "0"));
		boolean sent = false;
		for (Post e : entries)
			if (id.equals(String.valueOf(e.data().get("k_id"))) && String.valueOf(e.data().get("rnb_id")).equals(p.get("uuid")))
				sent = true;
		return json(ordered("has_sent", sent ? "1" : "0", "status", c.getOrDefault("status", "1"),
				"hook_url", c.getOrDefault("hook_url", ""),
				"use_koukoku", c.get("use_koukoku"), "koukoku_timing", c.get("koukoku_timing")));
	}

	private Reply subscriptionSend(Map<String, String> p) {
		Map<String, Object> c = "GetSubscription".equals(p.get("key")) ? campaign(p.get("id")) : null;
		return json(c != null ? c : Map.of("result", "-1"));
	}

	// ---- what the app posts ----

	private Reply tokenRcv(List<Part> parts) {
		Part tk = part(parts, "TK");
		if (tk == null)
			return json(Map.of("result", "-1"));
		Map<String, Object> settings = Json.parseObject(new String(tk.data(), StandardCharsets.UTF_8));
		Object owner = settings.get("user_id");
		if (owner == null || "".equals(owner))
			owner = settings.get("token");
		pushSettings.put(String.valueOf(owner), settings);
		return json(Map.of("result", "1"));
	}

	/** Stores the JSON of the named part as a new post; answers {responseCode, detail: its id}. */
	private Map<String, Object> postReply(List<Post> store, List<Part> parts, String field) {
		Part part = part(parts, field);
		if (part == null)
			return ordered("responseCode", "1", "detail", "");
		String id = String.valueOf(++lastId);
		store.add(new Post(id, Json.parseObject(new String(part.data(), StandardCharsets.UTF_8))));
		return ordered("responseCode", "0", "detail", id);
	}

	private Reply contribution(List<Part> parts) {
		Map<String, Object> r = postReply(movies, parts, "CT");
		return json(List.of(ordered("responseCode", r.get("responseCode"), "recordId", r.get("detail"))));
	}

	/**
	 * A file named after its post: "<id>.<ext>", or "a<id>.<ext>" .. "d<id>.<ext>" for picture slots
	 * 1-4. Answers [{responseCode}], "0" when the post is stored.
	 */
	private Reply upload(String rel, List<Post> store, List<Part> parts) {
		boolean ok = !parts.isEmpty();
		for (Part p : parts) {
			String name = p.fileName() == null ? "" : p.fileName();
			name = name.substring(name.lastIndexOf('/') + 1);
			int dot = name.lastIndexOf('.');
			String id = dot >= 0 ? name.substring(0, dot) : name;
			if (id.matches("[a-d][0-9]+"))
				id = id.substring(1);
			boolean known = false;
			for (Post post : store)
				if (post.id().equals(id))
					known = true;
			ok &= known;
			uploads.add(new Upload(rel, p.name(), p.fileName(), known ? id : null, p.data()));
		}
		return json(List.of(Map.of("responseCode", ok ? "0" : "1")));
	}

	private static Part part(List<Part> parts, String name) {
		for (Part p : parts)
			if (name.equals(p.name()))
				return p;
		return null;
	}

	// ---- pedometer ----

	/** "1" for a point user of users.json, "-2" without a user name, "-4" for a user not (or no longer) there. */
	@SuppressWarnings("unchecked")
	private Reply addDailyStep(String body) {
		Map<String, Object> sent = Json.parseObject(body);
		String uuid = String.valueOf(sent.get("uuid"));
		Object userName = sent.get("user_name");
		if (userName == null || "".equals(userName))
			return json(Map.of("result", "-2"));
		if (pointUser(userName.toString()) == null)
			return json(Map.of("result", "-4"));
		Map<String, Long> days = dailySteps.computeIfAbsent(uuid, k -> new TreeMap<>());
		((Map<String, Object>) sent.get("daily_steps")).forEach((day, steps) -> days.put(day, ((Number) steps).longValue()));
		boolean hasDetail = false;
		for (Map<String, Object> log : detailStepLogs)
			if (uuid.equals(String.valueOf(log.get("uuid"))))
				hasDetail = true;
		Map<String, Object> reply = ordered("result", "1", "isNeedDetail", hasDetail ? "0" : "1");
		if (!hasDetail)
			reply.put("detailLogDays", Json.parseObject(dataText("api/pedometer/settings.json")).get("detail_log_days"));
		return json(reply);
	}

	private Reply detailStepLog(String body) {
		detailStepLogs.add(Json.parseObject(body));
		return json(Map.of("result", "1"));
	}

	// ---- helpers ----

	private static Map<String, Object> ordered(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < keysAndValues.length; k += 2)
			m.put((String) keysAndValues[k], keysAndValues[k + 1]);
		return m;
	}

	private static Reply json(Object value) {
		return new Reply(200, JSON_TYPE, Json.write(value).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply plain(int status, String text) {
		return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Form and query decoding that also takes values the app sends unencoded. */
	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && k + 2 < s.length() && isHex(s.charAt(k + 1)) && isHex(s.charAt(k + 2))) {
				out.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
				k += 2;
			} else {
				out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private static String boundary(String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		return m.find() ? m.group(1).trim() : "";
	}

	private static final Pattern DISPOSITION = Pattern.compile("(?i)\\b(name|filename)=\"([^\"]*)\"");

	private static List<Part> multipart(byte[] body, String boundary) {
		List<Part> parts = new ArrayList<>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			while (start < body.length && (body[start] == '\r' || body[start] == '\n'))
				start++;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			int dataStart = headersEnd + 4;
			int end = indexOf(body, next, dataStart);
			if (end < 0)
				break;
			String name = null;
			String fileName = null;
			for (String line : headers.split("\r\n")) {
				if (!line.toLowerCase().startsWith("content-disposition:"))
					continue;
				Matcher m = DISPOSITION.matcher(line);
				while (m.find()) {
					if (m.group(1).equalsIgnoreCase("name"))
						name = m.group(2);
					else
						fileName = m.group(2);
				}
			}
			parts.add(new Part(name, fileName, Arrays.copyOfRange(body, dataStart, end)));
			pos = end + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int k = from; k <= hay.length - needle.length; k++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[k + j] != needle[j])
					continue outer;
			return k;
		}
		return -1;
	}
}
