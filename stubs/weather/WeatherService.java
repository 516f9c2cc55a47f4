/*
 * Stand-in for the weather service that Weather.getWeather asks (query.yahooapis.com's YQL forecast),
 * which can't be had here. A small HTTP server on 127.0.0.1 that answers that GET with the XML that
 * Weather.ReadXml parses: yweather:location (city) and one yweather:forecast per day, built from the
 * forecast data file it is given. stubs/hosts points the service's host name at it.
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class WeatherService {
	private final HttpServer server;
	private final Path forecast;

	private WeatherService(HttpServer server, Path forecast) {
		this.server = server;
		this.forecast = forecast;
	}

	/** Serves the forecast file on 127.0.0.1 at the given port (80 for the app's URL). */
	public static WeatherService start(Path forecast, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		WeatherService service = new WeatherService(server, forecast);
		server.createContext("/v1/public/yql", service::answer);
		server.start();
		return service;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		if (!"GET".equals(exchange.getRequestMethod()) || query == null || !query.contains("format=xml")
				|| !query.contains("weather.forecast")) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] body = xml().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Builds the answer from the data file: its first line is the city, each later one a day. */
	private String xml() throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(forecast, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				lines.add(line.trim());
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<query><results><channel xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n")
				.append("<yweather:location city=\"").append(escape(lines.get(0))).append("\"/>\n<item>\n");
		for (String day : lines.subList(1, lines.size())) {
			String[] field = day.split("\\|");
			xml.append("<yweather:forecast date=\"").append(escape(field[0])).append("\" low=\"").append(field[1])
					.append("\" high=\"").append(field[2]).append("\" text=\"").append(escape(field[3]))
					.append("\" code=\"").append(field[4]).append("\"/>\n");
		}
		return xml.append("</item>\n</channel></results></query>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
