/*
 * Stand-in for the app's server, which can't be had here (see the class comment below).
 */
package com.oblera.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, which can't be had here. Test code only: a hand-written HTTP/1.1
 * server on a ServerSocket (so the ErrorCode header goes out with exactly that case), org.json,
 * all state in memory under one lock, seeded from a JSON file given at start. It answers every
 * route the client's WebService calls under any base path, matching on the part
 * from "/XxxService.svc/" on, with repeated slashes collapsed.
 *
 * Status codes: 200 success (always with a body), 400 refused input, 401 bad login, 403 missing
 * or unknown omnilinksid token (only then), 404 unknown route, or an id that is not the session
 * user's. Tokens never expire; a password change keeps them.
 *
 * ErrorCode header on every 400/401/404 reply (codes the client's ErrorDialog knows):
 *   "1"  malformed or incomplete request body, unknown action type
 *   "2"  unknown route, unknown or foreign id, no position reported yet (LastKnownLocation)
 *   "11" WeGo number not provisioned (CreateAccount, AddDevice; ValidateRegistration refuses
 *        with no ErrorCode)
 *   "12" WeGo number already attached to an account
 *   "13" login id already in use (CreateAccount)
 *   "14" old password wrong (ChangePassword)
 *   "15" unknown login (ResetPassword) or wrong login/password (Login)
 *   "16" security code not 4 digits (SetDeviceSecurityCode)
 *   "17" account details not accepted (UpdateUser CellPhone not 10 digits)
 *   "18" EULA id is not the current one (UpdateEula)
 *
 * Device side: a saved change records a request of the screen's type on the device's actions
 * with the status the seed gives the device ("actionStatus"); ProcessDeviceAction and the Reset
 * routes set that type to "3". Each device has a list of fixes in the seed; those marked
 * "future" are reported one at a time later: on a Find (after "findDelay" empty checks) and on
 * each TrackingLocations poll while tracking is active. A reported fix is stamped with the time
 * it is reported. A device with no further fixes never answers a Find.
 */
public class StubServer {

	private static final String[][] ACTION_TYPES = {{"GetAddress", "131"}, {"GetSetting", "132"},
			{"GetSchool", "133"}, {"GetWake", "134"}, {"GetSpd", "135"}};

	private final ServerSocket socket;
	private final JSONObject seed;
	private final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
	private final List<User> users = new ArrayList<>();
	private final List<Ent> entities = new ArrayList<>();
	private final List<String> registry = new ArrayList<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final Map<String, Track> tracks = new HashMap<>();
	private final Map<String, JSONArray> notifications = new HashMap<>();
	private int nextId = 1000;

	/** An account: its User JSON (wire keys), password, accepted EULA id and the entities it sees. */
	private static class User {
		JSONObject json;
		String password;
		int eula;
		List<Ent> ents = new ArrayList<>();

		int id() {
			return json.optInt("UserID");
		}
	}

	/** An entity with its device: wire JSON plus what the device holds. */
	private static class Ent {
		JSONObject json;
		String id, deviceId, actionStatus, code;
		int findDelay, reported;
		List<JSONObject> fixes = new ArrayList<>();
		JSONArray settings, whitelist = new JSONArray(), schedules = new JSONArray();
		TreeMap<String, JSONObject> actions = new TreeMap<>();
	}

	/** A Find: the entity, the time of its last fix at the request, empty checks still to give. */
	private static class Command {
		Ent ent;
		long since;
		int wait;
	}

	/** A Follow session and its window. */
	private static class Track {
		Ent ent;
		long start, end;
		boolean active;
	}

	private static class Req {
		String method, service, body;
		String[] seg;
		List<String> args = new ArrayList<>();
		Map<String, String> query = new HashMap<>(), headers = new HashMap<>();
		User user;
	}

	/** Ends a request with a status and an ErrorCode. */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String code;

		Fail(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private StubServer(int port, File seedFile) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		load();
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::acceptLoop, "stub-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 = any free port) with the given seed file. */
	public static StubServer start(int port, File seedFile) throws Exception {
		return new StubServer(port, seedFile);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Arguments: PORT [SEEDFILE], the seed defaulting to stubs/server/seed.json. Blocks. */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: StubServer PORT [SEEDFILE]");
			System.exit(2);
		}
		File seedFile = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
		StubServer server = start(Integer.parseInt(args[0]), seedFile);
		System.out.println("StubServer listening on 127.0.0.1:" + server.getPort() + " with " + seedFile);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- seed

	private void load() throws JSONException {
		JSONArray ents = seed.getJSONArray("entities");
		for (int i = 0; i < ents.length(); i++)
			entities.add(loadEnt(ents.getJSONObject(i)));
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject s = us.getJSONObject(i);
			User u = newUser(s);
			u.password = s.optString("password");
			u.eula = s.optBoolean("eulaAccepted") ? seed.getJSONObject("eula").optInt("CompanyConsentFormId") : 0;
			JSONArray ids = s.optJSONArray("entities");
			for (int j = 0; ids != null && j < ids.length(); j++)
				for (Ent e : entities)
					if (e.id.equals(ids.getString(j)))
						u.ents.add(e);
			for (String k : new String[] {"password", "eulaAccepted", "entities"})
				u.json.remove(k);
			users.add(u);
		}
		JSONArray reg = seed.optJSONArray("registry");
		for (int i = 0; reg != null && i < reg.length(); i++)
			registry.add(reg.getString(i));
	}

	/** A user from the seed's "newUser" defaults overlaid with the given keys. */
	private User newUser(JSONObject keys) throws JSONException {
		User u = new User();
		u.json = copy(keys);
		merge(u.json, seed.getJSONObject("newUser"));
		return u;
	}

	/**
	 * An entity from its seed object (wire keys Id, FirstName, LastName, Detail, BillingPlan,
	 * Device, completed from "newEntity") plus the device keys actionStatus, securityCode,
	 * findDelay, settings {Name: SelectedItem}, actions {type: status}, whitelist, schedules and
	 * fixes (each fix has StartDate or minutesAgo; "future": true marks one reported later).
	 */
	private Ent loadEnt(JSONObject s) throws JSONException {
		Ent e = new Ent();
		e.json = copy(s);
		merge(e.json, seed.getJSONObject("newEntity"));
		e.id = e.json.getString("Id");
		e.deviceId = e.json.getJSONObject("Device").getString("Id");
		e.json.getJSONObject("BillingPlan").put("EntityId", Integer.parseInt(e.id));
		e.actionStatus = s.optString("actionStatus", "3");
		e.code = s.optString("securityCode", "9999");
		e.findDelay = s.optInt("findDelay");
		e.settings = copy(seed.getJSONArray("settingsTemplate"));
		JSONObject chosen = s.optJSONObject("settings");
		for (int i = 0; chosen != null && i < e.settings.length(); i++) {
			JSONObject set = e.settings.getJSONObject(i);
			if (chosen.has(set.getString("Name")))
				set.put("SelectedItem", chosen.getString(set.getString("Name")));
		}
		JSONObject actions = s.optJSONObject("actions");
		if (actions != null)
			for (String type : keys(actions))
				record(e, type, actions.getString(type));
		if (s.has("whitelist"))
			putWhitelist(e, s.getJSONArray("whitelist"));
		if (s.has("schedules"))
			putSchedules(e, s.getJSONArray("schedules"), null);
		JSONArray fixes = s.optJSONArray("fixes");
		long now = now();
		for (int i = 0; fixes != null && i < fixes.length(); i++) {
			JSONObject f = copy(fixes.getJSONObject(i));
			if (!f.optBoolean("future"))
				e.reported = i + 1;
			if (f.has("minutesAgo"))
				f.put("StartDate", format(now / 1000 * 1000 - f.getLong("minutesAgo") * 60000));
			f.remove("future");
			f.remove("minutesAgo");
			f.put("Id", e.id + "-" + (i + 1)).put("EntityId", e.id).put("DeviceId", e.deviceId);
			if (!f.has("EndDate"))
				f.put("EndDate", f.optString("StartDate"));
			e.fixes.add(f);
		}
		JSONObject device = e.json.getJSONObject("Device");
		if (e.reported > 0 && device.optString("LastCommunicatedDate").isEmpty())
			device.put("LastCommunicatedDate", e.fixes.get(e.reported - 1).optString("StartDate"));
		for (String k : new String[] {"actionStatus", "securityCode", "findDelay", "settings", "actions",
				"whitelist", "schedules", "fixes"})
			e.json.remove(k);
		return e;
	}

	// ---------------------------------------------------------------- HTTP

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				Thread t = new Thread(() -> serve(s), "stub-server-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Reads one request, answers it and closes the connection. */
	private void serve(Socket s) {
		try (Socket conn = s) {
			conn.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(conn.getInputStream());
			String line = readLine(in);
			if (line == null || line.isEmpty())
				return;
			String[] parts = line.split(" ");
			Req r = new Req();
			r.method = parts[0].toUpperCase(Locale.ROOT);
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int c = line.indexOf(':');
				if (c > 0)
					r.headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(r.headers.get("expect")))
				conn.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			String length = r.headers.get("content-length");
			boolean utf8 = String.valueOf(r.headers.get("content-type")).toLowerCase(Locale.ROOT).contains("charset=utf-8");
			r.body = new String(in.readNBytes(length == null ? 0 : Integer.parseInt(length)), utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
			String target = parts.length > 1 ? parts[1] : "/";
			int q = target.indexOf('?');
			if (q >= 0) {
				for (String pair : target.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						r.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
				target = target.substring(0, q);
			}
			List<String> segs = new ArrayList<>();
			for (String seg : target.split("/"))
				if (!seg.isEmpty())
					segs.add(seg);
			for (int i = 0; i < segs.size() && r.service == null; i++)
				if (segs.get(i).toLowerCase(Locale.ROOT).endsWith(".svc")) {
					r.service = segs.get(i).substring(0, segs.get(i).length() - 4).toLowerCase(Locale.ROOT);
					r.seg = segs.subList(i + 1, segs.size()).toArray(new String[0]);
				}
			int status = 200;
			String code = null;
			String body;
			try {
				synchronized (this) {
					body = route(r);
				}
			} catch (Fail f) {
				status = f.status;
				code = f.code;
				body = new JSONObject().put("ErrorCode", code).put("Message", f.getMessage()).toString();
			} catch (JSONException | NumberFormatException e) {
				status = 400;
				code = "1";
				body = new JSONObject().put("ErrorCode", code).put("Message", "bad request: " + e.getMessage()).toString();
			}
			write(conn.getOutputStream(), status, code, body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				b.write(c);
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
	}

	private static void write(OutputStream out, int status, String errorCode, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		String reason = status == 200 ? "OK" : status == 400 ? "Bad Request" : status == 401 ? "Unauthorized"
				: status == 403 ? "Forbidden" : status == 404 ? "Not Found" : "Error";
		StringBuilder h = new StringBuilder();
		h.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
		h.append("Content-Type: application/json; charset=utf-8\r\n");
		h.append("Content-Length: ").append(bytes.length).append("\r\n");
		if (errorCode != null)
			h.append("ErrorCode: ").append(errorCode).append("\r\n");
		h.append("Connection: close\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	// ---------------------------------------------------------------- routing

	/** True when the request has this verb (null = any) and path; "*" segments go to r.args. */
	private static boolean is(Req r, String method, String pattern) {
		String[] p = pattern.split("/");
		if ((method != null && !method.equals(r.method)) || p.length != r.seg.length)
			return false;
		r.args.clear();
		for (int i = 0; i < p.length; i++) {
			if (p[i].equals("*"))
				r.args.add(r.seg[i]);
			else if (!p[i].equalsIgnoreCase(r.seg[i]))
				return false;
		}
		return true;
	}

	private String route(Req r) throws Exception {
		String s = r.service == null ? "" : r.service;
		if (s.equals("authservice")) {
			if (is(r, "POST", "Login"))
				return login(r);
			if (is(r, "POST", "ResetPassword"))
				return resetPassword(r);
			if (is(r, null, "Logout"))
				return "{}";
		} else if (s.equals("entityservice")) {
			if (is(r, "GET", "Entities"))
				return entities(r);
			if (is(r, "GET", "Entities/Entity/*"))
				return entityJson(ent(r)).toString();
			if (is(r, "GET", "Entities/Entity/*/Location"))
				return r.query.containsKey("commandId") ? checkLocation(r) : lastKnown(r);
			if (is(r, "GET", "Entities/Entity/*/RequestLocation"))
				return requestLocation(r);
			if (is(r, "GET", "Entities/Entity/*/RequestTracking"))
				return requestTracking(r);
			if (is(r, "GET", "Entities/Entity/*/TrackingLocations"))
				return trackingLocations(r);
			if (is(r, "POST", "Entities/Entity/*/StopTracking/*"))
				return stopTracking(r);
		} else if (s.equals("accountservice")) {
			if (is(r, "POST", "Users/User/Account"))
				return createAccount(r);
		} else if (s.equals("userservice")) {
			if (is(r, "POST", "Users/User/Account"))
				return addDevice(r);
			if (is(r, "POST", "Users/User/*"))
				return updateUser(r);
			if (is(r, "GET", "Users/User/*/Eula"))
				return eula(r);
			if (is(r, "POST", "Users/User/*/Eula/*"))
				return updateEula(r);
			if (is(r, "POST", "Users/User/*/password"))
				return changePassword(r);
			if (is(r, "POST", "Users/User/*/GuidedSetupComplete"))
				return completeGuidedSetup(r);
			if (is(r, null, "Users/User/*/Entity/*/Notifications"))
				return notifications(r);
		} else if (s.equals("deviceservice")) {
			if (is(r, null, "Devices/Device/*/Whitelist"))
				return whitelist(r, false);
			if (is(r, "POST", "Devices/Device/*/Whitelist/Reset"))
				return whitelist(r, true);
			if (is(r, null, "Devices/Device/*/DeviceSettings"))
				return settings(r);
			if (is(r, "POST", "Devices/Device/*/Schedules"))
				return setSchedules(r, false);
			if (is(r, "POST", "Devices/Device/*/Schedules/Reset"))
				return setSchedules(r, true);
			if (is(r, "GET", "Devices/Device/*/Schedules/*"))
				return schedules(r);
			if (is(r, "POST", "Devices/Device/*/Action/*"))
				return processAction(r);
			if (is(r, "GET", "Devices/Device/*/Actions/Status"))
				return actionStatus(r);
			if (is(r, "GET", "Devices/Device/*/SecurityCode"))
				return "\"" + dev(r).code + "\"";
			if (is(r, "POST", "Devices/Device/*/SecurityCode/*"))
				return setSecurityCode(r);
		} else if (s.equals("validationservice")) {
			if (is(r, "POST", "Devices/Device/*/Validation/*"))
				return validateRegistration(r);
		} else if (s.equals("timezoneservice")) {
			if (is(r, "GET", "TimeZones")) {
				auth(r);
				return seed.getJSONArray("timezones").toString();
			}
			if (is(r, "GET", "TimeZones/TimeZone/CurrentUser")) {
				JSONObject tz = timezone(auth(r).json.optInt("TimeZone"));
				return (tz == null ? new JSONArray() : new JSONArray().put(tz)).toString();
			}
			if (is(r, "GET", "Countries")) {
				auth(r);
				return seed.getJSONArray("countries").toString();
			}
		} else if (s.equals("settingsservice")) {
			if (is(r, "GET", "Carriers")) {
				auth(r);
				return seed.getJSONArray("carriers").toString();
			}
		}
		throw new Fail(404, "2", "no route " + r.method + " " + s + "/" + String.join("/", r.seg == null ? new String[0] : r.seg));
	}

	// ---------------------------------------------------------------- sessions and lookups

	/** The session user of the omnilinksid header; 403 when it is missing or unknown. */
	private User auth(Req r) {
		String token = r.headers.get("omnilinksid");
		User u = token == null ? null : tokens.get(token);
		if (u == null)
			throw new Fail(403, null, "missing or unknown omnilinksid");
		r.user = u;
		return u;
	}

	/** The session user's entity whose id is the first path argument; 404 otherwise. */
	private Ent ent(Req r) {
		return ent(r, r.args.get(0));
	}

	private Ent ent(Req r, String id) {
		for (Ent e : auth(r).ents)
			if (e.id.equals(id))
				return e;
		throw new Fail(404, "2", "no entity " + id);
	}

	/** The session user's device whose id is the first path argument; 404 otherwise. */
	private Ent dev(Req r) {
		for (Ent e : auth(r).ents)
			if (e.deviceId.equals(r.args.get(0)))
				return e;
		throw new Fail(404, "2", "no device " + r.args.get(0));
	}

	/** The session user, who must be the {userId} of the path; 404 otherwise. */
	private User self(Req r) {
		User u = auth(r);
		if (!String.valueOf(u.id()).equals(r.args.get(0)))
			throw new Fail(404, "2", "no user " + r.args.get(0));
		return u;
	}

	private User findUser(String login) {
		for (User u : users)
			if (u.json.optString("LoginID").equalsIgnoreCase(login.trim()))
				return u;
		return null;
	}

	private String newToken(User u) {
		String token = java.util.UUID.randomUUID().toString();
		tokens.put(token, u);
		return token;
	}

	private String session(User u, String token) throws JSONException {
		return new JSONObject().put("Id", token).put("User", userJson(u)).toString();
	}

	/** The User as the client reads it: stored keys, the EULA state, offsets of its time zone. */
	private JSONObject userJson(User u) throws JSONException {
		JSONObject j = copy(u.json);
		JSONObject eula = copy(seed.getJSONObject("eula"));
		eula.put("CompanyConsentFormId", u.eula);
		j.put("Eula", eula);
		JSONObject tz = timezone(j.optInt("TimeZone"));
		if (tz != null) {
			int offset = tz.optInt("GMTOffset");
			j.put("GmtOffset", offset).put("GmtOffsetWithDST", offset + (tz.optBoolean("DST") ? 60 : 0));
		}
		return j;
	}

	private JSONObject timezone(int id) throws JSONException {
		JSONArray tzs = seed.getJSONArray("timezones");
		for (int i = 0; i < tzs.length(); i++)
			if (tzs.getJSONObject(i).optInt("Id") == id)
				return tzs.getJSONObject(i);
		return null;
	}

	private String entities(Req r) throws JSONException {
		JSONArray a = new JSONArray();
		for (Ent e : auth(r).ents)
			a.put(entityJson(e));
		return a.toString();
	}

	private JSONObject entityJson(Ent e) throws JSONException {
		JSONObject j = copy(e.json);
		j.put("Location", e.reported == 0 ? new JSONObject() : e.fixes.get(e.reported - 1));
		return j;
	}

	// ---------------------------------------------------------------- auth and accounts

	private String login(Req r) throws JSONException {
		JSONObject b = new JSONObject(r.body);
		User u = findUser(b.optString("LoginId"));
		if (u == null || !u.password.equals(b.optString("Password")))
			throw new Fail(401, "15", "wrong login or password");
		return session(u, newToken(u));
	}

	private String resetPassword(Req r) throws JSONException {
		if (findUser(new JSONObject(r.body).optString("Login")) == null)
			throw new Fail(404, "15", "unknown login");
		return "{}";
	}

	/** 400 + ErrorCode unless the WeGo number is provisioned and on no account yet. */
	private void checkFree(String deviceId) {
		for (Ent e : entities)
			if (e.deviceId.equals(deviceId))
				throw new Fail(400, "12", "device " + deviceId + " is already attached");
		if (!registry.contains(deviceId))
			throw new Fail(400, "11", "device " + deviceId + " is not provisioned");
	}

	/** A refused pair gets no ErrorCode, so the app shows its own refusal text. */
	private String validateRegistration(Req r) {
		try {
			if (!r.args.get(1).matches("\\d{10}"))
				throw new Fail(400, "1", "parent number must have 10 digits");
			checkFree(r.args.get(0));
		} catch (Fail f) {
			throw new Fail(f.status, null, f.getMessage());
		}
		return "{}";
	}

	/** A new entity and device for a provisioned WeGo number, from the seed's "newEntity". */
	private Ent newEnt(String deviceId) throws JSONException {
		int id = 100;
		for (Ent e : entities)
			id = Math.max(id, Integer.parseInt(e.id));
		JSONObject s = new JSONObject().put("Id", String.valueOf(id + 1)).put("FirstName", "WeGo")
				.put("LastName", deviceId.substring(Math.max(0, deviceId.length() - 4)))
				.put("Device", new JSONObject().put("Id", deviceId));
		Ent e = loadEnt(s);
		entities.add(e);
		return e;
	}

	private String createAccount(Req r) throws JSONException {
		JSONObject b = new JSONObject(r.body);
		String login = b.optString("loginId").trim();
		if (login.isEmpty() || b.optString("password").isEmpty())
			throw new Fail(400, "1", "loginId and password are required");
		if (findUser(login) != null)
			throw new Fail(400, "13", "login id " + login + " is taken");
		checkFree(b.optString("deviceId"));
		int id = 1000;
		for (User other : users)
			id = Math.max(id, other.id());
		User u = newUser(new JSONObject().put("UserID", id + 1).put("LoginID", login)
				.put("CellPhone", b.optString("cellphone")).put("AccountType", "Owner").put("GuidedSetupComplete", false));
		u.password = b.optString("password");
		u.ents.add(newEnt(b.optString("deviceId")));
		users.add(u);
		return session(u, newToken(u));
	}

	private String addDevice(Req r) throws JSONException {
		User u = auth(r);
		String deviceId = new JSONObject(r.body).optString("deviceId");
		checkFree(deviceId);
		u.ents.add(newEnt(deviceId));
		return session(u, r.headers.get("omnilinksid"));
	}

	private String eula(Req r) throws JSONException {
		self(r);
		return seed.getJSONObject("eula").toString();
	}

	private String updateEula(Req r) throws JSONException {
		User u = self(r);
		int id = seed.getJSONObject("eula").optInt("CompanyConsentFormId");
		if (!String.valueOf(id).equals(r.args.get(1)))
			throw new Fail(400, "18", "EULA " + r.args.get(1) + " is not the current one (" + id + ")");
		u.eula = id;
		return "{}";
	}

	/** Maps UpdateUserRequest keys onto the User keys; absent keys stay as they are. */
	private String updateUser(Req r) throws JSONException {
		User u = self(r);
		JSONObject b = new JSONObject(r.body);
		if (b.has("CellPhone") && !b.getString("CellPhone").matches("\\d{10}"))
			throw new Fail(400, "17", "cell phone must have 10 digits");
		String[][] map = {{"FirstName", "FirstName"}, {"LastName", "LastName"}, {"Email", "PrimaryEmail"},
				{"CellPhone", "CellPhone"}, {"CarrierId", "CarrierId"}};
		for (String[] m : map)
			if (b.has(m[0]))
				u.json.put(m[1], b.getString(m[0]));
		if (b.has("TimeZoneId"))
			u.json.put("TimeZone", b.getInt("TimeZoneId"));
		return "{}";
	}

	private String changePassword(Req r) throws JSONException {
		User u = self(r);
		JSONObject b = new JSONObject(r.body);
		if (!u.password.equals(b.optString("OldPassword")))
			throw new Fail(400, "14", "old password does not match");
		if (b.optString("NewPassword").isEmpty())
			throw new Fail(400, "1", "new password is empty");
		u.password = b.getString("NewPassword");
		return "{}";
	}

	private String completeGuidedSetup(Req r) throws JSONException {
		self(r).json.put("GuidedSetupComplete", true);
		return "{}";
	}

	/** Per (user, entity) list, copied from the catalogue on first use; POST stores by AlertTypeId. */
	private String notifications(Req r) throws JSONException {
		User u = self(r);
		String key = u.id() + "/" + ent(r, r.args.get(1)).id;
		JSONArray list = notifications.get(key);
		if (list == null) {
			list = copy(seed.getJSONArray("notifications"));
			notifications.put(key, list);
		}
		if (r.method.equals("POST")) {
			JSONArray posted = new JSONArray(r.body);
			for (int i = 0; i < posted.length(); i++) {
				JSONObject p = posted.getJSONObject(i);
				int at = list.length();
				for (int j = 0; j < list.length(); j++)
					if (list.getJSONObject(j).optInt("AlertTypeId") == p.optInt("AlertTypeId"))
						at = j;
				list.put(at, copy(p));
			}
		}
		return list.toString();
	}

	// ---------------------------------------------------------------- locations

	private long now() {
		return System.currentTimeMillis();
	}

	private String format(long t) {
		return format.format(new Date(t));
	}

	/** Parses MM/dd/yyyy HH:mm:ss; 0 for a missing or other value. */
	private long time(String s) {
		try {
			return s == null ? 0 : format.parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private JSONObject lastFix(Ent e) {
		return e.reported == 0 ? null : e.fixes.get(e.reported - 1);
	}

	/**
	 * The device reports its next seeded fix, stamped now (or a second after the previous fix, so
	 * times only grow). False when the seed holds no further fix.
	 */
	private boolean report(Ent e) throws JSONException {
		if (e.reported >= e.fixes.size())
			return false;
		long t = now() / 1000 * 1000;
		JSONObject last = lastFix(e);
		if (last != null)
			t = Math.max(t, time(last.optString("StartDate")) + 1000);
		JSONObject f = e.fixes.get(e.reported++);
		f.put("StartDate", format(t)).put("EndDate", format(t));
		e.json.getJSONObject("Device").put("LastCommunicatedDate", format(t));
		return true;
	}

	private String lastKnown(Req r) throws JSONException {
		Ent e = ent(r);
		String max = r.query.get("maxpoints");
		int n = max == null || max.isEmpty() ? 1 : Integer.parseInt(max);
		if (e.reported == 0)
			throw new Fail(404, "2", "entity " + e.id + " has reported no position yet");
		JSONArray a = new JSONArray();
		for (int i = Math.max(0, e.reported - n); i < e.reported; i++)
			a.put(e.fixes.get(i));
		return a.toString();
	}

	private String requestLocation(Req r) throws JSONException {
		Ent e = ent(r);
		JSONObject last = lastFix(e);
		Command c = new Command();
		c.ent = e;
		c.since = last == null ? 0 : time(last.optString("StartDate"));
		c.wait = e.findDelay;
		String id = String.valueOf(nextId++);
		commands.put(id, c);
		return new JSONObject().put("Id", id).put("Type", "RequestLocation").put("DeviceId", e.deviceId)
				.put("InitiatorId", String.valueOf(r.user.id())).put("EntityId", Integer.parseInt(e.id))
				.put("Status", "1").put("LastModified", format(now()))
				.put("LastLocationTime", last == null ? "" : last.optString("StartDate")).toString();
	}

	/** [fix] once a fix newer than locationTime exists for the command, else []. */
	private String checkLocation(Req r) throws JSONException {
		Ent e = ent(r);
		Command c = commands.get(r.query.get("commandId"));
		if (c == null || c.ent != e)
			throw new Fail(404, "2", "no command " + r.query.get("commandId"));
		long since = time(r.query.get("locationTime"));
		if (since == 0)
			since = c.since;
		if (c.wait > 0) {
			c.wait--;
			return "[]";
		}
		JSONObject last = lastFix(e);
		if ((last == null || time(last.optString("StartDate")) <= since) && report(e))
			last = lastFix(e);
		if (last == null || time(last.optString("StartDate")) <= since)
			return "[]";
		return new JSONArray().put(last).toString();
	}

	private String requestTracking(Req r) throws JSONException {
		Track t = new Track();
		t.ent = ent(r);
		t.start = now() / 1000 * 1000;
		t.end = t.start + 60 * 60000;
		t.active = true;
		String id = String.valueOf(nextId++);
		tracks.put(id, t);
		return new JSONObject().put("SessionId", id).put("StartTime", format(t.start)).put("EndTime", format(t.end))
				.toString();
	}

	/** The reported fixes inside [startDate, endDate]; an active session first reports one more. */
	private String trackingLocations(Req r) throws JSONException {
		Ent e = ent(r);
		long from = time(r.query.get("startDate")), to = time(r.query.get("endDate"));
		if (from == 0 || to == 0)
			throw new Fail(400, "1", "startDate and endDate (MM/dd/yyyy HH:mm:ss) are required");
		for (Track t : tracks.values())
			if (t.ent == e && t.active && now() <= t.end) {
				report(e);
				break;
			}
		JSONArray a = new JSONArray();
		for (int i = 0; i < e.reported; i++) {
			long ft = time(e.fixes.get(i).optString("StartDate"));
			if (ft >= from && ft <= to)
				a.put(e.fixes.get(i));
		}
		return a.toString();
	}

	private String stopTracking(Req r) {
		Ent e = ent(r);
		Track t = tracks.get(r.args.get(1));
		if (t == null || t.ent != e)
			throw new Fail(404, "2", "no tracking session " + r.args.get(1));
		t.active = false;
		return "{}";
	}

	// ---------------------------------------------------------------- device

	/** Keeps the latest request of a type: {Id, ActionRequestType, Status, LastModified}. */
	private void record(Ent e, String type, String status) throws JSONException {
		e.actions.put(type, new JSONObject().put("Id", String.valueOf(nextId++)).put("ActionRequestType", type)
				.put("Status", status).put("LastModified", format(now())));
	}

	private JSONObject deviceAction(Ent e) throws JSONException {
		return new JSONObject().put("DeviceId", e.deviceId).put("Requests", new JSONArray(e.actions.values()));
	}

	private String actionStatus(Req r) throws JSONException {
		Ent e = dev(r);
		return e.actions.isEmpty() ? "[]" : new JSONArray().put(deviceAction(e)).toString();
	}

	private String processAction(Req r) throws JSONException {
		Ent e = dev(r);
		for (String[] a : ACTION_TYPES)
			if (a[0].equalsIgnoreCase(r.args.get(1))) {
				record(e, a[1], "3");
				return deviceAction(e).toString();
			}
		throw new Fail(400, "1", "unknown action " + r.args.get(1));
	}

	private String setSecurityCode(Req r) throws JSONException {
		Ent e = dev(r);
		if (!r.args.get(1).matches("\\d{4}"))
			throw new Fail(400, "16", "security code must have 4 digits");
		e.code = r.args.get(1);
		record(e, "130", e.actionStatus);
		return "{}";
	}

	/** The posted entries without the removed ones become the list; Id 0 gets a new id. */
	private void putWhitelist(Ent e, JSONArray posted) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < posted.length(); i++) {
			JSONObject w = copy(posted.getJSONObject(i));
			if (w.optBoolean("Removed"))
				continue;
			if (w.optInt("Id") == 0)
				w.put("Id", nextId++);
			list.put(w.put("Removed", false));
		}
		e.whitelist = list;
	}

	private String whitelist(Req r, boolean reset) throws JSONException {
		Ent e = dev(r);
		if (r.method.equals("POST")) {
			putWhitelist(e, new JSONArray(r.body));
			record(e, "131", reset ? "3" : e.actionStatus);
		}
		return e.whitelist.toString();
	}

	private String settings(Req r) throws JSONException {
		Ent e = dev(r);
		if (r.method.equals("POST")) {
			JSONArray posted = new JSONArray(r.body);
			for (int i = 0; i < posted.length(); i++)
				for (int j = 0; j < e.settings.length(); j++)
					if (e.settings.getJSONObject(j).getString("Name").equalsIgnoreCase(posted.getJSONObject(i).optString("Name")))
						e.settings.getJSONObject(j).put("SelectedItem", posted.getJSONObject(i).optString("SelectedItem"));
			record(e, "132", e.actionStatus);
		}
		return e.settings.toString();
	}

	private static String scheduleAction(String type) {
		return type.equals("1") ? "134" : type.equals("2") ? "133" : type.equals("3") ? "135" : null;
	}

	/**
	 * Types "1" and "2" hold one schedule each: any entry of that type replaces it (Removed
	 * deletes it). Other types: Id 0 creates, Removed deletes, other ids update. Each type saved
	 * records its request with the given status (none when null).
	 */
	private void putSchedules(Ent e, JSONArray posted, String status) throws JSONException {
		for (int i = 0; i < posted.length(); i++) {
			JSONObject p = copy(posted.getJSONObject(i));
			String type = p.optString("Type");
			boolean single = type.equals("1") || type.equals("2");
			int found = -1;
			for (int j = 0; j < e.schedules.length() && found < 0; j++) {
				JSONObject s = e.schedules.getJSONObject(j);
				if (single ? s.optString("Type").equals(type) : p.optInt("Id") != 0 && s.optInt("Id") == p.optInt("Id"))
					found = j;
			}
			if (p.optBoolean("Removed")) {
				if (found >= 0)
					e.schedules.remove(found);
			} else if (found >= 0) {
				e.schedules.put(found, p.put("Id", e.schedules.getJSONObject(found).optInt("Id")));
			} else {
				if (p.optInt("Id") == 0)
					p.put("Id", nextId++);
				e.schedules.put(p);
			}
			if (status != null && scheduleAction(type) != null)
				record(e, scheduleAction(type), status);
		}
	}

	private String setSchedules(Req r, boolean reset) throws JSONException {
		Ent e = dev(r);
		putSchedules(e, new JSONArray(r.body), reset ? "3" : e.actionStatus);
		return e.schedules.toString();
	}

	private String schedules(Req r) throws JSONException {
		Ent e = dev(r);
		JSONArray a = new JSONArray();
		for (int i = 0; i < e.schedules.length(); i++)
			if (e.schedules.getJSONObject(i).optString("Type").equals(r.args.get(1)))
				a.put(e.schedules.getJSONObject(i));
		return a.toString();
	}

	// ---------------------------------------------------------------- JSON helpers

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static JSONArray copy(JSONArray a) throws JSONException {
		return new JSONArray(a.toString());
	}

	private static List<String> keys(JSONObject o) {
		List<String> list = new ArrayList<>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();)
			list.add(it.next());
		return list;
	}

	/** Adds the keys of defaults that target lacks, recursing into objects both have. */
	private static void merge(JSONObject target, JSONObject defaults) throws JSONException {
		for (String k : keys(defaults)) {
			Object d = defaults.get(k);
			if (!target.has(k))
				target.put(k, d instanceof JSONObject ? copy((JSONObject) d) : d instanceof JSONArray ? copy((JSONArray) d) : d);
			else if (d instanceof JSONObject && target.get(k) instanceof JSONObject)
				merge(target.getJSONObject(k), (JSONObject) d);
		}
	}
}
