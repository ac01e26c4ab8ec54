/*
 * Drives a modal message dialog that acts as an alert, an error or a yes/no confirmation, and
 * reports the chosen ButtonType to WindowManager. An init*Style() method calls setDialogStyle(),
 * which stores the type, presets a result and decides which buttons show. In alert and error modes
 * btnYes is hidden and btnNo serves as the OK button. Unless waitMode is set, onShown() starts a
 * timer that fires btnNo after the configured timeout, and onCloseRequest() cancels that timer.
 * Both buttons record a result and clear the showing flag; the key handlers keep Tab focus between
 * the buttons and map Escape to btnNo.
 */
package oblafen.framework.views;

import java.util.Timer;
import java.util.TimerTask;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

import oblafen.framework.config.GlobalProperties;
import oblafen.framework.controls.window.ChildWindowEvent;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.support.OblafenAppSupport;
import oblafen.framework.support.OblafenControllerSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageDialogController extends OblafenControllerSupport {

    private static final Logger logger = LoggerFactory.getLogger(MessageDialogController.class);

    @FXML
    private VBox vbxRoot;

    @FXML
    private VBox vbxDialog;

    @FXML
    private Button btnYes;

    @FXML
    private Button btnNo;

    @FXML
    private Label lblTitle;

    @FXML
    private Label lblMessage;

    /**
     * Holds DT_ALERT, DT_ERROR or DT_CONFIRM, set by setDialogStyle(). The button handlers read it
     * when they fire, not when they are installed.
     */
    private int dialogType;

    /**
     * When true, an alert or error stays open until the user answers, and the auto-close timer is
     * not started.
     */
    private boolean waitMode;

    /**
     * Non-null only while an auto-close is pending. The timer task and onCloseRequest() both clear
     * it, so only the first one to run acts.
     */
    private Timer waitTimer;

    private final int DT_ALERT = 1;

    private final int DT_ERROR = 2;

    private final int DT_CONFIRM = 3;

    public void onInitialize(FXMLLoader loader, Parent root) throws Exception {
        super.onInitialize(loader, root);
    }

    public void onShown(ChildWindowEvent event) {
        logger.debug(logger.getName() + " shown...");

        if (dialogType == DT_ALERT || dialogType == DT_ERROR) {
            if (!waitMode) {
                // closes the dialog automatically after the configured timeout
                waitTimer = new Timer();
                waitTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // UI Thread 에서 닫는다. The task cancels its own timer so the timer thread
                        // ends. The null check skips both when onCloseRequest already cancelled it.
                        OblafenAppSupport.runSafe(new Runnable() {

                            @Override
                            public void run() {
                                if (waitTimer != null) {
                                    waitTimer.cancel();
                                    waitTimer = null;

                                    btnNo.fire();
                                }
                            }

                        });
                    }

                }, GlobalProperties.getInteger("TIMEOUT_ALERT_WAIT"));
            }

            // Alert and error dialogs show only btnNo, so it takes the focus; confirmations focus
            // btnYes.
            OblafenAppSupport.setFocus(btnNo);

        } else {
            OblafenAppSupport.setFocus(btnYes);
        }
    }

    public void onCloseRequest(ChildWindowEvent event) {
        logger.debug(logger.getName() + " close request...");

        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
    }

    public void initializeControls() {
        // Binding managed to visible takes the hidden btnYes out of the layout in alert and error
        // modes, so it leaves no gap.
        btnYes.managedProperty().bind(btnYes.visibleProperty());

        btnYes.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                WindowManager windowManager = WindowManager.getInstance();
                windowManager.setMessageDialogResult(ButtonType.YES);
                windowManager.setShowingMessageDialog(false);
            }

        });

        btnYes.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                // Shift+Tab from btnYes wraps around to btnNo. Plain Tab is not handled here.
                if (KeyCode.TAB.equals(event.getCode()) && event.isShiftDown()) {
                    event.consume();
                    OblafenAppSupport.setFocus(btnNo);
                    return;
                }

                if (KeyCode.ESCAPE.equals(event.getCode())) {
                    event.consume();
                    btnNo.fire();
                    return;
                }

                // Enter is handled only when the property is explicitly set to false; with its
                // default of true, this handler ignores Enter.
                if (!GlobalProperties.getBoolean("USE_MESSAGE_DIALOG_ENTER_KEY_DISABLE", true) && KeyCode.ENTER.equals(event.getCode())) {
                    event.consume();
                    btnYes.fire();
                    return;
                }
            }

        });

        btnNo.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                WindowManager windowManager = WindowManager.getInstance();
                // In alert and error modes btnNo stands for OK, so it reports OK; in confirm mode
                // it reports NO.
                windowManager.setMessageDialogResult((dialogType == DT_ALERT || dialogType == DT_ERROR) ? ButtonType.OK : ButtonType.NO);
                windowManager.setShowingMessageDialog(false);
            }

        });

        btnNo.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                if (dialogType == DT_ALERT || dialogType == DT_ERROR) {
                    // Tab, with or without Shift, keeps focus on the only visible button.
                    if (KeyCode.TAB.equals(event.getCode())) {
                        event.consume();
                        OblafenAppSupport.setFocus(((Button) event.getSource()));
                        return;
                    }

                } else {
                    // In confirm mode, plain Tab from btnNo goes to btnYes, mirroring Shift+Tab on
                    // btnYes.
                    if (KeyCode.TAB.equals(event.getCode()) && !event.isShiftDown()) {
                        event.consume();
                        OblafenAppSupport.setFocus(btnYes);
                        return;
                    }
                }

                if (KeyCode.ESCAPE.equals(event.getCode())) {
                    event.consume();
                    btnNo.fire();
                    return;
                }

                // When enabled, Enter fires btnYes even while btnNo has focus, or btnNo (OK) when
                // btnYes is hidden in alert and error mode.
                if (!GlobalProperties.getBoolean("USE_MESSAGE_DIALOG_ENTER_KEY_DISABLE", true) && KeyCode.ENTER.equals(event.getCode())) {
                    event.consume();
                    (btnYes.isVisible() ? btnYes : btnNo).fire();
                    return;
                }
            }

        });
    }

    public void initAlertStyle() {
        setDialogStyle(DT_ALERT, false);
    }

    /**
     * Passing true keeps the alert open until the user answers instead of closing it on the timer.
     */
    public void initAlertStyle(boolean waitMode) {
        setDialogStyle(DT_ALERT, waitMode);
    }

    public void initErrorStyle() {
        setDialogStyle(DT_ERROR, false);
    }

    public void initErrorStyle(boolean waitMode) {
        setDialogStyle(DT_ERROR, waitMode);
    }

    public void initConfirmStyle() {
        setDialogStyle(DT_CONFIRM, false);
    }

    private void setDialogStyle(int dialogType, boolean waitMode) {
        this.dialogType = dialogType;
        this.waitMode = waitMode;

        WindowManager windowManager = WindowManager.getInstance();

        if (dialogType == DT_ALERT || dialogType == DT_ERROR) {
            // Presets the result before any button is pressed: OK for alerts and errors, NO for
            // confirmations.
            windowManager.setMessageDialogResult(ButtonType.OK);

            btnYes.setVisible(false);

            btnNo.setText("확인");

        } else {
            windowManager.setMessageDialogResult(ButtonType.NO);

            btnYes.setVisible(true);

            btnNo.setText("아니오");
        }
    }

    public void setTitleText(String text) {
        lblTitle.setText(text);
        // Asks the root to lay out again, so the dialog's size follows the length of the new text.
        vbxRoot.requestLayout();
    }

    public void setContentText(String text) {
        lblMessage.setText(text);
        vbxRoot.requestLayout();
    }

}
