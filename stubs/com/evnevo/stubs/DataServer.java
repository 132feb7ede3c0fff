package com.evnevo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the guide's data server (http://data.travelguide.example/java/guide/), which can't
 * be reached. It serves a data folder laid out like the app's assets: db/db.sqlite, image/ and audio/
 * (file names with "/" written as "_"). The app's URLs stay as they are: the JVM properties
 * http.proxyHost=127.0.0.1 and http.proxyPort=PORT send them here.
 * Run: java com.evnevo.stubs.DataServer FOLDER PORT
 */
public class DataServer {

	static final String FILES = "/java/guide/files/";

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
	}

	/** Port 0 picks a free port; getAddress().getPort() of the result tells it. */
	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + FILES;
			if (path.endsWith("/checkupdate.api")) {
				// the data's date is the time db/db.sqlite was last written, in the app's date form
				String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
						.format(new Date(new File(folder, "db/db.sqlite").lastModified()));
				boolean newer = date.compareTo(param(exchange, "lastupdate")) > 0;
				send(exchange, "application/json", (newer ? "{\"update\": 1, \"last date\": \"" + date
						+ "\", \"link\": \"" + base + "db/db.sqlite\"}" : "{\"update\": 0}").getBytes("UTF-8"));
			} else if (path.endsWith("/downloadimage.api") || path.endsWith("/downloadaudio.api")) {
				String name = (path.endsWith("image.api") ? "image/" : "audio/")
						+ param(exchange, "filename").trim().replace("/", "_");
				String link = new File(folder, name).isFile() ? base + name : "";
				send(exchange, "application/json", ("{\"image_link\": \"" + link + "\"}").getBytes("UTF-8"));
			} else if (path.startsWith(FILES) && new File(folder, path.substring(FILES.length())).isFile()) {
				send(exchange, "application/octet-stream",
						Files.readAllBytes(new File(folder, path.substring(FILES.length())).toPath()));
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	static String param(HttpExchange exchange, String key) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(key + "=")) {
				return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
			}
		}
		return "";
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
