/*
 * Carries out the platform operations for a desktop JavaFX application. init must run first,
 * because it creates the shared static logger that restart, loadExternalClass, getGlobalProperties
 * and playSound use when they fail, and it records the primary screen sizes as system properties.
 * Global properties are read from a bundled resource and then from an optional file in the config
 * directory, so keys in the external file override the bundled ones. Soft input, toasts, vibration
 * and application settings do nothing here, and both permission queries report true.
 */
package oblafen.framework.platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Properties;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Rectangle2D;
import javafx.scene.media.AudioClip;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Callback;

import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.support.OblafenAppSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopPlatformProvider implements PlatformProvider {
	/**
	 * Assigned only in init, so any method that logs needs init to have run before it.
	 */
	private static Logger logger;

	@Override
	public void init() {
		logger = LoggerFactory.getLogger(DesktopPlatformProvider.class);
		setSystemProperties();		
	}
	
	@Override
	public void exit() {
		try {
			// The HTTP client is closed before the JavaFX platform exits, and any failure while
			// closing is swallowed so that shutdown still goes ahead.
			OblafenAppSupport.getConfiguration().getHttpClient().close();
		} catch (Exception ex) {
		}
		
		Platform.exit();
	}
	
	@Override
	public void restart() {
		// Outside the runtime, restart only exits and starts no new process.
		if (!OblafenAppSupport.isRuntime()) {
			this.exit();
			return;
		}
		
		try {
			final File appRoot = new File(OblafenAppSupport.getRootPath());
			
			// Keeps entries whose names end in ".exe" in any letter case, such as "App.EXE".
			final String[] exeFiles = appRoot.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return (name.toLowerCase().endsWith(".exe"));
				}
			});
			
			// Only the first listed executable is started, and File.list does not promise any
			// particular order.
			if (exeFiles.length > 0) {
				// The executable runs with the application root as its working directory, and the
				// null environment makes it inherit this process's environment.
				Runtime.getRuntime().exec(new String[] {OblafenAppSupport.getPathName(appRoot.getAbsolutePath(), exeFiles[0])}, null, appRoot);
			}
			
		} catch (Exception ex) {
			logger.error(OblafenAppSupport.getErrorMessage("Restart application error", ex));
		} finally {
			// Runs whether the launch worked, no executable was found or an error occurred, so
			// this process always shuts down after trying to start its replacement.
			this.exit();
		}		
	}
	
	@Override
	public String getName() {
		return PLATFORM_DESKTOP;
	}
	
	@Override
	public Class<Object> loadExternalClass(String className) {
		Class<Object> result = null;
		
		try {
			// On any failure the error is logged and null is returned, so callers must check the
			// result.
			result = (Class<Object>)Class.forName(className);
		} catch (Exception ex) {
			logger.error(OblafenAppSupport.getErrorMessage("Load external class error", ex));
		}
		
		return result;
	}

	@Override
	public Properties getGlobalProperties() {
		final Properties result = new Properties();
		
		InputStream propInput = null;
		try {
			propInput = OblafenAppSupport.getResourceStream("framework/config/config-globals.properties");
			// The bundled defaults are loaded first.
			result.load(propInput);
		} catch (Exception e) {
			logger.error(OblafenAppSupport.getErrorMessage("[Internal]Load global properties error", e));
		} finally {
			OblafenAppSupport.closeObject(propInput);
		}
		
		// Loaded into the same Properties after the bundled file, so a repeated key takes the
		// external value: with a=1 bundled and a=2 external, the result holds a=2. If the file is
		// missing, this step is skipped without logging.
		File externalPropFile = new File(OblafenAppSupport.getPathName(OblafenAppSupport.getConfigPath(), "config-globals.properties"));
		if (externalPropFile.exists()) {
			try {
				propInput = new FileInputStream(externalPropFile);
				result.load(propInput);
			} catch (Exception ex) {
				logger.error(OblafenAppSupport.getErrorMessage("[External]Load global properties error", ex));
			} finally {
				OblafenAppSupport.closeObject(propInput);
			}
		}
		
		return result;
	}

	@Override
	public void showSoftInput() {
	}

	@Override
	public void hideSoftInput() {
	}

	@Override
	public void checkGrantedPermission() {
	}

	@Override
	public boolean isReceivePermissionResult() {
		// The desktop has no runtime permission request, so both queries answer as if the result
		// arrived and was granted.
		return true;
	}

	@Override
	public boolean isGrantedPermission() {
		return true;
	}

	@Override
	public void showToast(String message) {
	}

	@Override
	public void hideToast() {
	}

	@Override
	public void showApplicationSettings() {
	}

	@Override
	public void addWindowActivateListener(Stage primaryStage, final Callback<Boolean, Boolean> activateCallback) {
		// A null stage or null callback makes the call do nothing.
		if (primaryStage == null || activateCallback == null) {
			return;
		}
		
		primaryStage.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Passes the new focus state, true when the stage gains focus and false when it
				// loses it. The callback's return value is ignored.
				activateCallback.call(newValue);
			}
		});		
	}

	@Override
	public void vibrate(long milliseconds) {
		//not yet implement
	}
	
	@Override
	public void playSound(String name) {
		// Clips are cached per sound name, for example "click.wav" under "AUDIOCLIP_click.wav", so
		// each file is loaded only on its first play.
		final String audioClipKey = "AUDIOCLIP_" + name;
		AudioClip audioClip = null;
		
		try {
			audioClip = (AudioClip)OblafenAppSupport.getObject(audioClipKey);
			
			if (audioClip == null) {
				// If the resource is not on the classpath, getResource returns null and the
				// exception that follows is handled by the catch block below.
				audioClip = new AudioClip(getClass().getResource(OblafenAppSupport.getPathName("/assets/oblafen/", "framework/sounds", name)).toExternalForm());
				OblafenAppSupport.setObject(audioClipKey, audioClip);
			}
			
			audioClip.play();
		} catch (Exception e) {
			// Clears the cache entry after a failure, so the next call tries to load the clip
			// again.
			OblafenAppSupport.setObject(audioClipKey, null);
			logger.error(OblafenAppSupport.getErrorMessage("Play sound error : ", e));
		}
	}
	
	private void setSystemProperties() {
		// Full bounds cover the whole screen, while visual bounds leave out areas such as the
		// taskbar. The display.* properties take the visual size and the screen.* properties take
		// the full size.
		Rectangle2D screenBounds = Screen.getPrimary().getBounds();
		Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
		String width = Double.toString(visualBounds.getWidth());
		String height = Double.toString(visualBounds.getHeight());
		
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append("Desktop Display Size Information")
		.append("\n    primary.screen.bounds=").append(screenBounds)
		.append("\n    primary.visual.bounds=").append(visualBounds);
		logger.info(sbBuffer.toString());
		
		System.setProperty("oblafen.framework.app.display.width", width);
		System.setProperty("oblafen.framework.app.display.height", height);
		System.setProperty("oblafen.framework.app.screen.width", Double.toString(screenBounds.getWidth()));
		System.setProperty("oblafen.framework.app.screen.height", Double.toString(screenBounds.getHeight()));
		
		sbBuffer.setLength(0);
		sbBuffer.append("Oblafen Framework System Properties");
		// Logs every property starting with "oblafen.framework", including the four just set.
		for(Object key : System.getProperties().keySet()) {
			if (((String)key).startsWith("oblafen.framework")) {
				sbBuffer.append("\n    ").append(key).append("=").append(System.getProperty((String)key));
			}
		}
		logger.info(sbBuffer.toString());	
	}
 
	@Override
	public void setFullScreen() {
		// Maximizes the primary stage held by WindowManager rather than switching to JavaFX
		// full-screen mode.
		WindowManager.getInstance().getPrimaryStage().setMaximized(true);
	}

}
