package oblafen.framework.controls.grid;

import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;

/**
 * Edit event for one grid cell, carrying the column name and the values before and after the edit.
 * START, CANCEL and COMMIT are subtypes of the ANY type, so a handler added for editAnyEvent()
 * receives all three.
 */
public class GridCellEditEvent<S, T> extends Event {
 
	/**
	 * pos is transient, so after deserialization it is null and every accessor that reads it
	 * throws NullPointerException.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * An {@link javafx.event.EventType} used to indicate that some editing event
     * has occurred. All {@link GridCellEditEvent} instances are 
     * considered to be of this type.
     */
	@SuppressWarnings("rawtypes")
	private static final EventType<?> EDIT_ANY_EVENT =
            new EventType(Event.ANY, "GRID_COLUMN_EDIT");

    /**
     * EDIT_ANY_EVENT must stay declared above the three subtype fields. Static fields initialize
     * in source order, and their initializers call this method, which would return null if it ran
     * first. One instance serves every S and T because generics are erased, which makes the cast
     * unchecked.
     */
    @SuppressWarnings("unchecked")
	public static <S, T> EventType<GridCellEditEvent<S,T>> editAnyEvent() {
        return (EventType<GridCellEditEvent<S,T>>) EDIT_ANY_EVENT;
    }

    /**
     * An {@link EventType} used to indicate that an edit event has started for
     * a particular {@link TableColumn} cell in a {@link TableView}.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private static final EventType<?> EDIT_START_EVENT = 
            new EventType(editAnyEvent(), "EDIT_START");

    @SuppressWarnings("unchecked")
	public static <S, T> EventType<GridCellEditEvent<S,T>> editStartEvent() {
        return (EventType<GridCellEditEvent<S,T>>) EDIT_START_EVENT;
    }

    /**
     * An {@link EventType} used to indicate that an edit event has been 
     * cancelled.
     */
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private static final EventType<?> EDIT_CANCEL_EVENT =
            new EventType(editAnyEvent(), "EDIT_CANCEL");

    @SuppressWarnings("unchecked")
	public static <S, T> EventType<GridCellEditEvent<S,T>> editCancelEvent() {
        return (EventType<GridCellEditEvent<S,T>>) EDIT_CANCEL_EVENT;
    }

    /**
     * An {@link EventType} used to indicate that an edit event has been 
     * committed.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private static final EventType<?> EDIT_COMMIT_EVENT =
            new EventType(editAnyEvent(), "EDIT_COMMIT");

    @SuppressWarnings("unchecked")
	public static <S, T> EventType<GridCellEditEvent<S,T>> editCommitEvent() {
        return (EventType<GridCellEditEvent<S,T>>) EDIT_COMMIT_EVENT;
    }




    
    /***********************************************************************
     *                                                                     *
     * Private fields                                                      *
     *                                                                     *
     **********************************************************************/
	private final transient TablePosition<S, T> pos;
    private String columnName;
    private final T oldValue;
    private final T newValue;
 
    /***********************************************************************
     *                                                                     *
     * Constructors                                                        *
     *                                                                     *
     **********************************************************************/

    /**
     * Instances of this class are used to indicate that a cell edit event of
     * some sort has occurred for a given table cell, specified by passing it the
     * current {@link TableView} and
     * {@link TablePosition}, as well as the old and new
     * values in the cell.
     *
     * @param table The table in which this edit event has occurred.
     * @param pos The position of the table cell for which this edit event has
     *      occurred.
     * @param eventType The type of event that this instance represents.
     * 
     * @param columnName The name of the edited column.
     * @param oldValue The old value in the cell. This is the value before the
     *      edit started.
     * @param newValue The new value in the cell. This may be null if the edit
     *      event has not yet been committed or cancelled.
     */
    public GridCellEditEvent(TableView<S> table, TablePosition<S,T> pos,
            EventType<GridCellEditEvent<S,T>> eventType, 
            String columnName,
            T oldValue, T newValue) {
        // super() has to be the first statement, so the null check can only run after Event is
        // built. The table is both source and target.
        super(table, table, eventType);
        if (table == null) {
            throw new NullPointerException("TableView can not be null");
        }
        this.pos = pos;
        this.columnName = columnName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
 
    /***********************************************************************
     *                                                                     *
     * Public API                                                          *
     *                                                                     *
     **********************************************************************/

    /**
     * Returns the {@link TableView} that this event occurred within.
     */
    public TableView<S> getTableView() {
        // Reads the table from pos, not the table passed to the constructor, so pos must not be
        // null.
        return pos.getTableView();
    }

    /**
     * Returns the {@link TableColumn} in which this event has occurred
     */
    public TableColumn<S,T> getTableColumn() {
        return pos.getTableColumn();
    }

    /**
     * Returns a {@link TablePosition} instance containing the details of the
     * location in which this edit event occurred.
     */
    public TablePosition<S,T> getTablePosition() {
        return pos;
    }

    public String getColumnName(){
    	return this.columnName;
    }
 
    /**
     * Returns the old value in the cell. This is the value before the
     * edit started.
     */
    public T getOldValue() {
        return oldValue;
    }
 
    /**
     * Returns the new value in the cell. This may be null if the edit
     * event has not yet been committed or cancelled.
     */
    public T getNewValue() {
        return newValue;
    }
 
 
    /**
     * Returns the item associated with the TableRow in which the
     * TableCell being edited is, or null if the row is out of range.
     */
    @SuppressWarnings("unchecked")
    public S getRowValue() {
        ObservableList<S> items = getTableView().getItems();
        if (items == null) return null;
        
        // Returns null when the items list is null, or when row is negative or not below the row
        // count.
        int row = pos.getRow();
        // A GridDataSet is bounds-checked and read through getRowCount and getRow instead of the
        // List methods used in the other branch.
        if (getTableView().getItems() instanceof GridDataSet){
        	GridDataSet grdDataSet = (GridDataSet)getTableView().getItems();
    		  if (row < 0 || row >= grdDataSet.getRowCount()) {
   	            return null;
   	        } else {
   	        	return (S) grdDataSet.getRow(row);
   	        }
        } else {
	        if (row < 0 || row >= items.size()) {
	            return null;
	        } else {
	            return items.get(row);
	        }
        }
    }
}
