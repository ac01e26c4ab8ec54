/*
 * Checks the window manager: its title bar buttons and message, stacking and activation of child
 * windows, moving, sizing and aligning, minimize, maximize and restore, animation settings, title
 * bar drags and closing. Windows come from window() with a ScreenController that logs shown and
 * closed events and can veto a close. Each test removes the windows it adds, and global animation
 * properties and the primary stage are put back in finally blocks.
 */
package oblafen.framework.controls.window;

import static oblafen.framework.FxTestSupport.fx;
import static oblafen.framework.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import oblafen.framework.FxTestSupport;
import oblafen.framework.config.GlobalProperties;
import oblafen.framework.support.OblafenControllerSupport;

import org.junit.jupiter.api.Test;

class WindowManagerTest {

	private final WindowManager windowManager = FxTestSupport.windowManager();

	static class ScreenController extends OblafenControllerSupport {
		/**
		 * When true, onCloseRequest consumes the close request so the window stays open.
		 */
		boolean vetoClose;
		/**
		 * Copy-on-write so the test thread can read the list while events are added from another
		 * thread.
		 */
		final List<String> events = new CopyOnWriteArrayList<>();

		@Override
		public void initializeControls() {
		}

		@Override
		public void onShown(ChildWindowEvent event) {
			events.add("shown");
		}

		@Override
		public void onCloseRequest(ChildWindowEvent event) {
			if (vetoClose) {
				event.consume();
			}
		}

		@Override
		public void onClose(ChildWindowEvent event) {
			events.add("closed");
		}
	}

	private static ChildWindow window(String id, boolean modal) {
		return fx(() -> {
			ChildWindow window = new ChildWindow(id, id, new StackPane(new Label(id)), modal);
			window.setController(new ScreenController());
			return window;
		});
	}

	/**
	 * True only for an ImageView whose image is set and loaded without error.
	 */
	private static boolean loaded(Node graphic) {
		return graphic instanceof ImageView && ((ImageView) graphic).getImage() != null && !((ImageView) graphic).getImage().isError();
	}

	@Test
	void titleBarShowsItsButtonsAndTheLoadingMessage() {
		assertEquals("사용자", windowManager.getUserButton().getText());
		assertTrue(loaded(windowManager.getUserButton().getGraphic()));
		assertEquals("종료", windowManager.getCloseButton().getText());
		assertEquals("로그아웃", windowManager.getLogoutButton().getText());
		assertTrue(fx(() -> windowManager.getCloseButton().getScene() != null && windowManager.getCloseButton().isVisible()));
		assertFalse(windowManager.getDefaultWindowIcon().isError());

		// The .stySpecial label is the title bar's loading message.
		Label loading = fx(() -> (Label) windowManager.lookup(".stySpecial"));
		assertTrue(loaded(loading.getGraphic()));
		fx(() -> windowManager.showTitleBarMessage("조회 중"));
		assertEquals("조회 중", loading.getText());
		assertTrue(loading.isVisible() && loading.isManaged());
		fx(windowManager::hideTitleBarMessage);
		// Hiding clears both visible and managed, so the label also takes no layout space.
		assertFalse(loading.isVisible() || loading.isManaged());
	}

	@Test
	void singleWindowModeShowsOneWindowAndModalKeepsTheActiveOneVisible() {
		ChildWindow first = window("WinFirst", false);
		ChildWindow second = window("WinSecond", false);
		ChildWindow modal = window("WinModal", true);
		fx(() -> windowManager.addWindow(first));
		fx(() -> windowManager.addWindow(second));
		// Only the newest non-modal window is visible.
		assertFalse(first.isVisible());
		assertTrue(second.isVisible());
		assertSame(second, windowManager.getActiveWindow());
		assertTrue(loaded(((Label) fx(() -> second.lookup(".title"))).getGraphic()), "window icon");

		// A modal window becomes active but leaves the window under it visible.
		fx(() -> windowManager.addWindow(modal));
		assertTrue(second.isVisible());
		assertFalse(first.isVisible());
		assertSame(modal, windowManager.getActiveWindow());

		// Removing windows hands activation back in reverse order of adding, and the first window
		// shows again once it is active.
		fx(() -> windowManager.removeWindow("WinModal"));
		assertSame(second, windowManager.getActiveWindow());
		fx(() -> windowManager.removeWindow("WinSecond"));
		assertSame(first, windowManager.getActiveWindow());
		assertTrue(first.isVisible());
		fx(() -> windowManager.removeWindow("WinFirst"));
		assertNull(windowManager.getWindow("WinFirst"));
	}

