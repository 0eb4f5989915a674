// Stand-in for the university's single sign-on and the HTTP(S) front of its career portal: one handler
// on 127.0.0.1:80 and :443 for every host name of stubs/hosts; the answers come from Portal.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer implements HttpHandler {

	private final Portal portal;

	/** JSESSIONID to username */
	private final Map<String, String> sessions = new HashMap<>();

	/** one-time login tickets to username */
	private final Map<String, String> tickets = new HashMap<>();

	private PortalServer(Portal portal) {
		this.portal = portal;
	}

	/** Starts the stand-in once per JVM, whichever class loader calls. */
	public static synchronized void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty("portal.started") != null)
				return;
			try {
				PortalServer handler = new PortalServer(new Portal(Paths.get(System.getProperty("portal.seed", "stubs/portal/seed.txt"))));
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				char[] password = "changeit".toCharArray();
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(System.getProperty("portal.keystore"))) {
					keys.load(in, password);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, password);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				http.createContext("/", handler);
				https.createContext("/", handler);
				// The servers' threads inherit daemon from the thread that starts them.
				Thread starter = new Thread(() -> {
					http.start();
					https.start();
				});
				starter.setDaemon(true);
				starter.start();
				starter.join();
			} catch (Exception e) {
				throw new IllegalStateException("portal stand-in failed to start", e);
			}
			System.setProperty("portal.started", "true");
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		byte[] body = ex.getRequestBody().readAllBytes();
		Object out;
		int status = 200;
		synchronized (portal) {
			if (path.startsWith("/do/off/ui/auth/login/post/")) {
				Map<String, String> form = params(new String(body, UTF_8));
				Map<String, String> student = portal.find("student", "username", form.get("i_user"));
				if (student != null && student.get("password").equals(form.get("i_pass"))) {
					String ticket = "ST-" + UUID.randomUUID();
					tickets.put(ticket, student.get("username"));
					ex.getResponseHeaders().set("Location", "https://jobportal.university.example/xsglxt/f/jyxt/anony/loginRedirect?" + ticket);
					status = 303;
					out = Portal.page("正在跳转", Map.of());
				} else {
					out = Portal.page("登录失败", Map.of(), "用户名或密码错误。");
				}
			} else if (path.equals("/xsglxt/f/jyxt/anony/loginRedirect")) {
				String user = tickets.remove(query);
				if (user == null) {
					out = Portal.page("登录失败", Map.of(), "票据无效或已使用。");
				} else {
					String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
					sessions.put(id, user);
					ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/; Secure");
					out = Portal.page("登录成功", Map.of());
				}
			} else {
				// the session, like its Secure cookie, holds only over TLS: on plain HTTP the caller is anonymous
				String session = ex instanceof HttpsExchange ? cookie(ex, "JSESSIONID") : null;
				out = portal.answer(path, params(query), sessions.get(session), body,
						ex.getRequestHeaders().getFirst("Content-Type"));
			}
		}
		if (out == null) {
			status = 404;
			out = Portal.page("404", Map.of());
		}
		byte[] bytes = out instanceof byte[] ? (byte[]) out : ((String) out).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png"
				: ((String) out).startsWith("{") ? "application/json;charset=UTF-8" : "text/html;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : header.split(";"))
				if (c.trim().startsWith(name + "="))
					return c.trim().substring(name.length() + 1);
		return null;
	}

	private static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String p : s.split("&"))
				if (p.indexOf('=') > 0)
					m.put(URLDecoder.decode(p.substring(0, p.indexOf('=')), UTF_8), URLDecoder.decode(p.substring(p.indexOf('=') + 1), UTF_8));
		return m;
	}
}
