/*
 * Tests the login dialog against an embedded HTTP server. /login counts each request and accepts
 * only the body USER_ID=kim&PASSWORD=pw. On success it sets SID=s1, and it answers with a JSON
 * result whose code is 0 or 1. /whoami echoes the Cookie header it receives. Before each test, the
 * configuration's connection URL points at the server, the alert timeout is 300 ms and the main
 * window is shown; afterwards the timeout is restored, the login dialog is hidden, the user button
 * text is reset and the server stops.
 */
package oblafen.framework.views;

import static oblafen.framework.FxTestSupport.dialogNode;
import static oblafen.framework.FxTestSupport.fx;
import static oblafen.framework.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import oblafen.framework.FxTestSupport;
import oblafen.framework.config.GlobalProperties;
import oblafen.framework.controls.window.ChildWindow;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.support.HttpClientSupport;
import oblafen.framework.support.OblafenAppSupport;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoginDialogControllerTest {

	private final WindowManager windowManager = FxTestSupport.windowManager();

	private final AtomicInteger logins = new AtomicInteger();

	private HttpServer server;

	@BeforeEach
	void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/login", exchange -> {
			logins.incrementAndGet();
			// The whole form body is compared exactly, so field order and encoding both matter.
			boolean ok = "USER_ID=kim&PASSWORD=pw".equals(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (ok) {
				exchange.getResponseHeaders().add("Set-Cookie", "SID=s1; Path=/");
			}
			// Success gives RESULT_CD 0 with "welcome", and failure gives RESULT_CD 1 with
			// "denied" as RESULT_DATA.
			byte[] body = ("{\"RESULT_TYPE\":\"S\",\"RESULT_CD\":" + (ok ? 0 : 1) + ",\"RESULT_DATA\":\"" + (ok ? "welcome" : "denied") + "\"}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/whoami", exchange -> {
			// String.valueOf turns a missing Cookie header into "null".
			byte[] body = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Points the configuration's connection URL at this server; the first test later uses the
		// same configuration's HTTP client.
		OblafenAppSupport.getConfiguration().setConnectionUrl("http://127.0.0.1:" + server.getAddress().getPort());
		GlobalProperties.add("TIMEOUT_ALERT_WAIT", 300);
		FxTestSupport.showMainWindow();
	}

	@AfterEach
	void stopServer() {
		GlobalProperties.add("TIMEOUT_ALERT_WAIT", 2000);
		fx(windowManager::hideLoginDialog);
		// Puts back the label that a successful login replaces with the user ID.
		fx(() -> windowManager.getUserButton().setText("사용자"));
		server.stop(0);
	}

	/**
	 * Opens the dialog, fills both fields on the FX thread and queues the press of btnLogin.
	 */
	private void login(String userId, String password) {
		fx(windowManager::showLoginDialog);
		assertTrue(windowManager.isShowingLoginDialog());
		TextField edtUserId = dialogNode(WindowManager.LOGIN_DIALOG_ID, "edtUserId");
		TextField edtPassword = dialogNode(WindowManager.LOGIN_DIALOG_ID, "edtPassword");
		fx(() -> {
			edtUserId.setText(userId);
			edtPassword.setText(password);
		});
		// an answer other than OK opens the message dialog, which waits in a nested event loop
		Platform.runLater(((Button) dialogNode(WindowManager.LOGIN_DIALOG_ID, "btnLogin"))::fire);
	}

	/**
	 * Returns "title: message" from the message dialog, after waiting for it to appear and then to
	 * close itself under the 300 ms timeout.
	 */
	private String shownMessage() {
		ChildWindow messageDialog = windowManager.getDialog(WindowManager.MESSAGE_DIALOG_ID);
		waitFor(messageDialog::isVisible);
		String text = ((Label) dialogNode(WindowManager.MESSAGE_DIALOG_ID, "lblTitle")).getText() + ": "
				+ ((Label) dialogNode(WindowManager.MESSAGE_DIALOG_ID, "lblMessage")).getText();
		waitFor(() -> !messageDialog.isVisible());
		return text;
	}

	@Test
	void goodValuesSignInAndKeepTheSessionCookie() throws Exception {
		login("kim", "pw");
		waitFor(() -> !windowManager.isShowingLoginDialog());
		// After a successful login the dialog closes and the user button shows the user ID.
		assertEquals("kim", windowManager.getUserButton().getText());

		HttpClientSupport client = OblafenAppSupport.getConfiguration().getHttpClient();
		try (CloseableHttpResponse response = client.execute(client.createHttpUriRequest("GET", OblafenAppSupport.getConfiguration().getConnectionUrl() + "/whoami"))) {
			// /whoami receives SID=s1, so the configuration's client kept the cookie set by the
			// login response.
			assertEquals("SID=s1", client.toByteArrayStream(new BufferedInputStream(response.getEntity().getContent())).toString(StandardCharsets.UTF_8));
		}
	}

	@Test
	void refusalShowsTheErrorAndAnEmptyFieldSendsNothing() {
		login("kim", "wrong");
		// A refusal shows the server's RESULT_DATA under the title "오류", and the dialog stays
		// open. Exactly one request reached /login.
		assertEquals("오류: denied", shownMessage());
		assertTrue(windowManager.isShowingLoginDialog());
		assertEquals(1, logins.get());

		login("kim", "");
		// An empty password brings up an alert titled "확인", and the count stays at 1, so no
		// request was sent.
		assertTrue(shownMessage().startsWith("확인: "));
		assertEquals(1, logins.get());

		fx(((Button) dialogNode(WindowManager.LOGIN_DIALOG_ID, "btnCancel"))::fire);
		assertFalse(windowManager.isShowingLoginDialog());
		fx(windowManager::showLoginDialog);
		Node edtUserId = dialogNode(WindowManager.LOGIN_DIALOG_ID, "edtUserId");
		// Escape pressed in the user ID field closes the dialog, just as Cancel does.
		fx(() -> Event.fireEvent(edtUserId, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false)));
		assertFalse(windowManager.isShowingLoginDialog());
	}
}
