package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the committee's web service (and chat server). It loads seed.json into in-memory
 * tables and answers each method, POSTed as a form to /methodName, from those tables. GET
 * /files/NAME serves the files the methods' rows point at.
 */
public class StubServer {

	/** one web-service method: the form in, the reply JSON out */
	public interface Method {
		String call(Map<String, String> form) throws Exception;
	}

	public static final String SUCCESS = "0";
	public static final String FAILURE = "1";

	private final HttpServer http;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();

	public StubServer(int port) throws Exception {
		load(seedFile());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		UserMethods.register(this);
		NoticeMethods.register(this);
		FileMethods.register(this);
		ProposalMethods.register(this);
		NewsMethods.register(this);
		ThemeMethods.register(this);
		IdeaMethods.register(this);
		LvzhiMethods.register(this);
		OpinionMethods.register(this);
		ContactsMethods.register(this);
		ChatMethods.register(this);
		HomeMethods.register(this);
	}

	/** stubs/server/seed.json, found from the working directory up */
	private static Path seedFile() {
		Path dir = Paths.get("").toAbsolutePath();
		while (dir != null && !Files.exists(dir.resolve("stubs/server/seed.json"))) {
			dir = dir.getParent();
		}
		if (dir == null) {
			throw new IllegalStateException("stubs/server/seed.json not found");
		}
		return dir.resolve("stubs/server/seed.json");
	}

	private void load(Path seed) throws Exception {
		JSONObject jo = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		Iterator<String> names = jo.keys();
		while (names.hasNext()) {
			String name = names.next();
			JSONArray rows = jo.getJSONArray(name);
			List<Map<String, String>> table = table(name);
			for (int i = 0; i < rows.length(); i++) {
				table.add(toRow(rows.getJSONObject(i)));
			}
		}
	}

	private static Map<String, String> toRow(JSONObject jo) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			row.put(key, jo.optString(key));
		}
		return row;
	}

	public StubServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** what API.HOST is set to */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void register(String name, Method method) {
		methods.put(name, method);
	}

	/** serves bytes at files/NAME; rows name it as "{host}files/NAME" */
	public void addFile(String name, byte[] bytes) {
		files.put(name, bytes);
	}

	public boolean hasFile(String name) {
		return files.containsKey(name);
	}

	/** the rows of a table, made empty when new */
	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> table = tables.get(name);
		if (table == null) {
			table = new ArrayList<Map<String, String>>();
			tables.put(name, table);
		}
		return table;
	}

	/** the rows of table whose key holds value */
	public List<Map<String, String>> find(String table, String key, String value) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table)) {
			if (value != null && value.equals(row.get(key))) {
				result.add(row);
			}
		}
		return result;
	}

	/** the rows of table that hold every key and value given, e.g. where("t", "userid", "1", "zt", "wd") */
	public List<Map<String, String>> where(String table, String... keyValues) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table)) {
			boolean all = true;
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				all &= keyValues[i + 1] != null && keyValues[i + 1].equals(row.get(keyValues[i]));
			}
			if (all) {
				result.add(row);
			}
		}
		return result;
	}

	/** the first such row, or null */
	public Map<String, String> first(String table, String key, String value) {
		List<Map<String, String>> rows = find(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** adds row to table with the next numeric id and returns it */
	public Map<String, String> insert(String table, Map<String, String> row) {
		int max = 0;
		for (Map<String, String> r : table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(r.get("id")));
			} catch (NumberFormatException e) {
			}
		}
		row.put("id", String.valueOf(max + 1));
		table(table).add(row);
		return row;
	}

	/** the page (pageIndex from 1, pageSize) of rows */
	public static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> form) {
		int index = Math.max(1, Integer.parseInt(form.getOrDefault("pageIndex", "1")));
		int size = Integer.parseInt(form.getOrDefault("pageSize", "20"));
		int from = Math.min(rows.size(), (index - 1) * size);
		return new ArrayList<Map<String, String>>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	public static Map<String, String> row(String... keyValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	public static String ok(List<Map<String, String>> body) {
		return reply(SUCCESS, "", body);
	}

	public static String ok(Map<String, String> row) {
		List<Map<String, String>> body = new ArrayList<Map<String, String>>();
		body.add(row);
		return ok(body);
	}

	/** success whose head message carries a value, e.g. a new id */
	public static String okMessage(String message) {
		return reply(SUCCESS, message, new ArrayList<Map<String, String>>());
	}

	public static String fail(String message) {
		return reply(FAILURE, message, new ArrayList<Map<String, String>>());
	}

	private static String reply(String code, String message, List<Map<String, String>> body) {
		JSONObject head = new JSONObject(row("code", code, "message", message));
		JSONArray rows = new JSONArray();
		for (Map<String, String> r : body) {
			rows.put(new JSONObject(r));
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("head", head);
			jo.put("body", rows);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return jo.toString();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		byte[] out;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			if (name.startsWith("files/")) {
				out = files.get(name.substring(6));
				type = "application/octet-stream";
				if (out == null) {
					out = new byte[0];
					status = 404;
				}
			} else {
				Map<String, String> form = parseForm(read(exchange.getRequestBody()));
				form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
				Method method = methods.get(name);
				String reply;
				synchronized (this) {
					reply = method == null ? fail("unknown method " + name) : method.call(form);
				}
				out = reply.replace("{host}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = fail(String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static Map<String, String> parseForm(byte[] body) {
		return parseForm(new String(body, StandardCharsets.UTF_8));
	}

	private static Map<String, String> parseForm(String text) {
		Map<String, String> form = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	/** java stubserver.StubServer [port]: serves until stopped */
	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090).start();
		System.out.println("stand-in server at " + server.getBaseUrl());
	}
}
