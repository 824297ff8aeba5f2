/*
 * A stand-in for the app's server, for local runs and tests; it is not part of the app.
 *
 * It answers the app's prefix /sqgyx the way the app calls it: /sqgyx/api.php?step=N
 * (query parameters, a url-encoded form body or a multipart body), the pictures under
 * /sqgyx/uploadfile/member/<name>, the newest apk under /sqgyx/download/<file> and a plain page
 * per article under /sqgyx/show.php?id=N. Its data is read at start from volunteer-data.tsv
 * (format described at the top of that file); pictures come from the uploadfile folder beside it,
 * uploads go to a temporary folder. Changes live in memory only. Only JDK classes are used.
 *
 * Run:   java stubs/VolunteerServer.java <port> [data file]   (port 0 picks a free port; the first
 *        line printed is "port N"; the data file defaults to stubs/volunteer-data.tsv or
 *        ./volunteer-data.tsv)
 * Tests: HttpServer server = VolunteerServer.start(0, new File("stubs/volunteer-data.tsv"));
 *        int port = server.getAddress().getPort(); ... server.stop(0);
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VolunteerServer implements HttpHandler {

	/** The columns of each kind of line in the data file, after the kind itself. */
	private static final Map<String, String[]> COLUMNS = Map.of(
			"member", new String[] {"userid", "username", "password", "nickname", "email", "thumb", "mobile", "birthday",
					"sex", "workunit", "familyaddress", "ssjw", "attendpartydate", "workposition", "memtype"},
			"record", new String[] {"id", "username", "catid", "typeid", "servicename", "servicedate", "servicehour",
					"servicemin", "isopen", "mood", "picture"},
			"slide", new String[] {"title", "thumb"},
			"proposal", new String[] {"ID", "likenum", "thumb", "content"},
			"article", new String[] {"step", "id", "title", "updatetime", "thumb", "content"},
			"version", new String[] {"code", "apk"});

	/** The profile fields of steps 11 and 12. */
	private static final String[] PROFILE = {"mobile", "nickname", "birthday", "sex", "workunit", "familyaddress", "ssjw",
			"attendpartydate", "workposition", "memtype"};

	/** The record fields steps 17 and 18 take. */
	private static final String[] RECORD_FIELDS = {"catid", "typeid", "servicename", "servicedate", "servicehour",
			"servicemin", "isopen", "mood", "picture"};

	private final Map<String, List<Map<String, String>>> data = new HashMap<>();
	private final List<Map<String, Object>> feedback = new ArrayList<>();
	private final File dataDir;
	private final File uploadDir;
	private int nextRecordId = 1;
	private int uploadCount;

	/** An answer with the error envelope and this message. */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String message) {
			super(message);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File dataFile = args.length > 1 ? new File(args[1]) : new File("stubs/volunteer-data.tsv");
		if (args.length < 2 && !dataFile.isFile()) {
			dataFile = new File("volunteer-data.tsv");
		}
		HttpServer server = start(port, dataFile);
		System.out.println("port " + server.getAddress().getPort());
		System.out.flush();
	}

	/** Starts the server on 127.0.0.1 (port 0: a free one) with the data of that file. */
	public static HttpServer start(int port, File dataFile) throws IOException {
		VolunteerServer handler = new VolunteerServer(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sqgyx/", handler);
		server.start();
		return server;
	}

	private VolunteerServer(File dataFile) throws IOException {
		dataDir = dataFile.getAbsoluteFile().getParentFile();
		uploadDir = Files.createTempDirectory("volunteer-uploads").toFile();
		uploadDir.deleteOnExit();
		int lineNo = 0;
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			lineNo++;
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t", -1);
			String[] cols = COLUMNS.get(f[0]);
			if (cols == null) {
				throw new IOException(dataFile + ":" + lineNo + ": unknown kind " + f[0]);
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < cols.length; i++) {
				row.put(cols[i], i + 1 < f.length ? f[i + 1] : "");
			}
			list(f[0]).add(row);
		}
		for (Map<String, String> r : list("record")) {
			nextRecordId = Math.max(nextRecordId, num(r.get("id")) + 1);
		}
	}

	private List<Map<String, String>> list(String kind) {
		return data.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/sqgyx";
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			decodeForm(ex.getRequestURI().getRawQuery(), p);
			if (path.equals("/sqgyx/api.php")) {
				readBody(ex, p, files);
				Object reply;
				try {
					reply = api(p.getOrDefault("step", ""), p, files, base);
				} catch (Fail f) {
					reply = obj("retcode", "0", "message", f.getMessage());
				}
				send(ex, 200, "application/json; charset=utf-8", json(reply, new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/sqgyx/uploadfile/member/")) {
				String name = path.substring("/sqgyx/uploadfile/member/".length());
				File file = new File(uploadDir, name);
				if (!file.isFile()) {
					file = new File(dataDir, "uploadfile/" + name);
				}
				if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !file.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
							: name.matches(".*\\.(jpg|jpeg)") ? "image/jpeg" : "application/octet-stream";
					send(ex, 200, type, Files.readAllBytes(file.toPath()));
				}
			} else if (!list("version").isEmpty() && path.equals("/sqgyx/download/" + newest().get("apk"))) {
				send(ex, 200, "application/vnd.android.package-archive",
						Files.readAllBytes(new File(dataDir, newest().get("apk")).toPath()));
			} else if (path.equals("/sqgyx/show.php") && page(p.get("id")) != null) {
				Map<String, String> a = page(p.get("id"));
				String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.getOrDefault("title", "倡议书")
						+ "</title></head><body><h3>" + a.getOrDefault("title", "倡议书") + "</h3>" + a.get("content") + "</body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The answer of one step: the whole envelope. */
	private Object api(String step, Map<String, String> p, Map<String, byte[]> files, String base) throws IOException {
		switch (step) {
		case "1": {
			int members = list("member").size();
			int total = 0;
			for (Map<String, String> r : list("record")) {
				total += minutes(r);
			}
			int average = members == 0 ? 0 : total / members;
			return ok(obj("totalnum", "" + members, "avhour", "" + average / 60, "avmin", "" + average % 60));
		}
		case "2": {
			List<Object> slides = new ArrayList<>();
			for (Map<String, String> s : list("slide")) {
				slides.add(obj("title", s.get("title"), "thumb", picUrl(base, s.get("thumb"))));
			}
			return ok(slides);
		}
		case "3": {
			Map<String, String> pr = proposal(null);
			return ok(obj("ID", pr.get("ID"), "content", pr.get("content"), "likenum", pr.get("likenum"),
					"thumb", picUrl(base, pr.get("thumb")), "url", base + "/show.php?id=" + pr.get("ID")));
		}
		case "4": {
			Map<String, String> pr = proposal(p.get("ID"));
			pr.put("likenum", "" + (num(pr.get("likenum")) + 1));
			return obj("retcode", "1");
		}
		case "5": case "6": case "7": case "8": case "9": {
			List<Object> articles = new ArrayList<>();
			for (Map<String, String> a : list("article")) {
				if (a.get("step").equals(step)) {
					articles.add(obj("id", a.get("id"), "title", a.get("title"), "updatetime", a.get("updatetime"),
							"content", a.get("content"), "thumb", picUrl(base, a.get("thumb")), "url", base + "/show.php?id=" + a.get("id")));
				}
			}
			return ok(articles);
		}
		case "10": {
			Map<String, String> m = find("member", "username", p.get("username"));
			if (m == null || !m.get("password").equals(p.get("password"))) {
				throw new Fail("用户名或密码错误");
			}
			List<Object> service = new ArrayList<>();
			for (Map<String, String> r : newestFirst(m.get("username"))) {
				service.add(recordJson(r));
			}
			return ok(obj("userid", m.get("userid"), "nickname", m.get("nickname"), "email", m.get("email"),
					"thumb", m.get("thumb"), "service", service));
		}
		case "11": {
			Map<String, String> m = member("userid", p.get("userid"));
			Map<String, Object> info = new LinkedHashMap<>();
			for (String k : PROFILE) {
				info.put(k, m.get(k));
			}
			info.put("thumb", m.get("thumb"));
			return ok(info);
		}
		case "12": {
			Map<String, String> m = member("userid", p.get("userid"));
			for (String k : PROFILE) {
				if (p.containsKey(k)) {
					m.put(k, p.get(k));
				}
			}
			if (p.containsKey("picture")) {
				m.put("thumb", p.get("picture"));
			}
			return ok(obj());
		}
		case "13": {
			Map<String, String> m = member("username", p.get("username"));
			if (!m.get("password").equals(p.get("oldpwd"))) {
				throw new Fail("原密码错误");
			}
			m.put("password", p.getOrDefault("newpwd", ""));
			return ok(obj());
		}
		case "14":
			feedback.add(obj("userid", p.getOrDefault("userid", ""), "content", p.getOrDefault("content", ""),
					"time", "" + System.currentTimeMillis()));
			return ok(obj());
		case "15":
			return ok(recordJson(record(p.get("id"))));
		case "16":
			list("record").remove(record(p.get("id")));
			return ok(obj());
		case "17": {
			Map<String, String> m = member("username", p.get("username"));
			Map<String, String> r = new LinkedHashMap<>();
			r.put("id", "" + nextRecordId++);
			r.put("username", m.get("username"));
			for (String k : RECORD_FIELDS) {
				r.put(k, field(k, p.getOrDefault(k, "")));
			}
			list("record").add(r);
			return ok(obj());
		}
		case "18": {
			Map<String, String> r = record(p.get("id"));
			for (String k : RECORD_FIELDS) {
				if (p.containsKey(k)) {
					r.put(k, field(k, p.get(k)));
				}
			}
			return ok(obj());
		}
		case "19": {
			if (list("version").isEmpty()) {
				throw new Fail("暂无版本信息");
			}
			return ok(obj("version", "v" + newest().get("code"), "downloadurl", base + "/download/" + newest().get("apk")));
		}
		case "20": {
			byte[] bytes = files.get("picture");
			if (bytes == null) {
				throw new Fail("上传失败");
			}
			String original = p.getOrDefault("picture.filename", "");
			String ext = original.matches(".*\\.[A-Za-z0-9]{1,5}") ? original.substring(original.lastIndexOf('.')).toLowerCase() : ".jpg";
			String name = "up" + System.currentTimeMillis() + "_" + (++uploadCount) + ext;
			File file = new File(uploadDir, name);
			Files.write(file.toPath(), bytes);
			file.deleteOnExit();
			return ok(obj("picture", name));
		}
		case "21": {
			List<Map<String, String>> members = new ArrayList<>(list("member"));
			Map<String, Integer> totals = new HashMap<>();
			for (Map<String, String> m : members) {
				int total = 0;
				for (Map<String, String> r : list("record")) {
					total += r.get("username").equals(m.get("username")) ? minutes(r) : 0;
				}
				totals.put(m.get("username"), total);
			}
			members.sort(Comparator.comparing((Map<String, String> m) -> totals.get(m.get("username"))).reversed());
			List<Object> ranking = new ArrayList<>();
			for (Map<String, String> m : members) {
				int total = totals.get(m.get("username"));
				ranking.add(obj("nickname", m.get("nickname"), "servicehour", "" + total / 60, "servicemin", "" + total % 60));
			}
			return ok(ranking);
		}
		case "22":
			record(p.get("id")).put("picture", "");
			return ok(obj());
		case "23": {
			int type = num(p.get("type"));
			int from = type == 0 ? 15 : type == 1 ? 20 : type == 2 ? 14 : -1;
			int to = type == 0 ? 19 : type == 1 ? 25 : type == 2 ? 14 : -1;
			List<Object> shares = new ArrayList<>();
			for (Map<String, String> r : newestFirst(null)) {
				int catid = num(r.get("catid"));
				Map<String, String> m = find("member", "username", r.get("username"));
				if ("是".equals(r.get("isopen")) && catid >= from && catid <= to) {
					shares.add(obj("id", r.get("id"), "username", m != null ? m.get("nickname") : r.get("username"),
							"sharetime", r.get("servicedate"), "serviceget", r.get("servicename"), "thumb", r.get("picture")));
				}
			}
			return ok(shares);
		}
		default:
			throw new Fail("参数错误");
		}
	}

	private static Map<String, Object> ok(Object data) {
		return obj("retcode", "1", "data", data);
	}

	/** A record as the app reads it: title is its servicename, thumb its picture. */
	private static Map<String, Object> recordJson(Map<String, String> r) {
		return obj("id", r.get("id"), "title", r.get("servicename"), "servicename", r.get("servicename"),
				"catid", r.get("catid"), "typeid", r.get("typeid"), "servicedate", r.get("servicedate"),
				"servicehour", r.get("servicehour"), "servicemin", r.get("servicemin"), "isopen", r.get("isopen"),
				"mood", r.get("mood"), "picture", r.get("picture"), "thumb", r.get("picture"));
	}

	/** The records of that member (all records for null), latest service date first. */
	private List<Map<String, String>> newestFirst(String username) {
		List<Map<String, String>> records = new ArrayList<>();
		for (Map<String, String> r : list("record")) {
			if (username == null || username.equals(r.get("username"))) {
				records.add(r);
			}
		}
		records.sort(Comparator.comparing((Map<String, String> r) -> r.get("servicedate"))
				.thenComparing(r -> num(r.get("id"))).reversed());
		return records;
	}

	private Map<String, String> find(String kind, String key, String value) {
		for (Map<String, String> row : list(kind)) {
			if (row.get(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	private Map<String, String> member(String key, String value) {
		Map<String, String> m = find("member", key, value);
		if (m == null) {
			throw new Fail("用户不存在");
		}
		return m;
	}

	private Map<String, String> record(String id) {
		Map<String, String> r = find("record", "id", id);
		if (r == null) {
			throw new Fail("记录不存在");
		}
		return r;
	}

	/** The proposal with that ID (null: the first one). */
	private Map<String, String> proposal(String id) {
		Map<String, String> pr = id == null ? (list("proposal").isEmpty() ? null : list("proposal").get(0)) : find("proposal", "ID", id);
		if (pr == null) {
			throw new Fail("记录不存在");
		}
		return pr;
	}

	/** The article or proposal shown by show.php. */
	private Map<String, String> page(String id) {
		Map<String, String> a = find("article", "id", id);
		return a != null ? a : find("proposal", "ID", id);
	}

	/** The version line with the highest code. */
	private Map<String, String> newest() {
		Map<String, String> best = null;
		for (Map<String, String> v : list("version")) {
			if (best == null || num(v.get("code")) > num(best.get("code"))) {
				best = v;
			}
		}
		return best;
	}

	/** A record field as stored: the service time columns hold whole numbers (0 when not a number), like int columns. */
	private static String field(String key, String value) {
		return key.equals("servicehour") || key.equals("servicemin") ? "" + num(value) : value;
	}

	private static String picUrl(String base, String name) {
		return name == null || name.isEmpty() ? "" : base + "/uploadfile/member/" + name;
	}

	private static int minutes(Map<String, String> r) {
		return num(r.get("servicehour")) * 60 + num(r.get("servicemin"));
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---- HTTP ----

	/** Reads a url-encoded or multipart body into p; a file part goes to files, its name to p as "<name>.filename". */
	private static void readBody(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0) {
			return;
		}
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
			// ISO-8859-1 maps each byte to one char, so string indexes are byte offsets
			String s = new String(body, StandardCharsets.ISO_8859_1);
			String delimiter = "--" + boundary;
			int at = s.indexOf(delimiter);
			while (at >= 0 && !s.startsWith("--", at + delimiter.length())) {
				int headStart = s.indexOf("\r\n", at) + 2;
				int headEnd = s.indexOf("\r\n\r\n", headStart);
				int next = s.indexOf("\r\n" + delimiter, headEnd);
				if (headStart < 2 || headEnd < 0 || next < 0) {
					break;
				}
				String head = s.substring(headStart, headEnd);
				byte[] content = s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				String name = headerParam(head, "name");
				String fileName = headerParam(head, "filename");
				if (name != null && fileName != null) {
					files.put(name, content);
					p.put(name + ".filename", new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				} else if (name != null) {
					p.put(name, new String(content, StandardCharsets.UTF_8));
				}
				at = next + 2;
			}
		} else {
			decodeForm(new String(body, StandardCharsets.UTF_8), p);
		}
	}

	private static String headerParam(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static void decodeForm(String form, Map<String, String> p) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			ex.getResponseBody().write(bytes);
		}
	}

	// ---- JSON ----

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** Writes maps, lists, numbers and strings (anything else as its string). */
	private static StringBuilder json(Object o, StringBuilder sb) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				json(String.valueOf(e.getKey()), sb.append(sep)).append(':');
				json(e.getValue(), sb);
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object item : (Collection<?>) o) {
				json(item, sb.append(sep));
				sep = ",";
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
		return sb;
	}
}
