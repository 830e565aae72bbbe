package featureserver;

import com.doodlemobile.gamecenter.utils.DDes;
import com.doodlemobile.gamecenter.utils.DGlobalParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's promotion server, on 127.0.0.1:8080 (stubs/hosts points feature.example
 * here). From the catalog in stubs/featureserver it serves the full-screen promotion
 * (POST /feature_server_v3/featurescreen, DDes-encrypted), the data-center list (GET /feature1)
 * and the images (GET /images/NAME).
 */
public class FeatureServer {
	public static final String DATA_CENTER_LIST = "http://feature.example:8080/feature1";
	private static final String DIR = "stubs/featureserver/";
	private static HttpServer gServer = null;

	public static synchronized void start() throws IOException {
		if (gServer != null) {
			return;
		}
		gServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		gServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route(exchange);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		gServer.start();
	}

	private static void route(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		File image = new File(DIR, new File(path).getName());
		if (path.equals("/feature_server_v3/featurescreen")) {
			featureScreen(exchange);
		} else if (path.equals("/feature1")) {
			JSONArray list = new JSONArray();
			for (String[] game : catalog()) {
				list.put(new JSONObject().put("gamename", game[0]).put("companyname", game[1])
						.put("marketuri", game[2]).put("featureuri", game[3]));
			}
			send(exchange, 200, list.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/images/") && image.getName().endsWith(".png") && image.isFile()) {
			send(exchange, 200, Files.readAllBytes(image.toPath()));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	// Answers with the first catalog game whose package is not among the installed ones in pi.
	private static void featureScreen(HttpExchange exchange) throws IOException, JSONException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
			}
		}
		if (!"POST".equals(exchange.getRequestMethod()) || form.get("api") == null
				|| !"DownloadScreenImageAPI".equals(DDes.getDesString(form.get("api")))) {
			send(exchange, 403, new byte[0]);
			return;
		}
		List<String> installed = Arrays.asList(String.valueOf(form.get("pi")).split("="));
		JSONObject answer = new JSONObject().put("code", DGlobalParams.Client_ERROR).put("msg", "no game left");
		for (String[] game : catalog()) {
			if (!installed.contains(game[2].split("=")[1])) {
				JSONArray msg = new JSONArray().put(new JSONObject().put("marketuri", game[2]).put("featureuri", game[3]));
				answer = new JSONObject().put("code", DGlobalParams.Client_SUCCESS).put("msg", msg.toString());
				break;
			}
		}
		send(exchange, 200, DDes.getEncString(answer.toString()).getBytes(StandardCharsets.UTF_8));
	}

	// Each game: name, company, market URI, image URI.
	private static List<String[]> catalog() throws IOException {
		List<String[]> games = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(DIR, "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				games.add(line.split("\t"));
			}
		}
		return games;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
