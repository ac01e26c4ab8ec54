/*
 * Tests ScannerSupport, which connects as a TCP client to a scanner that acts as the server and
 * delivers each received line into the focused text field. The test shows a window with one field,
 * whose action handler records the field's text, and focuses that field. A loopback ServerSocket
 * plays the scanner. It sends one barcode, drops the connection, accepts the reconnect and sends a
 * second barcode. The test then shuts the task down and checks that both the thread and the socket
 * are closed.
 */
package oblafen.framework.support;

import static oblafen.framework.FxTestSupport.fx;
import static oblafen.framework.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import oblafen.framework.FxTestSupport;
import oblafen.framework.controls.window.ChildWindow;
import oblafen.framework.controls.window.ChildWindowEvent;
import oblafen.framework.controls.window.WindowManager;

import org.junit.jupiter.api.Test;

class ScannerSupportTest {

	static class ScanScreenController extends OblafenControllerSupport {
		@Override
		public void initializeControls() {
		}

		@Override
		public void onShown(ChildWindowEvent event) {
		}
	}

	/**
	 * Each barcode is terminated by a newline. The flush pushes it out at once instead of leaving
	 * it buffered.
	 */
	private static void send(Socket socket, String line) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	@Test
	void barcodesGoIntoTheFocusedFieldAcrossAReconnect() throws Exception {
		WindowManager windowManager = FxTestSupport.windowManager();
		List<String> entered = new CopyOnWriteArrayList<>();
		TextField field = fx(() -> {
			TextField result = new TextField();
			// The handler records text only when the field's action fires, so an entry appears
			// only once a whole line has been delivered.
			result.setOnAction(event -> entered.add(result.getText()));
			ChildWindow window = new ChildWindow("WinScan", "Scan", new StackPane(result));
			window.setController(new ScanScreenController());
			windowManager.addWindow(window);
			return result;
		});
		fx(field::requestFocus);
		waitFor(field::isFocused);

		// the scanner is a TCP server that sends one barcode a line
		try (ServerSocket scanner = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept waits at most 15 s, so a connect or reconnect that never happens fails the
			// test instead of hanging it.
			scanner.setSoTimeout(15000);
			ScannerSupport support = new ScannerSupport("127.0.0.1", scanner.getLocalPort());
			support.start();
			Socket first = scanner.accept();
			waitFor(support::isConnected);
			// For 300 ms no data arrives; the thread must still be alive afterwards.
			FxTestSupport.sleep(300);
			assertTrue(support.isAlive(), "no line within the read timeout is no error");

			send(first, "8801234567890");
			waitFor(() -> entered.contains("8801234567890"));

			// Closing the scanner side drops the connection, and the next accept receives
			// ScannerSupport's reconnect.
			first.close();
			try (Socket second = scanner.accept()) {
				send(second, "8809876543210");
				waitFor(() -> entered.contains("8809876543210"));
				// The field holds only the second barcode, so the earlier value was replaced
				// rather than appended to.
				assertEquals("8809876543210", field.getText());

				support.shutdownTask();
				support.join(5000);
				assertFalse(support.isAlive());
				assertFalse(support.isConnected());
				// A read returning -1 shows that ScannerSupport closed its end of the connection
				// during shutdown.
				assertEquals(-1, second.getInputStream().read(), "the socket is closed");
			}
		} finally {
			// The finally block removes the window even when an assertion above has failed.
			fx(() -> windowManager.removeWindow("WinScan"));
		}
	}
}
