/*
 * Checks the custom text field, choice box and combo box skins by showing each control in window
 * WinSkin and driving it with the JavaFX Robot and the click helper. Popup content is found by
 * scanning every open window. The choice box arrow's private scrollTimeline field is read, and the
 * platform service's provider field is swapped, through reflection. The window is removed after
 * every test.
 */
package oblafen.framework.controls.skin;

import static oblafen.framework.FxTestSupport.center;
import static oblafen.framework.FxTestSupport.click;
import static oblafen.framework.FxTestSupport.fx;
import static oblafen.framework.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.util.stream.IntStream;

import javafx.animation.Animation;
import javafx.animation.Timeline;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.robot.Robot;
import javafx.stage.Window;

import oblafen.framework.FxTestSupport;
import oblafen.framework.controls.window.ChildWindow;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.platform.PlatformService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SkinsTest {

	private final WindowManager windowManager = FxTestSupport.windowManager();

	@AfterEach
	void tearDown() {
		fx(() -> windowManager.removeWindow("WinSkin"));
	}

	private void show(Node control) {
		fx(() -> windowManager.addWindow(new ChildWindow("WinSkin", "Skin", new VBox(control)), true));
	}

	/** Moves the pointer onto the node: the headless platform sends input to a popup only once it has mapped its window. */
	private static void hover(Node node) {
		// Moves again on every poll until the node reports hover, so a popup whose window is
		// mapped late still gets the pointer.
		waitFor(() -> {
			new Robot().mouseMove(center(node));
			return node.isHover();
		});
	}

	/** A node in a shown popup window. */
	private static Node popupNode(String selector) {
		return fx(() -> {
			// Returns the first visible match across all windows in Window.getWindows order, or
			// null when none matches.
			for (Window window : Window.getWindows()) {
				Node found = window.getScene().getRoot().lookup(selector);
				if (found != null && found.isVisible()) {
					return found;
				}
			}
			return null;
		});
	}

	@Test
	void textFieldSelectsAllOnFocusAndOnALongPress() {
		TextField field = fx(() -> {
			TextField result = new TextField("12345");
			result.setSkin(new OblafenTextFieldSkin(result));
			return result;
		});
		show(field);
		// Focus alone must select the whole text.
		fx(field::requestFocus);
		waitFor(() -> "12345".equals(field.getSelectedText()));

		// Selection is cleared first so the second check can only pass through the long press.
		fx(field::deselect);
		Point2D center = center(field);
		fx(() -> {
			Robot robot = new Robot();
			robot.mouseMove(center);
			robot.mousePress(MouseButton.PRIMARY);
		});
		// The button is held for 700 ms before release to make the press a long one.
		FxTestSupport.sleep(700);
		fx(() -> new Robot().mouseRelease(MouseButton.PRIMARY));
		waitFor(() -> "12345".equals(field.getSelectedText()));
	}

	@Test
	void choiceBoxArrowClicksStartAndStopScrolling() throws Exception {
		ChoiceBox<String> choiceBox = fx(() -> {
			ChoiceBox<String> result = new ChoiceBox<>();
			// A hundred items make the popup taller than its space, so its scroll arrows appear.
			IntStream.range(0, 100).forEach(i -> result.getItems().add("item " + i));
			result.setSkin(new OblafenChoiceBoxSkin<>(result));
			return result;
		});
		show(choiceBox);
		fx(choiceBox::show);
		waitFor(() -> popupNode(".menu-down-arrow") != null);
		// The scrolling node is the parent of the .menu-down-arrow region, and the scrollTimeline
		// field is looked up on that parent's class.
		Node arrow = fx(() -> popupNode(".menu-down-arrow").getParent());
		Field timeline = arrow.getClass().getDeclaredField("scrollTimeline");
		timeline.setAccessible(true);

		hover(arrow);
		click(arrow);
		// the pointer entering the arrow starts the popup's own scrolling; the click stops it
		waitFor(() -> status(timeline, arrow) == Animation.Status.STOPPED);
		// Each further click toggles the scrolling: first running, then stopped again.
		click(arrow);
		waitFor(() -> status(timeline, arrow) == Animation.Status.RUNNING);
		click(arrow);
		waitFor(() -> status(timeline, arrow) == Animation.Status.STOPPED);
		fx(choiceBox::hide);
	}

	/**
	 * Reads the private timeline; a null timeline has not been made yet and counts as stopped. The
	 * checked exception is rethrown unchecked so the call fits inside a waitFor condition.
	 */
	private static Animation.Status status(Field timeline, Node arrow) {
		try {
			Timeline value = (Timeline) timeline.get(arrow);
			return value == null ? Animation.Status.STOPPED : value.getStatus();
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void comboBoxOffTheDesktopSelectsTheItemOfTheReleasedCell() throws Exception {
		Field provider = PlatformService.class.getDeclaredField("provider");
		provider.setAccessible(true);
		// Kept so the finally block can put the original provider back for later tests.
		Object desktop = provider.get(PlatformService.getInstance());
		ComboBox<Integer> comboBox;
		// with no provider the platform is not the desktop while the skin is made
		provider.set(PlatformService.getInstance(), null);
		try {
			comboBox = fx(() -> {
				ComboBox<Integer> result = new ComboBox<>();
				result.getItems().addAll(1, 2, 3);
				// Only the skin is made while the provider is null; the combo box is shown after
				// the provider is restored.
				result.setSkin(new OblafenComboBoxListViewSkin<>(result));
				return result;
			});
		} finally {
			provider.set(PlatformService.getInstance(), desktop);
		}
		show(new StackPane(comboBox));
		fx(comboBox::show);
		waitFor(() -> popupNode(".list-cell") != null);
		Node cell2 = cell("2");
		hover(cell2);
		click(cell2);
		waitFor(() -> !comboBox.isShowing());
		// The value is the item of the clicked cell, as an Integer.
		assertEquals(Integer.valueOf(2), fx(comboBox::getValue));
	}

	/** The popup's list cell that shows the text. */
	private static Node cell(String text) {
		// Returns the first list cell in any window whose text equals the argument, or null.
		return fx(() -> {
			for (Window window : Window.getWindows()) {
				for (Node node : window.getScene().getRoot().lookupAll(".list-cell")) {
					if (text.equals(((ListCell<?>) node).getText())) {
						return node;
					}
				}
			}
			return null;
		});
	}

	@Test
	void comboBoxOnTheDesktopSelectsByClickAndHides() {
		ComboBox<String> comboBox = fx(() -> {
			ComboBox<String> result = new ComboBox<>();
			result.getItems().addAll("a", "b", "c");
			result.setSkin(new OblafenComboBoxListViewSkin<>(result));
			return result;
		});
		show(new StackPane(comboBox));
		fx(comboBox::show);
		waitFor(() -> popupNode(".list-cell") != null);
		Node cellB = cell("b");
		hover(cellB);
		click(cellB);
		waitFor(() -> "b".equals(comboBox.getValue()));
		waitFor(() -> !comboBox.isShowing());
		// Index 1 is b in the a, b, c list.
		assertEquals(1, comboBox.getSelectionModel().getSelectedIndex());
		assertFalse(comboBox.isShowing());
	}
}
