/*
 * Holds the settings for one grid column: field key, title, display type, width, alignment,
 * visibility, editability, CSS class and header check box. It can also be linked to a JavaFX
 * TableColumn. The static factories all feed the nine-argument constructor and fill in defaults
 * for each display type. Only setWidth, setEditable and setVisible pass their change on to the
 * linked TableColumn, and only once setTableColumn has linked one. Before that, and in every other
 * setter, the change is stored in the field alone.
 */
package oblafen.framework.controls.grid;

import javafx.geometry.Pos;
import javafx.scene.control.TableColumn;

import oblafen.framework.support.OblafenAppSupport;

public class GridColumn {
	
	public static final int CHECKBOX_COLUMN_MIN_WIDTH = 30;
	public static final int COLUMN_MIN_WIDTH = 50;
	public static final String COLUMN_ROW_ID = "id";
	
	
	// 쉬운 컬럼 선언을 위해 TEXT 컬럼 / NUMBER 컬럼 / CHECKBOX 컬럼 을 직접 셋팅해 줄수 있게 한다. 
	public static GridColumn forTextColumn(String field, String title){
		// Text columns made without a width start at 60, are visible and read-only, and have no
		// CSS class. Alignment is left null here so the constructor picks CENTER_LEFT.
		return new GridColumn(field, title, "TEXT", 60, null, true, false, null, false);
	}
	public static GridColumn forTextColumn(String field, String title, double width){
		return new GridColumn(field, title, "TEXT", width, null, true, false, null, false);
	}
	public static GridColumn forTextColumn(String field, String title, boolean visible, double width){
		return new GridColumn(field, title, "TEXT", width, null, visible, false, null, false);
	}
	public static GridColumn forTextColumn(String field, String title, double width, Pos align){
		return new GridColumn(field, title, "TEXT", width, align, true, false, null, false);
	}
	public static GridColumn forTextColumn(String field, String title, double width, boolean editable){
		return new GridColumn(field, title, "TEXT", width, null, true, editable, null, false);
	}
	public static GridColumn forTextColumn(String field, String title, double width, boolean editable, Pos align){
		return new GridColumn(field, title, "TEXT", width, align, true, editable, null, false);
	}
	public static GridColumn forTextColumn(String field, String title, double width, boolean editable, String cssClass){
		return new GridColumn(field, title, "TEXT", width, null, true, editable, cssClass, false);
	}
	public static GridColumn forTextColumn(String field, String title, double width, String cssClass){
		return new GridColumn(field, title, "TEXT", width, null, true, false, cssClass, false);
	}
	public static GridColumn forTextColumn(String field, String title, double width, Pos align, String cssClass){
		return new GridColumn(field, title, "TEXT", width, align, true, false, cssClass, false);
	}
	
	/**
	 * Passes a null align, so the constructor turns this into CENTER_RIGHT. For example,
	 * forNumberColumn("QTY", "Qty") gives a 60-wide, read-only, right-aligned column.
	 */
	public static GridColumn forNumberColumn(String field, String title){
		return new GridColumn(field, title, "NUMBER", 60, null, true, false, null, false);
	}
	public static GridColumn forNumberColumn(String field, String title, double width){
		return new GridColumn(field, title, "NUMBER", width, null, true, false, null, false);
	}
	public static GridColumn forNumberColumn(String field, String title, boolean visible, double width){
		return new GridColumn(field, title, "NUMBER", width, null, visible, false, null, false);
	}
	
	public static GridColumn forNumberColumn(String field, String title, double width, boolean editable){
		return new GridColumn(field, title, "NUMBER", width, null, true, editable, null, false);
	}
	public static GridColumn forNumberColumn(String field, String title, double width, boolean editable, Pos align){
		return new GridColumn(field, title, "NUMBER", width, align, true, editable, null, false);
	}
	public static GridColumn forNumberColumn(String field, String title, double width, boolean editable, String cssClass){
		return new GridColumn(field, title, "NUMBER", width, null, true, editable, cssClass, false);
	}
	/**
	 * This overload gives CENTER_RIGHT directly, which is the same result the constructor would
	 * pick for NUMBER with a null align.
	 */
	public static GridColumn forNumberColumn(String field, String title, double width, String cssClass){
		return new GridColumn(field, title, "NUMBER", width, Pos.CENTER_RIGHT, true, false, cssClass, false);
	}
	
