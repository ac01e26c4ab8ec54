/*
 * Backs a dialog that either searches one grid column for a typed value or copies a cell or a
 * whole row to the system clipboard. onShowing() reads the dataset, the row index and the field
 * name from the window arguments; the field name "%" selects whole-row mode, in which column stays
 * null. onShown() makes the field editable and enables the whole-word option only in column mode.
 * Enter runs onSearchCellData(), Ctrl+C or Ctrl+X runs onCopyCellData(), and Escape hides the
 * dialog. The last term and match position carry over between Enter presses, so repeated searches
 * move forward; onHidden() resets this state for the next showing.
 */
package oblafen.framework.views;

import java.util.Map;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.util.Callback;

import oblafen.framework.controls.grid.GridColumn;
import oblafen.framework.controls.grid.GridDataSet;
import oblafen.framework.controls.window.ChildWindowEvent;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.support.OblafenAppSupport;
import oblafen.framework.support.OblafenControllerSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyAndSearchDialogController extends OblafenControllerSupport {

    private static final Logger logger = LoggerFactory.getLogger(CopyAndSearchDialogController.class);

    @FXML
    private AnchorPane acpRoot;

    @FXML
    private Label lblComments;

    @FXML
    private Label lblColumn;

    @FXML
    private Label lblRowCount;

    @FXML
    private TextField edtCopyData;

    @FXML
    private CheckBox chkMatchWholeWord;

    private GridDataSet dataset = null;

    /**
     * Null in whole-row mode. Search then returns at once, and copy uses lastRowVal instead of the
     * selected text.
     */
    private GridColumn column = null;

    /**
     * Row the dialog was opened on. It supplies the initial value and the one-based row counter.
     */
    private int selectedIndex = -1;

    /**
     * Term of the previous search. A different term restarts the search from the first row.
     */
    private String lastSearchVal = null;

    /**
     * Tab-separated header line and value line for the whole-row copy, built in onShowing().
     */
    private String lastRowVal = null;

    /**
     * Index of the last match, or -1, so that the next search starts at row 0.
     */
    private int lastSearchIndex = -1;

    public void onInitialize(FXMLLoader loader, Parent root) throws Exception {
        super.onInitialize(loader, root);
    }

    public void onShowing(ChildWindowEvent event) {
        logger.debug(logger.getName() + " showing...");

        Object[] args = getArguments();
        if (args != null && args.length > 1) {
            String fieldName = null;

            try {
                dataset = (GridDataSet) args[0];

                selectedIndex = (Integer) args[1];
                fieldName = (String) args[2];

                // "%" means the whole row instead of a single column
                if (!"%".equals(fieldName)) {
                    column = dataset.getColumn(fieldName);
                }

                logger.debug("COPY & SEARCH: " + selectedIndex + ", " + fieldName);

            } catch (Exception e) {
                logger.error(OblafenAppSupport.getErrorMessage(e));
            }

            // When the argument casts fail, fieldName stays null and the labels and edit field are
            // left unfilled.
            if (dataset != null && fieldName != null) {
                if (column != null) {
                    OblafenAppSupport.setValue(lblColumn, column.getTitle());
                    OblafenAppSupport.setValue(lblComments, "데이터 검색: 검색할 값 입력 후 [Enter] 키 입력\n데이터 복사: 값 선택 후 [Ctrl＋C] 키 입력");

                    // The edit field starts with the clicked cell's value. onShown() selects it,
                    // so it can be copied or searched for at once.
                    Map<String, Object> rowData = dataset.getRow(selectedIndex);
                    OblafenAppSupport.setValue(edtCopyData, rowData.get(fieldName));

                } else {
                    OblafenAppSupport.setValue(lblColumn, "전체항목");
                    OblafenAppSupport.setValue(lblComments, "데이터 복사: 값 선택 후 [Ctrl＋C] 키 입력");

                    Map<String, Object> rowData = dataset.getRow(selectedIndex);

                    String colNames = "";
                    String colValues = "";

                    // Puts a leading tab before every item in the map's iteration order and skips
                    // the id and CRUD fields. For a=1 and b=null this gives "\ta\tb" and "\t1\t",
                    // which are trimmed below to "a\tb" and "1\t".
                    for (Map.Entry<String, Object> colData : rowData.entrySet()) {
                        String colField = colData.getKey();
                        if (!("id".equals(colField)) && !("CRUD".equals(colField))) {
                            colNames += "\t" + colField;
                            colValues += "\t" + (OblafenAppSupport.isNull(colData.getValue()) ? ""
                                    : colData.getValue().toString());
                        }
                    }

                    // Removes the leading tab. If every field was skipped, both strings stay empty
                    // and lastRowVal stays null, so copying does nothing.
                    if (colNames.length() > 1) {
                        lastRowVal = colNames.substring(1) + "\n" + colValues.substring(1);
                    }

                    // In whole-row mode the field only shows a label; the text that gets copied is
                    // lastRowVal.
                    OblafenAppSupport.setValue(edtCopyData, "전체항목");
                }

                // The row position is shown one-based: index 4 of 20 rows displays as "5/20 Rows".
                OblafenAppSupport.setValue(lblRowCount, (selectedIndex + 1) + "/" + dataset.getRowCount() + " Rows");
            }
        }
    }

    public void onShown(ChildWindowEvent event) {
        logger.debug(logger.getName() + " shown...");

        if (dataset != null) {
            // Only a single-column value is editable, because only column mode can search.
            edtCopyData.setEditable((column != null));

            chkMatchWholeWord.setDisable((column == null));

            edtCopyData.selectAll();
            OblafenAppSupport.setFocus(edtCopyData);

        } else {
            // Without a dataset there is nothing to show, so the user is alerted and the dialog is
            // hidden again.
            OblafenAppSupport.alert("데이터 검색 및 복사 처리를 위한 파라메터 값이 정상 지정되지 않았습니다.");
            WindowManager.getInstance().hideCopyAndSearchDialog();
        }
    }

    public void onHidden(ChildWindowEvent event) {
        logger.debug(logger.getName() + " hidden...");

        // Clears everything onShowing() and the searches set, so the next opening starts fresh.
        dataset = null;
        column = null;
        lastRowVal = null;
        selectedIndex = -1;
        lastSearchVal = null;
        lastSearchIndex = -1;

        OblafenAppSupport.setValue(edtCopyData);

        edtCopyData.setEditable(false);

        chkMatchWholeWord.setDisable(true);
    }

    public void onCloseRequest(ChildWindowEvent event) {
        logger.debug(logger.getName() + " close request...");
    }

    public void initializeControls() {
        logger.debug(logger.getName() + " initialize...");

        // Returns focus to the edit field after a click on the checkbox, so Enter and Ctrl+C keep
        // working.
        chkMatchWholeWord.setOnMouseReleased(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                OblafenAppSupport.setFocus(edtCopyData);
            }

        });

        edtCopyData.setOnKeyReleased(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                // Ctrl+X copies the same way as Ctrl+C.
                if (event.isControlDown() && (KeyCode.C.equals(event.getCode()) || KeyCode.X.equals(event.getCode()))) {
                    event.consume();
                    onCopyCellData();

                } else if (KeyCode.ENTER.equals(event.getCode())) {
                    event.consume();
                    onSearchCellData();

                } else if (KeyCode.ESCAPE.equals(event.getCode())) {
                    event.consume();
                    WindowManager.getInstance().hideCopyAndSearchDialog();
                }
            }

        });
    }

    private void onSearchCellData() {
        // Whole-row mode has nothing to search.
        if (column == null) {
            return;
        }

        String newSearchVal = OblafenAppSupport.getValue(edtCopyData);
        if (OblafenAppSupport.isNull(newSearchVal)) {
            OblafenAppSupport.alert("검색할 값을 입력하십시오.");
            OblafenAppSupport.setFocus(edtCopyData);
            return;

        }

        // A new term resets lastSearchIndex so the search starts from the first row. Repeating the
        // same term continues after the last match.
        if (!newSearchVal.equals(lastSearchVal)) {
            lastSearchIndex = -1;
            lastSearchVal = newSearchVal;
        }

        Callback<Object, Boolean> compareCallbak = null;

        // Whole-word mode matches only when the term equals the cell value. The other mode checks
        // whether nullTo(value, "") contains the term. Both callbacks read lastSearchVal when they
        // are called.
        if (chkMatchWholeWord.isSelected()) {
            compareCallbak = new Callback<Object, Boolean>() {

                @Override
                public Boolean call(Object param) {
                    return lastSearchVal.equals(param);
                }

            };

        } else {
            compareCallbak = new Callback<Object, Boolean>() {

                @Override
                public Boolean call(Object param) {
                    return (OblafenAppSupport.nullTo(param, "").indexOf(lastSearchVal)) > -1;
                }

            };
        }

        // Searches the column's field with the match callback, starting one row past the last hit,
        // and returns the matching row index or -1. For example, after a hit at row 3 the next
        // Enter searches from row 4.
        int searchIndex = dataset.searchVal(OblafenAppSupport.toMap(OblafenAppSupport.toEntry("searchKey", new String[] { column.getField() }),
                OblafenAppSupport.toEntry("searchVal", new Object[] { compareCallbak }), OblafenAppSupport.toEntry("startIndex", lastSearchIndex + 1)));

        if (searchIndex == -1) {
            // A start index of -1 means nothing matched anywhere; otherwise earlier hits exist and
            // the message says there are no more. lastSearchIndex is not changed, so pressing
            // Enter again shows the same message.
            if (lastSearchIndex == -1) {
                OblafenAppSupport.alert("해당 값이 존재하지 않습니다.");
            } else {
                OblafenAppSupport.alert("해당 값이 더이상 존재하지 않습니다.");
            }

            OblafenAppSupport.setFocus(edtCopyData);
            return;
        }

        lastSearchIndex = searchIndex;
        // Moves the grid's selection to the match. The dialog stays open for the next Enter.
        dataset.select(lastSearchIndex);

        OblafenAppSupport.setValue(lblRowCount, (lastSearchIndex + 1) + "/" + dataset.getRowCount() + " Rows");
        OblafenAppSupport.setFocus(edtCopyData);
    }

    private void onCopyCellData() {
        String contentData = null;
        // Whole-row mode copies the prebuilt tab-separated text; column mode copies only the text
        // selected in the field.
        if (column == null) {
            contentData = lastRowVal;
        } else {
            contentData = edtCopyData.getSelectedText();
        }

        // If there is nothing selected or built, nothing is copied and the dialog stays open.
        if (OblafenAppSupport.isNull(contentData)) {
            return;
        }

        ClipboardContent content = new ClipboardContent();
        content.putString(contentData);
        Clipboard.getSystemClipboard().setContent(content);

        // A successful copy closes the dialog.
        WindowManager.getInstance().hideCopyAndSearchDialog();
    }

}
