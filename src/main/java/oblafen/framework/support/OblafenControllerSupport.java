package oblafen.framework.support;

import com.sun.javafx.scene.traversal.TopMostTraversalEngine;
import com.sun.javafx.scene.traversal.TraversalEngine;

import java.util.ArrayList;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import oblafen.framework.OblafenConsts;
import oblafen.framework.controls.window.ChildWindow;
import oblafen.framework.controls.window.ChildWindowEventSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 컨트롤러 서포트.<br/>
 * 
 *
 */
public abstract class OblafenControllerSupport extends ChildWindowEventSupport {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger (OblafenControllerSupport.class);

	/**
	 * 화면 호출시 담아온 인자 변수.
	 */
	private Object[] args;
	
	/**
	 * 프로그램 ID.<br/>
	 * 값이 설정되어져 있지 않다면, <br/>
	 * 현재 Class의 이름에 "Controller"를 삭제한 이름이 된다.<br/>
	 */
	private String programId = null;


	/**
	 * 초기화 여부.<br/>
	 * initialize() 수행이 종료 됬는지의 여부.<br/>
	 */
	private boolean initialized = false;
	
	/**
	 * 부모 윈도우.
	 */
	private ChildWindow parentWindow = null;
	

	/**
	 * 화면 전환시 사용될 첫번째 Traversal Node
	 */
	private Node firstTraversalNode = null;
	
	/**
	 * 화면 전환시 사용될 마지막 Traversal Node
	 *  */
	private Node lastTraversalNode = null;

	
	/**
	 * 기본 생성자.
	 */
	public OblafenControllerSupport () {
		
	}

	/**
	 * 화면의 초기화 이벤트.<br/>
	 * ※ Multi Thread에 대해 주의 해야 한다!<br/>
	 * @param loader
	 * @param root
	 * @param modalWindow
	 */
	public void initialize (FXMLLoader loader, final Parent root, boolean modalWindow) {
		
		try {
			// Subclass setup runs first so that the traversal engine below sees the controls it
			// creates.
			onInitialize (loader, root);
			
			// The engine is bound to this root, so first and last are the first and last
			// focus-traversable nodes of this screen only.
			TraversalEngine traversalEngine = new TopMostTraversalEngine () {
				@Override
				protected Parent getRoot () { return root; }
			};

			firstTraversalNode = traversalEngine.selectFirst ();
			lastTraversalNode = traversalEngine.selectLast ();

			logger.debug ("firstTraversalNode: " + (firstTraversalNode == null ? "null" : firstTraversalNode.toString ()));
			logger.debug ("lastTraversalNode: " + (lastTraversalNode == null ? "null" : lastTraversalNode.toString ()));
			
			// In a modal window, Tab focus is kept inside the window. Tab on the last node wraps
			// to the first, and Shift+Tab on the first wraps to the last.
			if (modalWindow) {
				if (firstTraversalNode != null) {
					// setOnKeyPressed replaces any key-pressed handler already set on these nodes
					// by initializeControls.
					if (firstTraversalNode ==  lastTraversalNode) {
						//첫번째 노드와 마지막 노드가 같다면
						//Tab키로 다른 컨트롤로 넘어가지 않게 한다.
						firstTraversalNode.setOnKeyPressed (new EventHandler<KeyEvent>() { 
							@Override
							public void handle (final KeyEvent event) {
								if ( KeyCode.TAB.equals (event.getCode ()) ) {
									event.consume ();
									firstTraversalNode.requestFocus ();
								}
							}
						});
					}
					else {
						//첫번째 노드의 이전 방향 탐색시 마지막 노드로 가게 한다.
						firstTraversalNode.setOnKeyPressed (new EventHandler<KeyEvent>() { 
							@Override
							public void handle (final KeyEvent event) {
								if ( event.isShiftDown () && KeyCode.TAB.equals (event.getCode ()) ) {
									event.consume ();
									lastTraversalNode.requestFocus ();
								}
							}
						});
						
						//마지막 노드의 다음 방향 탐색시 첫번째 노드로 가게 한다.
						lastTraversalNode.setOnKeyPressed (new EventHandler<KeyEvent>() {
							@Override
							public void handle (final KeyEvent event) {
								if ( !event.isShiftDown () && KeyCode.TAB.equals (event.getCode ()) ) {
									event.consume ();
									firstTraversalNode.requestFocus ();
								}
							}
						});
					}
				}
			}

			// Reached only when everything above completes. An exception is logged, not rethrown,
			// and leaves initialized false.
			initialized = true;
		}
		catch (Exception e) {
			logger.error (OblafenAppSupport.getErrorMessage ("OblafenControllerSupport[initialize]", e));
		}
	}
	
	/**
	 * The default only calls initializeControls. Override it to work with the loader or root
	 * before or instead of that call.
	 */
	public void onInitialize (FXMLLoader loader, Parent root) throws Exception {
		initializeControls ();
	}
	
