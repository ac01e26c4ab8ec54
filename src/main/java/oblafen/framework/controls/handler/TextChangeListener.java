/*
 * Abstract change listener base that stores a previous text string for subclasses to read;
 * getOldText returns an empty string until a non-null text is set, and subclasses supply changed.
 */
package oblafen.framework.controls.handler;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public abstract class TextChangeListener<T> implements ChangeListener<T> {

    private String oldText;

    public String getOldText() {
        if (oldText == null) {
            return "";
        } else {
            return oldText;
        }
    }

    public void setOldText(String oldText) {
        this.oldText = oldText;
    }

    public abstract void changed(ObservableValue<? extends T> observable, T oldValue, T newValue);

}
