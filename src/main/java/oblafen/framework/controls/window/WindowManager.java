/*
 * Hosts the application's title bar and an AnchorPane in which every in-app child window and
 * built-in dialog is laid out, as a lazily created singleton. Child windows are tracked in an
 * insertion-ordered map whose last entry is the most recently shown one: showWindow moves a window
 * to the end, and removeWindow re-shows whichever entry is then last. Five dialogs are loaded from
 * FXML on demand and added hidden straight to the container. Each has its own show, hide and query
 * methods, and the message dialog blocks its caller in a nested event loop while a helper thread
 * polls a shared volatile flag. All placement passes through the five-argument moveTo, which keeps
 * non-modal windows below the title bar and pulls windows that start past the container's far
 * edges back inside.
 */
package oblafen.framework.controls.window;

import com.sun.javafx.tk.Toolkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import oblafen.framework.controls.grid.GridDataSet;
import oblafen.framework.platform.PlatformService;
import oblafen.framework.support.OblafenAppSupport;
import oblafen.framework.support.OblafenControllerSupport;
import oblafen.framework.views.MessageDialogController;
import oblafen.framework.views.ProgressDialogController;
import oblafen.framework.views.ToastDialogController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The public dialog methods silently do nothing, or confirm answers NO, when the matching dialog
 * was never created, so createDefaultDialog must run first.
 */
public class WindowManager extends VBox {
    private static final Logger logger = LoggerFactory.getLogger(WindowManager.class);
    /**
     * These ids serve both as the ids given to the built-in ChildWindows and as the keys accepted
     * by createDefaultDialog and getDialog.
     */
    public static final String MESSAGE_DIALOG_ID = "MessageDialog";
    public static final String PROGRESS_DIALOG_ID = "ProgressDialog";
    public static final String TOAST_DIALOG_ID = "ToastDialog";
    public static final String LOGIN_DIALOG_ID = "LoginDialog";
    public static final String COPY_AND_SEARCH_DIALOG_ID = "CopyAndSearchDialog";

    private Stage primaryStage = null;
    private AnchorPane container = null;
    private Image defaultWindowIcon = null;
    private Label loadingMessageLabel = null;
    private Label userButton = null;
    private Label closeButton = null;
    private Label logoutButton = null;

    /**
     * The vertical space reserved for the title bar. moveTo never places a non-modal window above
     * it.
     */
    private double containerTopOffset = 0;

    private final Object lockMessageDialog = new Object();
    /**
     * Polled by the helper thread in showMessageDialog; the blocked caller resumes only after some
     * caller sets it back to false.
     */
    private volatile boolean showingMessageDialog = false;
    /**
     * Read by confirm once the wait ends. Nothing in this class clears it between calls, so
     * confirm returns whatever value was last stored.
     */
    private ButtonType messageDialogResult;
    private ChildWindow messageDialog = null;
    private ChildWindow toastDialog = null;
    private ChildWindow progressDialog = null;
    private ChildWindow loginDialog = null;
    private ChildWindow copyAndSearchDialog = null;

    /**
     * When true, showWindow hides every tracked window before showing its target, so one window is
     * visible at a time.
     */
    private boolean singleWindowMode = true;
    private ChildWindow activeWindow = null;
    /**
     * Keyed by window id, in insertion order. The built-in dialogs are added to the container
     * directly and are never put in this map here.
     */
    private final Map<String, ChildWindow> windows = new LinkedHashMap<>();

    private static WindowManager instance = null;

    /**
     * Synchronized so that concurrent first calls build a single instance; init runs exactly once,
     * right after construction.
     */
    public synchronized static WindowManager getInstance() {
        if (instance == null) {
            instance = new WindowManager();
            instance.init();
        }
        return instance;
    }

    private WindowManager() {

    }

    private void init() {
        this.setAlignment(Pos.TOP_LEFT);
        this.getStyleClass().add("window-manager");
        this.createContainer();
    }

