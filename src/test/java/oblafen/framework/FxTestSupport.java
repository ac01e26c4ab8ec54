package oblafen.framework;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.StackPane;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

import oblafen.framework.config.GlobalProperties;
import oblafen.framework.controls.window.ChildWindow;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.platform.PlatformService;
import oblafen.framework.support.OblafenAppSupport;

/**
 * Starts the headless FX toolkit once per test JVM and joins WindowManager to a stage the way an
 * application does.
 */
public final class FxTestSupport {

	private static boolean started = false;

	private FxTestSupport() {
	}

	public static synchronized void startToolkit() {
		if (started) {
			return;
		}
		CompletableFuture<Void> ready = new CompletableFuture<>();
		Platform.startup(() -> ready.complete(null));
		Platform.setImplicitExit(false);
		ready.join();
		started = true;
		fx(() -> {
			PlatformService.getInstance().init();
			GlobalProperties.init();
			Scene scene = new Scene(WindowManager.getInstance(), 1000, 700);
			scene.getStylesheets().add(OblafenAppSupport.class.getResource(
					OblafenAppSupport.getResourceFullName(GlobalProperties.getString("STYLESHEET_NAME"), false)).toExternalForm());
			Stage stage = new Stage();
			stage.setScene(scene);
			WindowManager.getInstance().setPrimaryStage(stage);
			stage.show();
			WindowManager.getInstance().createDefaultDialog();
		});
	}

	/** The application's window manager in its shown stage. */
	public static WindowManager windowManager() {
		startToolkit();
		return WindowManager.getInstance();
	}

	/** Shows the application window "TestMain" and makes it the active one. */
	public static ChildWindow showMainWindow() {
		WindowManager windowManager = windowManager();
		return fx(() -> {
			ChildWindow main = windowManager.getWindow("TestMain");
			if (main == null) {
				main = new ChildWindow("TestMain", "Main", new StackPane());
				windowManager.addWindow(main);
			} else {
				windowManager.showWindow(main);
			}
			return main;
		});
	}

	/** The node with the given fx:id in a built-in dialog. */
	@SuppressWarnings("unchecked")
	public static <T extends Node> T dialogNode(String dialogId, String nodeId) {
		return (T) fx(() -> windowManager().getDialog(dialogId).lookup("#" + nodeId));
	}

	/** The middle of the node on the screen. */
	public static Point2D center(Node node) {
		return fx(() -> node.localToScreen(node.getBoundsInLocal().getWidth() / 2, node.getBoundsInLocal().getHeight() / 2));
	}

	/** A click of the system's pointer in the middle of the node, with the keys given held. */
	public static void click(Node node, KeyCode... keys) {
		fx(() -> {
			Robot robot = new Robot();
			for (KeyCode key : keys) {
				robot.keyPress(key);
			}
			robot.mouseMove(center(node));
			robot.mouseClick(MouseButton.PRIMARY);
			for (KeyCode key : keys) {
				robot.keyRelease(key);
			}
		});
	}

	/** Runs on the FX thread and waits for the result; on the FX thread itself it runs at once. */
	public static <T> T fx(Callable<T> callable) {
		CompletableFuture<T> result = new CompletableFuture<>();
		if (Platform.isFxApplicationThread()) {
			try {
				return callable.call();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		Platform.runLater(() -> {
			try {
				result.complete(callable.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		try {
			return result.get(30, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void fx(Runnable runnable) {
		fx(() -> {
			runnable.run();
			return null;
		});
	}

	/** Waits until the condition, read on the FX thread, holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!fx(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			sleep(20);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
