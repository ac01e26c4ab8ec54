/*
 * One short example: the host's part of an application on the framework. It starts JavaFX, joins
 * WindowManager to a stage and shows one window with a grid (Ctrl+click a cell of the selected row
 * for the copy & search dialog). The login dialog posts to CONNECTION_URL, a setting that
 * config/config-globals.properties may change; it points at the sign-in stand-in on this machine.
 */

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import oblafen.framework.config.GlobalProperties;
import oblafen.framework.controls.grid.GridColumn;
import oblafen.framework.controls.grid.GridDataSet;
import oblafen.framework.controls.window.ChildWindow;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.platform.PlatformService;
import oblafen.framework.support.OblafenAppSupport;

public class OblafenExample {

	public static void main(String[] args) {
		Platform.startup(OblafenExample::start);
	}

	private static void start() {
		PlatformService.getInstance().init();
		GlobalProperties.init();
		OblafenAppSupport.getConfiguration().setConnectionUrl(GlobalProperties.getString("CONNECTION_URL", "http://127.0.0.1:8090"));

		WindowManager windowManager = WindowManager.getInstance();
		Scene scene = new Scene(windowManager, 1000, 700);
		scene.getStylesheets().add(OblafenAppSupport.class.getResource(
				OblafenAppSupport.getResourceFullName(GlobalProperties.getString("STYLESHEET_NAME"), false)).toExternalForm());
		Stage stage = new Stage();
		stage.setTitle("Oblafen Framework");
		stage.setScene(scene);
		windowManager.setPrimaryStage(stage);
		stage.show();
		windowManager.createDefaultDialog();
		windowManager.getCloseButton().setOnMouseClicked(event -> PlatformService.getInstance().exit());
		windowManager.getUserButton().setOnMouseClicked(event -> windowManager.showLoginDialog());

		TableView<Map<String, Object>> tableView = new TableView<>();
		tableView.setEditable(true);
		GridDataSet dataset = new GridDataSet(tableView);
		dataset.columnAddAll(GridColumn.forTextColumn("CODE", "코드", 100), GridColumn.forTextColumn("NAME", "이름", 200, true),
				GridColumn.forNumberColumn("QTY", "수량", 100, true), GridColumn.forCheckBoxColumn("USE_YN", "사용", 60, true, true));
		dataset.autoWidthColumnAddAll("NAME");
		dataset.initialize();
		String[][] rows = { { "A-01", "볼트", "1200" }, { "A-02", "너트", "35" }, { "B-10", "와셔", "980" } };
		for (String[] row : rows) {
			Map<String, Object> rowData = new HashMap<>();
			rowData.put("CODE", row[0]);
			rowData.put("NAME", row[1]);
			rowData.put("QTY", Integer.valueOf(row[2]));
			rowData.put("USE_YN", "Y");
			dataset.add(rowData);
		}

		windowManager.addWindow(new ChildWindow("ItemList", "품목 목록", new StackPane(tableView)), true);
	}
}
