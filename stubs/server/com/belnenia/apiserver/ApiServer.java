package com.belnenia.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stands in for the app's API server (network/HttpAddress, WTHttpManager): answers
 * https://api.example/... on port 443 of the address that api.example resolves to (stubs/hosts).
 * Each path is answered by the handler that an area registers; an unknown path gets HTTP 404.
 * WeChat's sign-in web API stand-in (WeChatServer) is served with it, on the same port.
 */
public final class ApiServer {

	/** One handler answers one path; it returns the whole answer, made with Reply. */
	public interface Handler {
		JSONObject handle(Request req) throws Exception;
	}

	/** A path answered with bytes instead of JSON: a file to download. */
	public interface Download {
		byte[] handle(Request req) throws Exception;
	}

	/** One area of the API (account, discount, map, ...): a class in this package. */
	public interface Area {
		void register(ApiServer server);
	}

	/**
	 * The areas, one class each in this package, registered in this order. An area whose class
	 * is not written yet is skipped, so each area is added as one file.
	 */
	private static final String[] AREAS = { "AccountApi", "DiscountApi", "MapApi", "InspirationApi",
			"DiscoveryApi", "WalletApi", "MeApi" };

	/** Set once a server of this JVM listens (in whichever classloader started it). */
	private static final String RUNNING = "belnenia.apiserver.running";

	private static ApiServer instance;

	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Download> downloads = new HashMap<String, Download>();
	private final ApiState state;

	private ApiServer(ApiState state) {
		this.state = state;
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized ApiServer start() throws IOException {
		if (instance != null) {
			return instance;
		}
		ApiServer server = new ApiServer(ApiState.load());
		for (String name : AREAS) {
			Class<?> c;
			try {
				c = Class.forName(ApiServer.class.getPackage().getName() + "." + name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			try {
				((Area) c.getDeclaredConstructor().newInstance()).register(server);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(name, e);
			}
		}
		HttpsServer https;
		try {
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 50);
		} catch (BindException e) {
			// Another classloader of this JVM (another Robolectric sandbox) already serves.
			if (System.getProperty(RUNNING) != null) {
				instance = server;
				return server;
			}
			throw e;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", server::serve);
		https.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		}));
		WeChatServer.start(https);
		https.start();
		System.setProperty(RUNNING, "true");
		instance = server;
		return server;
	}

	/**
	 * The servers' key: the self-signed key store that surefire's argLine makes the tests' JVM trust
	 * (javax.net.ssl.trustStore), under the same password.
	 */
	private static SSLContext sslContext() throws IOException {
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException("the stand-ins' key store", e);
		}
	}

	/** The data and what requests changed. */
	public ApiState state() {
		return state;
	}

	/** Registers the handler of a path, e.g. "/user/login". */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Registers a download, e.g. "/download/belnenia-2.4.0.apk". */
	public void download(String path, Download download) {
		downloads.put(path, download);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Download download = downloads.get(ex.getRequestURI().getPath());
			if (download != null) {
				send(ex, 200, "application/octet-stream", download.handle(new Request(ex, state)));
				return;
			}
			Handler handler = routes.get(ex.getRequestURI().getPath());
			if (handler == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found");
				return;
			}
			JSONObject answer;
			try {
				Request req = new Request(ex, state);
				synchronized (state) {
					answer = handler.handle(req);
				}
			} catch (Reply.Error e) {
				answer = Reply.error(e.code, e.getMessage());
			}
			send(ex, 200, "application/json; charset=utf-8", answer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Sends the bytes with their length as Content-Length. */
	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
