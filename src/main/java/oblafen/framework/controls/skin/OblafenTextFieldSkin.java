/*
 * TextField skin that selects the whole text on touch-friendly cues. On Android it first switches
 * off the superclass's SHOW_HANDLES flag through reflection. A press held for 400 ms on a focused,
 * editable field selects all after a further delay of 300, and a release or a drag cancels the
 * wait. Gaining focus on an editable field with non-null text selects all after a delay of 200.
 */
package oblafen.framework.controls.skin;

import javafx.scene.control.skin.TextFieldSkin;

import java.lang.reflect.Field;

import javafx.animation.PauseTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

import oblafen.framework.platform.PlatformService;
import oblafen.framework.support.OblafenAppSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OblafenTextFieldSkin extends TextFieldSkin {
    private static final Logger logger = LoggerFactory.getLogger(OblafenTextFieldSkin.class);

    public OblafenTextFieldSkin(TextField textField) {
        super(textField);
        init(textField);
    }

    protected void init(final TextField textField) {
        if (PlatformService.getInstance().isAndroid()) {
            try {
                // The field is looked up two superclass levels above the runtime class. For this
                // class, that is TextFieldSkin's parent.
                Field field = getClass().getSuperclass().getSuperclass()
                        .getDeclaredField("SHOW_HANDLES");
                field.setAccessible(true);
                boolean showHandles = (Boolean) field.get(this);
                if (showHandles) {
                    // The flag is written only when it is true; a reflective failure is printed
                    // and leaves it unchanged.
                    field.setBoolean(this, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One timer per field is shared by the press, release and drag handlers; playFromStart
        // restarts it on each press.
        final PauseTransition longPressTimer = new PauseTransition(Duration.millis(400));
        longPressTimer.setOnFinished(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // The state is checked again when the timer finishes, because focus or editability
                // may have changed during the 400 ms.
                if (textField.isFocused() && textField.isEditable()) {
                    OblafenAppSupport.delayRunSafe(new Runnable() {

                        @Override
                        public void run() {
                            // select all
                            textField.selectAll();
                        }
                    }, 300);
                }
            }
        });
        // start timer when mouse pressed on field
        textField.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                // A press on an unfocused field starts no timer; the focus listener below handles
                // selection in that case.
                if (textField.isFocused() && textField.isEditable()) {
                    longPressTimer.playFromStart();
                }
            }
        });
        textField.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                longPressTimer.stop();
            }
        });
        // stop timer when drag detected
        textField.addEventHandler(MouseEvent.DRAG_DETECTED, new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                longPressTimer.stop();
            }
        });
        // select all when field focused
        textField.focusedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                    Boolean newValue) {
                // newValue is unboxed here, and text must be non-null before selectAll is
                // scheduled.
                if (newValue && textField.isEditable() && textField.getText() != null) {
                    OblafenAppSupport.delayRunSafe(new Runnable() {

                        @Override
                        public void run() {
                            // select all
                            textField.selectAll();
                        }
                    }, 200);
                }
            }
        });
    }
}
