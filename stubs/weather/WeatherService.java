/*
 * Stand-in for the weather service that Weather.getWeather asks (query.yahooapis.com's YQL forecast),
 * which can't be had here. A small HTTP server on 127.0.0.1 that answers that GET with the XML that
 * Weather.ReadXml parses: yweather:location (city) and one yweather:forecast per day. It reads the
 * place that the query names (geo.placefinder's text "longitude,latitude") and answers for the
 * nearest place of the forecast data file it is given. stubs/hosts points the service's host name at it.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeatherService {
	/** The place in the query: text="longitude,latitude", each as Java writes a double. */
	private static final Pattern PLACE = Pattern.compile(
			"text=\"(-?\\d+(?:\\.\\d+)?(?:E-?\\d+)?),(-?\\d+(?:\\.\\d+)?(?:E-?\\d+)?)\"");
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
		Matcher place = PLACE.matcher(query == null ? "" : query);
		if (!"GET".equals(exchange.getRequestMethod()) || !place.find() || !query.contains("format=xml")
				|| !query.contains("weather.forecast")) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] body = xml(nearest(Double.parseDouble(place.group(2)), Double.parseDouble(place.group(1))))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Finds the place of the data file nearest to the given one (the largest cosine of the angle
	 * between them on the globe) and returns its lines: the city, then one line a day.
	 */
	private List<String> nearest(double latitude, double longitude) throws IOException {
		double lat = Math.toRadians(latitude), lng = Math.toRadians(longitude);
		List<String> lines = null, place = null;
		double closest = -2;
		for (String line : Files.readAllLines(forecast, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] field = line.trim().split("\\|");
			if (field.length == 3) {
				place = new ArrayList<String>();
				place.add(field[0]);
				double placeLat = Math.toRadians(Double.parseDouble(field[1]));
				double cosine = Math.sin(lat) * Math.sin(placeLat) + Math.cos(lat) * Math.cos(placeLat)
						* Math.cos(lng - Math.toRadians(Double.parseDouble(field[2])));
				if (cosine > closest) {
					closest = cosine;
					lines = place;
				}
			} else {
				place.add(line.trim());
			}
		}
		return lines;
	}

	/** Builds the answer from a place's lines: the first is the city, each later one a day. */
	private static String xml(List<String> lines) {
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
