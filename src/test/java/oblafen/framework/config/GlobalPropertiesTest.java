/*
 * Checks that GlobalProperties.init lays defaults, the packaged file and an external file over one
 * another, and that the typed getters fall back on bad input. Any test that moves user.dir gets it
 * put back, and init runs again afterwards.
 */
package oblafen.framework.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlobalPropertiesTest {

	/**
	 * Read when JUnit creates the instance, before a test changes the property.
	 */
	private final String userDir = System.getProperty("user.dir");

	@AfterEach
	void restore() {
		System.setProperty("user.dir", userDir);
		GlobalProperties.init();
	}

	@Test
	void initWritesDefaultsThenBundledThenExternalFile(@TempDir Path root) throws Exception {
		GlobalProperties.init();
		assertEquals("framework/css/OblafenApplication.css", GlobalProperties.getString("STYLESHEET_NAME"));
		assertEquals(150, GlobalProperties.getInteger("SHOW_WINDOW_ANIMATION_DURATION"), "desktop durations");
		assertEquals(100, GlobalProperties.getInteger("SOCKET_READ_TIMEOUT"), "bundled file");

		// The external file goes in a config folder under a temporary user.dir, and init runs
		// again so that it reads that file.
		Files.createDirectories(root.resolve("config"));
		Files.writeString(root.resolve("config/config-globals.properties"),
				"TIMEOUT_ALERT_WAIT=700\nSOCKET_READ_TIMEOUT=50\nUSE_FULL_SCREEN=TRUE\n");
		System.setProperty("user.dir", root.toString());
		GlobalProperties.init();

		assertEquals(700, GlobalProperties.getInteger("TIMEOUT_ALERT_WAIT"));
		// 50 replacing the packaged 100 shows that the external file wins. TIMEOUT_ACT, which the
		// file leaves out, keeps its default of 300, and TRUE in capitals still reads as true.
		assertEquals(50, GlobalProperties.getInteger("SOCKET_READ_TIMEOUT"));
		assertTrue(GlobalProperties.getBoolean("USE_FULL_SCREEN"));
		assertEquals(300, GlobalProperties.getInteger("TIMEOUT_ACT"), "untouched default");
	}

	@Test
	void typedGettersFallBackForMissingOrMalformedValues() {
		GlobalProperties.add("MALFORMED_INT", "12x");
		GlobalProperties.add("DOUBLE_INT", 1.5d);
		GlobalProperties.add("YES_FLAG", "Y");

		assertEquals(7, GlobalProperties.getInteger("MISSING_KEY", 7));
		assertEquals(0, GlobalProperties.getInteger("MISSING_KEY"));
		// A value that is not a whole integer gives the default, so "12x" and the double 1.5 both
		// return 9. "Y" does not count as true, even when true is the default.
		assertEquals(9, GlobalProperties.getInteger("MALFORMED_INT", 9));
		assertEquals(9, GlobalProperties.getInteger("DOUBLE_INT", 9));
		assertNull(GlobalProperties.getString("MISSING_KEY"));
		assertEquals("d", GlobalProperties.getString("MISSING_KEY", "d"));
		assertTrue(GlobalProperties.getBoolean("MISSING_KEY", true));
		assertFalse(GlobalProperties.getBoolean("YES_FLAG", true));
	}
}
