package oblafen.framework.support;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;

import oblafen.framework.config.GlobalProperties;
import oblafen.framework.controls.window.ChildWindow;
import oblafen.framework.controls.window.ChildWindowEventSupport;
import oblafen.framework.controls.window.WindowManager;
import oblafen.framework.task.OblafenTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanner 처리 클래스.<br/>
 *
 */
public class ScannerSupport extends OblafenTask {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger (ScannerSupport.class);


	/**
	 * 소켓 버퍼 Size
	 */
	private final int SOCKET_BUFFER_SIZE = 1024;

	/**
	 * 소켓 Connect Timeout (ms)
	 */
	private final int SOCKET_CONNECT_TIMEOUT = 5000;

	/**
	 * 소켓 Reconnect WaitTime (ms)
	 */
	private final int SOCKET_RECONNECT_WAITTIME = 5000;

	/**
	 * 소켓 Read Timeout (ms)
	 */
	private final int SOCKET_READ_TIMEOUT = 100;


	/**
	 * 소켓
	 */
	private Socket socket;
	
	/**
	 * 소켓 서버 주소(IP, Port)
	 */
	private InetSocketAddress serverAddress = null;

	
	/**
	 * 프로그램 내에서 부여된 Thread ID
	 */
	private String taskId = "X";

	/**
	 * 소켓 수신 Reader
	 */
	private BufferedReader receiver;

	/**
	 * 생성자.<br/>
	 * 
	 * @param isDaemon
	 * @param serverIp
	 * @param serverPort
	 */
	public ScannerSupport (boolean isDaemon, String serverIp, int serverPort) {
		// Only the address is resolved here. The connection is opened in startTask.
		super (isDaemon);
		
		serverAddress = new InetSocketAddress (serverIp, serverPort);
	}

	/**
	 * 생성자.<br/>
	 * 
	 * @param serverIp
	 * @param serverPort
	 */
	public ScannerSupport (String serverIp, int serverPort) {
		this (true, serverIp, serverPort);
	}

	/**
	 * 작업 시작.<br/>
	 */
	@Override
	public boolean startTask () {

		//----------------------------------
		// 최초 소켓 생성
		//----------------------------------
		taskId = String.valueOf (this.getId ());
		// The thread id in the name tells scanner threads apart in logs.
		this.setName ("ScannerSupport-" + taskId);
		// Returns false when the first connection fails.
		boolean created = createSocket ();
		
		if ( created ) {
			logger.info ("Scanner Start...");
		}

		return created;
	}

	/**
	 * 비동기 작업 처리 부분.<br/>
	 */
	@Override
	public void call () throws Exception {
		String recvBarcode = null;

		// Each call reads at most one line. A null receiver is treated as a dropped connection, so
		// a failed start also goes through reconnect.
		try {
			//----------------------------------
			// 소켓이 null인지 여부 체크
			// null인 경우는 소켓이 끊어진 상태로 가정한다.
			//----------------------------------
			if (receiver == null)
				throw new SocketException ("Connection reset");

			//----------------------------------
			// Data Read
			//----------------------------------
			// 읽다가 Timeout 이 나면 reset 으로 이미 받은 앞부분을 되돌려 다음 읽기에 이어 붙인다.
			receiver.mark (SOCKET_BUFFER_SIZE);
			recvBarcode = receiver.readLine ();

			// 서버가 연결을 닫으면 (End of stream) 끊어진 소켓과 같이 재접속 한다.
			if (recvBarcode == null)
				throw new SocketException ("Connection reset");
		}
		catch (SocketTimeoutException e) {
			receiver.reset ();
		}
		catch (SocketException e) {
			// Any socket error leaves the socket unusable, so every one triggers a reconnect.
			//소켓이 끊어진 상황이면 재접속 시도 한다.
			reconnectSocket ();
		}
		catch (Exception e) {
			throw e;
		}

		// Nothing was read, because of a read timeout or a reconnect.
		if ( OblafenAppSupport.isNull (recvBarcode) )
			return;

		//----------------------------------
		// 바코드 Scan 처리하기 위해 최상위 Main Window 체크
		//----------------------------------
		final ChildWindow window = WindowManager.getInstance ().getActiveWindow ();
		final ChildWindowEventSupport controller = window.getController ();
		// Scans go only to a top-level screen, one with no parent window.
		if (controller instanceof OblafenControllerSupport && ((OblafenControllerSupport)controller).getParentWindow () == null) {
			//현재 보고 있는 Window의 Controller가 OblafenControllerSupport 타입이고,
			//거기에 ParentWindow가 없다는 것은 이게 최상위 부모 화면이 됨을 의미한다.
			//실제 경유를 해서 온것이라면 ParentWindow가 null이 될 수 없다.

			//----------------------------------
			// 현재 보고 있는 화면의 TextField, TextArea 중에 포커스를 가지 있는 컨트롤이 있는지 체크 한다.
			//----------------------------------
			final Node focusedNode = window.getScene ().focusOwnerProperty ().get ();

			if ( focusedNode instanceof TextField || focusedNode instanceof TextArea ) {
				// The scene can keep a focus owner while its window is not focused. Scans are
				// dropped in that case.
				if ( !focusedNode.isFocused () ) {
					return;
				}
				else {
					// Copied to a final local for the Runnable, which updates the field on the UI
					// thread and then fires Enter.
					final String barcode = recvBarcode;

					//UI Thread 실행.
					OblafenAppSupport.runSafe (new Runnable () {
						@Override
						public void run () {

							((TextInputControl)focusedNode).setText (barcode);

							//fireKeyPressedEvent (Target, Source, Character, KeyCode)
							OblafenAppSupport.fireKeyPressedEvent (focusedNode, focusedNode, "\r", KeyCode.ENTER);

							logger.debug ("Scanner Processing -> Node: " + focusedNode.getId () + ", Barcode: " + barcode);
						}
					});
				}
			}

		}
	}

