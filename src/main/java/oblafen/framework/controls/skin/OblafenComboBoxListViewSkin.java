/*
 * ComboBox skin that, on non-desktop platforms, adapts the popup ListView to touch. When the popup
 * opens, it syncs the list's selection with the combo's selection and scrolls to it. Vertical
 * pointer drags are turned into ScrollEvents, and a release that was not a drag selects the item
 * of the cell under the pointer. The superclass's selection listener is wrapped through reflection
 * so that list selection changes reach it only during an undragged press. The press, drag and
 * release handlers share lastSceneY, lastDraged and lastStartMouseEvent, and they depend on that
 * order of events.
 */
package oblafen.framework.controls.skin;

import com.sun.javafx.binding.ExpressionHelper;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import com.sun.javafx.scene.control.LabeledText;

import java.lang.reflect.Field;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

import oblafen.framework.platform.PlatformService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OblafenComboBoxListViewSkin<T> extends ComboBoxListViewSkin<T> {
    private static final Logger logger = LoggerFactory.getLogger(OblafenComboBoxListViewSkin.class);

    private ListView<T> listView;

    /**
     * Scene y of the press or of the last drag step that scrolled; the next drag distance is
     * measured from it.
     */
    private double lastSceneY = 0.0;

    /**
     * True from a press until its release. The wrapped selection listener forwards changes only
     * while this is true.
     */
    private boolean lastStartMouseEvent = false;

    /**
     * Set by a drag step of at least 2 pixels and cleared on the next press. It blocks selection
     * on release and keeps the popup open.
     */
    private boolean lastDraged = false;

    private InvalidationListener superClassInvalidationListener;

    public OblafenComboBoxListViewSkin(ComboBox<T> comboBox) {
        super(comboBox);
        init(comboBox);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void init(final ComboBox<T> comboBox) {
        // On desktop the superclass behaviour stays fully in place and no fields are set.
        if (PlatformService.getInstance().isDesktop()) {
            return;
        }
        // The popup content of this skin is its ListView, which every handler below relies on.
        listView = (ListView<T>) getPopupContent();
        comboBox.addEventHandler(ComboBoxBase.ON_SHOWING, new EventHandler<Event>() {
            public void handle(Event event) {
                int selectedIndex = comboBox.getSelectionModel().getSelectedIndex();
                // 使列表跟随选中
                if (listView.getSelectionModel().getSelectedIndex() != selectedIndex) {
                    listView.getSelectionModel().clearAndSelect(selectedIndex);
                }
                listView.scrollTo(selectedIndex);
            }
        });
        // Must run after listView is assigned, because it reads the list's selection model.
        resetSuperClassListViewInvalidationListener();
        // support touch drag
        listView.setOnMousePressed(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                // init old y value
                lastSceneY = event.getSceneY();
                lastDraged = false;
                // Right after a press lastDraged is false, so hide-on-click is enabled again for a
                // plain tap.
                setHideOnClick(isHideOnClickEnabled());
                lastStartMouseEvent = true;
            }
        });
        // 在上面重置了InvalidationListener，要覆盖父类设置的鼠标释放选定的效果
        listView.setOnMouseReleased(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                if (!lastDraged) {
                    Node lastNode = (Node) event.getTarget();
                    // A release usually targets the text inside a cell, so the code steps up one
                    // parent level to reach the ListCell.
                    if (lastNode instanceof TextField || lastNode instanceof LabeledText) {
                        lastNode = lastNode.getParent();
                    }
                    // The item of the cell under the release is selected, not its text. A release
                    // off the cells, or on an empty cell, keeps the current selection.
                    if (lastNode instanceof ListCell && !((ListCell) lastNode).isEmpty()) {
                        comboBox.getSelectionModel().select((T) ((ListCell) lastNode).getItem());
                    }
                }
                // Clearing this flag makes the wrapped listener ignore selection changes made
                // outside a press, for example by keyboard or by code.
                lastStartMouseEvent = false;
            }
        });
        listView.setOnMouseDragged(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                double newSceneY = event.getSceneY();
                double deltaY = newSceneY - lastSceneY;
                // lastSceneY is updated only after this check, so slow steps under 2 pixels add up
                // until they scroll. Moving from y 100 to 101.5 neither scrolls nor marks a drag
                // yet.
                if (Math.abs(deltaY) < 2) {
                    return;
                }
                lastSceneY = newSceneY;
                lastDraged = true;
                // Now that lastDraged is true, this disables hide-on-click so the popup stays open
                // after the drag.
                setHideOnClick(isHideOnClickEnabled());
                // fire new scroll event
                ScrollEvent scrollEvent = new ScrollEvent(event.getSource(), event.getTarget(),
                        ScrollEvent.SCROLL, 0.0, 0.0, 0.0, 0.0, event.isShiftDown(),
                        event.isControlDown(), event.isAltDown(), event.isMetaDown(), false, false,
                        0.0, deltaY, 0.0, 0.0, ScrollEvent.HorizontalTextScrollUnits.CHARACTERS, 0.0,
                        ScrollEvent.VerticalTextScrollUnits.NONE, deltaY, 0, null);
                Event.fireEvent(event.getTarget(), scrollEvent);
            }
        });
    }

    // 重新设置父类中的InvalidationListener
    @SuppressWarnings("rawtypes")
    private void resetSuperClassListViewInvalidationListener() {
        // Reads the private ExpressionHelper behind the list's selectedIndex property and its
        // private invalidationListeners array. The code relies on index 1 being the superclass's
        // listener.
        Object o = listView.getSelectionModel().selectedIndexProperty();
        try {
            Field f = o.getClass().getDeclaredField("helper");
            f.setAccessible(true);
            ExpressionHelper helper = (ExpressionHelper) f.get(o);
            f = helper.getClass().getDeclaredField("invalidationListeners");
            f.setAccessible(true);
            InvalidationListener[] listener = (InvalidationListener[]) f.get(helper);
            superClassInvalidationListener = listener[1];
            InvalidationListener newInvalidationListener = new InvalidationListener() {

                @Override
                public void invalidated(Observable observable) {
                    // Example: after a press and no drag, a change is forwarded. After a drag
                    // step, or after the release, it is dropped.
                    if (lastStartMouseEvent && !lastDraged) {
                        superClassInvalidationListener.invalidated(listView.getSelectionModel()
                                .selectedIndexProperty());
                    }
                }
            };
            // The new array holds exactly the first listener and the wrapper. It is written only
            // after every reflective step has succeeded, so a failure leaves the listeners as they
            // were.
            f.set(helper, new InvalidationListener[] {listener[0], newInvalidationListener});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overridable rule for hide-on-click; by default, hiding is allowed only when the current
     * press has not dragged.
     */
    protected boolean isHideOnClickEnabled() {
        return !lastDraged;
    }
}
