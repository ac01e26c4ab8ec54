package oblafen.framework.controls.grid;

import com.sun.javafx.collections.ObservableListWrapper;
import javafx.scene.control.skin.TableHeaderRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Skin;
import javafx.scene.control.SortEvent;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;
import javafx.util.StringConverter;

import oblafen.framework.OblafenConsts;
import oblafen.framework.config.GlobalProperties;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.platform.PlatformService;
import oblafen.framework.support.OblafenAppSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grid Data Set 클래스
 *
 */
public class GridDataSet extends ObservableListWrapper<Map<String, Object>> {
	
	private final static Logger logger = LoggerFactory.getLogger(GridDataSet.class);
	
	public static final EventType<Event> GRID_SCROLL = new EventType<>(Event.ANY, "GRID_SCROLL");	//선택 후 Scroll
	
	private static final int GRID_MIN_WIDTH = 100;	//컬럼 자동가변 시 필드 최소 넓이
	
	private TableView<Map<String, Object>> owner;	//데이터를 표시할 TableView
	
	/**
	 * The TableView shows this filtered view, not the backing list. Indexes that come from the
	 * view, selection or focus are positions in the filtered list. Map them with getSourceIndex,
	 * or pass ignoreFilter, before using them on the backing list.
	 */
	private FilteredList<Map<String, Object>> filterSet;	//TableView에서 사용할 Filter 적용 데이터
	private HashMap<String, GridColumn> columns;	//컬럼 리스트
	private HashMap<String, Object> autoWidthColumns;	//자동가변 컬럼 리스트
	private Callback<Map<String, Object>, String> specialRowCallback;	//특수ROW 클래스 적용 Callback. null가능
	
	private TableView.TableViewSelectionModel<Map<String, Object>> selectionModel;
	private TableView.TableViewFocusModel<Map<String, Object>> focusModel;
	
	private boolean sortLock = false;	//소트 Lock
	private Comparator<Map<String, Object>> defSortComparator;	//기본 정렬 Comparator
	private Comparator<Map<String, Object>> sortComparator = null;	//Programming 정렬 Comparator. null가능
	private String[] lastSortKey;	//마지막 정렬 필드 목록
	private SortType[] lastSortType;	//마지막 정렬 순서 목록
	
	private int lastRowIndex = -1;	//마지막 선택 Row Index
	private ChangeListener<Number> widthPropertyChangeListener = null;	//컬럼 자동가변 Listener
	private Callback<Map<String, Object>, Boolean> filterCallback = null;	//filterData Callback. null가능
	
	private boolean lockUpdate = false;	//업데이트 Lock
	private boolean autoSortWhenChangingData = true;	//데이터 추가 또는 수정 시 자동 정렬 여부. default true.
	
	/**
	 * Generated row ids start above this base. incrementAndGet makes the first id 1000001. clear
	 * resets the counter, so ids repeat after a clear.
	 */
	private AtomicInteger nextNewRowNo = new AtomicInteger(1000000);	//새 Row ID 발급용 번호
	
	private Label rowCountLabel;	//RowCount Label
	
	/**
	 * 그리드 생성자.
	 * 
	 * @param owner 사용할 TableView Object
	 */
	public GridDataSet(TableView<Map<String, Object>> owner) {
		this(new ArrayList<Map<String, Object>>(), owner);
	}	

	public GridDataSet(List<Map<String, Object>> list, TableView<Map<String, Object>> owner) {
		
		super(list);
		
		this.createDataSet(owner);
	}

	public GridDataSet(List<Map<String, Object>> list, Callback<Map<String, Object>, Observable[]> extractor,
			TableView<Map<String, Object>> owner) {
		
		super(list, extractor);
		
		this.createDataSet(owner);
	}
	
	/**
	 * 데이터셋 생성
	 * 
	 * @param owner 사용할 TableView Object
	 */
	private void createDataSet(TableView<Map<String, Object>> owner) {
		
		this.owner = owner;
		
		//원본 DataSet을 사용하여 filterCallback을 사용할 수 있는 FilteredList 객체 생성. TableView에서 사용하는 객체
		this.filterSet = new FilteredList<>(this);
		
		//기본 Comparator 생성
		this.setDefaultSortComparator();
		
		this.owner.setItems(this.filterSet);	//filterSet을 TableView의 DataSource로 설정
	}
	
	/**
	 * 데이터셋 Row 수 반환
	 * 
	 * @return 데이터셋 Row 수
	 */
	public int getRowCount() {
		
		return this.getRowCount(false);
	}
	
	/**
	 * 데이터셋 Row 수 반환
	 * 
	 * @param ignoreFilter filter 무시 여부 true면 filter 무시하고 전체 Row 수를 반환.
	 * @return 데이터셋 Row 수
	 * @see #getFilterCallback()
	 * @see #setFilterCallback(Callback)
	 */
	public int getRowCount(boolean ignoreFilter) {
		
		// The default count is of the filtered view, which is what the user sees.
		return ignoreFilter ? super.size() : this.filterSet.size();
	}
	
	/**
	 * 새 Row 데이터를 추가한다.
	 * 
	 * <p><i>기존 처리 Row의 데이터를 변경해야 할 경우 절대 add함수를 사용하면 안되고 set을 사용해야 한다.</i></p>
	 * 
	 * @param rowData 추가할 RowData
	 */
	public boolean add(Map<String, Object> rowData) {
		
		//id column이 Row data에 없을 경우 새 ID를 부여한다.
		if (rowData != null && rowData.get("id") == null) {
			
			// Only rows with no id, or a null id, get one. A supplied id is kept, and it must
			// convert with OblafenAppSupport.toInt because the default sort compares ids that way.
			rowData.put("id", this.getNewRowId());
		}
		
		return super.add(rowData);
	}
	
	/**
	 * filterCallback이 적용된 getter.
	 * 
	 * @param index Index
	 * @return FilterCallback이 적용된 Row Data
	 * @see #getRow(int, boolean)
	 * @see #getFilterCallback()
	 * @see #setFilterCallback(Callback)
	 */
	public Map<String, Object> getRow(int index) {
		
		return this.getRow(index, false);
	}
	
	/**
	 * getter.
	 * 
	 * @param index Index
	 * @param ignoreFilter filterCallback을 무시할 지 여부
	 * @return Row Data
	 * @see #getFilterCallback()
	 * @see #setFilterCallback(Callback)
	 */
	public Map<String, Object> getRow(int index, boolean ignoreFilter) {
		
		return ignoreFilter ? super.get(index) : this.filterSet.get(index);
	}
	
	/**
	 * filterCallback이 적용된 setter.
	 * 
	 * @param index Index
	 * @param element Row Data
	 * @return 이전 Row Data
	 * @see #setRow(int, Map, boolean)
	 * @see #getFilterCallback()
	 * @see #setFilterCallback(Callback)
	 */
	public Map<String, Object> setRow(int index, Map<String, Object> element) {
		
		return this.setRow(index, element, false);
	}
	
	/**
	 * setter.
	 * 
	 * @param index Index
	 * @param element Row Data
	 * @param ignoreFilter filterCallback을 무시할 지 여부
	 * @return 이전 Row Data
	 * @see #getFilterCallback()
	 * @see #setFilterCallback(Callback)
	 */
	public Map<String, Object> setRow(int index, Map<String, Object> element, boolean ignoreFilter) {
		
		int sourceIndex = index;
		if (!ignoreFilter) {
			
			// Converts a position in the filtered view into a position in the backing list. With a
			// filter active, view row 2 may be source row 7, and writing to 2 would replace the
			// wrong row.
			sourceIndex = this.filterSet.getSourceIndex(index);
		}
		
		Map<String, Object> result = super.set(sourceIndex, element);
		
		if (this.autoSortWhenChangingData && !this.lockUpdate) {
			
			// The re-sort is deferred so the current set call and its change notification finish
			// first. Between beginUpdate and endUpdate no sort is queued here; endUpdate queues
			// one for the whole batch.
			OblafenAppSupport.delayRunSafe(new Runnable() {

				@Override
				public void run() {
					
					GridDataSet.this.sort();
				}
				
			});
		}
		
		return result;
	}
	
	/**
	 * Grid owner에 대한 TableView를 반환
	 * 
	 * @return Grid owner TableView
	 */
	public TableView<Map<String, Object>> getTableView() {
		
		return this.owner;
	}
	