	/**
	 * 화면 초기화 이벤트.<br/>
	 * ※ Multi Thread에 대해 주의 해야 한다!<br/>
	 */
	public abstract void initializeControls ();

	/**
	 * 초기화 여부.<br/>
	 * initialize() 수행이 종료 됬는지의 여부.<br/>
	 * @return
	 */
	public boolean isInitialized () {
		return initialized;
	}
	
	/**
	 * 프로그램 ID.<br/>
	 * 값이 설정되어져 있지 않다면, <br/>
	 * 현재 Class의 이름에 "Controller"를 삭제한 이름이 된다.<br/>
	 * @return the programId
	 */
	public String getProgramId () {
		if ( OblafenAppSupport.isNotNull (programId) ) {
			return programId;
		}
		else {
			// Every occurrence of "Controller" is removed, not just a suffix: "ItemListController"
			// becomes "ItemList".
			return this.getClass ().getSimpleName ().replaceAll ("Controller", "");
		}
	}

	/**
	 * @param programId the programId to set
	 */
	public void setProgramId (String programId) {
		this.programId = programId;
	}

	/**
	 * 첫번째 Traversal Node.<br/>
	 * @return
	 */
	public Node getFirstTraversalNode () {
		return firstTraversalNode;
	}
	
	/**
	 * 마지막 Traversal Node.<br/>
	 * @return
	 */
	public Node getLastTraversalNode () {
		return lastTraversalNode;
	}
	
	
	/**
	 * Collects descendants depth-first, each parent before its children. The root itself is not
	 * included.
	 */
	public ArrayList<Node> getAllNodes (Parent root) {
		ArrayList<Node> nodes = new ArrayList<Node>();
		addAllDescendents(root, nodes);
		return nodes;
	}

	private void addAllDescendents(Parent parent, ArrayList<Node> nodes) {
	    for (Node node : parent.getChildrenUnmodifiable()) {
	        nodes.add(node);
	        if (node instanceof Parent)
	            addAllDescendents((Parent)node, nodes);
	    }
	}

	/**
	 * 화면 호출시 넘어온 인자값 저장.<br/>
	 * (※ 해당 인자 값은 onInitialize() 이전에 할당되어야 한다.)
	 * @param args
	 */
	public void setArguments (Object... args) {
		this.args = args;
	}

	/**
	 * 화면 호출시 넘어온 인자값 읽기.<br/>
	 * 읽은 후에는 저장된 인자 값을 비운다.
	 * @return
	 */
	public Object[] getArguments () {
		
		// The arguments can be read only once: a copy is returned and the stored value is emptied.
		// Later calls return an empty array, never null.
		if ( args == null )
			return new Object[0];
		
		Object[] result = args.clone ();
		args = new Object[0];
		
		return result;
	}

	/**
	 * @return the parentWindow
	 */
	public ChildWindow getParentWindow () {
		return parentWindow;
	}

	/**
	 * @param parentWindow the parentWindow to set
	 */
	public void setParentWindow (ChildWindow parentWindow) {
		this.parentWindow = parentWindow;
	}

	
	/**
	 * 조회.<br/>
	 */
	public void onInquiry () {}
	

	/**
	 * 초기화.<br/>
	 * ※ 초기화 타입 0으로 호출합니다.<br/>
	 */
	public void onClear () {
		// 0 is the clear type used when none is given.
		onClear (OblafenConsts.CLEAR_TYPE_ALL);
	}
	
	/**
	 * 초기화.<br/>
	 * @param clearType
	 */
	public void onClear (int clearType) {}


	/**
	 * 적용.<br/>
	 */
	public void onApply () {}

	/**
	 * 저장.<br/>
	 */
	public void onSave () {}

	/**
	 * 저장.<br/>
	 * @param saveType
	 */
	public void onSave (int saveType) {}

	/**
	 * 삭제.<br/>
	 */
	public void onDelete () {}



	/**
	 * 화면의 활성화 여부.<br/>
	 * 화면이 전면에 선택되었을 때 이벤트가 호출 된다.
	 */
	public void onWindowActivate () {}

	/**
	 * 화면의 비활성화 여부.<br/>
	 * 화면이 전면에 선택으로 비활성화되었을 때 이벤트가 호출 된다.
	 */
	public void onWindowDeactivate () {}
	
	/**
	 * 화면의 KeyPressed 이벤트.<br/>
	 * @param event
	 */
	public void onWindowKeyPressed (KeyEvent event) {}

	/**
	 * 화면의 KeyReleased 이벤트.<br/>
	 * @param event
	 */
	public void onWindowKeyReleased (KeyEvent event) {}
	
	/**
	 * 화면에서 전달된 결과 값 Callback.<br/>
	 * @param windowType
	 * @param resultType
	 * @param resultData
	 */
	public void onWindowResult (String windowType, String resultType, Map<String, Object> resultData) {}

}
