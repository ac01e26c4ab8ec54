/*
 * Tests the built-in dialogs of WindowManager: alert, confirm, error, toast and progress. Before
 * each test the alert timeout is set to 300 ms and the main window is shown, and afterwards the
 * timeout goes back to 2000. A call that shows the message dialog returns only once that dialog
 * has closed. Tests therefore either let it time out, or queue the call with Platform.runLater and
 * press a button from the test thread while a CompletableFuture waits for the call to return.
 */
package oblafen.framework.views;

import static oblafen.framework.FxTestSupport.dialogNode;
import static oblafen.framework.FxTestSupport.fx;
import static oblafen.framework.FxTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

import oblafen.framework.FxTestSupport;
import oblafen.framework.config.GlobalProperties;
import oblafen.framework.controls.window.ChildWindow;
import oblafen.framework.controls.window.WindowManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BuiltInDialogTest {

	private final WindowManager windowManager = FxTestSupport.windowManager();

	private ChildWindow main;

	private ChildWindow messageDialog;

	@BeforeEach
	void showMain() {
		GlobalProperties.add("TIMEOUT_ALERT_WAIT", 300);
		main = FxTestSupport.showMainWindow();
		messageDialog = windowManager.getDialog(WindowManager.MESSAGE_DIALOG_ID);
	}

	@AfterEach
	void restoreTimeout() {
		GlobalProperties.add("TIMEOUT_ALERT_WAIT", 2000);
	}

	/**
	 * Queues the show call, waits for the dialog to appear and fires the named button. It then
	 * returns the result read right after the show call returned, waiting at most 10 s.
	 */
	private ButtonType pressWhileShown(Runnable show, String button) throws Exception {
		CompletableFuture<ButtonType> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			show.run();
			done.complete(windowManager.getMessageDialogResult());
		});
		waitFor(messageDialog::isVisible);
		fx(((Button) dialogNode(WindowManager.MESSAGE_DIALOG_ID, button))::fire);
		return done.get(10, TimeUnit.SECONDS);
	}

	@Test
	void alertClosesItselfAfterTheTimeoutUnlessInWaitMode() throws Exception {
		List<Boolean> closedOnFxThread = new CopyOnWriteArrayList<>();
		// The variable holds btnNo. The filter records which thread fires it, so one entry equal
		// to true means the timeout closed the alert by firing btnNo on the FX thread.
		Button ok = dialogNode(WindowManager.MESSAGE_DIALOG_ID, "btnNo");
		EventHandler<ActionEvent> closing = event -> closedOnFxThread.add(Platform.isFxApplicationThread());
		fx(() -> ok.addEventFilter(ActionEvent.ACTION, closing));
		long start = System.currentTimeMillis();
		// A non-waiting alert returns only after closing itself, so at least 300 ms, the
		// configured timeout, must have passed.
		fx(() -> windowManager.alert("저장되었습니다.", null, false));
		fx(() -> ok.removeEventFilter(ActionEvent.ACTION, closing));
		assertEquals(List.of(true), closedOnFxThread);
		assertTrue(System.currentTimeMillis() - start >= 300);
		assertFalse(messageDialog.isVisible());
		// An alert that closed itself reports OK, and the main window is active again.
		assertEquals(ButtonType.OK, windowManager.getMessageDialogResult());
		assertEquals("저장되었습니다.", ((Label) dialogNode(WindowManager.MESSAGE_DIALOG_ID, "lblMessage")).getText());
		assertSame(main, windowManager.getActiveWindow());

		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			// With wait mode true, the alert stays open past 900 ms, three times the timeout,
			// until btnNo is fired.
			windowManager.alert("확인하십시오.", "알림", true);
			done.complete(null);
		});
		waitFor(messageDialog::isVisible);
		FxTestSupport.sleep(900);
		assertTrue(messageDialog.isVisible(), "wait mode stays up");
		assertEquals("알림", ((Label) dialogNode(WindowManager.MESSAGE_DIALOG_ID, "lblTitle")).getText());
		fx(((Button) dialogNode(WindowManager.MESSAGE_DIALOG_ID, "btnNo"))::fire);
		done.get(10, TimeUnit.SECONDS);
		assertSame(main, windowManager.getActiveWindow());
	}

	@Test
	void alertBeforeAnyWindowIsActiveLeavesNoneActive() {
		// With no active window, the alert still closes itself and leaves the active window null.
		fx(() -> windowManager.setActiveWindow(null));
		fx(() -> windowManager.alert("시작합니다.", null, false));
		assertFalse(messageDialog.isVisible());
		assertNull(windowManager.getActiveWindow());
	}

	@Test
	void confirmAnswersTheButtonPressedAndErrorHasItsOwnTitle() throws Exception {
		// Yes answers YES and No answers NO; with a null title, confirm uses "확인".
		assertEquals(ButtonType.YES, pressWhileShown(() -> windowManager.confirm("삭제하시겠습니까?", null), "btnYes"));
		assertEquals("확인", ((Label) dialogNode(WindowManager.MESSAGE_DIALOG_ID, "lblTitle")).getText());
		assertEquals(ButtonType.NO, pressWhileShown(() -> windowManager.confirm("삭제하시겠습니까?", null), "btnNo"));
		assertSame(main, windowManager.getActiveWindow());

		// error uses the title "오류", hides btnYes and relabels btnNo as "확인"; pressing it gives
		// OK.
		assertEquals(ButtonType.OK, pressWhileShown(() -> windowManager.error("실패했습니다.", null, true), "btnNo"));
		assertEquals("오류", ((Label) dialogNode(WindowManager.MESSAGE_DIALOG_ID, "lblTitle")).getText());
		assertEquals("확인", ((Button) dialogNode(WindowManager.MESSAGE_DIALOG_ID, "btnNo")).getText());
		assertFalse(((Button) dialogNode(WindowManager.MESSAGE_DIALOG_ID, "btnYes")).isVisible());
	}

	@Test
	void toastShowsTheMessageAndHidesItself() {
		List<Boolean> hiddenOnFxThread = new CopyOnWriteArrayList<>();
		ChildWindow toast = windowManager.getDialog(WindowManager.TOAST_DIALOG_ID);
		ChangeListener<Boolean> hiding = (observable, oldValue, newValue) -> hiddenOnFxThread.add(Platform.isFxApplicationThread());
		fx(() -> windowManager.showToastDialog("전송 완료"));
		// The listener is added after the toast is shown, so it sees only the hide. One entry
		// equal to true means the toast hid itself on the FX thread.
		fx(() -> toast.visibleProperty().addListener(hiding));
		assertTrue(windowManager.isShowingToastDialog());
		assertEquals("전송 완료", ((Label) dialogNode(WindowManager.TOAST_DIALOG_ID, "lblMessage")).getText());
		waitFor(() -> !windowManager.isShowingToastDialog());
		fx(() -> toast.visibleProperty().removeListener(hiding));
		assertEquals(List.of(true), hiddenOnFxThread);
	}

	@Test
	void progressShowsUntilHidden() {
		fx(() -> windowManager.showProgressDialog("조회 중..."));
		assertTrue(windowManager.isShowingProgressDialog());
		assertEquals("조회 중...", ((Label) dialogNode(WindowManager.PROGRESS_DIALOG_ID, "lblMessage")).getText());
		// The progress image loaded without error.
		assertFalse(((ImageView) dialogNode(WindowManager.PROGRESS_DIALOG_ID, "imvProgress")).getImage().isError());
		fx(windowManager::hideProgressDialog);
		assertFalse(windowManager.isShowingProgressDialog());
	}
}