	/**
	 * 컬럼 추가. (컬럼 정보를 TableView에 연결)
	 * 
	 * @param columns 컬럼 리스트
	 * @throws RuntimeException 지원하지 않는 TYPE
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void columnAddAll(GridColumn... columns) {
		
		// Each call replaces the column map and all TableView columns. A null or empty argument
		// leaves the grid with no columns.
		this.columns = new HashMap<>();
		
		ObservableList<TableColumn<Map<String, Object>, ?>> ownerColumns = this.owner.getColumns();
		ownerColumns.clear();
		
		if (columns == null || columns.length == 0) {
			
			return;
		}
		
		int colIndex = -1;
		for (GridColumn column : columns) {
			
			colIndex++;
			
			TableColumn<Map<String, Object>, Object> tableColumn = new TableColumn<>(column.getTitle());
			
			//column 연결
			tableColumn.setCellValueFactory(new GridValueFactory(column.getField()));
			
			column.setIndex(colIndex);
			column.setTableColumn(tableColumn);
			this.columns.put(column.getField(), column);
			
			switch (column.getDisplayType()) {
			case "TEXT" :
				
				tableColumn.setMinWidth(GridColumn.COLUMN_MIN_WIDTH);
				tableColumn.setCellFactory(this.getTextCellFactory(column));
				
				tableColumn.setOnEditStart(new EventHandler<CellEditEvent<Map<String, Object>, Object>>() {
					
					@Override
					public void handle(CellEditEvent<Map<String, Object>, Object> event) {
						
						// The framework edit-start event is re-raised as a GridCellEditEvent on
						// the TableView. A listener that consumes it cancels editing; consuming
						// the original event and sending ESCAPE leaves the cell out of edit mode.
						GridCellEditEvent editStartEvent = new GridCellEditEvent(event.getTableView(), 
								event.getTablePosition(), GridCellEditEvent.editStartEvent(), 
								(String) ((GridValueFactory) event.getTableColumn().getCellValueFactory()).getKey(), 
								event.getOldValue(), event.getNewValue());
						
						//이벤트 발생
						editStartEvent.getTableView().fireEvent(editStartEvent);
						
						//event 취소시 editing 모드가 되지 않도록 처리
						if (editStartEvent.isConsumed()) {
							
							event.consume();
							
							//Key Code ESCAPE 발생. startEdit 가 이 처리 뒤에 편집 셀을 다시 지정하므로 startEdit 종료 후 발생.
							OblafenAppSupport.delayRunSafe(new Runnable() {
								
								@Override
								public void run() {
									
									OblafenAppSupport.fireKeyPressedEvent(editStartEvent.getSource(), editStartEvent.getTarget(), 
											KeyEvent.CHAR_UNDEFINED, KeyCode.ESCAPE);
								}
							});
						}
					}
					
				});
				
				tableColumn.setOnEditCommit(new EventHandler<CellEditEvent<Map<String, Object>, Object>>() {
					
					@Override
					public void handle(CellEditEvent<Map<String, Object>, Object> event) {

						Object oldValue = event.getOldValue();
						Object newValue = event.getNewValue();
						
						// An unchanged value, including null to null, is dropped without raising a
						// commit event.
						if (oldValue == null) {	//이전 값이 null인 경우
							
							if (newValue == null) {	//같음.
								
								//값이 변경되지 않음. 이벤트 취소.
								event.consume();
								return;
							}
						}
						else if (oldValue.equals(newValue)) {	//값이 변경되지 않음.
							
							//이벤트 취소.
							event.consume();
							return;
						}
						
						GridCellEditEvent editCommitEvent = new GridCellEditEvent(event.getTableView(), 
								event.getTablePosition(), GridCellEditEvent.editCommitEvent(), 
								(String) ((GridValueFactory) event.getTableColumn().getCellValueFactory()).getKey(), 
								oldValue, newValue);

						// The new value is written and the view refreshed before the event is
						// raised, so listeners read the committed row. If a listener consumes the
						// event, the old value is put back.
						Map<String, Object> rowData = (Map<String, Object>) editCommitEvent.getRowValue();
						rowData.put(editCommitEvent.getColumnName(), newValue);
						
						//TableView refresh
						editCommitEvent.getTableView().refresh();
						
						//이벤트 발생
						editCommitEvent.getTableView().fireEvent(editCommitEvent);
						
						//event 취소시 원복 처리
						if (editCommitEvent.isConsumed()) {
							
							event.consume();
							
							rowData.put(editCommitEvent.getColumnName(), oldValue);
							editCommitEvent.getTableView().refresh();
						}
					}
					
				});
				
				if (column.isEditable()) {
					
					tableColumn.getStyleClass().add("editing");
				}
				
				break;
				
			case "NUMBER" :
				
				tableColumn.setMinWidth(GridColumn.COLUMN_MIN_WIDTH);
				tableColumn.setCellFactory(this.getNumberCellFactory(column));
				
				tableColumn.setOnEditStart(new EventHandler<CellEditEvent<Map<String, Object>, Object>>() {
					
					@Override
					public void handle(CellEditEvent<Map<String, Object>, Object> event) {
						
						GridCellEditEvent editStartEvent = new GridCellEditEvent(event.getTableView(), 
								event.getTablePosition(), GridCellEditEvent.editStartEvent(), 
								(String) ((GridValueFactory) event.getTableColumn().getCellValueFactory()).getKey(), 
								event.getOldValue(), event.getNewValue());
						
						//이벤트 발생
						editStartEvent.getTableView().fireEvent(editStartEvent);
						
						//event 취소시 editing 모드가 되지 않도록 처리
						if (editStartEvent.isConsumed()) {
							
							event.consume();
							
							//Key Code ESCAPE 발생. startEdit 가 이 처리 뒤에 편집 셀을 다시 지정하므로 startEdit 종료 후 발생.
							OblafenAppSupport.delayRunSafe(new Runnable() {
								
								@Override
								public void run() {
									
									OblafenAppSupport.fireKeyPressedEvent(editStartEvent.getSource(), editStartEvent.getTarget(), 
											KeyEvent.CHAR_UNDEFINED, KeyCode.ESCAPE);
								}
							});
						}
					}
					
				});
				
				tableColumn.setOnEditCommit(new EventHandler<CellEditEvent<Map<String, Object>, Object>>() {
					
					@Override
					public void handle(CellEditEvent<Map<String, Object>, Object> event) {
						
						Object oldValue = event.getOldValue();
						Object newValue = event.getNewValue();
						
						if (oldValue == null) {	//이전 값이 null인 경우
							
							if (newValue == null) {	//같음.
								
								//값이 변경되지 않음. 이벤트 취소.
								event.consume();
								return;
							}
						}
						else if (oldValue.equals(newValue)) {	//값이 변경되지 않음.
							
							//이벤트 취소.
							event.consume();
							return;
						}

						GridCellEditEvent editCommitEvent = new GridCellEditEvent(event.getTableView(), 
								event.getTablePosition(), GridCellEditEvent.editCommitEvent(), 
								(String) ((GridValueFactory) event.getTableColumn().getCellValueFactory()).getKey(), 
								oldValue, newValue);
						
						// The cell converter already turns parseable text into BigDecimal, so a
						// String here is text that did not parse there. Commas are removed first,
						// so "1,234.5" becomes 1234.5.
						if (newValue instanceof String) {
							
							try {
								
								newValue = new BigDecimal(((String) newValue).replace(",",""));
							} 
							catch (Exception e) {
								
								//이벤트 취소
								event.consume();
								editCommitEvent.consume();
								
								OblafenAppSupport.alert("숫자 값을 입력하십시오.");
								
								//재 Edit 처리
								OblafenAppSupport.delayRunSafe(new Runnable() {
									
									@Override
									public void run() {

										GridDataSet.this.edit(editCommitEvent.getTablePosition().getRow(), editCommitEvent.getTableColumn());
									}
								});
								
								return;
							}
						}

						Map<String, Object> rowData = (Map<String, Object>) editCommitEvent.getRowValue();
						rowData.put(editCommitEvent.getColumnName(), newValue);
						
						//TableView refresh
						editCommitEvent.getTableView().refresh();
						
						//이벤트 발생
						editCommitEvent.getTableView().fireEvent(editCommitEvent);
						
						//event 취소시 원복 처리
						if (editCommitEvent.isConsumed()) {
							
							event.consume();
							
							rowData.put(editCommitEvent.getColumnName(), oldValue);
							editCommitEvent.getTableView().refresh();
						}
					}
					
				});
				
				if (column.isEditable()) {
					
					tableColumn.getStyleClass().add("editing");
				}
				
				break;
				
			case "CHECKBOX" :
				
				tableColumn.setMinWidth(GridColumn.CHECKBOX_COLUMN_MIN_WIDTH);
				tableColumn.setCellFactory(this.getCheckBoxCellFactory(column));
				
				if (column.isEditable()) {
					
					tableColumn.getStyleClass().add("editing");
					
					if (column.isHeaderCheckBox()) {
						
						tableColumn.setText(null);
						
						CheckBox checkAll = new CheckBox();
						checkAll.setGraphicTextGap(0);
						checkAll.setContentDisplay(ContentDisplay.CENTER);
						checkAll.setPrefWidth(24);
						checkAll.setMinWidth(Double.NEGATIVE_INFINITY);
						checkAll.setMaxWidth(Double.NEGATIVE_INFINITY);
						tableColumn.setGraphic(checkAll);
						
						checkAll.setOnAction(new EventHandler<ActionEvent>() {
							
							@Override
							public void handle(ActionEvent event) {

								// The header box writes "Y" or "N" to every visible row, whatever
								// type the cells held before. Filtered-out rows are left as they
								// are, and no edit events are raised.
								String newValue = ((CheckBox) event.getSource()).isSelected() ? "Y" : "N";

								int rowCount = GridDataSet.this.getRowCount();
								for (int row = 0; row < rowCount; row++) {
									
									Map<String, Object> rowData = GridDataSet.this.getRow(row);
									rowData.put(column.getField(), newValue);
								}
								
								GridDataSet.this.owner.refresh();
							}
						});
					}
				}
				
				break;
				
			// Only TEXT, NUMBER and CHECKBOX are supported. Columns before an unsupported one have
			// already been added when this throws.
			default :
				throw new RuntimeException("[" + column.getDisplayType() + "]구현되지 않은 TYPE입니다.");
			}
			
			tableColumn.setVisible(column.isVisible());
			tableColumn.setPrefWidth(column.getWidth());
			
			ownerColumns.add(tableColumn);
		}
	}
	
	/**
	 * 컬럼 가변 항목 추가
	 * 
	 * @param columns 컬럼 리스트
	 */
	public void autoWidthColumnAddAll(String... columns) {
		
		this.autoWidthColumns = new HashMap<>();
		
		for (String column : columns) {
			
			this.autoWidthColumns.put(column, null);
		}
	}
	
