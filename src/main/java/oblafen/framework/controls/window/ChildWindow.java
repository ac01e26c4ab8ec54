/*
 * Provides an in-scene child window: a VBox that wraps caller-supplied content in a BorderPane
 * under a title bar holding a logo, a title, an optional sub-title and minimize, maximize and
 * close labels. The window moves by dragging, resizes from its right and bottom edges, maximizes
 * by anchoring itself to its AnchorPane parent, and shows, minimizes and closes with an animation.
 * The window's press and drag handlers and the title bar's handlers share the mousex/mousey and
 * x/y fields: a press records a start point, and each drag adds the distance moved since the last
 * event. Each lifecycle step is passed through fireWindowEvent to an optional
 * ChildWindowEventSupport controller, which can cancel a close by consuming the close request.
 * Animation types and durations are read from GlobalProperties on every call, so changing a
 * property affects the next animation.
 */
package oblafen.framework.controls.window;

import java.io.InputStream;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import oblafen.framework.config.GlobalProperties;
import oblafen.framework.support.OblafenAppSupport;
import oblafen.framework.support.OblafenControllerSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ChildWindow
 * <pre>
 *  - move, resize.
 *  - title, subtitle, close, minimize, maximize 등의 Node 를 화면에 배치한다.
 * </pre>
 */
public class ChildWindow extends VBox {

	private static final Logger logger = LoggerFactory.getLogger(ChildWindow.class);
	
	private BorderPane container;
	private ImageView logoImageView;
	private Label titleLabel, subTitleLabel;
	private Label closeButton, minimizeButton, maximizeButton;
	private Pane windowTitleBar, windowTitleBarButtons, windowContent;
	
	/**
	 * Optional receiver of lifecycle callbacks; while it is null, fireWindowEvent dispatches
	 * nothing and returns true, so no close is cancelled.
	 */
	private ChildWindowEventSupport windowController;

	/**
	 * When true, dragging, edge resizing and the press bookkeeping stop; setDisableResize also
	 * cuts the button strip down to the close button.
	 */
	private boolean disableResize = false;
	private boolean disableAnimation = false;
	private boolean visibleSubTitle = false;
	/**
	 * True from maximize() until restore(); the maximize button and a title-bar double click read
	 * it to choose between the two, and the drag handler will not move a maximized window.
	 */
	private boolean maximized = false;
	/**
	 * While true the window stays anchored to all four container edges, restore() returns early
	 * and the drag and resize handlers ignore the mouse.
	 */
	private boolean fitToScene = false;
	private boolean modalWindow = false;
	
	/**
	 * Set by the mouse-moved handler from the edge the pointer is near and read by the drag
	 * handler to choose between moving and resizing; until the first mouse move it is null, so a
	 * drag matches no branch and only updates x/y.
	 */
	private ResizeMode resizeMode;

	/**
	 * Scene coordinates of the previous mouse event; each drag measures its delta from here and
	 * then overwrites them.
	 */
	private double mousex = 0, mousey = 0;
	/**
	 * Running target position: the window's layout position for a plain drag, the inner
	 * container's for a modal title-bar drag, or the stage's screen position in single-window
	 * mode.
	 */
	private double x = 0, y = 0;
	/**
	 * Geometry saved by maximize() or setFitToScene(true) and put back when either is undone.
	 */
	private double lastX, lastY, lastWidth, lastHeight;

	/**
	 * Edge or corner a drag resizes; NONE means the drag moves the window.
	 */
	enum ResizeMode { NONE, TOP, LEFT, BOTTOM, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

	public enum AlignPosition {
		CENTER,
		CENTER_LEFT,
		CENTER_RIGHT,
		TOP_CENTER,
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,		
		BOTTOM_RIGHT,
		BOTTOM_CENTER
	}

	
	/**
	 * Builds a non-modal window, the same as passing false to the four-argument constructor.
	 */
	public ChildWindow(String windowId, String title, Node content) {
		init(windowId, title, content, false);
	}

	public ChildWindow(String windowId, String title, Node content, boolean modalWindow) {
		init(windowId, title, content, modalWindow);
	}	
	
