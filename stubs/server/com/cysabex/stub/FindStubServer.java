/*
 * Stand-in for the app's real server, which can't be had here: it answers the /sns/...,
 * /matchcenter/..., /info/... and /support/... calls, and, for /api/..., stands in for the
 * sign-in service (login, verification codes, identity check). One origin on 127.0.0.1, state
 * in memory seeded from stubs/seed.json, every answer computed from that state. Images named in
 * the seed are served as plain generated placeholders under /img/<name>.png; uploaded images are
 * kept in memory and served back under /img/.
 */
package com.cysabex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class FindStubServer {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** One request: parameters from the query, the form/JSON/multipart body and a buzz JSON. */
	static final class Req {
		String method, path;
		final Map<String, String> params = new LinkedHashMap<>();
		final List<Part> files = new ArrayList<>();
		JSONObject json;
		String sid;
		Long viewer;

		String str(String k) {
			return params.get(k);
		}

		String str(String k, String def) {
			String v = params.get(k);
			return v == null ? def : v;
		}

		long lng(String k, long def) {
			try {
				return Long.parseLong(params.get(k).trim());
			} catch (Exception e) {
				return def;
			}
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(params.get(k).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	static final class Part {
		String name, filename, contentType;
		byte[] data;
	}

	static final class Resp {
		int status = 200;
		String contentType;
		byte[] body;

		static Resp of(String contentType, String text) {
			Resp r = new Resp();
			r.contentType = contentType;
			r.body = text.getBytes(StandardCharsets.UTF_8);
			return r;
		}
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final StubState state = new StubState();
	private final StubApi api;
	private final Map<String, byte[]> placeholderCache = new HashMap<>();
	private volatile long clockOffset;

	private FindStubServer(int port) throws IOException {
		String seed = new String(Files.readAllBytes(seedPath()), StandardCharsets.UTF_8);
		state.load(JSON.parseObject(seed), System.currentTimeMillis());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		state.base = baseUrl();
		api = new StubApi(state);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "find-stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts the server on 127.0.0.1; port 0 takes any free port. */
	public static FindStubServer start(int port) {
		try {
			FindStubServer s = new FindStubServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stub server could not start: " + e, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Issues a sign-in token for a seed account, as /api/app/login would (for tests). */
	public String issueToken(String account) {
		synchronized (state) {
			return api.issueToken(account);
		}
	}

	/** Moves the server's clock on, so that running matches move on without waiting (for tests). */
	public void advanceClock(long millis) {
		clockOffset += millis;
	}

	/** The verification code last sent to a phone, or null (for tests). */
	public String verifyCode(String phone) {
		synchronized (state) {
			return state.codes.get(phone);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		FindStubServer s = start(port);
		System.out.println("Find stub server on " + s.baseUrl());
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ plumbing

	private void handle(HttpExchange ex) throws IOException {
		Resp resp;
		try {
			Req req = parse(ex);
			if (req.path.startsWith("/img/")) {
				resp = image(req.path.substring(5));
			} else {
				synchronized (state) {
					if (req.sid != null) {
						req.viewer = state.tokens.get(req.sid);
					}
					resp = api.handle(req, System.currentTimeMillis() + clockOffset);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			resp = Resp.of("application/json;charset=UTF-8",
					"{\"ro\":{\"respCode\":\"9999\",\"respMesg\":\"服务器内部错误\"}}");
			resp.status = 500;
		}
		if (resp == null) {
			resp = Resp.of("application/json;charset=UTF-8", "{\"ro\":{\"respCode\":\"9404\",\"respMesg\":\"接口不存在\"}}");
			resp.status = 404;
		}
		ex.getResponseHeaders().set("Content-Type", resp.contentType);
		ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(resp.body);
		}
		ex.close();
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getRawPath();
		parseQuery(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null) {
			ct = "";
		}
		if (body.length > 0) {
			if (ct.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, boundaryOf(ct), r);
			} else {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				if (text.startsWith("{")) {
					try {
						r.json = JSON.parseObject(text);
						mergeJson(r.json, r.params);
					} catch (Exception ignored) {
						// not JSON after all
					}
				} else {
					parseQuery(text, r.params);
				}
			}
		}
		String buzz = r.params.get("buzz");
		if (buzz != null) {
			JSONObject bj = parseJsonLoose(buzz);
			if (bj != null) {
				mergeJson(bj, r.params);
			}
		}
		// who is asking: sid in the query, the form, buzz, base, or a cookie
		r.sid = nonEmpty(r.params.get("sid"));
		String baseField = r.params.get("base");
		if (r.sid == null && baseField != null) {
			JSONObject bj = parseJsonLoose(baseField);
			if (bj != null) {
				r.sid = nonEmpty(bj.getString("sid"));
				if (r.sid == null) {
					r.sid = nonEmpty(bj.getString("token"));
				}
			} else {
				Map<String, String> m = new HashMap<>();
				parseQuery(baseField, m);
				r.sid = nonEmpty(m.get("sid"));
			}
		}
		if (r.sid == null) {
			r.sid = nonEmpty(r.params.get("token"));
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (r.sid == null && cookie != null) {
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("sid")) {
					r.sid = nonEmpty(kv[1]);
				}
			}
		}
		return r;
	}

	private static String nonEmpty(String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}

	private static JSONObject parseJsonLoose(String s) {
		String t = s.trim();
		if (!t.startsWith("{")) {
			try {
				t = URLDecoder.decode(t, "UTF-8").trim();
			} catch (Exception e) {
				return null;
			}
		}
		if (!t.startsWith("{")) {
			return null;
		}
		try {
			return JSON.parseObject(t);
		} catch (Exception e) {
			return null;
		}
	}

	private static void mergeJson(JSONObject j, Map<String, String> into) {
		for (Map.Entry<String, Object> e : j.entrySet()) {
			Object v = e.getValue();
			if (v == null) {
				continue;
			}
			into.put(e.getKey(), v instanceof String ? (String) v : JSON.toJSONString(v));
		}
	}

	static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			try {
				String k = URLDecoder.decode(kv[0], "UTF-8");
				String v = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
				into.put(k, v);
			} catch (Exception e) {
				into.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
	}

	private static String boundaryOf(String ct) {
		for (String p : ct.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring(9);
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	/** Splits a multipart/form-data body into text fields (params) and file parts. */
	static void parseMultipart(byte[] body, String boundary, Req r) {
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int p = pos + delim.length;
			if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') {
				break; // closing delimiter
			}
			// skip to the end of the delimiter line
			while (p < body.length && body[p] != '\n') {
				p++;
			}
			p++;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), p);
			if (headerEnd < 0) {
				break;
			}
			String headers = new String(body, p, headerEnd - p, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = indexOf(body, next, dataStart);
			if (dataEnd < 0) {
				dataEnd = body.length;
			}
			Part part = new Part();
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					part.name = headerParam(line, "name");
					part.filename = headerParam(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.contentType = line.substring(13).trim();
				}
			}
			part.data = new byte[dataEnd - dataStart];
			System.arraycopy(body, dataStart, part.data, 0, part.data.length);
			if (part.filename != null) {
				r.files.add(part);
			} else if (part.name != null) {
				r.params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
			}
			pos = dataEnd < body.length ? dataEnd + 2 : -1;
		}
	}

	private static String headerParam(String line, String key) {
		for (String seg : line.split(";")) {
			seg = seg.trim();
			int eq = seg.indexOf('=');
			if (eq > 0 && seg.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String v = seg.substring(eq + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ images

	private Resp image(String name) throws IOException {
		byte[] data;
		synchronized (state) {
			data = state.uploads.get(name);
		}
		Resp r = new Resp();
		if (data != null) {
			r.contentType = imageType(data);
			r.body = data;
			return r;
		}
		synchronized (placeholderCache) {
			data = placeholderCache.get(name);
			if (data == null) {
				int[] size;
				synchronized (state) {
					size = state.imgSizes.get(name);
				}
				if (size == null) {
					size = new int[] { 100, 100 };
				}
				data = placeholder(name, size[0], size[1]);
				placeholderCache.put(name, data);
			}
		}
		r.contentType = "image/png";
		r.body = data;
		return r;
	}

	/** A solid-colour PNG; the colour comes from the name, so each image looks different. */
	static byte[] placeholder(String name, int w, int h) throws IOException {
		int hash = name.hashCode();
		Color c = Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.85f);
		BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String imageType(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "image/png";
		}
		if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
			return "image/gif";
		}
		if (d.length > 12 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') {
			return "image/webp";
		}
		return "application/octet-stream";
	}

	/** Width and height of an uploaded image, or {0, 0} when ImageIO cannot read it. */
	static int[] imageSize(byte[] d) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(d));
			if (img != null) {
				return new int[] { img.getWidth(), img.getHeight() };
			}
		} catch (Exception ignored) {
			// unknown format
		}
		return new int[] { 0, 0 };
	}

	static String extensionFor(byte[] d) {
		String t = imageType(d);
		switch (t) {
		case "image/png":
			return "png";
		case "image/jpeg":
			return "jpg";
		case "image/gif":
			return "gif";
		case "image/webp":
			return "webp";
		default:
			return "bin";
		}
	}

	/** System property stub.seed, else stubs/seed.json from the working directory. */
	static Path seedPath() {
		return Paths.get(System.getProperty("stub.seed", "stubs/seed.json"));
	}
}
