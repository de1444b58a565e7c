/*
 * Stand-in for the app's server, for tests and the start command only (not part of the app).
 * One HTTP server on port 80 of this machine, and the same routes over HTTPS on port 443 with a self-signed certificate
 * for every host name of the hosts file, which this JVM is told to trust; stubs/hosts maps every host name the app calls
 * to this machine.
 * Requests are routed by path (the host is ignored). The data is the seed file beside this class
 * (stubs/server/seed.json), held in memory; the route groups compute every reply from it and the request.
 */
package com.dalvinia.travel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** One request: its path and its query and form values, URL-decoded as UTF-8. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();

		Req(String path) {
			this.path = path;
		}

		/** The value of a parameter, or "" when the request has none. */
		public String param(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		public boolean has(String key) {
			return params.containsKey(key);
		}
	}

	/** A route answers a request with a JSONObject (sent as JSON), a String (an HTML page) or a byte[] (a file). */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	/** One of the app's host names: the server listens where stubs/hosts points them (127.0.0.1). */
	private static final String HOST = "www.travel-site.example";
	private static final Map<String, Route> ROUTES = new ConcurrentHashMap<String, Route>();
	/** The data, loaded from the seed file; routes read and change it holding the lock of StubServer.class. */
	public static JSONObject db;
	/** The paths asked for over plain HTTP since the JVM started, so that a test can tell what travelled in cleartext. */
	public static final Set<String> CLEARTEXT = ConcurrentHashMap.newKeySet();
	private static HttpServer server;
	private static HttpsServer tls;
	private static SSLContext tlsContext;
	private static byte[] png;

	/** Starts the server once per JVM; a later call does nothing. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			reset();
			register(AccountRoutes.class, OrderRoutes.class, HomeRoutes.class, SearchRoutes.class, CartRoutes.class, TouristRoutes.class, FeatureRoutes.class, PayRoutes.class, SecondRoutes.class, MineRoutes.class);
			InetAddress at = InetAddress.getByName(HOST);
			HttpServer s = HttpServer.create(new InetSocketAddress(at, 80), 50);
			HttpsServer t = HttpsServer.create(new InetSocketAddress(at, 443), 50);
			t.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
			for (HttpServer one : new HttpServer[] { s, t }) {
				one.createContext("/", StubServer::serve);
				one.setExecutor(Executors.newFixedThreadPool(4, r -> {
					Thread th = new Thread(r, "stub-server");
					th.setDaemon(true);
					return th;
				}));
				one.start();
			}
			server = s;
			tls = t;
		} catch (BindException e) {
			throw new IllegalStateException("port 80 or 443 is taken: is another stand-in server running?", e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops the server, as when the app's server is down; start() brings it back with the seed data. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			tls.stop(0);
			server = null;
		}
	}

	/**
	 * The server's TLS context, made once per JVM: the JDK's keytool (an argument list) makes a key and a self-signed
	 * certificate naming every host of the hosts file, and this JVM's clients are told to trust that certificate alone.
	 */
	private static SSLContext tlsContext() throws Exception {
		if (tlsContext == null) {
			StringBuilder san = new StringBuilder("dns:" + HOST);
			for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts")))) {
				String[] f = line.trim().split("\\s+");
				if (f.length > 1 && !f[0].startsWith("#")) {
					san.append(",dns:").append(f[1]);
				}
			}
			Path store = Files.createTempDirectory("stub-tls").resolve("stub.p12");
			String pass = "stubserver";
			Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + HOST, "-ext", "SAN=" + san, "-storetype", "PKCS12", "-keystore", store.toString(),
					"-storepass", pass, "-keypass", pass).inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(store)) {
				ks.load(in, pass.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass.toCharArray());
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), null, null);
			System.setProperty("javax.net.ssl.trustStore", store.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", pass);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			tlsContext = c;
		}
		return tlsContext;
	}

	/** Puts the data back as the seed file gives it. */
	public static synchronized void reset() throws Exception {
		synchronized (StubServer.class) {
			db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
					StandardCharsets.UTF_8));
		}
	}

	private static void register(Class<?>... groups) throws Exception {
		for (Class<?> g : groups) {
			g.getMethod("register").invoke(null);
		}
	}

	/** Adds a route for a path; a request whose path starts with it and a "/" reaches it too. */
	public static void route(String path, Route r) {
		ROUTES.put(path, r);
	}

	/** The envelope most replies use: errno 0 and the data. */
	public static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("errno", 0).put("data", data == null ? JSONObject.NULL : data).put("error", "");
	}

	/** The envelope of a refusal: a non-zero errno and the reason. */
	public static JSONObject fail(String error) throws Exception {
		return new JSONObject().put("errno", 1).put("data", JSONObject.NULL).put("error", error);
	}

	/** The array under a key of the data, created empty when missing. */
	public static JSONArray table(String key) throws Exception {
		if (!db.has(key)) {
			db.put(key, new JSONArray());
		}
		return db.getJSONArray(key);
	}

	/** The objects of an array whose field equals the value. */
	public static JSONArray where(JSONArray rows, String field, String value) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = rows.getJSONObject(i);
			if (value.equals(o.optString(field))) {
				out.put(o);
			}
		}
		return out;
	}

	/** Rows from..from+size of an array. */
	public static JSONArray page(JSONArray rows, int from, int size) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, from); i < rows.length() && i < from + size; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	private static Route find(String path) {
		for (String p = path; !p.isEmpty(); p = p.substring(0, p.lastIndexOf('/'))) {
			Route r = ROUTES.get(p);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Req req = new Req(URLDecoder.decode(path, "UTF-8"));
			if (!(ex instanceof HttpsExchange)) {
				CLEARTEXT.add(req.path);
			}
			parse(ex.getRequestURI().getRawQuery(), req.params);
			InputStream in = ex.getRequestBody();
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), req.params);
			Object body;
			String type = "application/json; charset=utf-8";
			String lower = path.toLowerCase();
			if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
				body = placeholder();
				type = "image/png";
			} else {
				Route r = find(req.path);
				if (r == null) {
					send(ex, 404, "text/plain", ("no route " + req.path).getBytes(StandardCharsets.UTF_8));
					return;
				}
				synchronized (StubServer.class) {
					body = r.handle(req);
				}
				if (body instanceof byte[]) {
					type = "application/octet-stream";
				} else if (body instanceof String) {
					type = "text/html; charset=utf-8";
				}
			}
			byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
			send(ex, 200, type, bytes);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The one image every image path answers: a small solid grey square. */
	private static synchronized byte[] placeholder() throws IOException {
		if (png == null) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 16; x++) {
				for (int y = 0; y < 16; y++) {
					img.setRGB(x, y, 0x9E9E9E);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
		}
		return png;
	}
}