	@Test
	void moveToAlignsClampsAndFitsToScene() {
		ChildWindow window = window("WinMove", false);
		fx(() -> windowManager.addWindow(window, new Point2D(10, 0)));
		assertEquals(10, window.getLayoutX());
		// The requested y of 0 is moved down to the container's top offset.
		assertEquals(windowManager.getContainerTopOffset(), window.getLayoutY(), "kept below the title bar");

		double width = windowManager.getContainer().getWidth();
		double height = windowManager.getContainer().getHeight();
		fx(() -> windowManager.moveTo(window, width + 200, 100, 400, 300));
		// x = width + 200 with a 400 wide window is pulled back to width - 400; for a 1000 wide
		// container that is 600.
		assertEquals(width - 400, window.getLayoutX(), "pulled back inside the right edge");
		waitFor(() -> window.getWidth() == 400 && window.getHeight() == 300);
		// Alignment points come from container and window sizes: for a 1000 by 700 container
		// CENTER gives (300, 200) and BOTTOM_RIGHT (600, 400), while TOP_LEFT gives zero, not the
		// top offset.
		assertEquals(new Point2D((width - 400) / 2, (height - 300) / 2), fx(() -> windowManager.alignPositionToPoint(window, ChildWindow.AlignPosition.CENTER)));
		assertEquals(new Point2D(width - 400, height - 300), fx(() -> windowManager.alignPositionToPoint(window, ChildWindow.AlignPosition.BOTTOM_RIGHT)));
		assertEquals(Point2D.ZERO, fx(() -> windowManager.alignPositionToPoint(window, ChildWindow.AlignPosition.TOP_LEFT)));

		// fitToScene sets the preferred size to the scene's size.
		fx(() -> windowManager.fitToScene(window));
		assertEquals(windowManager.getScene().getWidth(), window.getPrefWidth());
		assertEquals(windowManager.getScene().getHeight(), window.getPrefHeight());
		fx(() -> windowManager.removeWindow("WinMove"));
	}

	@Test
	void minimizeMaximizeAndRestore() {
		ChildWindow window = window("WinSize", false);
		fx(() -> windowManager.addWindow(window));
		fx(() -> windowManager.moveTo(window, 50, 60, 300, 200));
		waitFor(() -> window.getWidth() == 300);

		fx(window::maximize);
		// Maximizing anchors the window below the title bar and stretches it to the container
		// width.
		assertEquals(windowManager.getContainerTopOffset(), AnchorPane.getTopAnchor(window));
		waitFor(() -> window.getWidth() == windowManager.getContainer().getWidth());
		fx(window::restore);
		// Restore removes the anchor and returns to the 300 wide window at x 50 set by moveTo.
		assertNull(AnchorPane.getTopAnchor(window));
		waitFor(() -> window.getWidth() == 300 && window.getLayoutX() == 50);

		fx(window::minimize);
		waitFor(() -> !window.isVisible());
		fx(window::restore);
		// Restoring a minimized window shows it at once, with no wait.
		assertTrue(window.isVisible());
		fx(() -> windowManager.removeWindow("WinSize"));
	}

	@Test
	void translateAnimationsLeaveTheWindowWhereItIs() {
		// The translate animations are switched on globally for this test only; the finally block
		// sets both back to FADE.
		GlobalProperties.add("SHOW_WINDOW_ANIMATION_TYPE", "TRANSLATE");
		GlobalProperties.add("MINIMIZE_WINDOW_ANIMATION_TYPE", "TRANSLATE");
		try {
			ChildWindow window = window("WinSlide", false);
			fx(() -> windowManager.addWindow(window, new Point2D(100, 60)));
			// The position is read only after the controller has logged the shown event, and by
			// then no translate offset may be left in the bounds.
			waitFor(() -> ((ScreenController) window.getController()).events.contains("shown"));
			assertEquals(100, fx(() -> window.getBoundsInParent().getMinX()));

			fx(window::minimize);
			waitFor(() -> !window.isVisible());
			// Minimizing by translation must leave translateX at 0 once the window is hidden.
			assertEquals(0, window.getTranslateX());
		} finally {
			GlobalProperties.add("SHOW_WINDOW_ANIMATION_TYPE", "FADE");
			GlobalProperties.add("MINIMIZE_WINDOW_ANIMATION_TYPE", "FADE");
			fx(() -> windowManager.removeWindow("WinSlide"));
		}
	}