	/**
	 * 작업 종료.<br/>
	 */
	@Override
	public void finishTask () {

		destorySocket ();

		logger.info ("Scanner Stop...");
	}
	
	
	/**
	 * 소켓 생성.<br/>
	 * 
	 * @return
	 */
	private boolean createSocket () {
		
		boolean result = false;

		try {
			// SOCKET_BUFFER_SIZE is shared with HttpClientSupport, which uses a default of 8192
			// instead of 1024.
			int socketBufferSize = GlobalProperties.getInteger ("SOCKET_BUFFER_SIZE", SOCKET_BUFFER_SIZE);
			int socketReadTimeout = GlobalProperties.getInteger ("SOCKET_READ_TIMEOUT", SOCKET_READ_TIMEOUT);

			socket = new Socket ();
			socket.setReceiveBufferSize (socketBufferSize);
			socket.setSendBufferSize (socketBufferSize);
			// A 100 ms read timeout makes readLine give up quickly when no barcode arrives,
			// instead of blocking call.
			socket.setSoTimeout (socketReadTimeout); //ms
			// The linger time is in seconds, so close may block up to 1000 s while unsent data
			// remains.
			socket.setSoLinger (true, 1000);

			// Connecting is bounded to 5 s. Any failure above leaves socket null and the method
			// returns false.
			socket.connect (serverAddress, SOCKET_CONNECT_TIMEOUT);
		}
		catch (Exception e) {
			socket = null;
		}
		
		//----------------------------------
		// Socket Data Read를 위한 BufferedReader 생성.
		//----------------------------------
		if ( socket != null ) {
			try {
				receiver = new BufferedReader (new InputStreamReader (socket.getInputStream ()));
				result = true;
			}
			catch (Exception e) {
				receiver = null;
			}
		}

		return result;
	}

	
	/**
	 * 소켓 Close.<br/>
	 * 
	 */
	private void destorySocket () {
		
		OblafenAppSupport.closeObject (receiver);
		OblafenAppSupport.closeObject (socket);

		// Nulling both makes isConnected report false and sends the next read down the reconnect
		// path.
		receiver = null;
		socket = null;
	}

	
	/**
	 * 소켓 리접속.<br/>
	 * 
	 */
	private void reconnectSocket () {
		
		try {
			destorySocket ();
			// Waits 5 s on the task thread before retrying, and no reads happen meanwhile. An
			// interrupt ends the wait without reconnecting.
			sleep (SOCKET_RECONNECT_WAITTIME);
			createSocket ();
		}
		catch (InterruptedException e) {
		}
	}

	/**
	 * 소켓 연결 여부.<br/>
	 * 
	 * @return
	 */
	public boolean isConnected () {
		// Only tells whether a socket object exists, not whether the remote end is still
		// reachable.
		return (socket == null ? false : true);
	}
}
