/*
 * Stand-in for the FleetCenter servers the app talks to, all on one local port: the login server
 * (/FleetCenterLogin/Api/UserLogin), the fleet API (/api/...), the update server (/Api/AutoUpdate,
 * /Api/Download),
 * the offline map pack server (/poisCollector/...) and the map tile servers (/<style>/<z>/<x>/<y>.png,
 * and the satellite one's /vt/lyrs=s&x=..&y=..&z=..), which all get one plain tile.
 * The login server and the fleet API are asked over HTTPS: the same answers are also served on a
 * second port with TLS, under a self-signed certificate for 127.0.0.1 that keytool makes at start
 * and that this JVM's clients are told to trust (javax.net.ssl.trustStore).
 * Its data is data.json beside it. Alert dates are moved at start, spacing kept, so that the newest
 * alert is five minutes old, since the app asks for alerts of the last hours.
 */
package fleetcenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import Slm.BaseMap.MapConfig;
import pack.services.ApkUpdater;
import velneria.com.pack.ServicesLinks;

public class FleetCenterServer {
	private HttpServer server;
	private HttpsServer secure;
	private JsonObject data;
	private byte[] tile;
	private byte[] assets;
	// requests are answered one at a time on the server's thread, so nothing here needs locking
	private final Set<String> tokens = new HashSet<String>();
	private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private final SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");

