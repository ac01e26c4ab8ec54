package oblafen.framework.controls.window;

/**
 * Simple abstract class to make creating child window event listeners easier.
 */
public abstract class ChildWindowEventSupport {
    /**
     * This method handles the {@link ChildWindowEvent} {@link ChildWindowEvent#CHILD_SHOWING}.
     * It is called directly before a child window becomes visible.
     *
     * @param event	Event that needs to be handled
     */
	public void onShowing(ChildWindowEvent event) {
		
	}
	
    /**
     * This method handles the {@link ChildWindowEvent} {@link ChildWindowEvent#CHILD_SHOWN}.
     * It is called directly after a child window becomes visible.
     *
     * @param event	Event that needs to be handled
     */
	public abstract void onShown(ChildWindowEvent event);

    /**
     * This method handles the {@link ChildWindowEvent} {@link ChildWindowEvent#CHILD_HIDING}.
     * It is called directly before a <code>ChildWindow</code> is hidden.
     *
     * @param event	Event that needs to be handled
     */
	public void onHiding(ChildWindowEvent event) {
		
	}

    /**
     * This method handles the {@link ChildWindowEvent} {@link ChildWindowEvent#CHILD_HIDDEN}.
     * It is called directly after a <code>ChildWindow</code> is hidden.
     *
     * @param event	Event that needs to be handled
     */
	public void onHidden(ChildWindowEvent event) {
		
	}

    /**
     * This method handles the {@link ChildWindowEvent} {@link ChildWindowEvent#CHILD_CLOSE_REQUEST}.
     * It is called directly after a <code>ChildWindow</code> receives a close request.
     *
     * @param event	Event that needs to be handled
     */
	public void onCloseRequest(ChildWindowEvent event) {
		
	}

    /**
     * This method handles the {@link ChildWindowEvent} {@link ChildWindowEvent#CHILD_CLOSED}.
     * It is called directly after a <code>ChildWindow</code> is closed.
     *
     * @param event	Event that needs to be handled
     */
	public void onClose(ChildWindowEvent event) {
		
	}
}
