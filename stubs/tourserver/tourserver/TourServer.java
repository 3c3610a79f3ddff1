// Stand-in for the tour server behind app.vacation.db.ApiUrls, which can't be had here: own code,
// a small HTTP server on 127.0.0.1 that answers the app's POSTs from the tours in a data file.
package tourserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers /android/login.php, the six list pages and fcm_create.php. The data file holds "tours"
 * (one object per tour code: its password, welcome fields and rows) and "images" (Base64 pictures
 * served under /android/images/, which itinerary rows name by a relative path). Start it with a
 * data file and a port (0 picks a free one).
 */
public final class TourServer implements AutoCloseable {

	/** device_id to gcm_regid, as posted to fcm_create.php. */
	public final Map<String, String> registrations = new ConcurrentHashMap<>();
	private final JSONObject tours;
	private final JSONObject images;
	private final HttpServer server;

	public TourServer(String dataFile, int port) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		tours = data.getJSONObject("tours");
		images = data.getJSONObject("images");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		page("login.php", (form, host) -> login(form));
		page("flight_1.php", (form, host) -> rows(form, host, "flight"));
		page("itinerary_2.php", (form, host) -> rows(form, host, "itinerary"));
		page("hotel_1.php", (form, host) -> rows(form, host, "hotel"));
		page("info_1.php", (form, host) -> rows(form, host, "info"));
		page("currency.php", (form, host) -> rows(form, host, "currency"));
		page("news.php", (form, host) -> rows(form, host, "news"));
		server.createContext("/android/fcm_create.php", ex -> {
			Map<String, String> form = form(ex);
			registrations.put(form.get("device_id"), form.get("gcm_regid"));
			send(ex, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/android/images/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/android/images/".length());
			if (!images.has(name)) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			send(ex, "image/png", Base64.getDecoder().decode(images.optString(name)));
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private JSONObject login(Map<String, String> form) throws JSONException {
		JSONObject tour = tours.optJSONObject(String.valueOf(form.get("tourcode")));
		if (tour == null || !tour.getString("password").equals(form.get("password"))) {
			return failure("Invalid tour code or password");
		}
		JSONObject answer = new JSONObject().put("success", 1).put("message", "Welcome to " + tour.getString("tourname"));
		for (String key : new String[] {"tourname", "custname", "tourmessage", "image", "tourdate", "lastupdate"}) {
			answer.put(key, tour.getString(key));
		}
		return answer;
	}

	/** The rows under key of the posted tour; host is this server's address for image paths. */
	private JSONObject rows(Map<String, String> form, String host, String key) throws JSONException {
		JSONObject tour = tours.optJSONObject(String.valueOf(form.get("tourcode")));
		if (tour == null) {
			return failure("Unknown tour code");
		}
		if (!tour.has(key)) {
			return failure("No " + key + " for this tour");
		}
		return new JSONObject().put("success", 1).put(key, withImageUrls(tour.getJSONArray(key), host));
	}

	/** Itinerary details name their image by a path under this server: make it a full address. */
	private static JSONArray withImageUrls(JSONArray rows, String host) throws JSONException {
		JSONArray copy = new JSONArray(rows.toString());
		for (int i = 0; i < copy.length(); i++) {
			JSONArray details = copy.getJSONObject(i).optJSONArray("itinerarydetail");
			for (int j = 0; details != null && j < details.length(); j++) {
				JSONObject detail = details.getJSONObject(j);
				detail.put("image", host + detail.getString("image"));
			}
		}
		return copy;
	}

	private static JSONObject failure(String message) throws JSONException {
		return new JSONObject().put("success", 0).put("message", message);
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private interface Page {
		JSONObject answer(Map<String, String> form, String host) throws JSONException;
	}

	/** Answers POSTs to /android/name with the page's JSON for the posted form. */
	private void page(String name, Page page) {
		server.createContext("/android/" + name, ex -> {
			try {
				answer(ex, page.answer(form(ex), "http://" + ex.getRequestHeaders().getFirst("Host") + "/android/"));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
	}

	private static void answer(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		TourServer server = new TourServer(args.length > 0 ? args[0] : "stubs/tourserver/tours.json",
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Tour server on " + server.url("/android/"));
	}
}