	/**
	 * The order of steps matters: the layout mode is fixed first, then the window listeners are
	 * installed, then createTitleBar creates the labels and buttons that most public methods
	 * dereference, and the content is added last.
	 */
	private void init(String windowId, String title, Node content, boolean modalWindow) {

		setId(windowId);

		// A 200 by 200 preferred size holds until the caller or an edge resize changes it.
		setPrefSize(200, 200);

		getStyleClass().add("child-window");

		this.modalWindow = modalWindow;

		container = new BorderPane();
		container.getStyleClass().add("ctrRoot");
		
		// A modal window stretches over its whole AnchorPane through zero anchors, while the inner
		// container keeps its preferred size and is centred, because fillWidth is off and its
		// vertical grow is NEVER.
		if(modalWindow) {
			getStyleClass().add("modal");
			
			setFillWidth(false);
			VBox.setVgrow(container, Priority.NEVER);
			setAlignment(Pos.CENTER);
			
			AnchorPane.setTopAnchor(this, 0d);
			AnchorPane.setRightAnchor(this, 0d);
			AnchorPane.setBottomAnchor(this, 0d);
			AnchorPane.setLeftAnchor(this, 0d);
		} else {
			setFillWidth(true);
			VBox.setVgrow(container, Priority.ALWAYS);
		}

		moveListener();
		bringToFrontListener();

		windowTitleBar = createTitleBar(title);

		// Title-bar drag handlers exist only for modal windows or single-window mode; otherwise
		// presses and drags on the title bar bubble up to the window's own handlers.
		if(modalWindow || WindowManager.getInstance().isSingleWindowMode()) {
			windowTitleBar.setOnMousePressed(new EventHandler<MouseEvent>() {				
				@Override
				public void handle(MouseEvent evt) {				
					// Presses with any other button leave the shared drag fields untouched.
					if(!MouseButton.PRIMARY.equals(evt.getButton())) {
						return;
					}
								
					mousex = evt.getSceneX();
					mousey = evt.getSceneY();		
					
					if(isModalWindow()) {
						
						// In a modal window a title-bar drag moves the inner container inside the
						// full-size VBox, so x/y start from the container's layout position.
						x = container.getLayoutX();
						y = container.getLayoutY();
				
						// An unmanaged container is skipped by the VBox layout, so the positions
						// set during the drag are not reset to the centre; managing it again on
						// release hands it back to centred layout.
						container.setManaged(false);
						// 창 자체의 이동 처리가 x, y 를 창 위치로 덮어쓰지 않도록 한다.
						evt.consume();
					} else if(WindowManager.getInstance().isSingleWindowMode()) {
						
						// The stage moves from its own screen position.
						Stage stage = WindowManager.getInstance().getPrimaryStage();
						// Starting from the stage's screen position lets each drag delta be added
						// to it directly.
						x = stage.getX();
						y = stage.getY();
						
						// With a decorated stage the press is left to bubble up to the window's
						// own press handler, which resets x/y to the window's layout position.
						if(stage.getStyle() != StageStyle.DECORATED) {
							evt.consume();
						}
					}
				}
			});

			windowTitleBar.setOnMouseDragged(new EventHandler<MouseEvent>() {

				@Override
				public void handle(MouseEvent evt) {

					if(!MouseButton.PRIMARY.equals(evt.getButton())) {
						return;
					}

					if(isModalWindow()) {
						
						// For example, a press at scene (100, 50) with the container at (20, 30),
						// then a drag to (110, 55), gives x = 30 and y = 35; the next delta is
						// measured from (110, 55).
						x += evt.getSceneX() - mousex;
						y += evt.getSceneY() - mousey;
		
						mousex = evt.getSceneX();
						mousey = evt.getSceneY();
		
						container.setLayoutX(x);
						container.setLayoutY(y);						
					} else 	if(WindowManager.getInstance().isSingleWindowMode()) {
						
						Stage stage = WindowManager.getInstance().getPrimaryStage();
						// A decorated stage is not moved here, and the unconsumed drag goes on to
						// the window's own drag handler.
						if(stage.getStyle() != StageStyle.DECORATED) {
							
							x += evt.getSceneX() - mousex;
							y += evt.getSceneY() - mousey;
		
							mousex = evt.getSceneX();
							mousey = evt.getSceneY();

							stage.setX(x);
							stage.setY(y);
							// Consuming the drag keeps the window's drag handler from applying the
							// same delta to the shared x/y a second time.
							evt.consume();
						}
					}
				}
			});
			
			windowTitleBar.setOnMouseReleased(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent evt) {
					
					if(!MouseButton.PRIMARY.equals(evt.getButton())) {
						return;
					}
					
					if(isModalWindow()) {
						// Returns the container to the VBox's centred layout, so a drag on a modal
						// window lasts only while the button is held.
						container.setManaged(true);
					}
				}
			});			
		}
		
		container.setTop(windowTitleBar);

		// The content must be a Pane, or this cast throws ClassCastException.
		windowContent = (Pane)content;
		windowContent.getStyleClass().add("ctrContent");
		container.setCenter(windowContent);

