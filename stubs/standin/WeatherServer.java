/*
 * Each connection builds its answer in memory on first connect and keeps it, so no request ever
 * leaves this machine.
 */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the servers that the app reads and that are gone or out of reach here: the airport
 * source avdata.geekpilot.net (/airport/CODE.xml) and the aviation weather data server at
 * aviationweather.gov, www.aviationweather.gov and weather.aero (httpparam). It answers each
 * request from weather.txt beside it, selecting what the parameters ask; the data holds ages in
 * minutes before now, so that hoursBeforeNow keeps selecting as days pass.
 */
public class WeatherServer {

	static final List<String> HOSTS = Arrays.asList("avdata.geekpilot.net", "aviationweather.gov",
			"www.aviationweather.gov", "weather.aero");

	/** A station: code, latitude, longitude, site (upper case), airport name or "-" for none. */
	static final Map<String, String[]> STATIONS = new LinkedHashMap<String, String[]>();
	/** Reports by data source: source, code (none for aircraft reports), age in minutes, then fields. */
	static final Map<String, List<String[]>> REPORTS = new HashMap<String, List<String[]>>();

	static {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				WeatherServer.class.getResourceAsStream("weather.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] cells = line.split("\t");
				if (cells[0].equals("station")) {
					STATIONS.put(cells[1], cells);
				} else {
					REPORTS.computeIfAbsent(cells[0], k -> new ArrayList<String[]>()).add(cells);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What one request gets: the status and the body. */
	static final class Answer {
		final int status;
		final String body;

		Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	static Answer answer(URL url) {
		String path = url.getPath();
		if (url.getHost().equals("avdata.geekpilot.net")) {
			String code = path.replaceAll("^/airport/|\\.xml$", "").toUpperCase();
			String[] station = STATIONS.get(code);
			if (station == null || station[5].equals("-")) {
				return new Answer(404, "Not found");
			}
			String name = station[5].equals("=") ? "" : "<name>" + xml(station[5]) + "</name>";
			return new Answer(200, "<?xml version=\"1.0\"?><airport><icao>" + code + "</icao>" + name + "<latitude>"
					+ station[2] + "</latitude><longitude>" + station[3] + "</longitude></airport>");
		}
		if (!path.endsWith("/dataserver_current/httpparam")) {
			return new Answer(404, "Not found");
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : url.getQuery().split("&")) {
			int eq = pair.indexOf('=');
			params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return new Answer(200, select(params, new Date()));
	}

	/** The response document for the data server's parameters, at the given time. */
	static String select(Map<String, String> params, Date now) {
		String source = params.get("dataSource");
		List<String> codes = params.containsKey("stationString")
				? Arrays.asList(params.get("stationString").toUpperCase().split("[ ,]+")) : null;
		double[] circle = null;
		String errors = "";
		if (params.containsKey("radialDistance")) {
			try {
				String[] parts = params.get("radialDistance").split("[;,]");
				circle = new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
						Double.parseDouble(parts[2]) };
			} catch (RuntimeException e) {
				errors = "<error>Invalid radialDistance: " + xml(params.get("radialDistance")) + "</error>";
			}
		}
		double hours = Double.parseDouble(params.getOrDefault("hoursBeforeNow", "1000000"));

		List<String[]> found = new ArrayList<String[]>();
		if (errors.isEmpty() && source.equals("stations")) {
			for (String[] station : STATIONS.values()) {
				if ((codes == null || codes.contains(station[1])) && within(circle, station[2], station[3])) {
					found.add(station);
				}
			}
		} else if (errors.isEmpty()) {
			for (String[] report : REPORTS.getOrDefault(source, new ArrayList<String[]>())) {
				boolean pirep = source.equals("aircraftreports");
				String[] where = pirep ? new String[] { null, null, report[2], report[3] } : STATIONS.get(report[1]);
				if ((codes == null || pirep || codes.contains(report[1]))
						&& within(circle, where[2], where[3])
						&& Integer.parseInt(age(report)) <= hours * 60) {
					found.add(report);
				}
			}
			found.sort(Comparator.comparingInt(r -> Integer.parseInt(age(r))));
			if ("true".equals(params.get("mostRecent")) && !found.isEmpty()) {
				found = found.subList(0, 1);
			}
		}

		StringBuilder data = new StringBuilder();
		for (String[] cells : found) {
			data.append(element(source, cells, now));
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><data_source name=\"" + source
				+ "\"/><errors>" + errors + "</errors><data num_results=\"" + found.size() + "\">" + data
				+ "</data></response>";
	}

	private static String age(String[] report) {
		return report[0].equals("aircraftreports") ? report[1] : report[2];
	}

	/** True when there is no circle, or the position is within it (great-circle distance, NM). */
	static boolean within(double[] circle, String lat, String lon) {
		if (circle == null) {
			return true;
		}
		double lat1 = Math.toRadians(circle[2]), lat2 = Math.toRadians(Double.parseDouble(lat));
		double dLon = Math.toRadians(Double.parseDouble(lon) - circle[1]);
		double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
		double nauticalMiles = Math.toDegrees(Math.acos(Math.min(1, cos))) * 60;
		return nauticalMiles <= circle[0];
	}

	private static String element(String source, String[] cells, Date now) {
		StringBuilder e = new StringBuilder();
		if (source.equals("stations")) {
			return "<Station><station_id>" + cells[1] + "</station_id><latitude>" + cells[2] + "</latitude><longitude>"
					+ cells[3] + "</longitude><site>" + xml(cells[4]) + "</site></Station>";
		}
		if (source.equals("aircraftreports")) {
			Date time = minutesBefore(now, cells[1]);
			return "<AircraftReport><observation_time>" + iso(time) + "</observation_time><latitude>" + cells[2]
					+ "</latitude><longitude>" + cells[3] + "</longitude><raw_text>" + xml(raw(cells[4], time))
					+ "</raw_text></AircraftReport>";
		}
		Date time = minutesBefore(now, cells[2]);
		String tag = source.equals("tafs") ? "TAF" : "METAR";
		String[] station = STATIONS.get(cells[1]);
		e.append('<').append(tag).append("><raw_text>").append(xml(raw(cells[3], time))).append("</raw_text><station_id>")
				.append(cells[1]).append("</station_id>");
		e.append(tag.equals("TAF") ? "<issue_time>" : "<observation_time>").append(iso(time))
				.append(tag.equals("TAF") ? "</issue_time>" : "</observation_time>");
		e.append("<latitude>").append(station[2]).append("</latitude><longitude>").append(station[3]).append("</longitude>");
		for (int i = 4; i < cells.length; i++) {
			String name = cells[i].substring(0, cells[i].indexOf('='));
			String value = cells[i].substring(name.length() + 1);
			if (name.equals("sky")) {
				for (String layer : value.split(" ")) {
					String[] coverBase = layer.split(":");
					e.append("<sky_condition sky_cover=\"").append(coverBase[0]).append('"');
					if (coverBase.length > 1) {
						e.append(" cloud_base_ft_agl=\"").append(coverBase[1]).append('"');
					}
					e.append("/>");
				}
			} else {
				e.append('<').append(name).append('>').append(xml(value)).append("</").append(name).append('>');
			}
		}
		return e.append("</").append(tag).append('>').toString();
	}

	private static Date minutesBefore(Date now, String minutes) {
		return new Date(now.getTime() - Long.parseLong(minutes) * 60000);
	}

	/** Fills {time} (ddHHmmZ) and {valid} (a TAF's 24 hours from the next hour, ddHH/ddHH). */
	private static String raw(String text, Date time) {
		Date start = new Date((time.getTime() / 3600000 + 1) * 3600000);
		Date end = new Date(start.getTime() + 24 * 3600000L);
		return text.replace("{time}", utc("ddHHmm", time) + "Z")
				.replace("{valid}", utc("ddHH", start) + "/" + utc("ddHH", end));
	}

	private static String iso(Date time) {
		return utc("yyyy-MM-dd'T'HH:mm:ss'Z'", time);
	}

	private static String utc(String pattern, Date time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(time);
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** What the app's URL connection gets: the answer of the stand-in, as HTTP would carry it. */
	public static class Connection extends HttpURLConnection {
		private Answer answer;

		/**
		 * Only a status and a body are kept, so header lookups give null and content length gives
		 * -1, unlike a real HTTP connection; timeouts and request properties are stored but never
		 * used.
		 */
		public Connection(URL url) {
			super(url);
		}

		@Override
		public void connect() throws IOException {
			if (!HOSTS.contains(url.getHost())) {
				throw new UnknownHostException(url.getHost() + " (the stand-in serves only the app's weather hosts)");
			}
			if (answer == null) {
				answer = answer(url);
				// responseMessage is never set, so getResponseMessage gives null where a real
				// connection gives the status line's text.
				responseCode = answer.status;
				connected = true;
			}
		}

		@Override
		public InputStream getInputStream() throws IOException {
			connect();
			// getErrorStream is not overridden and gives null from HttpURLConnection, so the 404
			// body is never readable, unlike a real connection, which returns it.
			if (answer.status >= 400) {
				throw new FileNotFoundException(url.toString());
			}
			return new ByteArrayInputStream(answer.body.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public int getResponseCode() throws IOException {
			connect();
			return responseCode;
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}
	}
}
