/*
 * Drives GridDataSet on a live TableView using GridTestSupport's grid, table and row helpers, with
 * every UI step run through FxTestSupport on the FX thread. Rows are given as CODE, QTY, USE_YN
 * and NAME values, with an optional id last. Edit events are recorded as text so that whole
 * sequences can be compared.
 */
package oblafen.framework.controls.grid;

import static oblafen.framework.FxTestSupport.click;
import static oblafen.framework.FxTestSupport.fx;
import static oblafen.framework.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.skin.TableHeaderRow;

import oblafen.framework.FxTestSupport;
import oblafen.framework.config.GlobalProperties;
import oblafen.framework.controls.window.WindowManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GridDataSetTest extends GridTestSupport {

	/**
	 * Copy-on-write, because handlers append on the FX thread while assertions read on the test
	 * thread.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();

	@AfterEach
	void tearDown() {
		// One test lowers the alert wait to 300 ms, so it is set back before the grid is disposed.
		GlobalProperties.add("TIMEOUT_ALERT_WAIT", 2000);
		dispose();
	}

	@SuppressWarnings("unchecked")
	private TableColumn<Map<String, Object>, Object> column(String field) {
		return grid.getColumn(field).getTableColumn();
	}

	/** Records GridCellEditEvents; consumes the types named. */
	private void listen(String... consumed) {
		List<String> consume = List.of(consumed);
		// Each call adds another handler and removes none, so after a second call both handlers
		// record. Entries read like "EDIT_COMMIT CODE A>A2".
		fx(() -> table.addEventHandler(GridCellEditEvent.editAnyEvent(), event -> {
			@SuppressWarnings("rawtypes")
			GridCellEditEvent edit = (GridCellEditEvent) event;
			String type = event.getEventType().getName();
			events.add(type + " " + edit.getColumnName() + " " + edit.getOldValue() + ">" + edit.getNewValue());
			if (consume.contains(type)) {
				event.consume();
			}
		}));
	}

	/** Starts editing a cell as a double click does, types the text and presses Enter. */
	private void typeInto(int row, String field, String text) {
		fx(() -> {
			// Layout first so the row cells exist, then table.edit starts editing as a double
			// click does. The editor is fetched in a later FX call, and firing ActionEvent on it
			// stands for Enter.
			table.layout();
			table.edit(row, column(field));
		});
		TextField editor = fx(() -> (TextField) cell(row, field).getGraphic());
		fx(() -> {
			editor.setText(text);
			Event.fireEvent(editor, new ActionEvent(editor, editor));
		});
	}

	@Test
	void columnsOfEachTypeAndGeneratedIds() {
		build(new Object[] { "A", new BigDecimal("1234.5"), "Y", "a" }, new Object[] { "B", 7, "N", "b", 55 });
		assertEquals(Pos.CENTER_LEFT, cell(0, "CODE").getAlignment());
		assertEquals(Pos.CENTER_RIGHT, cell(0, "QTY").getAlignment());
		assertEquals("1,234.5", cell(0, "QTY").getText());
		assertTrue(fx(() -> ((CheckBox) cell(0, "USE_YN").getGraphic()).isSelected()));
		assertFalse(fx(() -> ((CheckBox) cell(1, "USE_YN").getGraphic()).isSelected()));
		assertTrue(column("CODE").getStyleClass().contains("editing"));
		assertFalse(column("NAME").getStyleClass().contains("editing"));

		// A row without an id gets a generated id from 1000001, and row B keeps the 55 it brought.
		assertEquals(1000001, grid.getRow(0).get("id"));
		assertEquals(55, grid.getRow(1).get("id"), "a given id is kept");

		// The USE_YN header box sets every row: the first fire turns B's N into Y, and the second
		// turns all rows to N. After clear the box reads unselected and ids start again.
		CheckBox checkAll = (CheckBox) column("USE_YN").getGraphic();
		fx(checkAll::fire);
		assertEquals("Y", grid.getRow(1).get("USE_YN"));
		fx(checkAll::fire);
		assertEquals("N", grid.getRow(0).get("USE_YN"));

		fx(checkAll::fire);
		fx(grid::clear);
		assertFalse(checkAll.isSelected());
		fx(() -> grid.add(row("C")));
		assertEquals(1000001, grid.getRow(0).get("id"), "ids start again after clear");

		// Declaring a column of type DATE makes columnAddAll throw, and fx rethrows the
		// RuntimeException on the test thread.
		assertThrows(RuntimeException.class, () -> fx(() -> new GridDataSet(new TableView<>())
				.columnAddAll(new GridColumn("D", "날짜", "DATE", 60, null, true, false, null, false))));
	}

	@Test
	void textEditsRaiseStartAndCommitAndListenersCanRefuseThem() {
		build(new Object[] { "A", 1, "Y", "a" }, new Object[] { "B", 2, "N", "b" });
		listen();
		typeInto(0, "CODE", "A2");
		assertEquals("A2", grid.getRow(0).get("CODE"));
		assertEquals(List.of("EDIT_START CODE A>null", "EDIT_COMMIT CODE A>A2"), events);

		events.clear();
		typeInto(0, "CODE", "A2");
		assertEquals(List.of("EDIT_START CODE A2>null"), events, "an unchanged value raises no commit");

		listen("EDIT_COMMIT");
		typeInto(1, "CODE", "B2");
		// The added handler consumes commits, so B2 is dropped and the map keeps B.
		assertEquals("B", grid.getRow(1).get("CODE"), "a consumed commit puts the old value back");
	}

	@Test
	void consumedEditStartKeepsTheCellOutOfEditMode() {
		build(new Object[] { "A", 1, "Y", "a" });
		listen("EDIT_START");
		fx(() -> table.edit(0, column("CODE")));
		// Polled until neither the table nor the cell reports an edit in progress.
		waitFor(() -> table.getEditingCell() == null && !cell(0, "CODE").isEditing());
		assertEquals(List.of("EDIT_START CODE A>null"), events);
	}

	@Test
	void numberCellsParseGroupedNumbersAndAskAgainForText() {
		build(new Object[] { "A", 1, "Y", "a" });
		GlobalProperties.add("TIMEOUT_ALERT_WAIT", 300);
		typeInto(0, "QTY", "1,234.5");
		assertEquals(new BigDecimal("1234.5"), grid.getRow(0).get("QTY"));

		fx(table::refresh);
		// Text that is not a number leaves QTY at 1234.5 and shows the message dialog. The cell
		// then returns to editing QTY later, so that step is polled.
		typeInto(0, "QTY", "many");
		assertEquals("숫자 값을 입력하십시오.", ((Label) FxTestSupport.dialogNode(WindowManager.MESSAGE_DIALOG_ID, "lblMessage")).getText());
		assertEquals(new BigDecimal("1234.5"), grid.getRow(0).get("QTY"));
		waitFor(() -> table.getEditingCell() != null && table.getEditingCell().getTableColumn() == column("QTY"));
	}

	@Test
	void checkBoxClickRaisesYesNoEventsAndKeepsBooleanColumnsBoolean() {
		build(new Object[] { "A", 1, "N", "a" }, new Object[] { "B", 2, Boolean.FALSE, "b" });
		listen();
		fx(((CheckBox) cell(0, "USE_YN").getGraphic())::fire);
		assertEquals("Y", grid.getRow(0).get("USE_YN"));
		assertEquals(List.of("EDIT_START USE_YN N>null", "EDIT_COMMIT USE_YN N>Y"), events);

		// Row B holds Boolean.FALSE, and a click stores Boolean.TRUE, not "Y". With EDIT_START
		// consumed, a click changes neither the map nor the check mark.
		fx(((CheckBox) cell(1, "USE_YN").getGraphic())::fire);
		assertEquals(Boolean.TRUE, grid.getRow(1).get("USE_YN"));

		listen("EDIT_START");
		fx(((CheckBox) cell(1, "USE_YN").getGraphic())::fire);
		assertEquals(Boolean.TRUE, grid.getRow(1).get("USE_YN"));
		assertTrue(fx(() -> ((CheckBox) cell(1, "USE_YN").getGraphic()).isSelected()), "a refused change unchecks nothing");
	}

	@Test
	void sortingByHeaderOptionsAndComparator() {
		build(new Object[] { "B", 100, "Y", "b" }, new Object[] { "A", 30, "N", "a" }, new Object[] { "C", 5, "N", null },
				new Object[] { "D", 30, "Y", "d" });
		// Rows start in the order they were added, and clicking the first header sorts them by
		// CODE ascending.
		assertEquals("BACD", codes());
		click(fx(() -> table.lookup(".column-header")));
		waitFor(() -> codes().equals("ABCD"));

		fx(() -> grid.sort(Map.of("sortKey", "QTY", "sortType", SortType.DESCENDING)));
		// QTY descending gives B 100, then A and D tied at 30, then C 5. The tie goes by id, and
		// A, added first, has the lower id. USE_YN then QTY puts the N rows C 5 and A 30 before D
		// 30 and B 100. By NAME, C's null counts as empty text and comes first.
		assertEquals("BADC", codes(), "numbers compare as numbers, ties by id");
		fx(() -> grid.sort(Map.of("sortKey", new String[] { "USE_YN", "QTY" }, "sortType", new SortType[] { SortType.ASCENDING, SortType.ASCENDING })));
		assertEquals("CADB", codes());
		fx(() -> grid.sort(Map.of("sortKey", "NAME", "sortType", SortType.ASCENDING)));
		assertEquals("CABD", codes(), "null sorts as empty text");

		fx(() -> grid.setSortComparator(Comparator.comparing(row -> -((String) row.get("CODE")).charAt(0))));
		assertEquals("DCBA", codes());

		TableHeaderRow header = fx(() -> (TableHeaderRow) table.lookup("TableHeaderRow"));
		fx(() -> header.setReordering(true));
		assertFalse(header.isReordering(), "column reordering stays off");
	}

	@Test
	void filterMapsViewIndexesToTheBackingList() {
		build(new Object[] { "A", 1, "Y", "a" }, new Object[] { "B", 20, "N", "b" }, new Object[] { "C", 30, "Y", "c" });
		// With QTY over 10 only B and C show. Indexes without the flag count visible rows; with
		// true they count all three. So setRow(1) replaces C at backing index 2. A2, with QTY 2,
		// stays hidden.
		fx(() -> grid.setFilterCallback(row -> (Integer) row.get("QTY") > 10));
		assertEquals("BC", codes());
		assertEquals(2, grid.getRowCount());
		assertEquals(3, grid.getRowCount(true));
		assertEquals("B", grid.getRow(0).get("CODE"));
		assertEquals("A", grid.getRow(0, true).get("CODE"));

		fx(() -> grid.setRow(1, row("C2", 40, "N", "c2", 1000003)));
		assertEquals("C2", grid.getRow(2, true).get("CODE"));
		fx(() -> grid.setRow(0, row("A2", 2, "N", "a2", 1000001), true));
		assertEquals("A2", grid.getRow(0, true).get("CODE"));
		assertEquals("BC2", codes());
	}

	@Test
	void selectionRowCountSpecialRowsColumnWidthsAndBatchUpdates() {
		build(new Object[] { "A", 1, "Y", "a" }, new Object[] { "B", 2, "N", "b" }, new Object[] { "C", 3, "Y", "c" });
		// Selecting index 2 of three rows makes the label read "3/3 Rows".
		assertSame(rowCount, grid.getRowCountLabel(), "found in the parent by its id");
		fx(() -> grid.select(2));
		assertEquals(2, grid.getSelectedIndex());
		assertEquals("C", grid.getSelectedItem().get("CODE"));
		assertEquals("3/3 Rows", rowCount.getText());

		fx(() -> {
			grid.setSpecialRowCallback(row -> "Y".equals(row.get("USE_YN")) ? "styUsed" : null);
			table.refresh();
		});
		assertEquals(List.of(true, false, true), fx(this::usedRows));
		// The style class follows the data: once row 0's USE_YN turns N and the table refreshes,
		// that row loses styUsed.
		fx(() -> {
			grid.getRow(0).put("USE_YN", "N");
			table.refresh();
		});
		assertEquals(List.of(false, false, true), fx(this::usedRows));

		fx(() -> grid.adjustColumnWidth(600));
		// NAME gets what is left of 600 after the scroll bar's 15 and the widths 100, 100 and 60,
		// which is 325.
		assertEquals(600 - 15 - 100 - 100 - 60, column("NAME").getPrefWidth(), 0.01);
		fx(() -> {
			GridDataSet fixedWidths = new GridDataSet(new TableView<>());
			fixedWidths.columnAddAll(GridColumn.forTextColumn("CODE", "코드", 100));
			fixedWidths.initialize(true);
		});

		AtomicInteger sorts = new AtomicInteger();
		fx(() -> {
			// After the descending sort the rows are C, B, A. Inside the batch, E and F replace C
			// and B, and the single sort at endUpdate orders them F, E, A. The sleep gives late
			// events time to arrive before the count is checked.
			table.addEventHandler(GridDataSet.GRID_SCROLL, event -> sorts.incrementAndGet());
			grid.sort(Map.of("sortKey", "CODE", "sortType", SortType.DESCENDING));
			sorts.set(0);
			grid.beginUpdate();
			grid.setRow(0, row("E", 5, "N", "e", 11));
			grid.setRow(1, row("F", 6, "N", "f", 12));
			grid.endUpdate();
		});
		waitFor(() -> codes().equals("FEA"));
		FxTestSupport.sleep(200);
		assertEquals(1, sorts.get(), "one sort at the end");
	}

	private List<Boolean> usedRows() {
		// Row cells exist only for laid-out rows, so each data index is matched to the cell whose
		// getIndex equals it.
		table.layout();
		List<Boolean> result = new ArrayList<>();
		for (int index = 0; index < grid.getRowCount(); index++) {
			for (Node node : table.lookupAll(".table-row-cell")) {
				if (((TableRow<?>) node).getIndex() == index) {
					result.add(node.getStyleClass().contains("styUsed"));
				}
			}
		}
		return result;
	}

}
