/*
 * Controls a progress dialog that shows an animated loading image beside a message.
 * initializeControls() loads the image from the application's resources, and setContentText()
 * swaps the message and asks the root to lay out again so the dialog fits the new text. The show
 * and close hooks do nothing, so the dialog stays until something else hides it.
 */
package oblafen.framework.views;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import oblafen.framework.controls.window.ChildWindowEvent;
import oblafen.framework.support.OblafenAppSupport;
import oblafen.framework.support.OblafenControllerSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressDialogController extends OblafenControllerSupport {

    private static final Logger logger = LoggerFactory.getLogger(ProgressDialogController.class);

    @FXML
    private VBox vbxRoot;

    @FXML
    private HBox hbxDialog;

    @FXML
    private Label lblMessage;

    @FXML
    private ImageView imvProgress;

    public void onInitialize(FXMLLoader loader, Parent root) throws Exception {
        super.onInitialize(loader, root);
    }

    public void onShown(ChildWindowEvent event) {

    }

    public void onCloseRequest(ChildWindowEvent event) {

    }

    public void initializeControls() {
        // The animated loading image is looked up by file name through OblafenAppSupport.
        imvProgress.setImage(OblafenAppSupport.getResourceImage("loading32.gif"));
    }

    public void setContentText(String text) {
        lblMessage.setText(text);
        vbxRoot.requestLayout();
    }

}
