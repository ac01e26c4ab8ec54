package oblafen.framework.controls.window;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * A general event that happens on the child window.
 */

public class ChildWindowEvent extends Event {
	/**
	 * Serial number of this event class.
	 */
	private static final long serialVersionUID = 20121107L;
	/** Used for any child window events. */
	public final static EventType<ChildWindowEvent> ANY =
			new EventType<ChildWindowEvent>(Event.ANY, "CHILDWINDOW"); //$NON-NLS-1$

	/**
	 * This is a {@link ChildWindow} {@link EventType} that is called directly
	 * before a {@link ChildWindow} is shown.
	 */
	public final static EventType<ChildWindowEvent> CHILD_SHOWING =
			new EventType<ChildWindowEvent>(ANY, "CHILD_SHOWING"); //$NON-NLS-1$

	/**
	 * This is a {@link ChildWindow} {@link EventType} that is called directly
	 * after a {@link ChildWindow} is shown.
	 */
	public final static EventType<ChildWindowEvent> CHILD_SHOWN =
			new EventType<ChildWindowEvent>(ANY, "CHILD_SHOWN"); //$NON-NLS-1$

	/**
	 * This is a {@link ChildWindow} {@link EventType} that is called directly
	 * before a {@link ChildWindow} is hidden.
	 */
	public final static EventType<ChildWindowEvent> CHILD_HIDING =
			new EventType<ChildWindowEvent>(ANY, "CHILD_HIDING"); //$NON-NLS-1$

	/**
	 * This is a {@link ChildWindow} {@link EventType} that is called directly
	 * after a {@link ChildWindow} is hidden.
	 */
	public final static EventType<ChildWindowEvent> CHILD_HIDDEN =
			new EventType<ChildWindowEvent>(ANY, "CHILD_HIDDEN"); //$NON-NLS-1$

	/**
	 * This is a {@link ChildWindow} {@link EventType} that is called directly
	 * after a {@link ChildWindow} receives a close request.
	 */
	public final static EventType<ChildWindowEvent> CHILD_CLOSE_REQUEST =
			new EventType<ChildWindowEvent>(ANY, "CHILD_CLOSE_REQUEST"); //$NON-NLS-1$

	/**
	 * This is a {@link ChildWindow} {@link EventType} that is called directly
	 * after a {@link ChildWindow} is closed.
	 */
	public final static EventType<ChildWindowEvent> CHILD_CLOSED =
			new EventType<ChildWindowEvent>(ANY, "CHILD_CLOSED"); //$NON-NLS-1$
	
	/**
	 * Stays null when the single-argument constructor is used.
	 */
	private ChildWindow window = null;

	/**
	 * Constructor for base <code>ChildWindowEvent</code>.
	 * 
	 * @param eventType	Event type for this <code>ChildWindowEvent</code>
	 */
	public ChildWindowEvent(EventType<? extends Event> eventType) {
		// This event carries no window, so getChildWindow() returns null.
		super(eventType);
	}
	
	/**
	 * Constructor for base <code>ChildWindowEvent</code>.
	 * 
	 * @param childWindow	The <code>ChildWindow</code> on which this
	 * 						<code>ChildWindowEvent</code> occurred
	 * @param eventType		Event type for this <code>ChildWindowEvent</code>
	 */
	public ChildWindowEvent(ChildWindow childWindow, EventType<? extends Event> eventType) {
		super(eventType);
		// The window is stored as given, with no null check.
		window = childWindow;
	}
	
	/**
	 * Returns the <code>ChildWindow</code> on which this
	 * <code>ChildWindowEvent</code> occurred.
	 *
	 * @return	The <code>ChildWindow</code> on which this
	 * 			<code>ChildWindowEvent</code> occurred
	 */
	public ChildWindow getChildWindow() {
		return window;
	}
}
