/*
 * Controls a toast message that hides itself after a timeout. Each onShown() starts a timer whose
 * task uses runSafe() to cancel the timer, clear the field and ask WindowManager to hide the
 * toast. onCloseRequest() cancels and clears a pending timer first, so the null check in the task
 * then skips the second hide. The delay is the TIMEOUT_ALERT_WAIT setting, the same one the
 * message dialog uses for its auto-close.
 */
package oblafen.framework.views;

import java.util.Timer;
import java.util.TimerTask;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import oblafen.framework.config.GlobalProperties;
import oblafen.framework.controls.window.ChildWindowEvent;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.support.OblafenAppSupport;
import oblafen.framework.support.OblafenControllerSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToastDialogController extends OblafenControllerSupport {

    private static final Logger logger = LoggerFactory.getLogger(ToastDialogController.class);

    @FXML
    private AnchorPane acpRoot;

    @FXML
    private VBox vbxDialog;

    @FXML
    private Label lblMessage;

    /**
     * Non-null only from onShown() until the timeout fires or a close request cancels it.
     */
    private Timer waitTimer;

    public void onInitialize(FXMLLoader loader, Parent root) throws Exception {
        super.onInitialize(loader, root);
    }

    public void onShown(ChildWindowEvent event) {
        waitTimer = new Timer();
        waitTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // UI Thread 에서 숨긴다. Skips hiding when onCloseRequest has already cancelled and
                // cleared the timer.
                OblafenAppSupport.runSafe(new Runnable() {

                    @Override
                    public void run() {
                        if (waitTimer != null) {
                            waitTimer.cancel();
                            waitTimer = null;

                            WindowManager.getInstance().hideToastDialog();
                        }
                    }

                });
            }

        }, GlobalProperties.getInteger("TIMEOUT_ALERT_WAIT"));
    }

    public void onCloseRequest(ChildWindowEvent event) {
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
    }

    public void initializeControls() {

    }

    public void setContentText(String text) {
        // Only the text is replaced; unlike the other dialogs, no new layout pass is requested
        // here.
        lblMessage.setText(text);
    }

}
