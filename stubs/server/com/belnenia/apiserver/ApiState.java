package com.belnenia.apiserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's data: stubs/server/data.json as loaded, and what requests changed since, for the
 * run. Each top-level array of the file is a table of objects with a numeric "id" (users' id is
 * their uid); "app" holds the app-wide settings. Handlers run one at a time on this object.
 */
public final class ApiState {

	/** Pending or under review: not yet spendable. */
	private static final List<String> PENDING = List.of("pending", "review");
	/** Counted in the spendable credit. */
	private static final List<String> CREDITED = List.of("pass", "part_pass", "arrives", "draw",
			"wait_for_delivery", "shipped");

	public final JSONObject app;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	/** Signed-in sessions: token -> uid. */
	private final Map<String, Long> tokens = new HashMap<String, Long>();

	private ApiState(JSONObject data) throws JSONException {
		app = data.getJSONObject("app");
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray array = data.optJSONArray(key);
			if (array != null) {
				List<JSONObject> rows = table(key);
				for (int i = 0; i < array.length(); i++) {
					rows.add(array.getJSONObject(i));
				}
			}
		}
	}

	static ApiState load() throws IOException {
		File file = new File(System.getProperty("user.dir"), "stubs/server/data.json");
		try {
			return new ApiState(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
	}

	/** The rows of a table (users, brands, malls, shops, items, ...); a new name starts empty. */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The row of a table with this id, or null. */
	public synchronized JSONObject find(String table, long id) {
		for (JSONObject row : table(table)) {
			if (row.optLong("id") == id) {
				return row;
			}
		}
		return null;
	}

	/** The row with this id; else the answer NOT_FOUND. */
	public JSONObject need(String table, long id) {
		JSONObject row = find(table, id);
		if (row == null) {
			throw new Reply.Error(Reply.NOT_FOUND, "内容不存在或已删除");
		}
		return row;
	}

	/** Adds a row with the next free id and returns it. */
	public synchronized JSONObject add(String table, JSONObject row) {
		long id = 0;
		for (JSONObject r : table(table)) {
			id = Math.max(id, r.optLong("id"));
		}
		try {
			row.put("id", id + 1);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		table(table).add(row);
		return row;
	}

	/** Starts a session of the user and returns its token. */
	public synchronized String signIn(long uid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, uid);
		return token;
	}

	public synchronized void signOut(String token) {
		tokens.remove(token);
	}

	/** The user whose session the token is, if it is the user uid; else null. */
	public synchronized JSONObject signedIn(long uid, String token) {
		Long owner = token == null ? null : tokens.get(token);
		return owner != null && owner == uid ? find("users", uid) : null;
	}

	/** The user's wallet: {spendable credit, pending credit}, summed over the user's bills. */
	public synchronized double[] credits(long uid) {
		double[] sums = new double[2];
		for (JSONObject bill : table("bills")) {
			if (bill.optLong("uid") != uid) {
				continue;
			}
			String status = bill.optString("status");
			if (CREDITED.contains(status)) {
				sums[0] += bill.optDouble("credit", 0);
			} else if (PENDING.contains(status)) {
				sums[1] += bill.optDouble("credit", 0);
			}
		}
		return sums;
	}

	/** Whether a list of ids holds id. */
	public static boolean contains(JSONArray ids, long id) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	/** Puts the id into (or takes it out of) the row's list of ids under key. */
	public static void mark(JSONObject row, String key, long id, boolean in) throws JSONException {
		JSONArray ids = row.optJSONArray(key);
		JSONArray kept = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.getLong(i) != id || in) {
				kept.put(ids.getLong(i));
			}
		}
		if (in && !contains(ids, id)) {
			kept.put(id);
		}
		row.put(key, kept);
	}

	/** Distance in metres between two coordinates (haversine). */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
