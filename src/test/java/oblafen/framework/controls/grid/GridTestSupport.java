/*
 * Builds a grid screen for the grid tests and reads back what it shows. build lays out a table and
 * its row count label, wraps the table in a GridDataSet, adds columns and rows, shows it as window
 * WinGrid and waits for the first cell. dispose removes that window again. cell and codes inspect
 * the table through fx.
 */
package oblafen.framework.controls.grid;

import static oblafen.framework.FxTestSupport.fx;
import static oblafen.framework.FxTestSupport.waitFor;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;

import oblafen.framework.FxTestSupport;
import oblafen.framework.controls.window.ChildWindow;
import oblafen.framework.controls.window.ChildWindowEvent;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.support.OblafenControllerSupport;

/**
 * A grid as a screen builds it: a TableView with its row count label in a window of the window
 * manager, columns CODE (editable text), QTY (editable number), USE_YN (editable check box with a
 * header box) and NAME (auto width).
 */
public class GridTestSupport {

	/**
	 * Controller with no behaviour, set only so the child window has a controller.
	 */
	static class GridScreenController extends OblafenControllerSupport {
		@Override
		public void initializeControls() {
		}

		@Override
		public void onShown(ChildWindowEvent event) {
		}
	}

	protected final WindowManager windowManager = FxTestSupport.windowManager();

	protected TableView<Map<String, Object>> table;

	protected GridDataSet grid;

	protected Label rowCount;

	protected ChildWindow window;

	/**
	 * Each array is one row in the CODE, QTY, USE_YN, NAME, id order of row().
	 */
	protected void build(Object[]... rows) {
		FxTestSupport.showMainWindow();
		fx(() -> {
			table = new TableView<>();
			table.setId("grdItem");
			table.setEditable(true);
			rowCount = new Label();
			rowCount.setId("grdItemRowCount");
			VBox root = new VBox(table, rowCount);
			grid = new GridDataSet(table);
			// The columns and the auto-width column are given before initialize, and rows are
			// added only after it.
			grid.columnAddAll(GridColumn.forTextColumn("CODE", "코드", 100, true), GridColumn.forNumberColumn("QTY", "수량", 100, true),
					GridColumn.forCheckBoxColumn("USE_YN", "사용", 60, true, true), GridColumn.forTextColumn("NAME", "이름", 100));
			grid.autoWidthColumnAddAll("NAME");
			grid.initialize();
			for (Object[] row : rows) {
				grid.add(row(row));
			}
			window = new ChildWindow("WinGrid", "Grid", root);
			window.setController(new GridScreenController());
			windowManager.addWindow(window, true);
		});
		// Blocks until the first CODE cell is laid out; with no rows there is no such cell, so the
		// wait ends at once.
		waitFor(() -> cell(0, "CODE") != null || rows.length == 0);
	}

	protected void dispose() {
		fx(() -> windowManager.removeWindow("WinGrid"));
	}

	/** CODE, QTY, USE_YN, NAME and, when given, id. */
	protected static Map<String, Object> row(Object... values) {
		// Values fill fields by position; fewer than five leave the rest absent, and more than
		// five throw ArrayIndexOutOfBoundsException.
		Map<String, Object> row = new HashMap<>();
		String[] fields = { "CODE", "QTY", "USE_YN", "NAME", "id" };
		for (int i = 0; i < values.length; i++) {
			row.put(fields[i], values[i]);
		}
		return row;
	}

	@SuppressWarnings("unchecked")
	protected TableCell<Map<String, Object>, Object> cell(int row, String field) {
		return fx(() -> {
			// Forcing a layout makes the table create its cells before they are looked up.
			table.layout();
			for (Node node : table.lookupAll(".table-cell")) {
				TableCell<Map<String, Object>, Object> cell = (TableCell<Map<String, Object>, Object>) node;
				// A cell must match on row index, on the grid column's TableColumn and on
				// visibility; null is returned when that row has no shown cell.
				if (cell.getIndex() == row && cell.getTableColumn() == grid.getColumn(field).getTableColumn() && cell.isVisible()) {
					return cell;
				}
			}
			return null;
		});
	}

	protected String codes() {
		return fx(() -> {
			StringBuilder result = new StringBuilder();
			for (Map<String, Object> row : table.getItems()) {
				// Appends CODE in table order, so the setup rows give ABCD; a null CODE appends
				// the text null.
				result.append(row.get("CODE"));
			}
			return result.toString();
		});
	}
}
