/*
 * Checks the grid's search and sum queries against four rows built before each test and removed
 * after it. Each query takes an options map: searchKey and searchVal pair field names with wanted
 * values or predicates, and startIndex, compareFn, sumKey and ignoreFiltered change how rows are
 * picked. Once a filter callback is set, indexes and sums follow the filtered rows unless
 * ignoreFiltered is true.
 */
package oblafen.framework.controls.grid;

import static oblafen.framework.FxTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Callback;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GridSearchTest extends GridTestSupport {

	@BeforeEach
	void rows() {
		// Rows by index are 0 A/10/Y/apple, 1 B/20/N/null, 2 C/30/Y/cherry and 3 D/40/N/apple, and
		// every expected index below refers to this order.
		build(new Object[] { "A", 10, "Y", "apple" }, new Object[] { "B", 20, "N", null }, new Object[] { "C", 30, "Y", "cherry" },
				new Object[] { "D", 40, "N", "apple" });
	}

	@AfterEach
	void tearDown() {
		dispose();
	}

	/**
	 * Reads the arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
	 * on the missing value.
	 */
	private static Map<String, Object> options(Object... keyValues) {
		Map<String, Object> result = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			result.put((String) keyValues[i], keyValues[i + 1]);
		}
		return result;
	}

	/**
	 * Predicate used as a search value; because of the Integer cast it only suits number fields
	 * such as QTY.
	 */
	private static final Callback<Object, Boolean> OVER_15 = value -> (Integer) value > 15;

	@Test
	void searchValMatchesEveryKey() {
		assertEquals(1, grid.searchVal(options("searchKey", "CODE", "searchVal", "B")));
		// Both keys must match: row 0 is apple but Y, so D at 3 is the first hit.
		assertEquals(3, grid.searchVal(options("searchKey", new String[] { "NAME", "USE_YN" }, "searchVal", new Object[] { "apple", "N" })));
		assertEquals(1, grid.searchVal(options("searchKey", "NAME", "searchVal", null)), "null matches a null field");
		// QTY over 15 together with Y leaves only C, index 2.
		assertEquals(2, grid.searchVal(options("searchKey", new String[] { "QTY", "USE_YN" }, "searchVal", new Object[] { OVER_15, "Y" })));
		assertEquals(3, grid.searchVal(options("searchKey", "NAME", "searchVal", "apple", "startIndex", 1)));
		// Start index 4 is past the last row, so nothing is found.
		assertEquals(-1, grid.searchVal(options("searchKey", "NAME", "searchVal", "apple", "startIndex", 4)));
		// Two keys with only one value match no row.
		assertEquals(-1, grid.searchVal(options("searchKey", new String[] { "NAME", "CODE" }, "searchVal", new Object[] { "apple" })));
		assertEquals(-1, grid.searchVal(options("searchKey", "QTY", "searchVal", 10L)), "Long 10 is no Integer 10");
		Callback<Map<String, Object>, Boolean> compareFn = row -> "cherry".equals(row.get("NAME"));
		// compareFn alone decides here: CODE A would give 0, but the cherry row 2 is returned.
		assertEquals(2, grid.searchVal(options("compareFn", compareFn, "searchKey", "CODE", "searchVal", "A")));
	}

	@Test
	void searchAnyValRowsAndSumWithTheFilter() {
		// Any one key may match, so B at 1 comes before cherry at 2.
		assertEquals(1, grid.searchAnyVal(options("searchKey", new String[] { "CODE", "NAME" }, "searchVal", new Object[] { "B", "cherry" })));
		assertEquals(List.of(0, 3), grid.searchRows(options("searchKey", "NAME", "searchVal", "apple")));
		assertEquals(List.of(1, 2, 3), grid.searchRows(options("searchKey", "QTY", "searchVal", OVER_15)));
		assertEquals(List.of(), grid.searchRows(options("searchKey", new String[] { "CODE" }, "searchVal", new Object[] { "A", "B" })));
		// Only the Y rows are summed: 10 + 30 = 40.
		assertEquals(40, grid.sumVal(options("searchKey", "USE_YN", "searchVal", "Y", "sumKey", "QTY")));
		assertEquals(0, grid.sumVal(options("searchKey", new String[] { "USE_YN" }, "searchVal", new Object[0], "sumKey", "QTY")));

		// The filter keeps B and D, which become indexes 0 and 1 of the filtered rows.
		fx(() -> grid.setFilterCallback(row -> "N".equals(row.get("USE_YN"))));
		assertEquals(1, grid.searchVal(options("searchKey", "CODE", "searchVal", "D")));
		// With ignoreFiltered the index is D's position among all four rows.
		assertEquals(3, grid.searchVal(options("searchKey", "CODE", "searchVal", "D", "ignoreFiltered", true)));
		assertEquals(-1, grid.searchAnyVal(options("searchKey", "CODE", "searchVal", "A")));
		assertEquals(60, grid.sumVal(options("searchKey", "USE_YN", "searchVal", "N", "sumKey", new String[] { "QTY" })));
		// With ignoreFiltered and a predicate that always accepts, all four quantities are added:
		// 10 + 20 + 30 + 40 = 100.
		assertEquals(100, grid.sumVal(options("searchKey", "CODE", "searchVal", (Callback<Object, Boolean>) value -> true, "sumKey", "QTY",
				"ignoreFiltered", true)));
	}
}
