/*
 * Tests HttpClientSupport against an embedded JDK HTTP server on a loopback port. The server
 * answers every request with its method, its body and its Cookie header, and on /login it also
 * sets a session cookie. A new server starts before each test and stops after it. One test uses
 * the client from ConfigurationSupport to check timeouts and to check that a cookie set by one
 * response goes out with the next request. The other test checks how request methods are looked up
 * by name and which inputs are refused.
 */
package oblafen.framework.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpClientSupportTest {

	private HttpServer server;

	private String baseUrl;

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so baseUrl can only be built after start, from
		// getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			// The echo format is "METHOD body cookie=value". A GET has an empty body, which leaves
			// two spaces, as in "GET  cookie=SID=abc", and a missing header is concatenated as
			// "null".
			String body = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
					+ " cookie=" + cookie;
			if (exchange.getRequestURI().getPath().equals("/login")) {
				exchange.getResponseHeaders().add("Set-Cookie", "SID=abc; Path=/");
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	private String send(HttpClientSupport client, HttpRequestBase request) throws Exception {
		try (CloseableHttpResponse response = client.execute(request)) {
			// Reads the whole entity through the client's own toByteArrayStream;
			// try-with-resources closes the response before the next request.
			return client.toByteArrayStream(new BufferedInputStream(response.getEntity().getContent())).toString(StandardCharsets.UTF_8);
		}
	}

	@Test
	void configuredClientSendsRequestsAndKeepsCookies() throws Exception {
		ConfigurationSupport configuration = new ConfigurationSupport();
		// Before any timeout is set, a request built from the configuration's client carries a
		// 30000 ms socket timeout.
		assertEquals(30000, configuration.getHttpClient().createHttpUriRequest("GET", baseUrl).getConfig().getSocketTimeout(), "30 s until set");
		// The URL is set with a trailing slash, and the assertion below shows getConnectionUrl
		// returns it without one.
		configuration.setConnectionUrl(baseUrl + "/");
		// The timeout is given in seconds: 3 becomes 3000 ms for both the socket and the connect
		// timeout.
		configuration.setConnectionTimeout(3);
		assertEquals(baseUrl, configuration.getConnectionUrl());

		HttpClientSupport client = configuration.getHttpClient();
		assertEquals(3000, client.getRequestConfig().getSocketTimeout());
		assertEquals(3000, client.getRequestConfig().getConnectTimeout());

		// The lowercase "post" is accepted and yields an HttpPost, which is what makes the cast on
		// the next line valid.
		HttpRequestBase login = client.createHttpUriRequest("post", configuration.getConnectionUrl() + "/login");
		((HttpPost) login).setEntity(new StringEntity("id=kim"));
		assertEquals("POST id=kim cookie=null", send(client, login));
		// The same client sends SID=abc, taken from the /login response, so cookies persist across
		// requests on one client.
		assertEquals("GET  cookie=SID=abc", send(client, client.createHttpUriRequest("GET", baseUrl + "/next")));
		client.close();
	}

	@Test
	void requestsByMethodNameAndRefusals() {
		HttpClientSupport client = new HttpClientSupport();
		for (String method : new String[] { "POST", "GET", "HEAD", "PUT", "PATCH", "DELETE", "OPTIONS", "TRACE" }) {
			// Each lowercase name produces a request whose getMethod is the upper-case name.
			assertEquals(method, client.createHttpUriRequest(method.toLowerCase(), baseUrl).getMethod());
		}
		// An unknown method name and a URL containing a space both end in
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> client.createHttpUriRequest("FETCH", baseUrl));
		assertThrows(IllegalArgumentException.class, () -> client.createHttpUriRequest("GET", "http://bad host/"));
	}
}