	/**
	 * Text Cell Factory
	 * 
	 * @param column Grid Column
	 * @return Text Cell Factory
	 */
	private Callback<TableColumn<Map<String, Object>, Object>, TableCell<Map<String, Object>, Object>> getTextCellFactory(GridColumn column) {
		
		return new Callback<TableColumn<Map<String, Object>, Object>, TableCell<Map<String, Object>,Object>>() {
			
			@Override
			public TableCell<Map<String, Object>, Object> call(TableColumn<Map<String, Object>, Object> col) {
				
				TextFieldTableCell<Map<String, Object>, Object> cell = new TextFieldTableCell<>(new StringConverter<Object>() {
					
					@Override
					public Object fromString(String string) {

						return string;
					}
					
					@Override
					public String toString(Object object) {

						if (object == null) {
							
							return "";
						}
						else {
							
							// Newlines are removed only in the displayed text. fromString returns
							// the edited text unchanged.
							return object.toString().replace("\n", "");
						}
					}
				});
				
				cell.setEditable(column.isEditable());
				cell.setAlignment(column.getAlign());
				
				if (column.getCssClass() != null) {
					
					cell.getStyleClass().add(column.getCssClass());
				}
				
				return cell;
			}
		};
	}
	
	/**
	 * Number Cell Factory
	 * 
	 * @param column Grid Column
	 * @return Number Cell Factory
	 */
	private Callback<TableColumn<Map<String, Object>, Object>, TableCell<Map<String, Object>, Object>> getNumberCellFactory(GridColumn column) {
		
		return new Callback<TableColumn<Map<String, Object>, Object>, TableCell<Map<String, Object>,Object>>() {
			
			@Override
			public TableCell<Map<String, Object>, Object> call(TableColumn<Map<String, Object>, Object> col) {
				
				TextFieldTableCell<Map<String, Object>, Object> cell = new TextFieldTableCell<>(new StringConverter<Object>() {
					
					@Override
					public Object fromString(String string) {

						Object result = null;
						
						try {
							
							// Thousands separators are removed before parsing. Text that still
							// does not parse is returned as the raw String, and the commit handler
							// rejects it.
							result = new BigDecimal(string.replace(",",""));
						} 
						catch (Exception e) {

							result = string;
						}
						
						return result;
					}
					
					@Override
					public String toString(Object object) {

						if (object == null) {
							
							return "";
						}
						else if (object instanceof Number) {
							
							// Numbers are displayed through OblafenConsts.NUMBER_FORMATTER. Any
							// other non-null value is displayed with toString.
							return OblafenConsts.NUMBER_FORMATTER.format(object);
						}
						else {
							
							return object.toString();
						}
					}
				});
				
				cell.setEditable(column.isEditable());
				cell.setAlignment(column.getAlign());
				
				if (column.getCssClass() != null) {
					
					cell.getStyleClass().add(column.getCssClass());
				}
				
				return cell;
			}
		};
	}
	
	/**
	 * CheckBox Cell Factory
	 * 
	 * @param column Grid Column
	 * @return CheckBox Cell Factory
	 */
	private Callback<TableColumn<Map<String, Object>, Object>, TableCell<Map<String, Object>, Object>> getCheckBoxCellFactory(GridColumn column) {
		
		return new Callback<TableColumn<Map<String, Object>, Object>, TableCell<Map<String, Object>,Object>>() {
			
			@Override
			public TableCell<Map<String, Object>, Object> call(TableColumn<Map<String, Object>, Object> col) {
				
				CheckBoxTableCell<Map<String, Object>, Object> cell = new CheckBoxTableCell<>(new Callback<Integer, ObservableValue<Boolean>>() {
					
					@SuppressWarnings("rawtypes")
					@Override
					public ObservableValue<Boolean> call(Integer index) {

						String colName = (String) ((GridValueFactory) col.getCellValueFactory()).getKey();
						// The index refers to getItems(), which is the filtered view. The box
						// starts checked for Boolean true or the String "Y", and unchecked for
						// anything else, including null.
						Map<String, Object> rowData = col.getTableView().getItems().get(index.intValue());
						Object colValue = rowData.get(colName);
						
						boolean initialValue = false;
						if (colValue instanceof Boolean) {
							initialValue = (boolean) colValue;
						}
						else {
							initialValue = "Y".equals(colValue);
						}
						
						return getCheckBoxCellValueProperty(index, column, initialValue);
					}
					
				});
				
				//필드별 cell 설정
				cell.setEditable(column.isEditable());
				cell.setAlignment(column.getAlign());
				
				if (column.getCssClass() != null) {
					
					cell.getStyleClass().add(column.getCssClass());
				}
				
				return cell;
			}
			
		};
	}
	
	private BooleanProperty getCheckBoxCellValueProperty(final int rowIndex, final GridColumn column, boolean initialValue) {
		
		BooleanProperty result = new SimpleBooleanProperty(initialValue);
		
		result.addListener(new ChangeListener<Boolean>() {
			
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

				String oldValueYn = oldValue ? "Y" : "N";
				String newValueYn = newValue ? "Y" : "N";
				
				GridCellEditEvent editStartEvent = new GridCellEditEvent(
						GridDataSet.this.owner, 
						new TablePosition<>(GridDataSet.this.owner, rowIndex, column.getTableColumn()), 
						GridCellEditEvent.editStartEvent(), 
						column.getField(), 
						oldValueYn, 
						null);
				
				//focus강제.
				editStartEvent.getTableView().requestFocus();
				
				//이벤트 실행.
				editStartEvent.getTableView().fireEvent(editStartEvent);
				
				// The existing cell value decides the stored type. A Boolean stays Boolean, and
				// any other value is written as "Y" or "N". Events always carry "Y" or "N".
				Map<String, Object> rowData = (Map<String, Object>) editStartEvent.getRowValue();
				Object cellValue = rowData.get(editStartEvent.getColumnName());	//Data Object의 type이 Boolean 또는 String인지에 대한 판단을 위한 rowData 참조.

				//이벤트 canceled. oldVal로 다시 set
				if (editStartEvent.isConsumed()) {
					
					if (cellValue instanceof Boolean) {
						
						rowData.put(editStartEvent.getColumnName(), oldValue);
					}
					else {
						
						rowData.put(editStartEvent.getColumnName(), oldValueYn);
					}
					
					//check box 도 원복된 값으로 다시 그린다.
					GridDataSet.this.owner.refresh();
				}
				else {

					GridCellEditEvent editCommitEvent = new GridCellEditEvent(
									editStartEvent.getTableView(), 
									editStartEvent.getTablePosition(), 
									GridCellEditEvent.editCommitEvent(), 
									editStartEvent.getColumnName(), 
									oldValueYn, 
									newValueYn);
					
					if (cellValue instanceof Boolean) {
						
						rowData.put(editCommitEvent.getColumnName(), newValue);
					}
					else {
						
						rowData.put(editCommitEvent.getColumnName(), newValueYn);
					}

					//이벤트 발생
					editCommitEvent.getTableView().fireEvent(editCommitEvent);
					
					//event 취소시 원복 처리
					if (editCommitEvent.isConsumed()) {
						
						if (cellValue instanceof Boolean) {
							
							rowData.put(editCommitEvent.getColumnName(), oldValue);	//이벤트 canceled. oldVal로 다시 set
						}
						else {
							
							rowData.put(editCommitEvent.getColumnName(), oldValueYn);	//이벤트 canceled. oldVal로 다시 set
						}
						
						//check box 도 원복된 값으로 다시 그린다.
						GridDataSet.this.owner.refresh();
					}
				}
			}
		});
		
