/*
 * Tests the copy-and-search dialog that opens when a grid cell is clicked with modifier keys held.
 * It uses a three-row grid with the columns CODE, QTY, USE_YN and NAME. Ctrl+click opens the
 * dialog for one cell and Ctrl+Shift+click for the whole row. Releasing Ctrl+C copies to the
 * system clipboard and closes the dialog, Enter searches the column, and Escape closes it. The
 * alert timeout is 300 ms so search alerts close by themselves; teardown hides the dialog,
 * restores 2000 and disposes the grid.
 */
package oblafen.framework.views;

import static oblafen.framework.FxTestSupport.click;
import static oblafen.framework.FxTestSupport.dialogNode;
import static oblafen.framework.FxTestSupport.fx;
import static oblafen.framework.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import oblafen.framework.config.GlobalProperties;
import oblafen.framework.controls.grid.GridTestSupport;
import oblafen.framework.controls.window.ChildWindow;
import oblafen.framework.controls.window.WindowManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CopyAndSearchDialogControllerTest extends GridTestSupport {

	private ChildWindow dialog;

	private TextField edtCopyData;

	@BeforeEach
	void showGrid() {
		GlobalProperties.add("TIMEOUT_ALERT_WAIT", 300);
		// The NAME values apple, pie and apple pie drive the substring and whole-word search
		// cases.
		build(new Object[] { "A", 10, "Y", "apple" }, new Object[] { "B", 20, "N", "pie" }, new Object[] { "C", 30, "Y", "apple pie" });
		dialog = windowManager.getDialog(WindowManager.COPY_AND_SEARCH_DIALOG_ID);
		edtCopyData = dialogNode(WindowManager.COPY_AND_SEARCH_DIALOG_ID, "edtCopyData");
	}

	@AfterEach
	void tearDown() {
		fx(windowManager::hideCopyAndSearchDialog);
		waitFor(() -> !dialog.isVisible());
		GlobalProperties.add("TIMEOUT_ALERT_WAIT", 2000);
		dispose();
	}

	private String text(String nodeId) {
		return ((Label) dialogNode(WindowManager.COPY_AND_SEARCH_DIALOG_ID, nodeId)).getText();
	}

	/**
	 * Selects the row first, then clicks the cell with the given keys held, and waits until the
	 * dialog is visible and its field has focus.
	 */
	private void open(int row, String field, KeyCode... keys) {
		fx(() -> grid.select(row));
		click(cell(row, field), keys);
		waitFor(() -> dialog.isVisible() && edtCopyData.isFocused());
	}

	private void release(KeyCode code, boolean control) {
		// The dialog reacts to key releases, so the test fires KEY_RELEASED rather than
		// KEY_PRESSED.
		fx(() -> Event.fireEvent(edtCopyData, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", code, false, control, false, false)));
	}

	/** Types the value and presses Enter in the field. */
	private void search(String value) {
		fx(() -> edtCopyData.setText(value));
		// Enter is queued, not awaited, because a search that ends in an alert returns only once
		// the alert has closed.
		Platform.runLater(() -> release(KeyCode.ENTER, false));
	}

	private void searchSelects(String value, int index) {
		search(value);
		waitFor(() -> grid.getSelectedIndex() == index);
	}

	/** The message of the alert the search shows, once the alert has closed itself. */
	private String searchAlerts(String value) {
		search(value);
		ChildWindow messageDialog = windowManager.getDialog(WindowManager.MESSAGE_DIALOG_ID);
		waitFor(messageDialog::isVisible);
		String message = ((Label) dialogNode(WindowManager.MESSAGE_DIALOG_ID, "lblMessage")).getText();
		waitFor(() -> !messageDialog.isVisible());
		return message;
	}

	@Test
	void ctrlClickCopiesTheCellAndShiftCtrlClickTheWholeRow() {
		open(1, "CODE", KeyCode.CONTROL);
		assertEquals("코드", text("lblColumn"));
		assertEquals("B", edtCopyData.getText());
		// "2/3 Rows" is the selected row index 1 plus one, out of three rows.
		assertEquals("2/3 Rows", text("lblRowCount"));
		release(KeyCode.C, true);
		assertEquals("B", fx(() -> Clipboard.getSystemClipboard().getString()));
		waitFor(() -> !dialog.isVisible());

		open(2, "CODE", KeyCode.CONTROL, KeyCode.SHIFT);
		assertEquals("전체항목", text("lblColumn"));
		assertFalse(edtCopyData.isEditable());
		release(KeyCode.C, true);
		// The clipboard holds a tab-separated line of column names followed by a line of values in
		// the same order. The names are compared as a set and each value is checked by its name,
		// so the column order does not matter.
		String[] lines = fx(() -> Clipboard.getSystemClipboard().getString()).split("\n");
		String[] names = lines[0].split("\t");
		String[] values = lines[1].split("\t");
		assertEquals(Set.of("CODE", "QTY", "USE_YN", "NAME"), new HashSet<>(Arrays.asList(names)));
		Map<String, Object> row = grid.getRow(2);
		for (int i = 0; i < names.length; i++) {
			assertEquals(String.valueOf(row.get(names[i])), values[i]);
		}
	}

	@Test
	void enterSearchesTheColumnFromTheLastHit() {
		open(0, "NAME", KeyCode.CONTROL);
		// Starting from row 0, "pie" finds row 1, then row 2 ("apple pie"), and a third search
		// reports that no more matches exist. "plum" has no match at all, and an empty value asks
		// for input.
		searchSelects("pie", 1);
		assertEquals("2/3 Rows", text("lblRowCount"));
		searchSelects("pie", 2);
		assertEquals("해당 값이 더이상 존재하지 않습니다.", searchAlerts("pie"));
		assertEquals("해당 값이 존재하지 않습니다.", searchAlerts("plum"));
		assertEquals("검색할 값을 입력하십시오.", searchAlerts(""));

		fx(((CheckBox) dialogNode(WindowManager.COPY_AND_SEARCH_DIALOG_ID, "chkMatchWholeWord"))::fire);
		// With whole-word matching on, "apple" selects row 0. The next search reports no more
		// matches, so "apple pie" in row 2 does not count.
		searchSelects("apple", 0);
		assertEquals("해당 값이 더이상 존재하지 않습니다.", searchAlerts("apple"));

		release(KeyCode.ESCAPE, false);
		waitFor(() -> !dialog.isVisible());
	}

	@Test
	void shownWithoutArgumentsAlertsAndHides() {
		// Showing the dialog directly, without the arguments a cell click supplies, shows an alert
		// starting "데이터 검색 및 복사", and the dialog hides itself.
		fx(() -> dialog.show(false));
		ChildWindow messageDialog = windowManager.getDialog(WindowManager.MESSAGE_DIALOG_ID);
		waitFor(messageDialog::isVisible);
		assertTrue(((Label) dialogNode(WindowManager.MESSAGE_DIALOG_ID, "lblMessage")).getText().startsWith("데이터 검색 및 복사"));
		waitFor(() -> !dialog.isVisible());
	}
}