    /**
     * The container grows to fill all vertical space left in this VBox. The title bar is anchored
     * to its top, left and right edges, so child windows added later share the same pane and can
     * cover it.
     */
    private void createContainer() {
        container = new AnchorPane();
        if (PlatformService.getInstance().isAndroid()) {
            container.getStyleClass().addAll("android", "ctrRoot");
        } else {
            container.getStyleClass().addAll("desktop", "ctrRoot");
        }
        VBox.setVgrow(container, Priority.ALWAYS);
        this.getChildren().add(container);

        VBox vbxTitleBar = new VBox();
        vbxTitleBar.setFillWidth(true);
        HBox hbxTitleBar = createTitleBar();
        hbxTitleBar.getStyleClass().add("ctrTopTitlebar");
        Label lblTitleBarLine = new Label();
        lblTitleBarLine.setMaxWidth(Double.MAX_VALUE);
        lblTitleBarLine.getStyleClass().addAll("lblTopTitlebarLine");
        vbxTitleBar.getChildren().addAll(hbxTitleBar, lblTitleBarLine);
        AnchorPane.setTopAnchor(vbxTitleBar, 0D);
        AnchorPane.setRightAnchor(vbxTitleBar, 0D);
        AnchorPane.setLeftAnchor(vbxTitleBar, 0D);
        container.getChildren().addAll(vbxTitleBar);

        // A fixed value, not measured from the title bar's actual layout, so a restyled title bar
        // of a different height will not move this limit.
        containerTopOffset = 39D;
    }

    /**
     * Builds the row of logo, loading label and right-aligned buttons. The loading label starts
     * hidden and unmanaged, so it takes no width until showTitleBarMessage runs.
     */
    private HBox createTitleBar() {
        HBox result = new HBox();
        result.setFillHeight(true);

        Label lblLogo = new Label("", OblafenAppSupport.getResourceImageView("logo.png", true, -1D));
        lblLogo.setMinWidth(150);
        lblLogo.setMaxWidth(Double.MAX_VALUE);

        // LOADING MESSAGE
        loadingMessageLabel = new Label("", OblafenAppSupport.getResourceImageView("loading16.gif", true, -1D));
        loadingMessageLabel.getStyleClass().addAll("stySpecial");
        loadingMessageLabel.setMinWidth(100D);
        loadingMessageLabel.setMaxHeight(Double.MAX_VALUE);
        loadingMessageLabel.setVisible(false);
        loadingMessageLabel.setManaged(false);
        loadingMessageLabel.setAlignment(Pos.CENTER);
        loadingMessageLabel.setPadding(new Insets(0, 0, 0, 20));
        HBox.setHgrow(loadingMessageLabel, Priority.SOMETIMES);

        HBox buttonContainer = new HBox();
        buttonContainer.setSpacing(5D);
        buttonContainer.setPadding(new Insets(4D));
        buttonContainer.setFillHeight(true);
        buttonContainer.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(buttonContainer, Priority.ALWAYS);

        // The three buttons are plain Labels with no handlers attached here; callers wire them up
        // through the getters below.
        userButton = new Label("사용자", OblafenAppSupport.getResourceImageView("login24.png", true, -1D));
        userButton.setMinWidth(110D);
        userButton.setTextOverrun(OverrunStyle.ELLIPSIS);
        userButton.setMaxHeight(Double.MAX_VALUE);
        HBox.setHgrow(userButton, Priority.ALWAYS);

        closeButton = new Label("종료");
        closeButton.getStyleClass().add("btnSpecial");
        closeButton.setMinWidth(70D);
        closeButton.setMaxHeight(Double.MAX_VALUE);

        logoutButton = new Label("로그아웃");
        logoutButton.getStyleClass().add("btnNormal");
        logoutButton.setMinWidth(70D);
        logoutButton.setMaxHeight(Double.MAX_VALUE);

        buttonContainer.getChildren().addAll(userButton, closeButton, logoutButton);

        result.getChildren().addAll(lblLogo, loadingMessageLabel, buttonContainer);
        return result;
    }

    public Label getUserButton() {
        return userButton;
    }

    public Label getCloseButton() {
        return closeButton;
    }

    public Label getLogoutButton() {
        return logoutButton;
    }

    public Stage getPrimaryStage() {
        return primaryStage;
    }

    public void setPrimaryStage(Stage primaryStage) {
        this.primaryStage = primaryStage;
    }

    /**
     * The path is resolved against this class's resources. A missing resource gives a null URL, so
     * load fails and the calling create method logs the error.
     */
    private FXMLLoader getLoader(String resFullName) {
        return new FXMLLoader(this.getClass().getResource(resFullName));
    }
    /**
     * Builds all five dialogs. Each creator returns at once if its dialog already exists, so
     * calling this again adds no duplicate nodes.
     */
    public void createDefaultDialog() {
        this.createMessageDialog();
        this.createToastDialog();
        this.createProgressDialog();
        this.createCopyAndSearchDialog();
        this.createLoginDialog();
    }