	public static GridColumn forNumberColumn(String field, String title, double width, Pos align){
		return new GridColumn(field, title, "NUMBER", width, align, true, false, null, false);
	}
	public static GridColumn forNumberColumn(String field, String title, double width, Pos align, String cssClass){
		return new GridColumn(field, title, "NUMBER", width, align, true, false, cssClass, false);
	}
	
	// Check Box
	public static GridColumn forCheckBoxColumn(String field, String title){
		// Check box columns default to a width of 40 rather than 60.
		return new GridColumn(field, title, "CHECKBOX", 40, null, true, false, null, false);
	}
	public static GridColumn forCheckBoxColumn(String field, String title, double width){
		return new GridColumn(field, title, "CHECKBOX", width, null, true, false, null, false);
	}
	// Check Box
	public static GridColumn forCheckBoxColumn(String field, String title, double width, boolean editable, boolean headerCheckBox){
		// This is the only factory that takes a headerCheckBox flag. All the other factories pass
		// false.
		return new GridColumn(field, title, "CHECKBOX", width, null, true, editable, null, headerCheckBox);
	}
	
	private String title;
	private String field;
	private String displayType;
	private double width;
	private boolean editable;
	private boolean visible;
	private Pos align;
	private int index;  // 그리드 Index Number
	private String cssClass;
	private boolean headerCheckBox;		// Header Check Box 사용 여부
	
	/**
	 * Stays null until setTableColumn is called. The setters check for null before they pass
	 * anything on.
	 */
	private TableColumn<?, ?> tableColumn;

	public GridColumn(String field, String title, String displayType,
			double width, Pos align, boolean visible, boolean editable, String cssClass, boolean headerCheckBox) {
		super();
		this.title = title;
		this.field = field;
		// The display type is upper-cased, so "number" or "checkbox" still matches the switch
		// below and the CHECKBOX test in isHeaderCheckBox.
		this.displayType = OblafenAppSupport.nullTo(displayType, "TEXT").toUpperCase();	// 기본 TEXT
		this.width = width;
		this.visible = visible;
		this.editable = editable;
		
		// 파라미터 조정
		// Align 인자가 들어온 경우의 처리
		if (align != null) {
			this.align = align;
		}else{
			// This runs only when no align was given. CHECKBOX gives CENTER, NUMBER gives
			// CENTER_RIGHT, and any other type, including unknown ones, gives CENTER_LEFT.
			switch (this.displayType) {
			case "CHECKBOX":    // 체크박스 일 경우에는 기본 가운데 정렬
				this.align = Pos.CENTER;
				break;
			case "NUMBER":    // 숫자 일 경우에는 기본 중앙 오른쪽 정렬
				this.align = Pos.CENTER_RIGHT;
				break;
			default:	// 그 외의 경우는 기본 중앙 왼쪽 정렬
				this.align = Pos.CENTER_LEFT;
				break;
			}
		}
		this.cssClass = cssClass;
		this.headerCheckBox = headerCheckBox;
		
		// The index starts at -1 and keeps that value until setIndex gives the column a position.
		index = -1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getDisplayType() {
		return displayType;
	}

	/**
	 * Stores the value as given, without upper-casing it. The align already chosen in the
	 * constructor is not worked out again.
	 */
	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
		// If no TableColumn is linked yet, only the stored width changes. The linked column's
		// preferred width is updated only after linking.
		if (tableColumn != null)
			tableColumn.setPrefWidth(width);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		if (tableColumn != null)
			tableColumn.setEditable(editable);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (tableColumn != null)
			tableColumn.setVisible(visible);
	}
	
	public boolean isHeaderCheckBox() {
		// The header flag counts only for CHECKBOX columns. For example, calling
		// setHeaderCheckBox(true) on a TEXT column still makes this return false.
		if ("CHECKBOX".equals(displayType))
			return headerCheckBox;
		return false; 
	}
	public void setHeaderCheckBox(boolean headerCheckBox) {
		this.headerCheckBox = headerCheckBox;
	}
	
	public Pos getAlign() {
		return align;
	}
	/**
	 * Only the stored field changes here, and a linked TableColumn is left as it is.
	 */
	public void setAlign(Pos align) {
		this.align = align;

	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	
	@SuppressWarnings("rawtypes")
	public TableColumn getTableColumn() {
		return tableColumn;
	}

	@SuppressWarnings("rawtypes")
	public void setTableColumn(TableColumn tableColumn) {
		this.tableColumn = tableColumn;
	}
}
