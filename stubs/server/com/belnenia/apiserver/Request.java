package com.belnenia.apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One request: the parameters of its query and of its body (form or multipart, as MapPostPacket
 * sends), its uploaded files, and the common parameters that OutPacket adds to every URL
 * (v, device, device_id, token, uid, city, lng, lat).
 */
public final class Request {

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	public final String path;
	private final ApiState state;
	/** The first value of each name wins (a path may repeat one of the common names). */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	Request(HttpExchange ex, ApiState state) throws IOException {
		this.state = state;
		path = ex.getRequestURI().getPath();
		readForm(ex.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			Matcher m = BOUNDARY.matcher(type);
			if (m.find()) {
				readMultipart(body, m.group(1));
			}
		} else if (body.length > 0) {
			readForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The value of a parameter, or null. */
	public String param(String name) {
		return params.get(name);
	}

	/** The value of a parameter that must be given and not be empty. */
	public String need(String name) {
		String value = params.get(name);
		if (value == null || value.trim().isEmpty()) {
			throw new Reply.Error(Reply.MISSING_FIELD, "缺少参数：" + name);
		}
		return value;
	}

	public int intParam(String name, int def) {
		return (int) longParam(name, def);
	}

	public long longParam(String name, long def) {
		String value = params.get(name);
		try {
			return value == null || value.isEmpty() ? def : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：" + name);
		}
	}

	public double doubleParam(String name, double def) {
		String value = params.get(name);
		try {
			return value == null || value.isEmpty() ? def : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			throw new Reply.Error(Reply.BAD_VALUE, "参数不正确：" + name);
		}
	}

	/** Uploaded files by part name ("file", or "files0", "files1", ... for a list). */
	public Map<String, byte[]> files() {
		return files;
	}

	/** The signed-in user that uid and token name; else the answer NEED_LOGIN. */
	public JSONObject user() {
		JSONObject user = userOrNull();
		if (user == null) {
			throw new Reply.Error(Reply.NEED_LOGIN, "请先登录");
		}
		return user;
	}

	/** The signed-in user that uid and token name, or null for none or a stale token. */
	public JSONObject userOrNull() {
		return state.signedIn(longParam("uid", 0), param("token"));
	}

	public double lat() {
		return doubleParam("lat", 0);
	}

	public double lng() {
		return doubleParam("lng", 0);
	}

	/** Metres, rounded, from the phone's lat/lng to a row with lat and lng. */
	public long distanceTo(JSONObject row) {
		return Math.round(ApiState.distance(lat(), lng(), row.optDouble("lat"), row.optDouble("lng")));
	}

	/** The rows with lat and lng, nearest to the phone first. */
	public List<JSONObject> nearestFirst(List<JSONObject> rows) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		sorted.sort(Comparator.comparingLong(this::distanceTo));
		return sorted;
	}

	/** The city's pinyin, e.g. "shanghai". */
	public String city() {
		String city = param("city");
		return city == null ? "" : city;
	}

	private void readForm(String form) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			params.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Splits a multipart/form-data body at its boundary lines; text parts become parameters. */
	private void readMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				break;
			}
			partStart += 2; // CRLF after the boundary
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			if (headerEnd > 0 && headerEnd < next) {
				String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
				Matcher name = NAME.matcher(headers);
				if (name.find()) {
					if (FILENAME.matcher(headers).find()) {
						files.put(name.group(1), content);
					} else {
						params.putIfAbsent(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
