/*
 * Checks the platform service on the desktop toolkit: the provider it picks, the display sizes it
 * publishes as system properties, class loading by name, window focus reports, full screen and
 * sound caching. The toolkit is started once before all tests, and tests that change a stage close
 * or reset it.
 */
package oblafen.framework.platform;

import static oblafen.framework.FxTestSupport.fx;
import static oblafen.framework.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.javafx.stage.WindowHelper;
import com.sun.javafx.tk.FocusCause;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import oblafen.framework.FxTestSupport;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.support.OblafenAppSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlatformServiceTest {

	private final PlatformService service = PlatformService.getInstance();

	@BeforeAll
	static void start() {
		FxTestSupport.startToolkit();
	}

	@Test
	void findsDesktopProviderAndInitSetsDisplayProperties() {
		assertTrue(service.isDesktop());
		assertFalse(service.isAndroid());
		assertEquals("Desktop", service.getName());

		for (String key : new String[] { "display.width", "display.height", "screen.width", "screen.height" }) {
			// Display and screen width and height must each be published under the
			// oblafen.framework.app. prefix as a positive number.
			assertTrue(Double.parseDouble(System.getProperty("oblafen.framework.app." + key)) > 0, key);
		}
	}

	@Test
	void loadExternalClassOfKnownAndUnknownClass() {
		assertEquals(String.class, service.loadExternalClass("java.lang.String"));
		// An unknown class name gives null instead of an exception.
		assertNull(service.loadExternalClass("oblafen.NoSuchClass"));
	}

	@Test
	void windowActivateListenerReportsFocusGainedAndLost() {
		List<Boolean> seen = new CopyOnWriteArrayList<>();
		Stage first = fx(() -> {
			Stage stage = new Stage();
			stage.setScene(new Scene(new Label("first"), 100, 100));
			service.addWindowActivateListener(stage, focused -> seen.add(focused));
			stage.show();
			return stage;
		});
		// Showing the stage delivers the first report, true.
		waitFor(() -> seen.contains(Boolean.TRUE));
		// the headless glass never reports a lost focus itself: report it the way the toolkit does
		fx(() -> WindowHelper.getPeerListener(first).changedFocused(false, FocusCause.DEACTIVATED));
		// Exactly one gained report and one lost report, in that order.
		assertEquals(List.of(true, false), seen);
		fx(first::close);
	}

	@Test
	void setFullScreenMaximizesPrimaryStage() {
		Stage primary = WindowManager.getInstance().getPrimaryStage();
		fx(service::setFullScreen);
		assertTrue(fx(primary::isMaximized));
		// Unmaximized again so later tests see a normal primary stage.
		fx(() -> primary.setMaximized(false));
	}

	@Test
	void playSoundCachesClipAndSkipsMissingOne() {
		fx(() -> service.playSound("beep.wav"));
		// A played clip is cached under AUDIOCLIP_ plus the file name.
		assertNotNull(OblafenAppSupport.getObject("AUDIOCLIP_beep.wav"));

		fx(() -> service.playSound("missing.wav"));
		// A file that cannot be found leaves no cache entry.
		assertNull(OblafenAppSupport.getObject("AUDIOCLIP_missing.wav"));
	}
}