		getChildren().add(container);
	}
	
	
	public Node getContent() {
		return windowContent;
	}

	/**
	 * Creates and stores the three button labels and returns an HBox with the caption, which takes
	 * the spare width, followed by the button strip, which is kept in windowTitleBarButtons so
	 * setDisableResize can rebuild it.
	 */
	private HBox createTitleBar(String title) {
		HBox result = new HBox();
		result.getStyleClass().add("title-bar");
		result.setSpacing(5d);
		result.setFillHeight(true);

		closeButton = new Label("", new ImageView(getImage("cw_close.png")));
		closeButton.setMinWidth(20d);
		closeButton.setMaxHeight(Double.MAX_VALUE);
		// Binding managed to visible makes a hidden button give up its space in the strip.
		closeButton.managedProperty().bind(closeButton.visibleProperty());
		closeButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent evt) {
				close();
			}
		});

		minimizeButton = new Label("", new ImageView(getImage("cw_minimize.png")));
		minimizeButton.setMinWidth(20d);
		minimizeButton.setMaxHeight(Double.MAX_VALUE);
		minimizeButton.managedProperty().bind(minimizeButton.visibleProperty());
		minimizeButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent evt) {
				minimize();
			}
		});

		maximizeButton = new Label("", new ImageView(getImage("cw_maximize.png")));
		maximizeButton.setMinWidth(20d);
		maximizeButton.setMaxHeight(Double.MAX_VALUE);
		maximizeButton.managedProperty().bind(maximizeButton.visibleProperty());
		maximizeButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent evt) {
				if(maximized) {
					restore();
				} else {
					maximize();
				}
			}
		});

		windowTitleBarButtons = null;
		
		// This reads the field as it stands while the constructor runs; setDisableResize changes
		// the strip afterwards, and the double-click handler checks the field again on each click.
		if(!disableResize) {

			windowTitleBarButtons = createTitleBarButtonView(minimizeButton, maximizeButton, closeButton);

			result.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent evt) {
					// A double click on the title bar toggles between maximized and restored, the
					// same as the maximize button, unless resizing is disabled.
					if(evt.getClickCount() == 2 && !disableResize) {
						if(maximized) {
							restore();
						} else {
							maximize();
						}
					}
				}
			});
		} else {
			windowTitleBarButtons = createTitleBarButtonView(closeButton);
		}

		Pane titleBarCaptionView = createTitleBarCaptionView(windowTitleBarButtons, title);
		HBox.setHgrow(titleBarCaptionView, Priority.ALWAYS);

		result.getChildren().addAll(titleBarCaptionView, windowTitleBarButtons);
		
		return result;
	}

	/**
	 * The logo is set as the title label's graphic; the title grows to fill the row, and the
	 * right-aligned sub-title stays hidden, taking no space, until setVisibleSubTitle(true).
	 */
	private HBox createTitleBarCaptionView(Pane titleBarButtonView, String title) {
		HBox result = new HBox();
		result.getStyleClass().add("caption");
		result.setAlignment(Pos.CENTER_LEFT);
		result.setFillHeight(true);

		// An existing logo view is reused; otherwise the WindowManager's default window icon is
		// used.
		if (logoImageView == null) {
			logoImageView = new ImageView(WindowManager.getInstance().getDefaultWindowIcon());
		}

		titleLabel = new Label(title);
		titleLabel.getStyleClass().add("title");
		titleLabel.setGraphic(logoImageView);
		titleLabel.setMaxWidth(Double.MAX_VALUE);
		titleLabel.setMaxHeight(Double.MAX_VALUE);

		subTitleLabel = new Label();
		subTitleLabel.getStyleClass().add("sub-title");
		subTitleLabel.setMaxHeight(Double.MAX_VALUE);
		subTitleLabel.setAlignment(Pos.CENTER_RIGHT);
		subTitleLabel.managedProperty().bind(subTitleLabel.visibleProperty());

		if (!visibleSubTitle) {
			subTitleLabel.setVisible(false);
		}

		result.getChildren().addAll(titleLabel, subTitleLabel);
		HBox.setHgrow(titleLabel, Priority.ALWAYS);

		return result;
	}

	private HBox createTitleBarButtonView(Node... nodes) {
		HBox result = new HBox();
		result.setAlignment(Pos.CENTER_RIGHT);
		result.getStyleClass().add("buttons");
		result.setFillHeight(true);
		result.getChildren().addAll(nodes);

		return result;
	}
	
	public void setVisibleTitleBarButtons(boolean visible) {
		closeButton.setVisible(visible);
		maximizeButton.setVisible(visible);
		minimizeButton.setVisible(visible);		
	}
	
	/**
	 * Names are matched without regard to case, so "close" and "Close" both work; unknown names
	 * are skipped.
	 */
	public void setVisibleTitleBarButtons(boolean visible, String... buttonNames) {
		
		for (String buttonName : buttonNames) {
			
			switch (buttonName.toUpperCase()) {
			case "CLOSE":
				closeButton.setVisible(visible);
				break;

			case "MAXIMIZE":
				maximizeButton.setVisible(visible);
				break;

			case "MINIMIZE":
				minimizeButton.setVisible(visible);
				break;

			default:
				break;
			}
		}
	}	
	
	/**
	 * Hides the window, firing CHILD_HIDING before and, in the animated paths, CHILD_HIDDEN after;
	 * CHILD_HIDING's return value is not checked.
	 */
	public void minimize() {

		fireWindowEvent(ChildWindowEvent.CHILD_HIDING);
		
		if(disableAnimation) {	

			setVisible(false);
		} else {		

			// Any type other than TRANSLATE or SCALE falls through to the fade branch.
			String animationType = GlobalProperties.getString("MINIMIZE_WINDOW_ANIMATION_TYPE", "FADE");
			int animationDuration = GlobalProperties.getInteger("MINIMIZE_WINDOW_ANIMATION_DURATION", 200);
					
			if("TRANSLATE".equalsIgnoreCase(animationType)) {
					
				// Slides right by the scene width while fading to half opacity; the finish handler
				// puts back the layout X, translation and opacity so the window reappears in place
				// when shown again.
				double orgX = getLayoutX();
				TranslateTransition tt = new TranslateTransition(Duration.millis(animationDuration));
				tt.setToX(getScene().getWidth());
				FadeTransition ft = new FadeTransition(Duration.millis(animationDuration));
				ft.setFromValue(1d);
				ft.setToValue(0.5d);
		        ParallelTransition pt = new ParallelTransition(this, tt, ft);
		        pt.setInterpolator(Interpolator.LINEAR);
		        pt.setCycleCount(1);
		        pt.setOnFinished(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent evt) {
						setVisible(false);
						setLayoutX(orgX);
						setTranslateX(0d);
						setOpacity(1d);
						
						fireWindowEvent(ChildWindowEvent.CHILD_HIDDEN);
					}
				});
		        pt.play();				
			} else if("SCALE".equalsIgnoreCase(animationType)) {
				
				ScaleTransition st = new ScaleTransition(Duration.millis(animationDuration));
				// When both to and by values are set, ScaleTransition uses the to value, so the
				// window shrinks from its current scale to 0.7.
				st.setByX(1d);
				st.setByY(1d);
				st.setToX(0.7);
				st.setToY(0.7);
				FadeTransition ft = new FadeTransition(Duration.millis(animationDuration));
				ft.setFromValue(1d);
				ft.setToValue(0.5d);
		        ParallelTransition pt = new ParallelTransition(this, st, ft);
		        pt.setInterpolator(Interpolator.LINEAR);
		        pt.setCycleCount(1);
		        pt.setOnFinished(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent evt) {
						setVisible(false);
						setScaleX(1d);
						setScaleY(1d);
						setOpacity(1d);
						
						fireWindowEvent(ChildWindowEvent.CHILD_HIDDEN);
					}
				});
		        pt.play();
			} else {	
				
				FadeTransition ft = new FadeTransition(Duration.millis(animationDuration), this);
				ft.setFromValue(1d);
				ft.setToValue(0.5d);
				ft.setInterpolator(Interpolator.LINEAR);
				ft.setCycleCount(1);
				ft.setOnFinished(new EventHandler<ActionEvent>() {					
					@Override
					public void handle(ActionEvent evt) {
						setVisible(false);
						setOpacity(1d);
						
						fireWindowEvent(ChildWindowEvent.CHILD_HIDDEN);
					}
				});	
				ft.play();
			}
		}
	}

	/**
	 * Records the pre-maximize geometry before anchoring; a second call while maximized does
	 * nothing and so keeps the saved values.
	 */
	public void maximize() {
		if (maximized) {
			return;
		}

		lastX = getLayoutX();
		lastY = getLayoutY();
		lastHeight = getHeight();
		lastWidth = getWidth();

		maximized = true;
		maximizeButton.setGraphic(new ImageView(getImage("cw_restore.png")));
		// The anchors have an effect only when the parent is an AnchorPane.
		addListenerToResizeMaximized();
	}

	/**
	 * On a window that is not maximized this acts as un-minimize: a hidden window is shown again,
	 * and a visible one is left as it is.
	 */
	public void restore() {
		if (!maximized) {
			
			// minimized
			if(!isVisible()) {
				show();
			}
			return;
		}

		if (fitToScene) {
			return;
		}

		// The size comes from the saved width and height, and removeListenerToResizeMaximized puts
		// back the saved position.
		setPrefSize(lastWidth, lastHeight);

		maximized = false;
		maximizeButton.setGraphic(new ImageView(getImage("cw_maximize.png")));
		removeListenerToResizeMaximized();
	}

	public void show() {
		show(true);
	}

	public void show(boolean changeActive) {
		
		// CHILD_SHOWING fires before the window becomes visible, and its return value is not
		// checked.
		fireWindowEvent(ChildWindowEvent.CHILD_SHOWING);
		
		if(changeActive) {
			WindowManager.getInstance().setActiveWindow(this);
		}
			
		if(disableAnimation) {	
			setOpacity(0d);
			setVisible(true);
			setOpacity(1d);
			
			shownWindow();
		} else {
			
			String animationType = GlobalProperties.getString("SHOW_WINDOW_ANIMATION_TYPE", "SCALE");
			int animationDuration = GlobalProperties.getInteger("SHOW_WINDOW_ANIMATION_DURATION", 250);
					
			if("TRANSLATE".equalsIgnoreCase(animationType)) {
				
				double orgX = getLayoutX();			
				// For example, a layout X of 100 and a preferred width of 300 give a start of
				// -400; the finish handler puts the layout X back to 100 and clears the
				// translation.
				final double startX = (getLayoutX() + getPrefWidth()) * -1;		
				setLayoutX(startX);
				setVisible(true);
				TranslateTransition tt = new TranslateTransition(Duration.millis(animationDuration));
				tt.setFromX(startX);
				tt.setToX(getPrefWidth());	
				FadeTransition ft = new FadeTransition(Duration.millis(animationDuration));
				ft.setFromValue(0.2d);
				ft.setToValue(1d);
		        ParallelTransition pt = new ParallelTransition(this, tt, ft);
		        pt.setInterpolator(Interpolator.LINEAR);
		        pt.setCycleCount(1);
		        pt.setOnFinished(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent evt) {
						setLayoutX(orgX);
						setTranslateX(0d);
						setOpacity(1d);
						
						shownWindow();
					}
				});
		        pt.play();
			} else if("SCALE".equalsIgnoreCase(animationType)) {
	
				// Starts at 70% scale and transparent, then grows to full size while fading in
				// from 0.5; as in minimize, the to values decide the end scale.
				setScaleX(0.7d);
				setScaleY(0.7d);
				setOpacity(0d);
				setVisible(true);
				
				ScaleTransition st = new ScaleTransition(Duration.millis(animationDuration));
				st.setByX(0.7);
				st.setByY(0.7);
				st.setToX(1d);
				st.setToY(1d);
				FadeTransition ft = new FadeTransition(Duration.millis(animationDuration));
				ft.setFromValue(0.5d);
				ft.setToValue(1d);
		        ParallelTransition pt = new ParallelTransition(this, st, ft);
		        pt.setInterpolator(Interpolator.LINEAR);
		        pt.setCycleCount(1);
		        pt.setOnFinished(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent evt) {
						setScaleX(1d);
						setScaleY(1d);
						setOpacity(1d);
						
						shownWindow();
					}
				});	        
		        pt.play();				
			} else {			
				setOpacity(0d);
				setVisible(true);
				
				FadeTransition ft = new FadeTransition(Duration.millis(animationDuration), this);
				ft.setFromValue(0.5d);
				ft.setToValue(1d);
				ft.setInterpolator(Interpolator.LINEAR);
				ft.setCycleCount(1);
				ft.setOnFinished(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent evt) {
						setOpacity(1d);
						
						shownWindow();
					}
				});
				ft.play();
			}
		}
	}
	
	/**
	 * Focuses the controller's first traversal node, or the content pane if it is focus
	 * traversable, then hands CHILD_SHOWN to OblafenAppSupport.delayRunSafe rather than firing it
	 * directly.
	 */
	private void shownWindow() {
		
		// 첫번째 컨트롤에 포커스가 가도록 한다.
		if(windowController instanceof OblafenControllerSupport) {
			Node firstNode = ((OblafenControllerSupport)windowController).getFirstTraversalNode();
			if(firstNode != null) {
				OblafenAppSupport.setFocus(firstNode);
			} else {
				if(windowContent.isFocusTraversable()) {
					OblafenAppSupport.setFocus(windowContent);
				}
			}
		} else {
			if(windowContent.isFocusTraversable()) {
				OblafenAppSupport.setFocus(windowContent);
			}
		}
		
		OblafenAppSupport.delayRunSafe(new Runnable() {
			@Override
			public void run() {
				fireWindowEvent(ChildWindowEvent.CHILD_SHOWN);
			}
		});
	}
	
	/**
	 * A close request that the controller consumes stops here, and the window stays open;
	 * otherwise the window animates out and closedWindow finishes the close.
	 */
	public void close() {

		if(!fireWindowEvent(ChildWindowEvent.CHILD_CLOSE_REQUEST)) {
			return;
		}
		
		if(disableAnimation) {	
			closedWindow();
		} else {
		
			String animationType = GlobalProperties.getString("CLOSE_WINDOW_ANIMATION_TYPE", "SCALE");
			int animationDuration = GlobalProperties.getInteger("CLOSE_WINDOW_ANIMATION_DURATION", 200);

			if("TRANSLATE".equalsIgnoreCase(animationType)) {
				TranslateTransition tt = new TranslateTransition(Duration.millis(animationDuration));
				// This needs the window to be in a scene, as getScene() is dereferenced.
				tt.setToX(getScene().getWidth());
				FadeTransition ft = new FadeTransition(Duration.millis(animationDuration));
				ft.setFromValue(1d);
				ft.setToValue(0.5d);
		        ParallelTransition pt = new ParallelTransition(this, tt, ft);
		        pt.setInterpolator(Interpolator.LINEAR);
		        pt.setCycleCount(1);
		        pt.setOnFinished(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent evt) {						
						closedWindow();
					}
				});
		        pt.play();
			} else if("SCALE".equalsIgnoreCase(animationType)) {
				ScaleTransition st = new ScaleTransition(Duration.millis(animationDuration), this);
				st.setByX(1d);
				st.setByY(1d);
				st.setToX(0.7);
				st.setToY(0.7);
				FadeTransition ft = new FadeTransition(Duration.millis(animationDuration));
				ft.setFromValue(1d);
				ft.setToValue(0.2d);
		        ParallelTransition pt = new ParallelTransition(this, st, ft);
		        pt.setInterpolator(Interpolator.LINEAR);
		        pt.setCycleCount(1);
		        pt.setOnFinished(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent evt) {						
						closedWindow();
					}
				});
		        pt.play();
			} else {						
				FadeTransition ft = new FadeTransition(Duration.millis(animationDuration), this);
				ft.setFromValue(1d);
				ft.setToValue(0.5d);
				ft.setInterpolator(Interpolator.LINEAR);
				ft.setCycleCount(1);
				ft.setOnFinished(new EventHandler<ActionEvent>() {					
					@Override
					public void handle(ActionEvent evt) {
						closedWindow();
					}
				});
				ft.play();
			}
		}
	}
	
	private void closedWindow() {
		
		// Clears both the zero anchors of a modal window and any maximize or fit anchors.
		AnchorPane.clearConstraints(this);
		
		fireWindowEvent(ChildWindowEvent.CHILD_CLOSED);
		// Removal is keyed on getId(), which is the windowId given to the constructor unless setId
		// changed it.
		WindowManager.getInstance().removeWindow(getId());
	}

	private void moveListener() {

		setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {

				// A maximized, fixed-size or fitted window is neither moved nor resized.
				if (maximized || disableResize || fitToScene) {
					return;
				}

				x += event.getSceneX() - mousex;
				y += event.getSceneY() - mousey;

				mousex = event.getSceneX();
				mousey = event.getSceneY();

				// The left and top clamps use the parent's own layout position, while the right
				// and bottom clamps use the parent's width and height.
				double containerLayoutX = getParent().getLayoutX();
				double containerLayoutY = getParent().getLayoutY();
				Bounds containerBounds = getParent().getLayoutBounds();

				if (ResizeMode.NONE.equals(resizeMode)) {

					// The window moves along an axis only while it is smaller than the container
					// on that axis.
					if (getWidth() < containerBounds.getWidth()) {
						setLayoutX(x);
					}

					if (getHeight() < containerBounds.getHeight()) {
						if(modalWindow) {
							setLayoutY(y);	
						} else {
							// A non-modal window cannot be dragged above the WindowManager's
							// container top offset.
							setLayoutY(Math.max(WindowManager.getInstance().getContainerTopOffset(), y));						
						}
					}

					if (getLayoutX() <= containerLayoutX) {
						setLayoutX(containerLayoutX);
					} else if (getLayoutX() + getWidth() >= containerBounds.getWidth()) {
						// For example, with a container 800 wide, a window 300 wide and x = 600,
						// the layout X becomes 600, then 600 + 300 >= 800 pulls it back to 500.
						setLayoutX(containerBounds.getWidth() - getWidth());
					}

					if (getLayoutY() <= containerLayoutY) {
						setLayoutY(containerLayoutY);
					} else if (getLayoutY() + getHeight() >= containerBounds.getHeight()) {
						setLayoutY(containerBounds.getHeight() - getHeight());
					}
				} else if (ResizeMode.RIGHT.equals(resizeMode)) {

					// event.getX() is local to the window, so it is the new width itself, capped
					// so the right edge stays inside the container: with a container 800 wide, a
					// layout X of 200 and a pointer at 650, the width becomes 600.
					if (event.getX() <= containerBounds.getWidth() - getLayoutX()) {
						setPrefWidth(event.getX());
					} else {
						setPrefWidth(containerBounds.getWidth() - getLayoutX());
					}
				} else if (ResizeMode.BOTTOM.equals(resizeMode)) {

					if (event.getY() <= containerBounds.getHeight() - getLayoutY()) {
						setPrefHeight(event.getY());
					} else {
						setPrefHeight(containerBounds.getHeight() - getLayoutY());
					}
				} else if (ResizeMode.BOTTOM_RIGHT.equals(resizeMode)) {

					// The corner clamps width and height separately, so one axis can follow the
					// pointer while the other stops at the container edge.
					if (event.getX() <= containerBounds.getWidth() - getLayoutX() && event.getY() <= containerBounds.getHeight() - getLayoutY()) {
						setPrefWidth(event.getX());
						setPrefHeight(event.getY());
					} else {
						if (event.getX() <= containerBounds.getWidth() - getLayoutX()) {
							setPrefWidth(event.getX());
						} else {
							setPrefWidth(containerBounds.getWidth() - getLayoutX());
						}
						if (event.getY() <= containerBounds.getHeight() - getLayoutY()) {
							setPrefHeight(event.getY());
						} else {
							setPrefHeight(containerBounds.getHeight() - getLayoutY());
						}
					}
				} else if (ResizeMode.LEFT.equals(resizeMode)) {
				} else if (ResizeMode.BOTTOM_LEFT.equals(resizeMode)) {
				} else if (ResizeMode.TOP.equals(resizeMode)) {
				} else if (ResizeMode.TOP_LEFT.equals(resizeMode)) {
				} else if (ResizeMode.TOP_RIGHT.equals(resizeMode)) {
				}
			}
		});

		// mousex/mousey and x/y are shared with the title bar's press and drag handlers. The title
		// bar consumes a press that moves a modal container or an undecorated stage, so only its
		// other presses bubble up to this handler.
		setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Any press brings the window to the front, even when resizing is disabled.
				toFront();

				if (disableResize || fitToScene) {
					return;
				}

				// Start point for the next drag, whether it moves or resizes the window.
				mousex = event.getSceneX();
				mousey = event.getSceneY();
				x = getLayoutX();
				y = getLayoutY();
			}
		});

		onMouseMovedProperty().set(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {

				if (disableResize || fitToScene) {
					return;
				}

				// The scale factors turn local distances into scene pixels, so the 5-pixel edge
				// zone keeps its size when the window is scaled; at 0.7 scale a local distance of
				// 6 counts as 4.2 and falls inside the zone.
				double scaleX = localToSceneTransformProperty().getValue().getMxx();
				double scaleY = localToSceneTransformProperty().getValue().getMyy();
				double border = 5;

				double diffMinX = Math.abs(getBoundsInLocal().getMinX() - event.getX());
				double diffMinY = Math.abs(getBoundsInLocal().getMinY() - event.getY());
				double diffMaxX = Math.abs(getBoundsInLocal().getMaxX() - event.getX());
				double diffMaxY = Math.abs(getBoundsInLocal().getMaxY() - event.getY());

				boolean left = diffMinX * scaleX < border;
				boolean top = diffMinY * scaleY < border;
				boolean right = diffMaxX * scaleX < border;
				boolean bottom = diffMaxY * scaleY < border;

				// 좌측, 상단 가장자리에서는 커서와 크기 조절 모드를 바꾸지 않는다.
				if (left && !top && !bottom) {
				} else if (left && !top && bottom) {
				} else if (left && top && !bottom) {
				} else if (right && !top && !bottom) {
					setCursor(Cursor.E_RESIZE);
					resizeMode = ResizeMode.RIGHT;
				} else if (right && top && !bottom) {
					setCursor(Cursor.NE_RESIZE);
					resizeMode = ResizeMode.TOP_RIGHT;
				} else if (right && !top && bottom) {
					setCursor(Cursor.SE_RESIZE);
					resizeMode = ResizeMode.BOTTOM_RIGHT;
				} else if (top && !left && !right) {
				} else if (bottom && !left && !right) {
					setCursor(Cursor.S_RESIZE);
					resizeMode = ResizeMode.BOTTOM;
				} else {
					// Any other spot, including the interior, resets the cursor and returns drags
					// to moving.
					setCursor(Cursor.DEFAULT);
					resizeMode = ResizeMode.NONE;
				}
			}
		});
	}

	private void bringToFrontListener() {
		// Clicks also bring the window to the front, in addition to the press handler's toFront.
		setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent evt) {
				toFront();
			}
		});
	}

	/**
	 * Loads a named image from the framework's image folder on the classpath; any failure is
	 * logged and null is returned.
	 */
	private Image getImage(String imageName) {

		Image result = null;
		try (InputStream imageStream = getClass().getResourceAsStream(OblafenAppSupport.getPathName("/assets/oblafen/framework/images", imageName))) {
			result = new Image(imageStream);
		} catch (Exception e) {
			logger.error(OblafenAppSupport.getErrorMessage("ChildWindow[getImage] Error : " + imageName, e));
		}

		return result;
	}

	private void removeListenerToResizeMaximized() {
		
		AnchorPane.clearConstraints(this);
		// The saved position is truncated to whole pixels, so 120.7 becomes 120.
		setLayoutX((int) lastX);
		setLayoutY((int) lastY);
	}
	
	/**
	 * The top anchor for a non-modal window is the container top offset, which keeps the window
	 * below it, matching the limit applied while dragging.
	 */
	public void addListenerToResizeMaximized() {
		
		AnchorPane.setTopAnchor(this, modalWindow ? 0d : WindowManager.getInstance().getContainerTopOffset());
		AnchorPane.setRightAnchor(this, 0d);
		AnchorPane.setBottomAnchor(this, 0d);
		AnchorPane.setLeftAnchor(this, 0d);
	}
	
	public Label getMinimizeButton() {
		return minimizeButton;
	}

	public Label getMaximizeButton() {
		return maximizeButton;
	}

	public Label getCloseButton() {
		return closeButton;
	}

	public String getWindowTitle() {
		// An empty string stands in for the title while no title label exists.
		return titleLabel == null ? "" : titleLabel.getText();		
	}
	
	public void setWindowTitle(String windowTitle) {
		if(titleLabel != null) {
			titleLabel.setText(windowTitle);
		}
		
	}
	
	public String getWindowSubTitle() {
		return subTitleLabel == null ? "" : subTitleLabel.getText();		
	}	
	
	public void setWindowSubTitle(String windowSubTitle) {
		if(subTitleLabel != null) {
			subTitleLabel.setText(windowSubTitle);
		}
		
	}
	
	public ChildWindowEventSupport getController() {
		return windowController;
	}

	public void setController(ChildWindowEventSupport controller) {
		windowController = controller;
	}
	
	public boolean isDisableResize() {
		return disableResize;
	}

	public void setDisableResize(boolean disableResize) {
		
		this.disableResize = disableResize;
		
		// Removing all three buttons and adding them back keeps the order minimize, maximize,
		// close, and calling it twice with the same value gives the same result.
		windowTitleBarButtons.getChildren().removeAll(minimizeButton, maximizeButton, closeButton);
		
		if(!disableResize) {	
			windowTitleBarButtons.getChildren().addAll(minimizeButton, maximizeButton, closeButton);			
		} else {	
			windowTitleBarButtons.getChildren().addAll(closeButton);
		}
	}
	
	public boolean isDisableAnimation() {
		return disableAnimation;
	}

	public void setDisableAnimation(boolean disableAnimation) {
		this.disableAnimation = disableAnimation;
	}
	
	public boolean isFitToScene() {
		return fitToScene;
	}

	public void setFitToScene(boolean fitToScene) {
		
		this.fitToScene = fitToScene;
		
		// Saves the geometry and anchors the window as maximize does, and disables minimize and
		// maximize so they cannot break the fit; passing false puts back the saved geometry and
		// enables them again.
		if(fitToScene) {
			
			lastX = getLayoutX();
			lastY = getLayoutY();
			lastHeight = getHeight();
			lastWidth = getWidth();
			
			addListenerToResizeMaximized();
			
			minimizeButton.setDisable(true);
			maximizeButton.setDisable(true);
		} else {
			setPrefSize(lastWidth, lastHeight);
			removeListenerToResizeMaximized();
			
			minimizeButton.setDisable(false);
			maximizeButton.setDisable(false);
		}
	}
	
	public boolean isModalWindow() {
		return modalWindow;
	}
	
	public boolean isVisibleTitleBar() {
		return windowTitleBar.isVisible();
	}

	public void setVisibleTitleBar(boolean visible) {
		windowTitleBar.setVisible(visible);
		
		if(visible) {
			container.setTop(windowTitleBar);
		} else {
			// Removing the bar from the BorderPane frees its space; hiding it alone would leave
			// the space in the layout.
			container.setTop(null);
		}
	}
	
	public boolean isVisibleSubTitle() {
		return visibleSubTitle;
	}

	public void setVisibleSubTitle(boolean visible) {
		// The field is also read when the caption is built, so the setting is kept consistently
		// for the title bar.
		visibleSubTitle = visible;	
		subTitleLabel.setVisible(visible);
	}
	
	/**
	 * Maps each known event type to one controller callback and returns false only if that
	 * callback consumed the event; for example, an onCloseRequest that calls consume() makes
	 * close() return without closing.
	 */
	public boolean fireWindowEvent(EventType<ChildWindowEvent> eventType) {
	
		if(windowController == null) {
			return true;
		}
		
		ChildWindowEvent event = new ChildWindowEvent(this, eventType);
		
		if(ChildWindowEvent.CHILD_SHOWING.equals(eventType)) {
			
			windowController.onShowing(event);
		} else if(ChildWindowEvent.CHILD_SHOWN.equals(eventType)) {
			
			windowController.onShown(event);
		} else if(ChildWindowEvent.CHILD_CLOSE_REQUEST.equals(eventType)) {
			
			windowController.onCloseRequest(event);
		} else if(ChildWindowEvent.CHILD_CLOSED.equals(eventType)) {
					
			windowController.onClose(event);	
		} else if(ChildWindowEvent.CHILD_HIDING.equals(eventType)) {
			
			windowController.onHiding(event);
		} else if(ChildWindowEvent.CHILD_HIDDEN.equals(eventType)) {
			
			windowController.onHidden(event);
		}
		
		return !(event.isConsumed());
	}
	
}
