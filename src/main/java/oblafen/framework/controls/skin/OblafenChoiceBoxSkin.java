/*
 * ChoiceBox skin that reworks the popup's scroll arrows so a click toggles continuous scrolling
 * instead of the default behaviour. On the first showing that finds the popup's skin, it reads the
 * superclass's private popup ContextMenu through reflection and finds every scroll-arrow node. For
 * each arrow it keeps reflective handles to the arrow's private scrollTimeline field and its
 * startTimeline and stopTimeline methods. The click handler of each arrow uses both arrows'
 * handles, so the up and down setup methods share this state. A click stops the opposite arrow's
 * timeline first, then starts its own if it is stopped, or stops or arms it if it is running.
 */
package oblafen.framework.controls.skin;

import javafx.scene.control.skin.ChoiceBoxSkin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

import javafx.animation.Animation;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Skin;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import oblafen.framework.platform.PlatformService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OblafenChoiceBoxSkin<T> extends ChoiceBoxSkin<T> {
    private static final Logger logger = LoggerFactory.getLogger(OblafenChoiceBoxSkin.class);

    /**
     * Becomes true only after one showing has configured the arrows, so later showings skip the
     * reflective setup.
     */
    private boolean initialized = false;

    /**
     * When false, a click on a running up timeline only sets this flag back to true and scrolling
     * goes on, so a second click is needed to stop it.
     */
    private boolean arrowUpCanScrollStop;

    private StackPane arrowUpButton;

    /**
     * Handle to the arrow's private scrollTimeline, read again on every click because the arrow
     * may replace it between clicks.
     */
    private Field arrowUpTimelineField;

    /**
     * The start and stop handles call the arrow's private startTimeline and stopTimeline methods.
     */
    private Method arrowUpStartFunction;

    private Method arrowUpStopFunction;

    private boolean arrowDnCanScrollStop;

    private StackPane arrowDnButton;

    private Field arrowDnTimelineField;

    private Method arrowDnStartFunction;

    private Method arrowDnStopFunction;

    public OblafenChoiceBoxSkin(ChoiceBox<T> control) {
        super(control);
        init(control);
    }

    protected void init(ChoiceBox<T> control) {
        try {
            control.showingProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                        Boolean newValue) {
                    // If a showing ends early or fails, initialized stays false and the next
                    // showing tries the setup again.
                    if (!initialized && Boolean.TRUE.equals(newValue)) {
                        try {
                            // hack to get popup
                            Field popupField = OblafenChoiceBoxSkin.this.getClass().getSuperclass()
                                    .getDeclaredField("popup");
                            // The popup field is private in the superclass, so access must be
                            // opened before it can be read. getSuperclass is taken from the
                            // runtime class, so it resolves to ChoiceBoxSkin only when the runtime
                            // class is this class.
                            popupField.setAccessible(true);
                            ContextMenu contextMenu = (ContextMenu) popupField.get(OblafenChoiceBoxSkin.this);
                            Skin<?> contextMenuSkin = contextMenu.getSkin();
                            // The ContextMenu has no skin until it has been shown, and without the
                            // skin the arrow nodes cannot be looked up.
                            if (contextMenuSkin == null) {
                                return;
                            }
                            Node root = contextMenuSkin.getNode();
                            // lookupAll matches every node in the popup tree that carries the
                            // scroll-arrow style class.
                            Set<Node> arrowButtons = root.lookupAll(".scroll-arrow");
                            for (Node arrowButton : arrowButtons) {
                                // seems hack a little, but currently depend on this
                                // style class
                                if (((StackPane) arrowButton).getChildren().get(0).getStyleClass()
                                        .contains("menu-up-arrow")) {
                                    // up arrow
                                    reconfigurationArrowUpButton((StackPane) arrowButton);
                                } else {
                                    // down arrow
                                    reconfigurationArrowDownButton((StackPane) arrowButton);
                                }
                            }
                            // Set only after the loop completes, so an exception during setup
                            // leaves it false.
                            initialized = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the up arrow and its reflective handles, then installs its hover and click handlers.
     * getDeclaredField and getDeclaredMethod only find members declared on the arrow's exact
     * runtime class.
     */
    private void reconfigurationArrowUpButton(final StackPane arrowButton) {
        try {
            arrowUpButton = arrowButton;
            arrowUpTimelineField = arrowButton.getClass().getDeclaredField("scrollTimeline");
            arrowUpTimelineField.setAccessible(true);
            arrowUpStartFunction = arrowButton.getClass().getDeclaredMethod("startTimeline");
            arrowUpStartFunction.setAccessible(true);
            arrowUpStopFunction = arrowButton.getClass().getDeclaredMethod("stopTimeline");
            arrowUpStopFunction.setAccessible(true);
            arrowUpButton.addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent event) {
                    // On desktop, entering the arrow lets the next click stop a running timeline.
                    // Elsewhere, entering clears the flag, so the first click after entering only
                    // arms the stop.
                    arrowUpCanScrollStop = PlatformService.getInstance().isDesktop();
                }
            });
            arrowUpButton.addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent event) {
                    // Leaving the arrow always restores one-click stopping.
                    arrowUpCanScrollStop = true;
                }
            });
            // setOnMouseClicked replaces the arrow's onMouseClicked property. Handlers added with
            // addEventHandler still run.
            arrowUpButton.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent event) {
                    try {
                        // Stops the down arrow's scrolling first so the two arrows never scroll at
                        // the same time. This reads the down arrow's handles, which must already
                        // be set.
                        Timeline arrowDnScrollTimeline = (Timeline) arrowDnTimelineField
                                .get(arrowDnButton);
                        if (arrowDnScrollTimeline != null) {
                            arrowDnStopFunction.invoke(arrowDnButton);
                        }
                        Timeline arrowUpScrollTimeline = (Timeline) arrowUpTimelineField
                                .get(arrowUpButton);
                        // Case choice: a timeline that is running is stopped or armed, while a
                        // missing or stopped timeline is restarted.
                        if (arrowUpScrollTimeline != null
                                && arrowUpScrollTimeline.getStatus() != Animation.Status.STOPPED) {
                            if (!arrowUpCanScrollStop) {
                                arrowUpCanScrollStop = true;
                            } else {
                                // Stops the timeline object directly rather than calling
                                // stopTimeline, which leaves the instance in place for the next
                                // click to restart.
                                arrowUpScrollTimeline.stop();
                            }
                        } else {
                            // A timeline that exists but is stopped is passed through stopTimeline
                            // before startTimeline, so each start begins from a reset state.
                            if (arrowUpScrollTimeline != null) {
                                arrowUpStopFunction.invoke(arrowUpButton);
                            }
                            arrowUpStartFunction.invoke(arrowUpButton);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the up-arrow setup for the down arrow. Its click handler uses the up arrow's
     * handles, and both arrows share the same toggle rules.
     */
    private void reconfigurationArrowDownButton(final StackPane arrowButton) {
        try {
            arrowDnButton = arrowButton;
            arrowDnTimelineField = arrowButton.getClass().getDeclaredField("scrollTimeline");
            arrowDnTimelineField.setAccessible(true);
            arrowDnStartFunction = arrowButton.getClass().getDeclaredMethod("startTimeline");
            arrowDnStartFunction.setAccessible(true);
            arrowDnStopFunction = arrowButton.getClass().getDeclaredMethod("stopTimeline");
            arrowDnStopFunction.setAccessible(true);
            arrowDnButton.addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent event) {
                    // Same rule as the up arrow: on non-desktop platforms, the first click after
                    // entering only re-arms the stop.
                    arrowDnCanScrollStop = PlatformService.getInstance().isDesktop();
                }
            });
            arrowDnButton.addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent event) {
                    arrowDnCanScrollStop = true;
                }
            });
            arrowDnButton.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent event) {
                    try {
                        // Stops the up arrow's scrolling before acting on the down arrow.
                        Timeline arrowUpScrollTimeline = (Timeline) arrowUpTimelineField
                                .get(arrowUpButton);
                        if (arrowUpScrollTimeline != null) {
                            arrowUpStopFunction.invoke(arrowUpButton);
                        }
                        Timeline arrowDnScrollTimeline = (Timeline) arrowDnTimelineField
                                .get(arrowDnButton);
                        if (arrowDnScrollTimeline != null
                                && arrowDnScrollTimeline.getStatus() != Animation.Status.STOPPED) {
                            if (!arrowDnCanScrollStop) {
                                arrowDnCanScrollStop = true;
                            } else {
                                arrowDnScrollTimeline.stop();
                            }
                        } else {
                            if (arrowDnScrollTimeline != null) {
                                arrowDnStopFunction.invoke(arrowDnButton);
                            }
                            arrowDnStartFunction.invoke(arrowDnButton);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