	/** Presses the title bar at its middle and drags it by dx, dy; the release is left to the caller. */
	private static void dragTitleBar(ChildWindow window, double dx, double dy) {
		// Events are fired straight at the title bar node, so no real pointer is needed.
		fx(() -> {
			Node titleBar = window.lookup(".title-bar");
			// The press point is the middle of the title bar in scene coordinates.
			Point2D start = titleBar.localToScene(titleBar.getLayoutBounds().getWidth() / 2, titleBar.getLayoutBounds().getHeight() / 2);
			for (MouseEvent event : new MouseEvent[] { mouse(MouseEvent.MOUSE_PRESSED, start.getX(), start.getY()),
					mouse(MouseEvent.MOUSE_DRAGGED, start.getX() + dx, start.getY() + dy) }) {
				Event.fireEvent(titleBar, event);
			}
		});
	}

	private static MouseEvent mouse(EventType<MouseEvent> type, double sceneX, double sceneY) {
		// Scene and screen coordinates get the same values, and the primary button is flagged as
		// down, as during a real drag.
		return new MouseEvent(type, sceneX, sceneY, sceneX, sceneY, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false,
				false, false, false, null);
	}

	@Test
	void titleBarDragsMoveTheModalDialogAndAnUndecoratedStage() {
		ChildWindow modal = window("WinDialog", true);
		fx(() -> windowManager.addWindow(modal));
		Node dialog = fx(() -> modal.lookup(".ctrRoot"));
		// Waits until the dialog has been placed away from the left edge before taking its start
		// x.
		waitFor(() -> dialog.getLayoutX() > 0);
		double dialogX = dialog.getLayoutX();
		dragTitleBar(modal, 30, 20);
		// A modal dialog moves inside the window by the drag offset.
		assertEquals(dialogX + 30, dialog.getLayoutX());
		fx(() -> windowManager.removeWindow("WinDialog"));

		ChildWindow screen = window("WinStage", false);
		fx(() -> windowManager.addWindow(screen, new Point2D(300, 100)));
		Stage primary = windowManager.getPrimaryStage();
		Stage undecorated = fx(() -> new Stage(StageStyle.UNDECORATED));
		undecorated.setX(200);
		undecorated.setY(150);
		// An undecorated primary stage at (200, 150) is swapped in, and the finally block puts the
		// original back.
		windowManager.setPrimaryStage(undecorated);
		try {
			dragTitleBar(screen, 30, 20);
			// With an undecorated stage the drag moves the stage by (30, 20) to (230, 170) instead
			// of moving the window.
			assertEquals(new Point2D(230, 170), new Point2D(undecorated.getX(), undecorated.getY()));
			assertEquals(300, screen.getLayoutX(), "the window stays in place");
		} finally {
			windowManager.setPrimaryStage(primary);
			fx(() -> windowManager.removeWindow("WinStage"));
		}
	}

	@Test
	void closeIsVetoedByTheControllerAndCloseAllKeepsTheApplicationWindow() {
		// The id OblafenApplication marks the one window closeAllWindow leaves open.
		ChildWindow application = window("OblafenApplication", false);
		ChildWindow quick = window("WinQuick", false);
		ChildWindow screen = window("WinClose", false);
		ScreenController controller = (ScreenController) screen.getController();
		fx(() -> windowManager.addWindow(application));
		// Animation is turned off for this window, which the later check expects to be closed at
		// once.
		quick.setDisableAnimation(true);
		fx(() -> windowManager.addWindow(quick));
		fx(() -> windowManager.addWindow(screen));

		controller.vetoClose = true;
		fx(screen::close);
		// A fixed pause gives a close time to happen; the vetoed window must still be registered
		// after it.
		FxTestSupport.sleep(400);
		assertNotNull(windowManager.getWindow("WinClose"));

		controller.vetoClose = false;
		fx(() -> windowManager.closeAllWindow());
		// The other windows close with their animation, so the test polls until WinClose is gone.
		waitFor(() -> windowManager.getWindow("WinClose") == null);
		assertNull(windowManager.getWindow("WinQuick"), "closed at once");
		assertTrue(controller.events.contains("closed"));
		assertNotNull(windowManager.getWindow("OblafenApplication"));
		// The application window is active once the others are closed.
		assertSame(application, windowManager.getActiveWindow());
		fx(() -> windowManager.removeWindow("OblafenApplication"));
	}
}
