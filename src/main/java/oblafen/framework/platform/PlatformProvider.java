/*
 * Defines the operations each platform implementation must supply. PlatformService finds the
 * implementations through ServiceLoader and passes every call to the first one it finds. getName
 * is compared with the two constants to tell Android from the desktop.
 */
package oblafen.framework.platform;

import java.util.Properties;

import javafx.stage.Stage;
import javafx.util.Callback;

public interface PlatformProvider {
	String PLATFORM_ANDROID = "Android";
	String PLATFORM_DESKTOP = "Desktop";

	String getName();
	Class<Object> loadExternalClass(String className);
	void init();
	void exit();
	void restart();
	Properties getGlobalProperties();
	void showSoftInput();
	void hideSoftInput();
	void vibrate(long milliseconds);
	void playSound(String name);
	void checkGrantedPermission();
	boolean isReceivePermissionResult();
	boolean isGrantedPermission();
	void showToast(String message);
	void hideToast();
	void showApplicationSettings();
	void addWindowActivateListener(Stage primaryStage, Callback<Boolean, Boolean> activateCallback);
	void setFullScreen();
}