    /**
     * Ids that match none of the constants are skipped without notice. A null id throws
     * NullPointerException, because a switch on a null String does so.
     */
    public void createDefaultDialog(String... dialogIds) {
        for(String dialogId : dialogIds) {
            switch (dialogId) {
                case MESSAGE_DIALOG_ID : this.createMessageDialog(); break;
                case LOGIN_DIALOG_ID : this.createLoginDialog(); break;
                case PROGRESS_DIALOG_ID : this.createProgressDialog(); break;
                case TOAST_DIALOG_ID : this.createToastDialog(); break;
                case COPY_AND_SEARCH_DIALOG_ID : this.createCopyAndSearchDialog(); break;
            }
        }
    }

    /**
     * Returns null for an unknown id or for a dialog not yet created; a null id throws
     * NullPointerException from the switch.
     */
    public ChildWindow getDialog(String dialogId) {
        ChildWindow result = null;
        switch (dialogId) {
            case MESSAGE_DIALOG_ID : result = messageDialog; break;
            case LOGIN_DIALOG_ID : result = loginDialog; break;
            case PROGRESS_DIALOG_ID : result = progressDialog; break;
            case TOAST_DIALOG_ID : result = toastDialog; break;
            case COPY_AND_SEARCH_DIALOG_ID : result = copyAndSearchDialog; break;
        }
        return result;
    }

    public ChildWindow getActiveWindow() {
        return activeWindow;
    }

    /**
     * null means that no window is active.
     */
    public void setActiveWindow(ChildWindow activeWindow) {
        logger.debug("ACTIVE WINDOW: " + activeWindow);
        this.activeWindow = activeWindow;
    }

    public AnchorPane getContainer() {
        return container;
    }

    /**
     * The icon is loaded on first use and cached. If loading yields null, the next call tries
     * again.
     */
    public Image getDefaultWindowIcon() {
        if (defaultWindowIcon == null) {
            defaultWindowIcon = OblafenAppSupport.getResourceImage("OblafenApplication16.png", true);
        }
        return defaultWindowIcon;
    }

    public double getContainerTopOffset() {
        return containerTopOffset;
    }

    public boolean isSingleWindowMode() {
        return singleWindowMode;
    }

    public void setSingleWindowMode(boolean singleWindowMode) {
        this.singleWindowMode = singleWindowMode;
    }

    public boolean isShowingMessageDialog() {
        return showingMessageDialog;
    }

    /**
     * The write happens under the lock; reads in isShowingMessageDialog take no lock and rely on
     * the field being volatile for visibility across threads.
     */
    public void setShowingMessageDialog(boolean showingMessageDialog) {
        synchronized (lockMessageDialog) {
            this.showingMessageDialog = showingMessageDialog;
        }
    }

    public ButtonType getMessageDialogResult() {
        return messageDialogResult;
    }

    public void setMessageDialogResult(ButtonType messageDialogResult) {
        this.messageDialogResult = messageDialogResult;
    }

    /**
     * Loads the FXML, initializes its controller, and wraps the root in a hidden ChildWindow that
     * has no title bar, no animation and fills the scene. On any failure the error is logged and
     * messageDialog stays null, so alert and error become no-ops and confirm returns NO.
     */
    private void createMessageDialog() {
        if(messageDialog != null) return;

        try{
            FXMLLoader loader = this.getLoader(OblafenAppSupport.getResourceFullName("/views/MessageDialog.fxml", true));
            Parent root = loader.load();
            OblafenControllerSupport controller = loader.getController();
            controller.initialize(loader, root, false);

            this.messageDialog = new ChildWindow(MESSAGE_DIALOG_ID, "확인", root);
            this.messageDialog.setVisible(false);
            this.messageDialog.setController(controller);
            this.messageDialog.setDisableAnimation(true);
            this.messageDialog.setVisibleTitleBar(false);
            this.messageDialog.setFitToScene(true);
            if(PlatformService.getInstance().isDesktop()) this.messageDialog.setStyle("-fx-border-color: rgb(0,0,0,0.0);");

            this.container.getChildren().add(this.messageDialog);
        }catch(Exception e) {
            logger.error(OblafenAppSupport.getErrorMessage("WindowManager[createMessageDialog]", e));
        }
    }

