package com.pb.spectrum.platform.server.common.security.token;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;

/**
 * Runs the web app of src/main/webapp (its web.xml and Spring context) in-process on a free localhost port,
 * and sends it HTTP requests. A test class holds it as its @ClassRule: it starts before the class and stops after it.
 */
final class TestWebApp extends ExternalResource {
	/**
	 * The namespace of the token services' operation elements inside the SOAP body.
	 */
	static final String NS = "http://token.security.common.server.platform.spectrum.pb.com/";

	private Server server;
	String base;

	record Reply(int status, String body, List<String> cookies, String location) {
	}

	@Override
	protected void before() throws Exception {
		int port;
		// Port 0 lets the OS choose a free port. The socket is closed before Jetty binds that
		// port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		base = "http://localhost:" + port;
		// Set before the server starts, so it is in place when the Spring context loads.
		System.setProperty("saml.callback.url", base + "/rest/callback/");
		server = new Server(port);
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		// Classes from the test classpath win over the web app's own, so the app and the tests
		// share one copy.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
	}

	@Override
	protected void after() {
		try {
			server.stop();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String basic(String user, String password) {
		return "Authorization: Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	static String bearer(String token) {
		return "Authorization: Bearer " + token;
	}

	/** Sends a request with headers ("Name: value"); body is posted with the given content type when not null. */
	Reply call(String path, String contentType, String body, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so tests see the 301 or 303 and its Location.
		c.setInstanceFollowRedirects(false);
		for (String header : headers) {
			// Splits at the first ':' and skips ": ". "Authorization: Bearer x" gives the name
			// Authorization and the value "Bearer x".
			c.setRequestProperty(header.substring(0, header.indexOf(':')), header.substring(header.indexOf(':') + 2));
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		// HttpURLConnection throws from getInputStream on 4xx and 5xx, and the error stream may be
		// null.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		// Each Set-Cookie header is listed; the list is empty when there are none.
		List<String> cookies = c.getHeaderFields().getOrDefault("Set-Cookie", List.of());
		return new Reply(status, text, cookies, c.getHeaderField("Location"));
	}

	/** Calls a SOAP operation of the token web services. */
	Reply soap(String service, String operation, String parameters, String... headers) throws Exception {
		String envelope = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><t:" + operation
				+ " xmlns:t=\"" + NS + "\">" + parameters + "</t:" + operation + "></s:Body></s:Envelope>";
		return call("/services/" + service, "text/xml", envelope, headers);
	}
}
