/*
 * Runs the login dialog that WindowManager holds. Escape and the cancel button only hide it. The
 * login button reads both fields, posts them, gathers the status and body into a ResultVo, and
 * lets the result code choose between closing the dialog and showing an error.
 */
package oblafen.framework.views;

import java.io.BufferedInputStream;
import java.util.Arrays;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import oblafen.framework.OblafenConsts;
import oblafen.framework.controls.window.ChildWindowEvent;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.support.HttpClientSupport;
import oblafen.framework.support.OblafenAppSupport;
import oblafen.framework.support.OblafenControllerSupport;
import oblafen.framework.vo.ResultVo;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login dialog. Posts the user id and password as a form to the connection URL's /login through
 * the shared HTTP client, so the session cookie stays in its cookie store.
 */
public class LoginDialogController extends OblafenControllerSupport {

    private static final Logger logger = LoggerFactory.getLogger(LoginDialogController.class);

    /**
     * FXMLLoader injects these from the elements with the same fx:id, and initializeControls uses
     * both buttons directly.
     */
    @FXML
    private TextField edtUserId;

    @FXML
    private PasswordField edtPassword;

    @FXML
    private Button btnLogin;

    @FXML
    private Button btnCancel;

    public void onInitialize(FXMLLoader loader, Parent root) throws Exception {
        super.onInitialize(loader, root);

        // The handler sits on the dialog's root, so Escape pressed in any field reaches it as the
        // event bubbles up. Consuming it stops the key from going on to handlers outside the
        // dialog.
        root.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                if (KeyCode.ESCAPE.equals(event.getCode())) {
                    event.consume();
                    WindowManager.getInstance().hideLoginDialog();
                }
            }

        });
    }

    public void onShown(ChildWindowEvent event) {
        logger.debug(logger.getName() + " shown...");
    }

    public void initializeControls() {
        btnLogin.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                onLogin();
            }

        });

        btnCancel.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                WindowManager.getInstance().hideLoginDialog();
            }

        });
    }

    /**
     * isNull counts only null or empty text as missing, so a value of spaces passes. No request is
     * built until both fields have text.
     */
    private void onLogin() {
        String userId = OblafenAppSupport.getValue(edtUserId);
        String password = OblafenAppSupport.getValue(edtPassword);

        if (OblafenAppSupport.isNull(userId) || OblafenAppSupport.isNull(password)) {
            OblafenAppSupport.alert("사용자 ID 와 비밀번호를 입력하십시오.");
            return;
        }

        HttpClientSupport httpClient = OblafenAppSupport.getConfiguration().getHttpClient();
        ResultVo result = new ResultVo();

        try {
            HttpPost request = (HttpPost) httpClient.createHttpUriRequest("POST", OblafenAppSupport.getConfiguration().getConnectionUrl() + "/login");
            request.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("USER_ID", userId),
                    new BasicNameValuePair("PASSWORD", password)), OblafenConsts.CHARSET));

            // Try-with-resources closes the response after the body is read. A response without an
            // entity is stored with a null content type and an empty byte array.
            try (CloseableHttpResponse response = httpClient.execute(request)) {
                HttpEntity entity = response.getEntity();
                result.setStatusCd(response.getStatusLine().getStatusCode());
                result.setResultData((entity == null || entity.getContentType() == null) ? null : entity.getContentType().getValue(),
                        (entity == null) ? new byte[0] : httpClient.toByteArrayStream(new BufferedInputStream(entity.getContent())).toByteArray());
            }
        } catch (Exception e) {
            // A failure anywhere from building the request to reading the body is logged with its
            // stack trace and stored in the result. The code below therefore still runs and
            // decides from the result code.
            logger.error(OblafenAppSupport.getErrorMessage("LoginDialogController[onLogin]", e));
            result.setError(e);
        }

        WindowManager windowManager = WindowManager.getInstance();

        // On success the user button shows the id that was typed. Otherwise WindowManager's error
        // dialog shows the result message, and the login dialog stays open with its fields as
        // entered.
        if (result.getResultCd() == OblafenConsts.DV_RESULT_CD_OK) {
            windowManager.getUserButton().setText(userId);
            windowManager.hideLoginDialog();
        } else {
            windowManager.error(result.getResultMsg(), null, false);
        }
    }

}