    /**
     * Blocks the caller until the dialog is dismissed, while keeping the UI responsive. A helper
     * thread shows the dialog, polls the flag, and then ends the nested loop that the calling
     * thread enters below. Because it enters a nested event loop, it must be called on the FX
     * application thread.
     */
    private void showMessageDialog() {
        // Captured before the dialog appears so it can be made active again once the dialog is
        // closed.
        final ChildWindow lastWindow = this.activeWindow;

        // A fresh key for each call. The exit posted by the helper thread must pass this same
        // object to end the loop entered below.
        final Object lock = new Object();

        Thread showProcess = new Thread(new Runnable() {
            @Override
            public void run() {
                // Raised before the show is posted, so the polling loop cannot see false and quit
                // before the dialog has even appeared.
                setShowingMessageDialog(true);

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        messageDialog.toFront();
                        messageDialog.show(true);
                    }
                });

                try {
                    // Polling every 500 ms means the caller may resume up to about half a second
                    // after the flag is cleared.
                    while (isShowingMessageDialog()) {
                        Thread.sleep(500);
                    }
                }catch(Exception e) {
                    logger.error(OblafenAppSupport.getErrorMessage("WindowManager[showMessageDialog] : Wait user action", e));
                }

                // Posted with runLater because the nested loop has to be exited from the FX thread
                // it runs on.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toolkit.getToolkit().exitNestedEventLoop(lock, null);
                        }catch(Exception e) {
                            logger.error(OblafenAppSupport.getErrorMessage("WindowManager[showMessageDialog] : exitNestedEventLoop", e));
                        }
                    }
                });
            }
        });

        showProcess.start();

        try {
            // Returns only after the exit posted by the helper thread has run; events, including
            // clicks in the dialog, keep being processed meanwhile.
            Toolkit.getToolkit().enterNestedEventLoop(lock);
        }catch(Exception e) {
            logger.error(OblafenAppSupport.getErrorMessage("WindowManager[showMessageDialog] : enterNestedEventLoop", e));
        }

        // When fireWindowEvent returns false, the method returns at once, leaving the dialog as it
        // is and not restoring the previous active window.
        if(!this.messageDialog.fireWindowEvent(ChildWindowEvent.CHILD_CLOSE_REQUEST)) return;

        messageDialog.minimize();
        this.setActiveWindow(lastWindow);
        // onWindowActivate is called only when that window has a controller of this type; a null
        // window or a null controller skips it.
        if( lastWindow != null && lastWindow.getController() instanceof OblafenControllerSupport) {
            ((OblafenControllerSupport)lastWindow.getController()).onWindowActivate();
        }
    }

    /**
     * Does nothing if the message dialog was never created. A null title falls back to the default
     * text. The call returns only after the dialog has been dismissed.
     */
    public void alert(String message, String title, boolean waitMode) {
        if(this.messageDialog == null) return;

        this.messageDialog.setWindowTitle((title == null) ? "확인" : title);
        MessageDialogController controller = (MessageDialogController) this.messageDialog.getController();
        controller.initAlertStyle(waitMode);
        controller.setTitleText(messageDialog.getWindowTitle());
        controller.setContentText(message);

        this.showMessageDialog();
    }

    public void error(String message, String title, boolean waitMode) {
        if(this.messageDialog == null) return;

        this.messageDialog.setWindowTitle((title == null) ? "오류" : title);
        MessageDialogController controller = (MessageDialogController) this.messageDialog.getController();
        controller.initErrorStyle(waitMode);
        controller.setTitleText(messageDialog.getWindowTitle());
        controller.setContentText(message);

        this.showMessageDialog();
    }

    /**
     * Blocks like alert, then returns the stored result. For example, if some handler stored YES
     * before clearing the showing flag, the call returns YES.
     */
    public ButtonType confirm(String message, String title) {
        if(this.messageDialog == null) return ButtonType.NO;

        this.messageDialog.setWindowTitle((title == null) ? "확인" : title);
        MessageDialogController controller = (MessageDialogController) this.messageDialog.getController();
        controller.initConfirmStyle();
        controller.setTitleText(messageDialog.getWindowTitle());
        controller.setContentText(message);

        this.showMessageDialog();
        return this.getMessageDialogResult();
    }

    /**
     * Built the same way as the message dialog, but it is shown without blocking and is hidden
     * only through hideToastDialog.
     */
    private void createToastDialog() {
        if(this.toastDialog != null) return;

        try{
            FXMLLoader loader = this.getLoader(OblafenAppSupport.getResourceFullName("/views/ToastDialog.fxml", true));
            Parent root = loader.load();
            OblafenControllerSupport controller = loader.getController();
            controller.initialize(loader, root, false);

            this.toastDialog = new ChildWindow(TOAST_DIALOG_ID, "TOAST", root);
            this.toastDialog.setVisible(false);
            this.toastDialog.setController(controller);
            this.toastDialog.setDisableAnimation(true);
            this.toastDialog.setVisibleTitleBar(false);
            this.toastDialog.setFitToScene(true);
            if(PlatformService.getInstance().isDesktop()) this.toastDialog.setStyle("-fx-border-color: rgb(0,0,0,0.0);");

            this.container.getChildren().add(this.toastDialog);
        }catch(Exception e) {
            logger.error(OblafenAppSupport.getErrorMessage("WindowManager[createToastDialog]", e));
        }
    }

    /**
     * Replaces the text and brings the dialog to the front; it stays up until hideToastDialog is
     * called.
     */
    public void showToastDialog(String message) {
        if(this.toastDialog == null) return;

        ToastDialogController controller = (ToastDialogController)this.toastDialog.getController();
        controller.setContentText(message);
        this.toastDialog.toFront();
        this.toastDialog.show(false);
    }

    public boolean isShowingToastDialog() {
        return (this.toastDialog != null && this.toastDialog.isVisible());
    }

    /**
     * Returns early when the dialog is missing or already hidden, so minimize runs only on a
     * visible dialog.
     */
    public void hideToastDialog() {
        if(this.toastDialog == null) return;
        if(!this.toastDialog.isVisible()) return;
        this.toastDialog.minimize();
    }

    private void createProgressDialog() {
        if(this.progressDialog != null) return;

        try{
            FXMLLoader loader = this.getLoader(OblafenAppSupport.getResourceFullName("/views/ProgressDialog.fxml", true));
            Parent root = loader.load();
            OblafenControllerSupport controller = loader.getController();
            controller.initialize(loader, root, false);

            this.progressDialog = new ChildWindow(PROGRESS_DIALOG_ID, "PROGRESS", root);
            this.progressDialog.setVisible(false);
            this.progressDialog.setController(controller);
            this.progressDialog.setDisableAnimation(true);
            this.progressDialog.setVisibleTitleBar(false);
            this.progressDialog.setFitToScene(true);
            if(PlatformService.getInstance().isDesktop()) this.progressDialog.setStyle("-fx-border-color: rgb(0,0,0,0.0);");

            this.container.getChildren().add(this.progressDialog);
        }catch(Exception e) {
            logger.error(OblafenAppSupport.getErrorMessage("WindowManager[createProgressDialog]", e));
        }
    }

    public void showProgressDialog() {
        this.showProgressDialog("Loading...");
    }

    /**
     * Does nothing if the dialog was never created; otherwise it updates the text, brings the
     * dialog to the front and returns without waiting.
     */
    public void showProgressDialog(String message) {
        if(this.progressDialog == null) return;

        ProgressDialogController controller = (ProgressDialogController)this.progressDialog.getController();
        controller.setContentText(message);
        this.progressDialog.toFront();
        this.progressDialog.show(false);
    }

    public boolean isShowingProgressDialog() {
        return (this.progressDialog != null && this.progressDialog.isVisible());
    }

    public void hideProgressDialog() {
        if(this.progressDialog == null) return;
        if(!this.progressDialog.isVisible()) return;
        this.progressDialog.minimize();
    }

    /**
     * Unlike the message, toast and progress dialogs, this one passes true to initialize and to
     * the ChildWindow constructor, disables resizing and does not set fit-to-scene.
     */
    private void createLoginDialog() {
        if(this.loginDialog != null) return;

        try{
            FXMLLoader loader = this.getLoader(OblafenAppSupport.getResourceFullName("/views/LoginDialog.fxml", true));
            Parent root = loader.load();
            OblafenControllerSupport controller = loader.getController();
            controller.initialize(loader, root, true);

            this.loginDialog = new ChildWindow(LOGIN_DIALOG_ID, "로그인", root, true);
            this.loginDialog.setVisible(false);
            this.loginDialog.setController(controller);
            this.loginDialog.setDisableAnimation(true);
            this.loginDialog.setDisableResize(true);
            this.loginDialog.setVisibleTitleBar(false);

            this.container.getChildren().add(this.loginDialog);
        }catch(Exception e) {
            logger.error(OblafenAppSupport.getErrorMessage("WindowManager[createLoginDialog]", e));
        }
    }

    public void showLoginDialog() {
        if(this.loginDialog == null) return;

        this.loginDialog.toFront();
        this.loginDialog.show(false);
    }

    public boolean isShowingLoginDialog() {
        return (this.loginDialog != null && this.loginDialog.isVisible());
    }

    public void hideLoginDialog() {
        if(this.loginDialog == null) return;
        if(!this.loginDialog.isVisible()) return;
        this.loginDialog.minimize();
    }

    /**
     * This dialog keeps its title bar and animation. Its close button is rewired to
     * hideCopyAndSearchDialog, which minimizes it, so the same node stays in the container for
     * reuse.
     */
    private void createCopyAndSearchDialog() {
        if(this.copyAndSearchDialog != null) return;

        try{
            FXMLLoader loader = this.getLoader(OblafenAppSupport.getResourceFullName("/views/CopyAndSearchDialog.fxml", true));
            Parent root = loader.load();
            OblafenControllerSupport controller = loader.getController();
            controller.initialize(loader, root, true);

            this.copyAndSearchDialog = new ChildWindow(COPY_AND_SEARCH_DIALOG_ID, "데이터 검색 및 복사", root, true);
            this.copyAndSearchDialog.setVisible(false);
            this.copyAndSearchDialog.setController(controller);
            this.copyAndSearchDialog.setDisableResize(true);
            this.copyAndSearchDialog.getCloseButton().setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    hideCopyAndSearchDialog();
                }
            });

            this.container.getChildren().add(this.copyAndSearchDialog);
        }catch(Exception e) {
            logger.error(OblafenAppSupport.getErrorMessage("WindowManager[createCopyAndSearchDialog]", e));
        }
    }

    /**
     * Hands the grid data, selected row index and field name to the controller before showing, and
     * returns without waiting.
     */
    public void showCopyAndSearchDialog(GridDataSet dataset, int selectedIndex, String fieldName) {
        if(this.copyAndSearchDialog == null) return;

        ((OblafenControllerSupport)this.copyAndSearchDialog.getController()).setArguments(dataset, selectedIndex, fieldName);
        this.copyAndSearchDialog.toFront();
        this.copyAndSearchDialog.show(false);
    }

    public boolean isShowingCopyAndSearchDialog() {
        return (this.copyAndSearchDialog != null && this.copyAndSearchDialog.isVisible());
    }

    public void hideCopyAndSearchDialog() {
        if(this.copyAndSearchDialog == null) return;
        if(!this.copyAndSearchDialog.isVisible()) return;
        this.copyAndSearchDialog.minimize();
    }

    /**
     * Managed is set true before the label becomes visible, so the title bar's HBox allots it
     * space; hideTitleBarMessage reverses both steps.
     */
    public void showTitleBarMessage(String message) {
        loadingMessageLabel.setText(message);
        loadingMessageLabel.setManaged(true);
        loadingMessageLabel.setVisible(true);
    }

    public void hideTitleBarMessage() {
        if(!loadingMessageLabel.isVisible()) return;
        loadingMessageLabel.setVisible(false);
        loadingMessageLabel.setManaged(false);
    }

    public void addWindow(ChildWindow window) {
        this.addWindow(window, false);
    }
    /**
     * A null position together with false for fitToContainer makes the window open centered.
     */
    public void addWindow(ChildWindow window, boolean fitToContainer) {
        this.addWindow(window, null, fitToContainer);
    }
    public void addWindow(ChildWindow window, Point2D position) {
        this.addWindow(window, position, false);
    }
    /**
     * If a window with the same id is already tracked, no node is added; the window is only
     * re-shown and moved to the end of the order.
     */
    private void addWindow(ChildWindow window, Point2D position, boolean fitToContainer) {
        if(this.getWindow(window.getId()) == null) {
            this.addNewWindow(window, position, fitToContainer);
        }else{
            this.showWindow(window);
        }
    }
    /**
     * The window is hidden before it joins the container so that it is not seen at its old spot
     * while being placed. Fit-to-container uses the scene's size: with a scene of 800 by 600, it
     * gets pref size 800 by 600 at x 0, and a non-modal window is pushed down to y 39.
     */
    private void addNewWindow(ChildWindow window, Point2D position, boolean fitToContainer) {
        window.setVisible(false);
        this.container.getChildren().add(window);
        if(fitToContainer) {
            this.moveTo(window, 0D, 0D, this.getScene().getWidth(), this.getScene().getHeight());
        }else{
            if (position == null) {
                this.moveTo(window, ChildWindow.AlignPosition.CENTER);
            } else {
                this.moveTo(window, position);
            }
        }
        this.showWindow(window);
    }

    /**
     * Only windows in the tracking map are refit; dialogs added straight to the container are not
     * visited here.
     */
    public void resizeFitToSceneWindow() {
        for(Map.Entry<String,ChildWindow> entry : windows.entrySet()) {
            ChildWindow window = entry.getValue();
            if(window.isFitToScene()) {
                this.fitToScene(window);
            }
        }
    }

    /**
     * An unknown id does nothing. After removal, the last remaining map entry, which is the most
     * recently shown window, is shown and made active. If the map is now empty, activeWindow keeps
     * its old value.
     */
    public void removeWindow(String windowId) {
        ChildWindow window = this.getWindow(windowId);
        if(window == null) return;
        this.container.getChildren().remove(window);
        this.windows.remove(windowId);

        ChildWindow lastWindow = null;
        for (Map.Entry<String, ChildWindow> entry : this.windows.entrySet()) {
            lastWindow = entry.getValue();
        }

        if (lastWindow != null) {
            showWindow(lastWindow);
            this.activeWindow = lastWindow;
        }
    }
    /**
     * The target is either a ChildWindow or a String id. A null or an unknown id returns quietly,
     * and any other type throws ClassCastException.
     */
    public void showWindow(Object target) {
        this.showWindow(target, true);
    }
    public void showWindow(Object target, boolean changeActive) {
        ChildWindow window = null;
        if(target instanceof ChildWindow) {
            window = (ChildWindow)target;
        }else{
            window = this.getWindow((String)target);
        }
        if(window == null) return;

        // Removing before re-inserting moves the window to the end of the map, since putting an
        // existing key would keep its old position. It also keeps hideAllWindow from hiding the
        // target.
        this.windows.remove(window.getId());
        if(this.singleWindowMode) this.hideAllWindow();

        // After the single-window hide, the current active window is made visible again, so it
        // stays on screen behind a modal window.
        if(window.isModalWindow() && this.activeWindow != null) this.activeWindow.setVisible(true);

        this.windows.put(window.getId(), window);
        window.toFront();
        window.show(changeActive);
    }

    private void hideAllWindow() {
        for(Map.Entry<String,ChildWindow> entry : this.windows.entrySet()) {
            entry.getValue().setVisible(false);
        }
    }
    /**
     * The "OblafenApplication" window is always excluded, whether or not the caller lists it.
     * Passing no ids closes everything else.
     */
    public void closeAllWindow(String... excludeWindows) {
        String APP_PROGRAM_ID = "OblafenApplication";
        List<String> lstExcludeWindows;
        if(excludeWindows == null || excludeWindows.length == 0) {
            lstExcludeWindows = new ArrayList<>();
            lstExcludeWindows.add(APP_PROGRAM_ID);
        }else{
            lstExcludeWindows = new ArrayList<>(Arrays.asList(excludeWindows));
            // The application id is added only when it is missing, so the exclusion list never
            // holds it twice.
            if(lstExcludeWindows.indexOf(APP_PROGRAM_ID) < 0) {
                lstExcludeWindows.add(APP_PROGRAM_ID);
            }
        }

        // A copy is walked, since a window that closes without animation leaves the map at once.
        for(ChildWindow window : new ArrayList<>(this.windows.values())) {
            if(!lstExcludeWindows.contains(window.getId())) window.close();
        }
    }
    public ChildWindow getWindow(String windowId) {
        return this.windows.get(windowId);
    }

    /**
     * Uses the current layout bounds of both nodes. For a 1000 by 700 container and a 400 by 300
     * window, CENTER gives (300, 200). A window larger than the container gets negative
     * coordinates, and any constant without a case here yields (0, 0).
     */
    public Point2D alignPositionToPoint(ChildWindow window, ChildWindow.AlignPosition alignPosition) {
        Point2D result;

        Bounds containerBounds = this.container.getLayoutBounds();
        Bounds windowBounds = window.getLayoutBounds();

        switch (alignPosition) {
            case CENTER : {
                result = new Point2D(((containerBounds.getWidth() - windowBounds.getWidth()) / 2),
                        ((containerBounds.getHeight() - windowBounds.getHeight()) / 2));
                break;
            }
            case CENTER_LEFT: {
                result = new Point2D(0D,
                        ((containerBounds.getHeight() - windowBounds.getHeight()) / 2));
                break;
            }
            case CENTER_RIGHT: {
                result = new Point2D((containerBounds.getWidth() - windowBounds.getWidth()),
                        ((containerBounds.getHeight() - windowBounds.getHeight()) / 2));
                break;
            }
            case TOP_CENTER: {
                result = new Point2D(((containerBounds.getWidth() - windowBounds.getWidth()) / 2), 0D);
                break;
            }
            case TOP_RIGHT: {
                result = new Point2D(containerBounds.getWidth() - windowBounds.getWidth(), 0D);
                break;
            }
            case BOTTOM_LEFT: {
                result = new Point2D(0D, containerBounds.getHeight() - windowBounds.getHeight());
                break;
            }
            case BOTTOM_RIGHT: {
                result = new Point2D(containerBounds.getWidth() - windowBounds.getWidth(),
                        containerBounds.getHeight() - windowBounds.getHeight());
                break;
            }
            case BOTTOM_CENTER: {
                result = new Point2D(((containerBounds.getWidth() - windowBounds.getWidth()) / 2),
                        containerBounds.getHeight() - windowBounds.getHeight());
                break;
            }
            default: {
                result = Point2D.ZERO;
            }
        }
        return result;
    }

    /**
     * Keeps the window's current layout size and changes only its position.
     */
    public void moveTo(ChildWindow window, ChildWindow.AlignPosition alignPosition) {
        Point2D layout = this.alignPositionToPoint(window, alignPosition);
        Bounds windowBounds = window.getLayoutBounds();
        this.moveTo(window, layout.getX(), layout.getY(), windowBounds.getWidth(), windowBounds.getHeight());
    }
    public void moveTo(ChildWindow window, Point2D position) {
        Bounds windowBounds = window.getLayoutBounds();
        this.moveTo(window, position.getX(), position.getY(), windowBounds.getWidth(), windowBounds.getHeight());
    }

    public void moveTo(ChildWindow window, ChildWindow.AlignPosition alignPosition, double width, double height) {
        Point2D layout = this.alignPositionToPoint(window, alignPosition);
        this.moveTo(window, layout.getX(), layout.getY(), width, height);
    }

    /**
     * Sets the pref size first, then clamps the position. A non-modal window's y is raised to
     * containerTopOffset. A coordinate at or beyond the container's edge becomes the container
     * size minus the window size, cut to an int: with a width of 1000, x 1000 and window width 400
     * become x 600. Clamping runs only once the container has a size above zero, and a window that
     * starts inside but runs past the edge is left as it is.
     */
    public void moveTo(ChildWindow window, double layoutX, double layoutY, double width, double height) {
        Bounds containerBounds = this.container.getLayoutBounds();
        window.setPrefSize(width, height);
        if(!window.isModalWindow()) {
            if(layoutY < this.containerTopOffset) layoutY = this.containerTopOffset;
        }

        if(containerBounds.getWidth() > 0 && containerBounds.getWidth() <= layoutX) {
            layoutX = (int) (containerBounds.getWidth() - width);
        }

        if(containerBounds.getHeight() > 0 && containerBounds.getHeight() <= layoutY) {
            layoutY = (int) (containerBounds.getHeight() - height);
        }

        window.setLayoutX(layoutX);
        window.setLayoutY(layoutY);
    }

    /**
     * The pref height is the full scene height even when a non-modal window is pushed down to
     * containerTopOffset.
     */
    public void fitToScene(ChildWindow window) {
        this.moveTo(window, 0D, 0D, this.getScene().getWidth(), this.getScene().getHeight());
    }
}
