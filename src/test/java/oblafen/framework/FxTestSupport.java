package oblafen.framework;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

import oblafen.framework.config.GlobalProperties;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.platform.PlatformService;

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
			Stage stage = new Stage();
			stage.setScene(new Scene(WindowManager.getInstance(), 1000, 700));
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

	public static <T> T fx(Callable<T> callable) {
		CompletableFuture<T> result = new CompletableFuture<>();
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
