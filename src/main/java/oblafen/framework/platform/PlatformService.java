/*
 * Gives the application one access point to the platform implementation. getInstance creates the
 * single instance lazily under synchronization, and the constructor scans the ServiceLoader once
 * to choose a provider. Every method then forwards to that provider. When none was found, void
 * methods do nothing, boolean queries return false, getName returns "unknown platform",
 * loadExternalClass returns null and getGlobalProperties returns empty Properties.
 */
package oblafen.framework.platform;

import java.util.Iterator;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.logging.Logger;

import javafx.stage.Stage;
import javafx.util.Callback;

public class PlatformService implements PlatformProvider {
	private static PlatformService instance = null;
	private final ServiceLoader<PlatformProvider> serviceLoader;
	/**
	 * Stays null if no implementation was found, and is not changed after the constructor.
	 */
	private PlatformProvider provider;
	
	public static synchronized PlatformService getInstance() {
		if (instance == null) {
			instance = new PlatformService();
		}
		
		return instance;
	}
	
	private PlatformService() {
		Logger logger = Logger.getLogger(PlatformService.class.getName());
		
		// Finds the implementations registered as services of PlatformProvider, using the thread
		// context class loader.
		serviceLoader = ServiceLoader.load(PlatformProvider.class);
		Iterator<PlatformProvider> iterator = serviceLoader.iterator();
		
		// Only the first provider found is used; any further ones are logged and ignored.
		while (iterator.hasNext()) {
			if (provider == null) {
				provider = iterator.next();
				logger.info(String.format("Using PlatformProvider: %s", provider.getClass().getName()));
				continue;
			}
			logger.info(String.format("This PlatformProvider is ignored: %s", iterator.next().getClass().getName()));
		}

		if (provider == null) {
			logger.severe("No PlatformProvider implementation could be found!");
		}
	}
	
	public boolean isAndroid() {
		// A provider whose getName returns "Desktop" makes isDesktop true and isAndroid false, and
		// any other name makes both false.
		return provider == null ? false : PLATFORM_ANDROID.equals(provider.getName());
	}
	
	public boolean isDesktop() {
		return provider == null ? false : PLATFORM_DESKTOP.equals(provider.getName());
	}

	@Override
	public String getName() {
		return provider == null ? "unknown platform" : provider.getName();
	}
	
	@Override
	public Class<Object> loadExternalClass(String className) {
		return provider == null ? null : provider.loadExternalClass(className);
	}
	
	@Override
	public void init() {
		if (provider == null) {return;}
		provider.init();
	}
	
	@Override
	public void exit() {
		if (provider == null) {return;}
		provider.exit();
	}
	
	@Override
	public void restart() {
		if (provider == null) {return;}
		provider.restart();
	}
	
	@Override
	public Properties getGlobalProperties() {
		Properties result = null;
		
		if (provider != null) {
			result = provider.getGlobalProperties();
		}
		
		// A null result from the provider is replaced with empty Properties, so callers never
		// receive null.
		return result == null ? new Properties() : result;
	}

	@Override
	public void showSoftInput() {
		if (provider == null) {return;}
		provider.showSoftInput();
	}

	@Override
	public void hideSoftInput() {
		if (provider == null) {return;}
		provider.hideSoftInput();
	}

	@Override
	public void vibrate(long milliseconds) {
		if (provider == null) {return;}
		provider.vibrate(milliseconds);		
	}
	
	@Override
	public void playSound(String name) {
		if (provider == null) {return;}
		provider.playSound(name);		
	}
	
	@Override
	public void checkGrantedPermission() {
		if (provider == null) {return;}
		provider.checkGrantedPermission();
	}

	@Override
	public boolean isReceivePermissionResult() {
		// Returns false when there is no provider, while the desktop provider itself answers true.
		if (provider == null) {return false;}
		return provider.isReceivePermissionResult();
	}

	@Override
	public boolean isGrantedPermission() {
		if (provider == null) {return false;}
		return provider.isGrantedPermission();
	}

	@Override
	public void showToast(String message) {
		if (provider == null) {return;}
		provider.showToast(message);
	}

	@Override
	public void hideToast() {
		if (provider == null) {return;}
		provider.hideToast();
	}

	@Override
	public void showApplicationSettings() {
		if (provider == null) {return;}
		provider.showApplicationSettings();
	}

	@Override
	public void addWindowActivateListener(Stage primaryStage, Callback<Boolean, Boolean> activateCallback) {
		if (provider == null) {return;}
		provider.addWindowActivateListener(primaryStage, activateCallback);
	}
	
	@Override
	public void setFullScreen() {
		if (provider == null) {return;}
		provider.setFullScreen();
	}
}