		return result;
	}
	
	/**
	 * sortComparator를 반환한다.
	 * 
	 * @return sortComparator
	 */
	public Comparator<Map<String, Object>> getSortComparator() {
		
		return this.sortComparator;
	}
	
	/**
	 * 정렬 Comparator를 설정한다.<br>
	 * 이 항목을 null로 설정하면 기본 Comparator가 적용된다.
	 * 
	 * @param sortComparator 정렬 Comparator
	 */
	public void setSortComparator(Comparator<Map<String, Object>> sortComparator) {
		
		this.sortComparator = sortComparator;
		
		this.sort();
	}
	
	/**
	 * 기본 Comparator생성.<br>
	 * 숫자 값은 숫자로 비교하며, 정렬 기준이 같으면 id로 비교함.
	 */
	private void setDefaultSortComparator() {
		
		// The comparator reads lastSortKey and lastSortType at compare time, so changing those
		// arrays changes the next sort without building a new comparator.
		this.defSortComparator = new Comparator<Map<String, Object>>() {
			
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {

				int compare = 0;
				// With no sort key, or with key and type arrays of different lengths, rows fall
				// back to ascending id, which keeps insertion order for generated ids.
				if (GridDataSet.this.lastSortKey == null || GridDataSet.this.lastSortType == null
						|| GridDataSet.this.lastSortKey.length != GridDataSet.this.lastSortType.length) {	//정렬 키가 없는 상태
					
					//id의 오름차순으로 처리
					Object o1v = o1.get("id");
					Object o2v = o2.get("id");
					
					return Integer.compare(OblafenAppSupport.toInt(o1v), OblafenAppSupport.toInt(o2v));	//id의 오름차순.
				}

				int sortKeyCount = GridDataSet.this.lastSortKey.length;
				for (int i = 0; i < sortKeyCount; i++) {

					Object o1v = o1.get(GridDataSet.this.lastSortKey[i]);
					Object o2v = o2.get(GridDataSet.this.lastSortKey[i]);
					
					// If either value is a Number, both values go through
					// OblafenAppSupport.toBigDecimal and are compared with their fractions. A null
					// paired with a number is passed to toBigDecimal as well, and counts as 0.
					if (o1v instanceof Number || o2v instanceof Number) {	//숫자형 비교
						
						if (SortType.ASCENDING.equals(GridDataSet.this.lastSortType[i])) {	//값의 오름차순 일 경우
							
							compare = OblafenAppSupport.toBigDecimal(o1v).compareTo(OblafenAppSupport.toBigDecimal(o2v));
						}
						else {
							
							compare = OblafenAppSupport.toBigDecimal(o2v).compareTo(OblafenAppSupport.toBigDecimal(o1v));
						}
						
						if (compare != 0) {	//같지 않은 조건이 되면 이게 답이다.
							
							return compare;
						}
					}
					else {	//String 비교
						
						// Null is treated as the empty string, so null values sort first when
						// ascending and last when descending.
						if (o1v == null) {
							
							o1v = "";
						}
						
						if (o2v == null) {
							
							o2v = "";
						}
						
						if (SortType.ASCENDING.equals(GridDataSet.this.lastSortType[i])) {	//값의 오름차순 일 경우
							
							// In this branch both values are cast to String. A sort column must
							// hold only Number, String or null, or the cast throws
							// ClassCastException.
							compare = ((String) o1v).compareTo((String) o2v);
						}
						else {
							
							compare = ((String) o2v).compareTo((String) o1v);
						}
						
						if (compare != 0) {	//같지 않은 조건이 되면 이게 답이다.
							
							return compare;
						}
					}
				}
				
				//값이 같다고 판단하기에는 위험하니 id로 비교하여야 한다.
				Object o1v = o1.get("id");
				Object o2v = o2.get("id");

				return Integer.compare(OblafenAppSupport.toInt(o1v), OblafenAppSupport.toInt(o2v));	//id의 오름차순.
			}
		};
	}
	
	/**
	 * Row 특수적용 Callback.<br>
	 * 데이터에 따라 css를 반영한다.
	 * 
	 * @return 특수Row Callback
	 */
	public Callback<?, ?> getSpecialRowCallback() {
		
		return this.specialRowCallback;
	}
	
	/**
	 * Row 특수적용 Callback 설정.<br>
	 * 데이터에 따라 특수하게 적용할 css 명을 리턴 받는다.
	 * 
	 * @param specialRowCallback 특수Row Callback
	 */
	public void setSpecialRowCallback(Callback<Map<String, Object>, String> specialRowCallback) {
		
		this.specialRowCallback = specialRowCallback;
	}
	
	/**
	 * FilterCallback을 반환한다.
	 * 
	 * @return filterCallback
	 */
	public Callback<Map<String, Object>, Boolean> getFilterCallback() {
		
		return this.filterCallback;
	}
	
	/**
	 * FilterCallback을 설정한다.
	 * 
	 * <p><i><strong>filter상태</strong>의 grid의 조회 함수들은 가급적 <strong>getSourceIndex</strong>를 호출 또는 
	 * getRow의 <strong>ignoreFilter</strong>를 true로 처리하여 호출하여야 한다.</i></p> 
	 * 
	 * @param filterCallback 필터 콜백
	 */
	public void setFilterCallback(Callback<Map<String, Object>, Boolean> filterCallback) {
		
		this.filterCallback = filterCallback;
		
		if (filterCallback == null) {
			
			this.filterSet.setPredicate(null);
			return;
		}
		
		this.filterSet.setPredicate(new Predicate<Map<String, Object>>() {
			
			@Override
			public boolean test(Map<String, Object> t) {
				
				return GridDataSet.this.filterCallback.call(t);
			}
		});
		
		if (this.autoSortWhenChangingData && !this.lockUpdate) {
			
			this.sort();
		}
	}
	
	/**
	 * rowCountLabel을 반환한다.
	 * 
	 * @return rowCountLabel
	 */
	public Label getRowCountLabel() {
		
		return this.rowCountLabel;
	}
	
	/**
	 * rowCountLabel을 설정한다.
	 * 
	 * @param rowCountLabel rowCountLabel
	 */
	public void setRowCountLabel(Label rowCountLabel) {
		
		this.rowCountLabel = rowCountLabel;
		this.refreshRowCountLabel();
	}
	
	/**
	 * Column리스트를 반환한다.
	 * 
	 * @return column 리스트
	 */
	public HashMap<String, GridColumn> getColumns() {
		
		return this.columns;
	}
	
	/**
	 * 컬럼정보를 반환한다.
	 * 
	 * @param fieldName 컬럼 이름
	 * @return 컬럼 정보
	 */
	public GridColumn getColumn(String fieldName) {
		
		return this.columns.get(fieldName);
	}
	
	/**
	 * 주어진 tableColumn에 대한 field를 반환한다.
	 * 
	 * @param tableColumn column
	 * @return field 명
	 */
	public String getField(TableColumn<?, ?> tableColumn) {
		
		// An empty string is returned for null or for a column that this grid did not create.
		String result = "";
		
		if (tableColumn != null) {
			
			for (Entry<String, GridColumn> column : this.columns.entrySet()) {
				
				if (tableColumn.equals(column.getValue().getTableColumn())) {
					
					result = column.getValue().getField();
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * AutoWidthColumns를 반환한다.
	 * 
	 * @return AutoWidthColumns
	 */
	public HashMap<String, Object> getAutoWidthColumns() {
		
		return this.autoWidthColumns;
	}
	
	/**
	 * Grid dataset 초기화.
	 */
	public void initialize() {
		
		this.initialize(false);
	}
	
	/**
	 * Grid dataset 초기화.
	 * 
	 * @param reinitialize 재 초기화 여부
	 */
	public void initialize(boolean reinitialize) {
		
		if (reinitialize) {
			
			this.clear();
		}
		else {
			
			// An empty label replaces the default placeholder text shown when the table has no
			// rows.
			this.owner.setPlaceholder(new Label(""));
			
			//Row Factory 설정
			this.owner.setRowFactory(new Callback<TableView<Map<String,Object>>, TableRow<Map<String,Object>>>() {
				
				@Override
				public TableRow<Map<String, Object>> call(TableView<Map<String, Object>> param) {
					
					TableRow<Map<String, Object>> result = new TableRow<Map<String, Object>>() {
						
						@Override
						public void updateItem(Map<String, Object> item, boolean empty) {
							
							super.updateItem(item, empty);

							if (GridDataSet.this.specialRowCallback == null) {	//로우 생성 콜백이 필요없음.
								
								return;
							}
							
							ObservableList<String> styleClass = this.getStyleClass();
							// The loop walks backwards so removals do not shift entries it has yet
							// to visit. Index 0 is not examined. Classes starting with "sty" are
							// cleared on every update because cells are reused for different rows.
							for (int rIndex = styleClass.size() - 1; rIndex > 0; rIndex--) {	//styXXXX 클래스 삭제.
								
								if (styleClass.get(rIndex).startsWith("sty")) {

									styleClass.remove(rIndex);
								}
							}
							
							// Stale classes are removed before this check, so an emptied row keeps
							// no special class from its previous item.
							if (item == null || empty) {
								
								return;
							}
							
							String specialRowCssClass = GridDataSet.this.specialRowCallback.call(item);
							if (specialRowCssClass != null && !"".equals(specialRowCssClass)) {
								
								this.getStyleClass().add(specialRowCssClass);
							}
						}
					};
					
					// On Android a click on an unselected row selects it explicitly.
					if (PlatformService.getInstance().isAndroid()) {	//안드로이드의 경우 클릭 시 Row 선택 처리.
						
						result.setOnMouseClicked(new EventHandler<MouseEvent>() {
							
							@Override
							public void handle(MouseEvent event) {

								if (!result.isSelected()) {	//선택되지 않은 Row만 선택.
									
									GridDataSet.this.selectionModel.select(result.getIndex());
								}
							}
						});
					}
					
					return result;
				}
			});
			
			//기본 정렬 정책 무시
			this.owner.sortPolicyProperty().set(new Callback<TableView<Map<String,Object>>, Boolean>() {
				
				@Override
				public Boolean call(TableView<Map<String, Object>> param) {
					
					return true;
				}
			});
			
			//정렬 이벤트
			this.owner.setOnSort(new EventHandler<SortEvent<TableView<Map<String, Object>>>>() {

				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void handle(SortEvent<TableView<Map<String, Object>>> event) {
					
					// sort(Map) clears the TableView sort order, which can raise this event. The
					// lock keeps this handler from overwriting the keys that sort(Map) is setting.
					if (GridDataSet.this.sortLock) {	//sort함수 내부에서 소트가 일어나는 것을 막음.
						
						return;
					}
					
					if (GridDataSet.this.owner.getSortOrder().size() == 0) {
						
						GridDataSet.this.lastSortKey = null;
						GridDataSet.this.lastSortType = null;
					}
					else {
						
						// Only the first column in the sort order is used. Multi-column header
						// sorting is reduced to its primary column.
						TableColumn<Map<String, Object>, ?> lastSortColumn = GridDataSet.this.owner.getSortOrder().get(0);
						GridDataSet.this.lastSortKey = new String[] { (String) ((GridValueFactory) lastSortColumn.getCellValueFactory()).getKey() };
						GridDataSet.this.lastSortType = new SortType[] { lastSortColumn.getSortType() };
					}
					
					logger.debug("OnSort: " + Arrays.toString(GridDataSet.this.lastSortKey) + ", " +Arrays.toString(GridDataSet.this.lastSortType));
					
					GridDataSet.this.sort(GridDataSet.this.sortComparator == null 
														? GridDataSet.this.defSortComparator : GridDataSet.this.sortComparator);
				}
			});
			
			
			//열 Reordering 완전 막기
			owner.skinProperty().addListener(new ChangeListener<Skin>() {

				@Override
				public void changed(ObservableValue<? extends Skin> observable, Skin oldValue, Skin newValue) {

					// The header row exists only once a skin is set, which is why the lookup runs
					// in the skin listener. Any attempt to start reordering is switched back off
					// at once.
					final TableHeaderRow header = (TableHeaderRow) GridDataSet.this.owner.lookup("TableHeaderRow");
					header.reorderingProperty().addListener(new ChangeListener<Boolean>() {

						@Override
						public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
								Boolean newValue) {

							header.setReordering(false);
						}
					});
				}
			});
			
			//기본 SelectionModel 설정. (SINGLE). 추가적으로 Cell은 선택 불가능.
			this.selectionModel = this.owner.selectionModelProperty().get();
			this.selectionModel.setCellSelectionEnabled(false);
			this.selectionModel.setSelectionMode(SelectionMode.SINGLE);
			
			this.focusModel = this.owner.focusModelProperty().get();
			
			//마우스 클릭시 마지막 항목을 변수에 기억함.
			this.owner.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

				@Override
				public void handle(MouseEvent event) {
					
					// With no visible rows the focus index is meaningless, so the remembered row
					// is reset to -1 and no scroll event is sent.
					if (GridDataSet.this.getRowCount() == 0) {	//검색후 값이 없을 경우 강제 처리.
						
						GridDataSet.this.lastRowIndex = -1;
						return;
					}
					int newRowIndex = GridDataSet.this.focusModel.getFocusedIndex();
					
					// The focused row is selected with the focused column, so a click or arrow key
					// always leaves the selection on the focused row.
					if (newRowIndex != GridDataSet.this.selectionModel.getSelectedIndex()) {
						
						GridDataSet.this.selectionModel.select(newRowIndex, GridDataSet.this.focusModel.getFocusedCell().getTableColumn());
					}

					//이벤트 발생. Scroll 시킴
					if (GridDataSet.this.lastRowIndex != newRowIndex) {
						
						GridDataSet.this.lastRowIndex = newRowIndex;
						OblafenAppSupport.delayRunSafe(new Runnable() {
							
							@Override
							public void run() {

								GridDataSet.this.owner.fireEvent(new Event(GRID_SCROLL));
							}
						});
					}
					
					GridDataSet.this.onCopyCellData(event);	//기본 Copy처리.
				}
			});
			
			//UP, DOWN 키 입력시 마지막 항목을 변수에 기억함.
			this.owner.addEventHandler(KeyEvent.KEY_RELEASED, new EventHandler<KeyEvent>() {

				@Override
				public void handle(KeyEvent event) {
					
					// Only UP and DOWN keys update the remembered row. Other navigation keys leave
					// lastRowIndex as it was.
					if (!KeyCode.UP.equals(event.getCode()) && !KeyCode.DOWN.equals(event.getCode())) {	//up,down key만 적용.
						
						return;
					}
					
					if (GridDataSet.this.getRowCount() == 0) {	//검색후 값이 없을 경우 강제 처리.
						
						GridDataSet.this.lastRowIndex = -1;
						return;
					}
					int newRowIndex = GridDataSet.this.focusModel.getFocusedIndex();
					
					if (newRowIndex != GridDataSet.this.selectionModel.getSelectedIndex()) {
						
						GridDataSet.this.selectionModel.select(newRowIndex, GridDataSet.this.focusModel.getFocusedCell().getTableColumn());
					}

					//이벤트 발생. Scroll 시킴
					if (GridDataSet.this.lastRowIndex != newRowIndex) {
						
						GridDataSet.this.lastRowIndex = newRowIndex;
						OblafenAppSupport.delayRunSafe(new Runnable() {
							
							@Override
							public void run() {

								GridDataSet.this.owner.fireEvent(new Event(GRID_SCROLL));
							}
						});
					}
				}
			});
			
			//Scroll 이벤트 시 row count label 갱신
			this.owner.addEventHandler(GRID_SCROLL, new EventHandler<Event>() {

				@Override
				public void handle(Event event) {
					
					GridDataSet.this.refreshRowCountLabel();
				}
			});
			
			//PARENT NODE에서 row count label을 찾는다.
			if (this.rowCountLabel == null && this.owner.getParent() != null) {
				
				// The label is found by the id convention grid id plus "RowCount". A grid with id
				// "gridMain" uses the node "#gridMainRowCount" in its parent. This lookup runs
				// only when no label was set beforehand.
				Node searchRowCountLabel = this.owner.getParent().lookup("#" + this.owner.getId() + "RowCount");
				logger.debug("Grid RowCount Label: " + (searchRowCountLabel == null ? "null" : searchRowCountLabel.toString()));
				
				if (searchRowCountLabel != null) {
					
					this.rowCountLabel = (Label) searchRowCountLabel;
				}
			}
		}
		
		// The old listener is removed before adding it again, so repeated initialize calls leave
		// at most one width listener attached.
		if (this.widthPropertyChangeListener != null) {
			
			this.owner.widthProperty().removeListener(this.widthPropertyChangeListener);
		}
		
		if (this.autoWidthColumns != null && this.autoWidthColumns.size() > 0) {
			
			if (this.widthPropertyChangeListener == null) {
				
				//컬럼 자동가변 처리
				this.widthPropertyChangeListener = new ChangeListener<Number>() {

					@Override
					public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
						
						GridDataSet.this.adjustColumnWidth(newValue.doubleValue());
					}
				};
			}
			
			this.owner.widthProperty().addListener(this.widthPropertyChangeListener);
		}
		
		//재 초기화인 경우 width 조정.
		if (reinitialize) {
			
			this.adjustColumnWidth();
		}
	}
	
	/**
	 * Grid Controller의 Column width 조정.
	 */
	public void adjustColumnWidth() {

		this.adjustColumnWidth(this.owner.getLayoutBounds().getWidth());
	}
	
	/**
	 * Grid Controller의 Column width 조정.
	 * 
	 * @param newWidth Grid Controller의 width
	 */
	public void adjustColumnWidth(double newWidth) {
		
		// Without autoWidthColumnAddAll there is no auto column, and nothing is adjusted. Otherwise
		// columnAddAll must have run before this, because the column map is read here.
		int autoColCount = (this.autoWidthColumns == null ? 0 : this.autoWidthColumns.size());
		if (autoColCount < 1) {
			
			return;
		}
		
		// The width is raised to at least GRID_MIN_WIDTH, and then the scroll bar width is
		// reserved before sharing out space.
		if (newWidth < GRID_MIN_WIDTH) {
			
			newWidth = GRID_MIN_WIDTH;
		}
		
		newWidth -= OblafenAppSupport.getScrollBarWidth();
		
		double autoColWidth = 0;
		
		//auto, fixed Col width 계산.
		for (Entry<String, GridColumn> entry : this.columns.entrySet()) {
			
			GridColumn column = entry.getValue();
			
			// Visible fixed columns are subtracted from the available width. Visible auto columns
			// add up their current width, taken as the larger of the declared and actual width.
			if (this.autoWidthColumns.containsKey(entry.getKey())) {
				
				//자동가변 필드의 넓이 합산.
				if (!column.isVisible()) {	//자동가변필드가 보이지 않는 항목인 경우 제외.
					
					autoColCount--;
					continue;
				}
				
				autoColWidth += Math.max(column.getWidth(), column.getTableColumn().getWidth());
				continue;
			}
			
			if (column.isVisible()) {	//보여지는 고정 필드의 넓이는 가변 넓이에서 뺀다.
				
				newWidth -= Math.max(column.getWidth(), column.getTableColumn().getWidth());
			}
		}
		
		// With one counted auto column, the first visible entry of autoWidthColumns takes all the
		// remaining width, but no less than 50.
		if (autoColCount == 1) {
			
			for (Entry<String, Object> entry : this.autoWidthColumns.entrySet()) {
				
				if (!this.columns.get(entry.getKey()).isVisible()) {
					
					continue;
				}
				
				this.columns.get(entry.getKey()).getTableColumn().setPrefWidth(Math.max(newWidth, GridColumn.COLUMN_MIN_WIDTH));
				break;
			}
		}
		else {
			
			// Example: a 800 wide grid with a 15 wide scroll bar and 200 of fixed columns leaves
			// 585. Two auto columns, each declared and shown at 100, sum to 200. (585 - 200) / 2 =
			// 192.5, so each gets 100 + 192.5 = 292.5, but never less than 50.
			double applyAutoColWidth = newWidth - autoColWidth;
			
			double adjustColWidth = applyAutoColWidth / autoColCount;
			
			for (Entry<String, Object> entry : this.autoWidthColumns.entrySet()) {
			
				GridColumn column = this.columns.get(entry.getKey());
				
				if (column.isVisible()) {
					
					column.getTableColumn().setPrefWidth(Math.max(column.getWidth() + adjustColWidth, GridColumn.COLUMN_MIN_WIDTH));
				}
			}
		}
	}
	
	/**
	 * 선택 및 전체 Row Count 설정.
	 */
	private void refreshRowCountLabel() {
		
		if (this.rowCountLabel == null) {
			
			return;
		}
		
		int rowCount = this.getRowCount();
		
		if (rowCount == 0) {
			
			this.rowCountLabel.setText("0/0 Rows");
		}
		else {
			
			// Shows the selected position over the filtered row count. Row index 4 of 20 visible
			// rows reads "5/20 Rows". With no selection, lastRowIndex is -1 and the label reads
			// "0/20 Rows".
			this.rowCountLabel.setText((this.lastRowIndex + 1) + "/" + rowCount + " Rows");
		}
	}
	
	/**
	 * 기본 데이터 복사
	 * 
	 * @param event 데이터 복사 이벤트
	 */
	private void onCopyCellData(MouseEvent event) {
		
		if (this.lastRowIndex == -1) {
			
			return;
		}
		
		// Only Ctrl with the primary button opens the dialog. The dialog is deferred so the click
		// handling finishes first.
		if (event.isControlDown() && MouseButton.PRIMARY.equals(event.getButton())) {	//Control 클릭시 ROW DATA 복사 화면을 띄움.
			
			TableColumn<?, ?> tableColumn = this.focusModel.getFocusedCell().getTableColumn();
			
			// The copy dialog gets the focused field name, or "%" when Shift is held or no column
			// is focused.
			String fieldName = "%";
			if (this.focusModel.getFocusedCell().getTableColumn() != null) {
				
				fieldName = event.isShiftDown() || tableColumn == null ? "%" : getField(tableColumn);
			}
			
			final GridDataSet callDataSet = this;
			final int callSelectedIndex = this.lastRowIndex;
			final String callFieldName = fieldName;
			
			OblafenAppSupport.delayRunSafe(new Runnable() {
				
				@Override
				public void run() {

					WindowManager.getInstance().showCopyAndSearchDialog(callDataSet, callSelectedIndex, callFieldName);
				}
			});
		}
	}
	
	/**
	 * 주어진 <i>searchKey</i>와 <i>searchVal</i>로 데이터의 <strong>RowIndex</strong>, 찾지 못할 경우 <strong>-1</strong>을 반환.<br>
	 * <strong>searchKey</strong>의 갯수는 <strong>searchVal</strong>의 갯수와 같아야 한다.<br>
	 * <i>startIndex</i>를 부여하면 startIndex에서부터 search를 수행하여 결과를 만들어 낸다.
	 * 
	 * @param options 검색 옵션 (searchKey, searchVal, compareFn, startIndex, ignoreFiltered)
	 * @return rowIndex
	 * @throws NullPointerException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int searchVal(Map<String, Object> options) {
		
		int result = -1;
		
		if (options == null) {
			
			return result;
		}
		
		String[] searchKey = null;
		Object[] searchVal = null;
		
		Callback<Map<String, Object>, Boolean> compareFn = null;
		// When compareFn is present it takes precedence, and searchKey and searchVal are ignored.
		// It must return a non-null Boolean.
		if (options.containsKey("compareFn")) {
			
			//Custom Compare 처리
			compareFn = (Callback<Map<String, Object>, Boolean>) options.get("compareFn");
		}
		else {
			
			// A single String key pairs with a single value. Otherwise both options must be arrays
			// of the same length, or the search returns -1.
			if (options.get("searchKey") instanceof String) {
				
				searchKey = new String[] { (String) options.get("searchKey") };
				searchVal = new Object[] { options.get("searchVal") };
			}
			else {
				
				searchKey = (String[]) options.get("searchKey");
				searchVal = (Object[]) options.get("searchVal");
			}
		}
		
		int startIndex = 0;
		if (options.containsKey("startIndex")) {
			
			//Custom startIndex
			startIndex = (int) options.get("startIndex");
			if (startIndex < 0) {
				
				startIndex = 0;
			}
		}
		
		boolean ignoreFiltered = false;
		if (options.containsKey("ignoreFiltered")) {
			
			//Custom ignoreFiltered
			ignoreFiltered = (boolean) options.get("ignoreFiltered");
		}
		
		// Row indexes, counts and the result are in the filtered view unless ignoreFiltered is
		// true.
		int rowCount = this.getRowCount(ignoreFiltered);
		if (startIndex >= rowCount) {
			
			return result;
		}
		
		boolean foundVal = false;
		
		if (OblafenAppSupport.isNull(compareFn)) {
			
			if (searchKey == null || searchKey.length == 0 || searchVal == null || searchVal.length == 0) {
				
				return result;
			}
			
			if (searchKey.length != searchVal.length) {	//columns개수와 검색 값 개수는 같아야 한다.
				
				return result;
			}
			
			int colCount = searchKey.length;
			
			for (int row = startIndex; row < rowCount; row++) {	//loop ROWS
				
				Map<String, Object> rowData = this.getRow(row, ignoreFiltered);
				
				// Every key must match for a row to count. The first matching row from startIndex
				// is returned.
				foundVal = true;
				for (int col = 0; col < colCount; col++) {	//loop COLUMNS
					
					Object compareVal = searchVal[col];
					Object rowVal = rowData.get(searchKey[col]);
					
					// A null search value matches only a null or missing field. A Callback value
					// is called with the field value as a predicate. Any other value is compared
					// with equals, so Integer 1 does not match Long 1.
					if (compareVal == null) {
						
						if (rowVal != null) {
							
							foundVal = false;
							break;
						}
					}
					else {
						
						if (compareVal instanceof Callback) {	//찾는 값이 Callback일 경우 Callback 결과로 비교.
							
							if (!(boolean)((Callback)compareVal).call(rowVal)) {
								
								foundVal = false;
								break;
							}
						}
						else if (!compareVal.equals(rowVal)) {
							
							foundVal = false;
							break;
						}
					}
				}
				
				if (foundVal) {
					
					result = row;
					break;
				}
			}
		}
		else {
			
			for (int row = startIndex; row < rowCount; row++) {
				
				if (compareFn.call(this.getRow(row, ignoreFiltered))) {
					
					result = row;
					break;	//매칭된 한 건만 리턴.
				}
			}
		}
		
		return result;
	}
	
	/**
	 * searchKey 중 하나라도 값이 같은 searchVal인 rowIndex를 search. 찾지 못할 경우 -1을 return함.
	 * 
	 * @param options 검색 옵션 (searchKey, searchVal, compareFn, startIndex, ignoreFiltered)
	 * @return rowIndex
	 * @throws NullPointerException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int searchAnyVal(Map<String, Object> options) {
		
		int result = -1;
		
		if (options == null) {
			
			return result;
		}
		
		String[] searchKey = null;
		Object[] searchVal = null;
		
		Callback<Map<String, Object>, Boolean> compareFn = null;
		if (options.containsKey("compareFn")) {
			
			//Custom Compare 처리
			compareFn = (Callback<Map<String, Object>, Boolean>) options.get("compareFn");
		}
		else {
			
			if (options.get("searchKey") instanceof String) {
				
				searchKey = new String[] { (String) options.get("searchKey") };
				searchVal = new Object[] { options.get("searchVal") };
			}
			else {
				
				searchKey = (String[]) options.get("searchKey");
				searchVal = (Object[]) options.get("searchVal");
			}
		}
		
		int startIndex = 0;
		if (options.containsKey("startIndex")) {
			
			//Custom startIndex
			startIndex = (int) options.get("startIndex");
			if (startIndex < 0) {
				
				startIndex = 0;
			}
		}
		
		boolean ignoreFiltered = false;
		if (options.containsKey("ignoreFiltered")) {
			
			//Custom ignoreFiltered
			ignoreFiltered = (boolean) options.get("ignoreFiltered");
		}
		
		int rowCount = this.getRowCount(ignoreFiltered);
		if (startIndex >= rowCount) {
			
			return result;
		}
		
		boolean foundVal = false;
		
		if (OblafenAppSupport.isNull(compareFn)) {
			
			if (searchKey == null || searchKey.length == 0 || searchVal == null || searchVal.length == 0) {
				
				return result;
			}
			
			if (searchKey.length != searchVal.length) {	//columns개수와 검색 값 개수는 같아야 한다.
				
				return result;
			}
			
			int colCount = searchKey.length;
			
			for (int row = startIndex; row < rowCount; row++) {	//loop ROWS
				
				Map<String, Object> rowData = this.getRow(row, ignoreFiltered);
				
				// Here a single matching key is enough. The first row with any match is returned.
				foundVal = false;
				for (int col = 0; col < colCount; col++) {	//loop COLUMNS
					
					Object compareVal = searchVal[col];
					Object rowVal = rowData.get(searchKey[col]);
					
					if (compareVal == null) {
						
						if (rowVal == null) {
							
							foundVal = true;
							break;
						}
					}
					else {
						
						if (compareVal instanceof Callback) {	//찾는 값이 Callback일 경우 Callback 결과로 비교.
							
							if ((boolean)((Callback)compareVal).call(rowVal)) {
								
								foundVal = true;
								break;
							}
						}
						else if (compareVal.equals(rowVal)) {
							
							foundVal = true;
							break;
						}
					}
				}
				
				if (foundVal) {
					
					result = row;
					break;
				}
			}
		}
		else {
			
			for (int row = startIndex; row < rowCount; row++) {
				
				if (compareFn.call(this.getRow(row, ignoreFiltered))) {
					
					result = row;
					break;	//매칭된 한 건만 리턴.
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 주어진 <i>searchKey</i>와 <i>searchVal</i>이 일치하는 모든 <strong>RowIndex</strong> 목록을 반환.<br>
	 * 찾지 못할 경우 빈 목록을 반환한다.
	 * 
	 * @param options 검색 옵션 (searchKey, searchVal, compareFn, startIndex, ignoreFiltered)
	 * @return rowIndex 목록
	 * @throws NullPointerException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Integer> searchRows(Map<String, Object> options) {
		
		List<Integer> result = new ArrayList<>();
		
		if (options == null) {
			
			return result;
		}
		
		String[] searchKey = null;
		Object[] searchVal = null;
		
		Callback<Map<String, Object>, Boolean> compareFn = null;
		if (options.containsKey("compareFn")) {
			
			//Custom Compare 처리
			compareFn = (Callback<Map<String, Object>, Boolean>) options.get("compareFn");
		}
		else {
			
			if (options.get("searchKey") instanceof String) {
				
				searchKey = new String[] { (String) options.get("searchKey") };
				searchVal = new Object[] { options.get("searchVal") };
			}
			else {
				
				searchKey = (String[]) options.get("searchKey");
				searchVal = (Object[]) options.get("searchVal");
			}
		}
		
		int startIndex = 0;
		if (options.containsKey("startIndex")) {
			
			//Custom startIndex
			startIndex = (int) options.get("startIndex");
			if (startIndex < 0) {
				
				startIndex = 0;
			}
		}
		
		boolean ignoreFiltered = false;
		if (options.containsKey("ignoreFiltered")) {
			
			//Custom ignoreFiltered
			ignoreFiltered = (boolean) options.get("ignoreFiltered");
		}
		
		int rowCount = this.getRowCount(ignoreFiltered);
		if (startIndex >= rowCount) {
			
			return result;
		}
		
		if (OblafenAppSupport.isNull(compareFn)) {
			
			if (searchKey == null || searchKey.length == 0 || searchVal == null || searchVal.length == 0
					|| searchKey.length != searchVal.length) {	//columns개수와 검색 값 개수는 같아야 한다.
				
				return result;
			}
			
			boolean foundVal = false;
			int colCount = searchKey.length;
			
			for (int row = startIndex; row < rowCount; row++) {	//loop ROWS
				
				Map<String, Object> rowData = this.getRow(row, ignoreFiltered);
				
				// Every key must match. All matching indexes are collected in ascending order, and
				// the result is empty when none match.
				foundVal = true;
				for (int col = 0; col < colCount; col++) {	//loop COLUMNS
					
					Object compareVal = searchVal[col];
					Object rowVal = rowData.get(searchKey[col]);
					
					if (compareVal == null) {
						
						if (rowVal != null) {
							
							foundVal = false;
							break;
						}
					}
					else {
						
						if (compareVal instanceof Callback) {	//찾는 값이 Callback일 경우 Callback 결과로 비교.
							
							if (!(boolean)((Callback)compareVal).call(rowVal)) {
								
								foundVal = false;
								break;
							}
						}
						else if (!compareVal.equals(rowVal)) {
							
							foundVal = false;
							break;
						}
					}
				}
				
				if (foundVal) {
					
					result.add(Integer.valueOf(row));
				}
			}
		}
		else {
			
			for (int row = startIndex; row < rowCount; row++) {
				
				if (compareFn.call(this.getRow(row, ignoreFiltered))) {
					
					result.add(Integer.valueOf(row));
				}
			}
		}
		
		return result;
	}
	
	/**
	 * searchKey의 값이 searchVal인 Row들의 sumKey 값의 총합.
	 * searchKey의 값의 갯수와 searchVal갯수는 같아야 한다.
	 * integer형만 지원
	 * 
	 * @param options 검색 옵션 (searchKey, searchVal, sumKey, ignoreFiltered)
	 * @return sumKey 총합
	 * @throws NullPointerException, NumberFormatException
	 */
	@SuppressWarnings("rawtypes")
	public int sumVal(Map<String, Object> options) {
		
		int result = 0;
		
		if (options == null) {
			
			return result;
		}
		
		String[] searchKey = null;
		Object[] searchVal = null;
		
		// searchKey is required here; without it the length check throws NullPointerException.
		// There is no compareFn option and no startIndex.
		if (options.get("searchKey") instanceof String) {
			
			searchKey = new String[] { (String) options.get("searchKey") };
			searchVal = new Object[] { options.get("searchVal") };
		}
		else {
			
			searchKey = (String[]) options.get("searchKey");
			searchVal = (Object[]) options.get("searchVal");
		}
		
		String[] sumKey = null;
		
		if (options.get("sumKey") instanceof String) {
			
			sumKey = new String[] { (String) options.get("sumKey") };
		}
		else {
			
			sumKey = (String[]) options.get("sumKey");
		}
			
		boolean ignoreFiltered = false;
		if (options.containsKey("ignoreFiltered")) {
			
			//Custom ignoreFiltered
			ignoreFiltered = (boolean) options.get("ignoreFiltered");
		}
		
		if (searchKey.length != searchVal.length) {	//columns개수와 검색 값 개수는 같아야 한다.
			
			return result;
		}

		if (sumKey == null || sumKey.length == 0) {	//합계 Key가 없음.
			
			return result;
		}
		
		boolean foundVal = false;
		
		int rowCount = this.getRowCount(ignoreFiltered);
		int colCount = searchKey.length;
		
		for (int row = 0; row < rowCount; row++) {	//loop ROWS
			
			Map<String, Object> rowData = this.getRow(row, ignoreFiltered);
			
			foundVal = true;
			for (int col = 0; col < colCount; col++) {	//loop COLUMNS
				
				Object compareVal = searchVal[col];
				Object rowVal = rowData.get(searchKey[col]);
				
				if (compareVal == null) {
					
					if (rowVal != null) {
						
						foundVal = false;
						break;
					}
				}
				else {
					
					if (compareVal instanceof Callback) {	//찾는 값이 Callback일 경우 Callback 결과로 비교.
						
						if (!(boolean)((Callback)compareVal).call(rowVal)) {
							
							foundVal = false;
							break;
						}
					}
					else if (!compareVal.equals(rowVal)) {
						
						foundVal = false;
						break;
					}
				}
			}
			
			if (foundVal) {
				
				for (String sumCol : sumKey) {
					
					// Each matching row adds the toInt value of every sumKey field. The total is
					// an int and wraps on overflow.
					result += OblafenAppSupport.toInt(rowData.get(sumCol));
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 그리드에 설정된 기본 정렬 Comparator를 적용해 소트한다.
	 * 
	 * @see #setSortComparator(Comparator)
	 */
	public void sort() {
		
		this.sort(this.sortComparator == null ? this.defSortComparator : this.sortComparator);
	}
	
	@Override
	public void sort(Comparator<? super Map<String, Object>> comparator) {
		
		super.sort(comparator);
		
		// After sorting, the selected row may have moved. lastRowIndex is re-read from the
		// selection model, and the view scrolls to it.
		this.lastRowIndex = this.selectionModel.getSelectedIndex();
		if (this.lastRowIndex != -1) {	//row가 선택되어 있으면 스크롤.
			
			// A layout pass is requested before scrollTo so the scroll uses the reordered rows.
			this.owner.requestLayout();
			this.owner.scrollTo(this.lastRowIndex);
		}
		
		//이벤트 발생. Scroll 시킴
		this.owner.fireEvent(new Event(GRID_SCROLL));
		
		logger.debug("lastRowIndex=" + this.lastRowIndex + ", lastSortKey=" + Arrays.toString(this.lastSortKey) + ", lastSortType=" + Arrays.toString(this.lastSortType));
	}
	
	/**
	 * 주어진 정렬 옵션에 따라 소트한다.<br>
	 * sortKey(String 또는 String[])와 sortType(SortType 또는 SortType[])을 같은 인덱스끼리 짝지어 정렬한다.
	 * 
	 * @param options 정렬 옵션
	 */
	public void sort(Map<String, Object> options) {
		
		this.sortLock = true;	//내부 정렬.
		
		try {
			
			//소트 초기화
			this.owner.getSortOrder().clear();
			
			this.lastSortKey = null;
			this.lastSortType = null;
			
			// Key and type arrays must have the same length, or the default comparator falls back
			// to id order.
			if (options.get("sortKey") instanceof String) {
				
				this.lastSortKey = new String[] { (String) options.get("sortKey") };
				this.lastSortType = new SortType[] { (SortType) options.get("sortType") };
			}
			else {
				
				this.lastSortKey = (String[]) options.get("sortKey");
				this.lastSortType = (SortType[]) options.get("sortType");
			}

			this.sort(this.sortComparator == null ? this.defSortComparator : this.sortComparator);
		}
		finally {

			this.sortLock = false;
		}
	}
	
	/**
	 * 주어진 rowIndex를 itemSelection 처리한다.
	 * 
	 * @param index row index
	 */
	public void select(int index) {
		
		this.selectionModel.select(index);
		this.lastRowIndex = this.selectionModel.getSelectedIndex();
		
		this.owner.scrollTo(this.lastRowIndex);
		
		//이벤트 발생. Scroll 시킴
		this.owner.fireEvent(new Event(GRID_SCROLL));
	}
	
	/**
	 * 현재 선택된 ROW의 index를 반환.
	 * 
	 * @return 선택 Row index
	 */
	public int getSelectedIndex() {
		
		// This is the remembered row in the filtered view. It can differ from the selection model
		// until a click, arrow key, select or sort updates it.
		return this.lastRowIndex;
	}
	
	/**
	 * 현재 선택된 ROW의 데이터를 반환.
	 * 
	 * @return 선택 Row Data
	 */
	public Map<String, Object> getSelectedItem() {
		
		if (this.lastRowIndex == -1) {
			
			return null;
		}
		else {
			
			return this.getRow(this.lastRowIndex);
		}
	}
	
	/**
	 * 데이터 추가 또는 수정 시 자동 정렬 여부를 반환한다.
	 * 
	 * @return onChanged 정렬 여부
	 */
	public boolean getAutoSortWhenChangingData() {
		
		return this.autoSortWhenChangingData;
	}
	
	/**
	 * 데이터 추가 또는 수정 시 자동 정렬 여부를 설정한다.
	 * 
	 * @param autoSortWhenChangingData onChanged 정렬 여부
	 */
	public void setAutoSortWhenChangingData(boolean autoSortWhenChangingData) {
		
		this.autoSortWhenChangingData = autoSortWhenChangingData;
	}
	
	/**
	 * 데이터 제거
	 */
	public void clear() {
		
		this.lastRowIndex = -1;
		// Ids restart from the base after clearing. Cleared rows and new rows can share ids if
		// both are kept elsewhere.
		this.nextNewRowNo.set(1000000);
		
		//데이터 비우기
		removeAll(this);
		
		//정렬 초기화
		this.owner.getSortOrder().clear();
		
		//checkbox header가 체크되어 있는 경우 초기화
		for (Entry<String, GridColumn> entry : this.columns.entrySet()) {
			
			GridColumn column = entry.getValue();
			
			if (column.isEditable() && column.isHeaderCheckBox()) {
				
				Node checkBox = column.getTableColumn().getGraphic();
				if (checkBox instanceof CheckBox) {
					
					((CheckBox) checkBox).setSelected(false);
				}
			}
		}
	}
	
	/**
	 * 데이터 Update 시작. 되도록이면 begin & end을 사용하면서 데이터 처리하는 것이 좋다.
	 */
	public void beginUpdate() {
		
		// beginChange batches list change notifications until endChange. Calls must be paired.
		// lockUpdate suppresses per-set sorting while the batch is open.
		this.beginChange();
		this.lockUpdate = true;
	}
	
	/**
	 * 데이터 Update 종료. 되도록이면 begin & end을 사용하면서 데이터 처리하는 것이 좋다.
	 */
	public void endUpdate() {
		
		// A sort is queued only if beginUpdate set lockUpdate. A lone endUpdate does not sort. The
		// sort runs after endChange has delivered the batched changes.
		if (this.autoSortWhenChangingData && this.lockUpdate) {
			
			OblafenAppSupport.delayRunSafe(new Runnable() {

				@Override
				public void run() {
					
					GridDataSet.this.sort();
				}
			});
		}
		this.endChange();
		this.lockUpdate = false;
	}
	
	/**
	 * 새 Row ID 발급
	 * 
	 * @return nextNewRowNo
	 */
	public Object getNewRowId() {
		
		return this.nextNewRowNo.incrementAndGet();
	}
	
	/**
	 * 사용자가 수정모드로 바꾸는 것과 동일한 기능을 수행한다.
	 * 
	 * @param row 수정할 row
	 * @param column 수정할 column
	 */
	public void edit(int row, TableColumn<Map<String, Object>, Object> column) {
		
		OblafenAppSupport.delayRunSafe(new Runnable() {

			@Override
			public void run() {

				GridDataSet.this.owner.requestFocus();
				// The edit starts after a delay read from GlobalProperties TIMEOUT_GRID_SCROLL,
				// with 200 passed as the default. The delay gives scrolling and focus time to
				// settle.
				GridDataSet.this.owner.edit(row, column);
			}
		}, GlobalProperties.getInteger("TIMEOUT_GRID_SCROLL", 200));	//지정된 시간 후 실행
	}
}
