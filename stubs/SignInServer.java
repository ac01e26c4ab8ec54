/*
 * Stand-in for the sign-in service (not the real service): a small JDK HttpServer on 127.0.0.1
 * that answers the login dialog's form post to /login in ResultVo's JSON shape. RESULT_CD 0 and a
 * session cookie for the user id and password given as arguments, 1 for any other pair.
 *
 *   java stubs/SignInServer.java <port> <userId> <password>
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SignInServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		String userId = args[1];
		String password = args[2];

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/login", exchange -> answer(exchange, userId, password));
		server.start();
		System.out.println("Sign-in stand-in on http://127.0.0.1:" + port + "/login");
	}

	private static void answer(HttpExchange exchange, String userId, String password) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}

		boolean ok = "POST".equals(exchange.getRequestMethod()) && userId.equals(form.get("USER_ID")) && password.equals(form.get("PASSWORD"));
		if (ok) {
			exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + UUID.randomUUID() + "; Path=/; HttpOnly");
		}
		String message = ok ? userId + " 님 로그인 되었습니다." : "사용자 ID 또는 비밀번호가 올바르지 않습니다.";
		byte[] body = ("{\"RESULT_TYPE\":\"S\",\"RESULT_CD\":" + (ok ? 0 : 1) + ",\"RESULT_DATA\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);

		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
