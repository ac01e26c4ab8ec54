/*
 * Tests OblafenControllerSupport through a subclass that only records when onShown runs. The focus
 * test builds its controls on the FX thread with fx and initializes the controller with the root
 * node. It then registers a modal ChildWindow with the WindowManager and waits for onShown. Next
 * it fires Tab and Shift+Tab key events and checks that focus wraps between the first and last
 * traversal nodes. The second test runs without any window and covers single-read arguments and
 * the program ID.
 */
package oblafen.framework.support;

import static oblafen.framework.FxTestSupport.fx;
import static oblafen.framework.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

import oblafen.framework.FxTestSupport;
import oblafen.framework.controls.window.ChildWindow;
import oblafen.framework.controls.window.ChildWindowEvent;
import oblafen.framework.controls.window.WindowManager;

import org.junit.jupiter.api.Test;

class OblafenControllerSupportTest {

	static class SampleScreenController extends OblafenControllerSupport {
		/**
		 * Volatile because onShown sets it on the FX thread while the test thread polls it in
		 * waitFor.
		 */
		volatile boolean shown = false;

		@Override
		public void initializeControls() {
		}

		@Override
		public void onShown(ChildWindowEvent event) {
			shown = true;
		}
	}

	private static void pressTab(Node node, boolean shift) {
		// Fires a KEY_PRESSED Tab straight at the node on the FX thread; the shift flag turns it
		// into Shift+Tab.
		fx(() -> Event.fireEvent(node, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.TAB, shift, false, false, false)));
	}

	@Test
	void modalWindowWrapsTabAndShiftTab() {
		WindowManager windowManager = FxTestSupport.windowManager();
		FxTestSupport.showMainWindow();
		TextField first = fx(() -> new TextField());
		TextField middle = fx(() -> new TextField());
		Button last = fx(() -> new Button("OK"));
		SampleScreenController controller = new SampleScreenController();
		fx(() -> {
			VBox root = new VBox(first, middle, last);
			// The controller is initialized with the same root the window then shows. Afterwards
			// it reports the first TextField and the Button as its first and last traversal nodes.
			controller.initialize(null, root, true);
			ChildWindow window = new ChildWindow("WinTab", "Tab", root, true);
			window.setController(controller);
			windowManager.addWindow(window);
		});
		assertTrue(controller.isInitialized());
		assertSame(first, controller.getFirstTraversalNode());
		assertSame(last, controller.getLastTraversalNode());
		// the window's show animation ends by focusing the first node
		waitFor(() -> controller.shown);

		// With focus on the last node, Tab has to wrap around to the first node, and Shift+Tab
		// from the first has to wrap back to the last.
		fx(last::requestFocus);
		pressTab(last, false);
		assertTrue(fx(first::isFocused));
		pressTab(first, true);
		assertTrue(fx(last::isFocused));
		// Removes the window by the ID it was created with.
		fx(() -> windowManager.removeWindow("WinTab"));
	}

	@Test
	void argumentsAreReadOnceAndProgramIdComesFromTheClassName() {
		SampleScreenController controller = new SampleScreenController();
		// getArguments returns the stored values on the first call and an empty array on the
		// second, so arguments can be read only once.
		controller.setArguments("grid", 3);
		assertArrayEquals(new Object[] { "grid", 3 }, controller.getArguments());
		assertArrayEquals(new Object[0], controller.getArguments());

		// Without a setter call, the ID is the class's simple name without "Controller":
		// SampleScreenController gives "SampleScreen". setProgramId then overrides it.
		assertEquals("SampleScreen", controller.getProgramId());
		controller.setProgramId("P01");
		assertEquals("P01", controller.getProgramId());
	}
}
