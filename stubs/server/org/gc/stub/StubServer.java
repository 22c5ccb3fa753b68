/*
 * Answers HTTP requests on one loopback port by path, serving messages, points of interest,
 * pictures and geocoder results computed from seed JSON files plus whatever is posted while
 * running.
 */
package org.gc.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test stand-in for the message/POI service (m.poiserver.example, m.appserver.example,
 * m.poi-service.example, m.nearpoi.example) and for Google's geocoder (maps.google.com).
 * Every host resolves to 127.0.0.1 through stubs/hosts, so requests are routed by path only.
 * Answers are computed from the files in stubs/server/data (or -Dstub.data=dir); messages
 * and pictures posted while running are kept in memory for the life of the JVM.
 */
public class StubServer {

	private static final int PORT = 80;
	private static final String RUNNING = "stub.server.running";
	/** While this system property is set, every request gets an error page, as from a server that is down. */
	public static final String DOWN = "stub.server.down";

	private final Path dataDir;
	private final List<JSONObject> messages = new ArrayList<>();
	private final List<JSONObject> pois = new ArrayList<>();
	private final List<JSONObject> streets = new ArrayList<>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private int nextId = 1;

	private StubServer(Path dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		load("messages.json", messages);
		load("pois.json", pois);
		load("streets.json", streets);
		for (JSONObject m : messages)
			nextId = Math.max(nextId, m.getInt("ID") + 1);
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() {
		// Robolectric may load this class once per sandbox, so the flag is a system property.
		synchronized (System.getProperties()) {
			if (System.getProperty(RUNNING) != null)
				return;
			try {
				StubServer stub = new StubServer(Paths.get(System.getProperty("stub.data", "stubs/server/data")));
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
				server.createContext("/", stub::handle);
				server.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
				// The dispatcher thread inherits daemon status from the thread that starts it.
				Thread starter = daemon(server::start);
				starter.start();
				starter.join();
				System.setProperty(RUNNING, "127.0.0.1:" + PORT);
			} catch (IOException | JSONException | InterruptedException e) {
				throw new IllegalStateException("stub server did not start: " + e, e);
			}
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}

	private void load(String file, List<JSONObject> into) throws IOException, JSONException {
		JSONArray a = new JSONArray(new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8));
		for (int i = 0; i < a.length(); i++)
			into.add(a.getJSONObject(i));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (System.getProperty(DOWN) != null) {
				send(ex, 503, "text/html; charset=UTF-8", "<html><body>Service Unavailable</body></html>");
				return;
			}
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.equals("/poi_xmasballs_post.php"))
				post(ex, q);
			else if (path.equals("/poi_xmasballs_ar.php"))
				send(ex, 200, "application/json; charset=UTF-8", results(findMessages(q)));
			else if (path.equals("/list.poi") || path.equals("/nord.poi") || path.equals("/poi_metro.php"))
				send(ex, 200, "application/json; charset=UTF-8", results(findPois(q)));
			else if (path.equals("/maps/api/geocode/json"))
				send(ex, 200, "application/json; charset=UTF-8", geocode(q));
			else
				picture(ex, path.substring(1));
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=UTF-8", e.toString());
		} finally {
			ex.close();
		}
	}

	// --- messages ---

	/** Stores a message from a GET query or a multipart POST and answers its id. */
	private void post(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
		Map<String, String> f = new HashMap<>(q);
		Part file = null;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			for (Part p : Part.parse(ex.getRequestBody().readAllBytes(), type))
				if (p.fileName != null)
					file = p;
				else if (p.name != null)
					f.put(p.name, new String(p.body, StandardCharsets.UTF_8));
		double lat = number(f.get("lat"), Double.NaN), lng = number(f.get("lng"), Double.NaN);
		if (Double.isNaN(lat + lng)) {
			send(ex, 400, "text/plain; charset=UTF-8", "missing lat/lng");
			return;
		}
		JSONObject m = new JSONObject();
		synchronized (this) {
			int id = nextId++;
			String imageName = "";
			if (file != null) {
				imageName = "upload_" + id + (file.fileName.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg");
				uploads.put(imageName, file.body);
			}
			m.put("ID", id).put("autore", text(f.get("sender"))).put("destinatario", text(f.get("receiver")))
					.put("citta", text(f.get("citta"))).put("modello", (int) number(f.get("model"), file != null ? 7 : 1))
					.put("title", text(f.get("via"))).put("text", text(f.get("message")))
					.put("lat", lat).put("lng", lng).put("elevation", 0).put("id_tipologia", 1).put("image", imageName);
			messages.add(m);
		}
		send(ex, 200, "text/plain; charset=UTF-8", String.valueOf(m.getInt("ID")));
	}

	/** poid, else nick/receiver/zone, else the start..radius ring around lat/lng. */
	private synchronized List<JSONObject> findMessages(Map<String, String> q) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		String poid = q.get("poid");
		String key = null, value = null;
		for (String[] fl : new String[][] {{"zone", "citta"}, {"receiver", "destinatario"}, {"nick", "autore"}})
			if (!text(q.get(fl[0])).trim().isEmpty()) {
				key = fl[1];
				value = q.get(fl[0]).trim();
			}
		double lat = number(q.get("lat"), Double.NaN), lng = number(q.get("lng"), Double.NaN);
		double radius = number(q.get("radius"), 10000), start = number(q.get("start"), 0);
		for (JSONObject m : messages) {
			double d = distance(lat, lng, m.getDouble("lat"), m.getDouble("lng"));
			if (poid != null ? poid.trim().equals(m.getString("ID"))
					: key != null ? value.equalsIgnoreCase(m.getString(key)) : d >= start && d <= radius)
				out.add(encoded(m));
		}
		return out;
	}

	/** A copy with its strings URL-encoded, as Marker decodes them. */
	private static JSONObject encoded(JSONObject m) throws JSONException {
		JSONObject o = new JSONObject();
		for (Iterator<String> it = m.keys(); it.hasNext();) {
			String k = it.next();
			Object v = m.get(k);
			o.put(k, v instanceof String ? URLEncoder.encode((String) v, StandardCharsets.UTF_8) : v);
		}
		return o;
	}

	// --- points of interest ---

	private List<JSONObject> findPois(Map<String, String> q) throws JSONException {
		double lat = number(q.get("lat"), Double.NaN), lng = number(q.get("lng"), Double.NaN);
		double radius = number(q.get("radius"), 3000), start = number(q.get("start"), 0);
		String filter = text(q.get("filter")).toLowerCase(Locale.ROOT);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : pois) {
			double d = distance(lat, lng, p.getDouble("lat"), p.getDouble("lng"));
			String words = (p.getString("title") + " " + p.getString("text")).toLowerCase(Locale.ROOT);
			if (d >= start && d <= radius && words.contains(filter)) {
				JSONObject o = new JSONObject(p.toString());
				o.put("webpage", URLEncoder.encode(p.optString("webpage"), StandardCharsets.UTF_8)); // MarkerDefault decodes it
				o.put("distance", Math.round(d));
				out.add(o);
			}
		}
		out.sort(Comparator.comparingDouble(o -> o.optDouble("distance")));
		int max = (int) number(q.get("maxRows"), out.size());
		return out.subList(0, Math.min(max, out.size()));
	}

	// --- geocoder ---

	/** address= matches street names / formatted addresses; latlng= gives the nearest street. */
	private String geocode(Map<String, String> q) throws JSONException {
		// Unlike Google's Geocoding API, no key parameter is read or checked, and a request with
		// neither address nor a two-part latlng, or with an empty address, answers ZERO_RESULTS
		// here, where the real service answers INVALID_REQUEST.
		JSONArray results = new JSONArray();
		String address = q.get("address"), latlng = q.get("latlng");
		if (address != null) {
			String text = address.trim().toLowerCase(Locale.ROOT);
			for (JSONObject s : streets)
				if (!text.isEmpty() && (s.getString("street").toLowerCase(Locale.ROOT).contains(text)
						|| formatted(s).toLowerCase(Locale.ROOT).contains(text)))
					results.put(place(s));
		} else if (latlng != null && latlng.split(",").length == 2) {
			// A latlng lookup yields at most the one nearest seed street, whereas the real reverse
			// geocoder usually answers several results of differing precision.
			double lat = number(latlng.split(",")[0], Double.NaN), lng = number(latlng.split(",")[1], Double.NaN);
			Optional<JSONObject> best = streets.stream().filter(s -> !Double.isNaN(lat + lng))
					.min(Comparator.comparingDouble(s -> distance(lat, lng, s.optDouble("lat"), s.optDouble("lng"))));
			if (best.isPresent())
				results.put(place(best.get()));
		}
		return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS")
				.put("results", results).toString();
	}

	private static String formatted(JSONObject s) throws JSONException {
		return s.getString("street") + ", " + s.getString("locality") + " " + s.getString("province_short")
				+ ", " + s.getString("country");
	}

	private static JSONObject place(JSONObject s) throws JSONException {
		JSONArray comps = new JSONArray()
				.put(component(s.getString("street"), s.getString("street"), "route"))
				.put(component(s.getString("locality"), s.getString("locality"), "locality", "political"))
				.put(component(s.getString("province"), s.getString("province_short"), "administrative_area_level_2", "political"))
				.put(component(s.getString("country"), s.getString("country_short"), "country", "political"));
		JSONObject location = new JSONObject().put("lat", s.getDouble("lat")).put("lng", s.getDouble("lng"));
		// Each result here lacks the place_id, the top-level types and the geometry's
		// location_type and viewport, all of which the real API includes.
		return new JSONObject().put("formatted_address", formatted(s)).put("address_components", comps)
				.put("geometry", new JSONObject().put("location", location));
	}

	private static JSONObject component(String longName, String shortName, String... types) throws JSONException {
		return new JSONObject().put("long_name", longName).put("short_name", shortName)
				.put("types", new JSONArray(Arrays.asList(types)));
	}

	// --- pictures ---

	/** Uploaded pictures from memory, seed pictures from the data directory, else 404. */
	private void picture(HttpExchange ex, String name) throws IOException {
		byte[] bytes = uploads.get(name);
		if (bytes == null && name.matches("[\\w.-]+\\.(jpg|jpeg|png|gif)") && Files.isRegularFile(dataDir.resolve(name)))
			bytes = Files.readAllBytes(dataDir.resolve(name));
		if (bytes == null || !"GET".equals(ex.getRequestMethod()))
			send(ex, 404, "text/plain; charset=UTF-8", "not found");
		else
			send(ex, 200, "application/octet-stream", bytes);
	}

	// --- helpers ---

	private static String results(List<JSONObject> list) throws JSONException {
		return new JSONObject().put("results", new JSONArray(list)).toString();
	}

	/** Great-circle distance in metres; NaN when a coordinate is missing. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty())
				q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		try { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
		catch (IllegalArgumentException e) { return s; } // bad percent-encoding: keep it as sent
	}

	private static double number(String s, double fallback) {
		try { return Double.parseDouble(s.trim()); }
		catch (RuntimeException e) { return fallback; }
	}

	private static String text(String s) { return s == null ? "" : s; }

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}
}