	public static FleetCenterServer start() throws Exception {
		FleetCenterServer s = new FleetCenterServer();
		s.data = JsonParser.parseReader(new InputStreamReader(
				FleetCenterServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		s.rebaseAlerts();
		s.tile = s.plainPng();
		s.assets = s.assetsZip();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		s.secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		s.secure.createContext("/", s::handle);
		s.secure.start();
		return s;
	}

	/**
	 * A TLS context with a self-signed key for 127.0.0.1, which the JVM then trusts. The key is made
	 * once a JVM, so that a server started by another sandbox stays trusted.
	 */
	private static SSLContext tls() throws Exception {
		File store = new File(System.getProperty("java.io.tmpdir"), "fleetcenter-" + ProcessHandle.current().pid() + ".p12");
		if (!store.exists()) {
			store.deleteOnExit();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "fleetcenter", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=127.0.0.1",
					"-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
					"-storepass", "fleetcenter").inheritIO().start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "fleetcenter".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "fleetcenter".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "fleetcenter");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		return context;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	/** The same answers over HTTPS, where the app asks the login server and the fleet API. */
	public String secureUrl() {
		return "https://127.0.0.1:" + secure.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		secure.stop(0);
	}

	/**
	 * Points the addresses the app names (login, map tiles, map pack, update check) at this server.
	 * The fleet API base comes from the login answer.
	 */
	public void pointAppAt() {
		String url = url();
		ServicesLinks.login_url = secureUrl() + "/FleetCenterLogin/Api/UserLogin";
		MapConfig.MAP_URL = url;
		MapConfig.SATELLITE_URL = url + "/vt/lyrs=s";
		MapConfig.setBaseUrl(url + "/poisCollector");
		ApkUpdater.getVersionUrl = url + "/Api/AutoUpdate?pkg=%s";
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		String type = "application/json";
		byte[] body = new byte[0];
		try {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if (path.equals("/FleetCenterLogin/Api/UserLogin")) {
				String token = login(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				if (token == null)
					code = 401;
				else {
					JsonObject user = new JsonObject();
					user.addProperty("Token", token);
					user.addProperty("ServerUrl", "127.0.0.1:" + secure.getAddress().getPort());
					body = user.toString().getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.startsWith("/api/")) {
				JsonArray answer = null;
				if (!tokens.contains(ex.getRequestHeaders().getFirst("Autentication")))
					code = 401;
				else if ((answer = api(path, q)) == null)
					code = 404;
				else
					body = answer.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/Api/AutoUpdate") || path.equals("/Api/Download")) {
				JsonElement version = data.getAsJsonObject("Versions").get(q.get("pkg"));
				if (version == null)
					code = 404;
				else if (path.equals("/Api/AutoUpdate"))
					body = version.toString().getBytes(StandardCharsets.UTF_8);
				else {
					// the newer version's package: a placeholder naming package and version
					type = "application/vnd.android.package-archive";
					body = (q.get("pkg") + " " + version.getAsString()).getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.equals("/poisCollector/VectorMapInfo.php")) {
				JsonObject info = data.getAsJsonObject("MapPack").deepCopy();
				info.addProperty("VectorMapSize", resource("vector.map").length);
				body = info.toString().getBytes(StandardCharsets.UTF_8);
				// gzip-compressed when the client accepts it, as web servers commonly answer
				if (String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(zipped)) {
						out.write(body);
					}
					body = zipped.toByteArray();
					ex.getResponseHeaders().set("Content-Encoding", "gzip");
				}
			} else if (path.equals("/poisCollector/vector.map")) {
				type = "application/octet-stream";
				body = resource("vector.map");
			} else if (path.equals("/poisCollector/Themes/default/assets.zip")) {
				type = "application/zip";
				body = assets;
			} else if (path.equals("/poisCollector/Themes/default/style.php")) {
				type = "text/xml";
				body = new String(resource("style.xml"), StandardCharsets.UTF_8).replace("{folder}", q.get("folder"))
						.getBytes(StandardCharsets.UTF_8);
			} else if (path.matches("/\\w+/\\d+/\\d+/\\d+\\.png") || path.startsWith("/vt/")) {
				type = "image/png";
				body = tile;
			} else
				code = 404;
		} catch (RuntimeException e) {
			// a missing or malformed parameter
			code = 400;
			body = new byte[0];
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private String login(Map<String, String> form) {
		for (JsonElement e : data.getAsJsonArray("Users")) {
			JsonObject user = e.getAsJsonObject();
			if (user.get("username").getAsString().equals(form.get("username"))
					&& user.get("password").getAsString().equals(form.get("password"))) {
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				return token;
			}
		}
		return null;
	}

	/**
	 * The fleet API's answer for path, or null when there is no such call.
	 */
	private JsonArray api(String path, Map<String, String> q) {
		if (path.equals("/api/transports"))
			return data.getAsJsonArray("Transports");
		if (path.equals("/api/travels"))
			return select("Travels", t -> t.get("TransportKey").getAsString().equals(q.get("Key"))
					&& day.format(date(t.get("StartDate").getAsString(), iso)).equals(day.format(date(q.get("startdate"), day))));
		if (path.startsWith("/api/traveldetails/")) {
			JsonArray positions = data.getAsJsonObject("TravelDetails").getAsJsonArray(path.substring("/api/traveldetails/".length()));
			return positions == null ? new JsonArray() : positions;
		}
		if (path.equals("/api/alerts")) {
			// a mask of alert type flags, 0 for every type
			int mask = Integer.parseInt(q.get("type"));
			Date since = date(q.get("date"), iso);
			return select("Alerts", a -> (mask == 0 || (mask & a.get("AlertType").getAsInt()) != 0)
					&& date(a.get("LastDate").getAsString(), iso).after(since));
		}
		if (path.equals("/api/FleetCenterCategories"))
			return newer("Categories", q.get("id"));
		if (path.equals("/api/FleetCenterPois"))
			return newer("POIs", q.get("id"));
		return null;
	}

	/**
	 * All rows, or with since given those whose Date is after it.
	 */
	private JsonArray newer(String name, String since) {
		return select(name, r -> since == null || date(r.get("Date").getAsString(), iso).after(date(since, iso)));
	}

	private JsonArray select(String name, Predicate<JsonObject> keep) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : data.getAsJsonArray(name))
			if (keep.test(e.getAsJsonObject()))
				rows.add(e);
		return rows;
	}

	private Date date(String text, SimpleDateFormat format) {
		try {
			return format.parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(text);
		}
	}

	private void rebaseAlerts() {
		long newest = 0;
		for (JsonElement e : data.getAsJsonArray("Alerts"))
			newest = Math.max(newest, date(e.getAsJsonObject().get("LastDate").getAsString(), iso).getTime());
		long shift = System.currentTimeMillis() - 5 * 60 * 1000 - newest;
		for (JsonElement e : data.getAsJsonArray("Alerts"))
			for (String field : new String[] { "StartDate", "EndDate", "LastDate" }) {
				JsonObject alert = e.getAsJsonObject();
				alert.addProperty(field, iso.format(new Date(date(alert.get(field).getAsString(), iso).getTime() + shift)));
			}
	}

	private static Map<String, String> params(String text) {
		Map<String, String> params = new HashMap<String, String>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return params;
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = FleetCenterServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	private byte[] plainPng() throws IOException {
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(0xF2EFE9));
		g.fillRect(0, 0, 256, 256);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/**
	 * The style's assets: the symbol that style.xml names.
	 */
	private byte[] assetsZip() throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("symbols/poi.png"));
			out.write(tile);
			out.closeEntry();
		}
		return zip.toByteArray();
	}
}
