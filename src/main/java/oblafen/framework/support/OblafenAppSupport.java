package oblafen.framework.support;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import oblafen.framework.OblafenConsts;
import oblafen.framework.controls.window.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 애플리케이션 공통 Support.<br/>
 * 문자열, 리소스, FX Thread, 컨트롤 값, 애플리케이션 상태 관련 정적 함수 모음.
 */
public class OblafenAppSupport {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger (OblafenAppSupport.class);

	/**
	 * 스크롤바 넓이
	 */
	private static final double SCROLL_BAR_WIDTH = 15D;

	/**
	 * 애플리케이션 공유 객체
	 */
	private static final Map<String, Object> objects = new HashMap<String, Object> ();

	/**
	 * 환경설정 (프로세스당 하나)
	 */
	private static ConfigurationSupport configuration = null;

	/**
	 * 지연 실행용 스케줄러 (Daemon)
	 */
	private static final ScheduledExecutorService delayScheduler = Executors.newSingleThreadScheduledExecutor (new ThreadFactory () {
		@Override
		public Thread newThread (Runnable runnable) {
			Thread result = new Thread (runnable, "OblafenAppSupport-delay");
			result.setDaemon (true);
			return result;
		}
	});

	/**
	 * 오류 메세지.<br/>
	 * @param e
	 * @return
	 */
	public static String getErrorMessage (Throwable e) {
		return getErrorMessage (null, e, true);
	}

	/**
	 * 오류 메세지 (StackTrace 포함).<br/>
	 * @param title
	 * @param e
	 * @return
	 */
	public static String getErrorMessage (String title, Throwable e) {
		return getErrorMessage (title, e, true);
	}

	/**
	 * 오류 메세지.<br/>
	 * @param title 메세지 앞에 붙일 제목
	 * @param e
	 * @param stackTrace StackTrace 포함 여부
	 * @return
	 */
	public static String getErrorMessage (String title, Throwable e, boolean stackTrace) {
		StringBuilder result = new StringBuilder (nullTo (title, ""));

		if (isNotNull (title) && !title.endsWith (" ") && !title.endsWith (OblafenConsts.LF))
			result.append (" ");

		result.append (e == null ? "" : e.toString ());

		if (stackTrace && e != null) {
			StringWriter writer = new StringWriter ();
			e.printStackTrace (new PrintWriter (writer));
			result.append (OblafenConsts.LF).append (writer.toString ());
		}

		return result.toString ();
	}

	/**
	 * null 이면 기본값, 아니면 문자열.<br/>
	 * @param value
	 * @param def
	 * @return
	 */
	public static String nullTo (Object value, String def) {
		return (value == null ? def : value.toString ());
	}

	/**
	 * null 또는 빈 문자열 여부.<br/>
	 * @param value
	 * @return
	 */
	public static boolean isNull (Object value) {
		return (value == null || value.toString ().isEmpty ());
	}

	/**
	 * isNull 의 반대.<br/>
	 * @param value
	 * @return
	 */
	public static boolean isNotNull (Object value) {
		return !isNull (value);
	}

	/**
	 * 정수 변환.<br/>
	 * 숫자 또는 숫자 문자열이 아니면 0.
	 * @param value
	 * @return
	 */
	public static int toInt (Object value) {
		if (value instanceof Number)
			return ((Number)value).intValue ();

		return toBigDecimal (value).intValue ();
	}

	/**
	 * 숫자 변환 (소수 유지).<br/>
	 * 숫자 또는 숫자 문자열이 아니면 0.
	 * @param value
	 * @return
	 */
	public static BigDecimal toBigDecimal (Object value) {
		try {
			return new BigDecimal (value.toString ().trim ());
		}
		catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	/**
	 * 소문자 변환 (null 이면 빈 문자열).<br/>
	 * @param value
	 * @return
	 */
	public static String toLower (String value) {
		return nullTo (value, "").toLowerCase ();
	}

	/**
	 * Map Entry 생성.<br/>
	 * @param key
	 * @param value
	 * @return
	 */
	public static Entry<String, Object> toEntry (String key, Object value) {
		return new AbstractMap.SimpleEntry<String, Object> (key, value);
	}

	/**
	 * Entry 목록으로 Map 생성.<br/>
	 * @param entries
	 * @return
	 */
	@SafeVarargs
	public static Map<String, Object> toMap (Entry<String, Object>... entries) {
		Map<String, Object> result = new HashMap<String, Object> ();

		for (Entry<String, Object> entry : entries) {
			result.put (entry.getKey (), entry.getValue ());
		}

		return result;
	}

	/**
	 * 경로 결합.<br/>
	 * 각 항목 사이에 구분자가 하나만 들어가도록 결합한다.
	 * @param names
	 * @return
	 */
	public static String getPathName (String... names) {
		StringBuilder result = new StringBuilder ();

		for (String name : names) {
			if (isNull (name))
				continue;

			if (result.length () > 0) {
				boolean endSeparator = (result.charAt (result.length () - 1) == '/' || result.charAt (result.length () - 1) == '\\');
				boolean startSeparator = (name.startsWith (OblafenConsts.FILE_SEPARATOR_UNIX) || name.startsWith (OblafenConsts.FILE_SEPARATOR_WIN));

				if (endSeparator && startSeparator)
					name = name.substring (1);
				else if (!endSeparator && !startSeparator)
					result.append (OblafenConsts.FILE_SEPARATOR_UNIX);
			}

			result.append (name);
		}

		return result.toString ();
	}

	/**
	 * 리소스 전체 경로.<br/>
	 * @param name
	 * @param framework true 이면 프레임워크 리소스 (framework 폴더)
	 * @return
	 */
	public static String getResourceFullName (String name, boolean framework) {
		return (framework ? getPathName (OblafenConsts.RESOURCE_PATH_PREFIX, "framework", name) : getPathName (OblafenConsts.RESOURCE_PATH_PREFIX, name));
	}

	/**
	 * 리소스 InputStream.<br/>
	 * @param name RESOURCE_PATH_PREFIX 아래의 이름
	 * @return
	 */
	public static InputStream getResourceStream (String name) {
		return OblafenAppSupport.class.getResourceAsStream (getResourceFullName (name, false));
	}

	/**
	 * 프레임워크 이미지.<br/>
	 * @param name
	 * @return
	 */
	public static Image getResourceImage (String name) {
		return getResourceImage (name, true);
	}

	/**
	 * 이미지 (images 폴더).<br/>
	 * 없으면 null.
	 * @param name
	 * @param framework
	 * @return
	 */
	public static Image getResourceImage (String name, boolean framework) {
		URL url = OblafenAppSupport.class.getResource (getResourceFullName (getPathName ("images", name), framework));

		if (url == null) {
			logger.error ("Resource image not found: " + name);
			return null;
		}

		return new Image (url.toExternalForm ());
	}

	/**
	 * 이미지 뷰.<br/>
	 * @param name
	 * @param framework
	 * @param size 넓이, 높이 (-1 이면 원래 크기)
	 * @return
	 */
	public static ImageView getResourceImageView (String name, boolean framework, double size) {
		ImageView result = new ImageView (getResourceImage (name, framework));

		if (size > 0) {
			result.setPreserveRatio (true);
			result.setFitWidth (size);
			result.setFitHeight (size);
		}

		return result;
	}

	/**
	 * FX Thread 에서 실행 (이미 FX Thread 이면 바로 실행).<br/>
	 * @param runnable
	 */
	public static void runSafe (Runnable runnable) {
		if (Platform.isFxApplicationThread ())
			runnable.run ();
		else
			Platform.runLater (runnable);
	}

	/**
	 * FX Thread 에서 나중에 실행.<br/>
	 * @param runnable
	 */
	public static void delayRunSafe (Runnable runnable) {
		Platform.runLater (runnable);
	}

	/**
	 * 지정된 시간(ms) 후 FX Thread 에서 실행.<br/>
	 * @param runnable
	 * @param delay
	 */
	public static void delayRunSafe (final Runnable runnable, int delay) {
		delayScheduler.schedule (new Runnable () {
			@Override
			public void run () {
				Platform.runLater (runnable);
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * 포커스 설정.<br/>
	 * @param node
	 */
	public static void setFocus (final Node node) {
		runSafe (new Runnable () {
			@Override
			public void run () {
				node.requestFocus ();
			}
		});
	}

	/**
	 * KeyPressed 이벤트 발생.<br/>
	 * @param source
	 * @param target
	 * @param character
	 * @param code
	 */
	public static void fireKeyPressedEvent (Object source, EventTarget target, String character, KeyCode code) {
		Event.fireEvent (target, new KeyEvent (source, target, KeyEvent.KEY_PRESSED, character, "", code, false, false, false, false));
	}

	/**
	 * 컨트롤 값 비우기.<br/>
	 * @param node
	 */
	public static void setValue (Node node) {
		setValue (node, null);
	}

	/**
	 * 컨트롤 값 설정 (Labeled, TextInputControl).<br/>
	 * @param node
	 * @param value
	 */
	public static void setValue (Node node, Object value) {
		if (node instanceof Labeled)
			((Labeled)node).setText (nullTo (value, ""));
		else if (node instanceof TextInputControl)
			((TextInputControl)node).setText (nullTo (value, ""));
	}

	/**
	 * 컨트롤 값 (Labeled, TextInputControl).<br/>
	 * @param node
	 * @return
	 */
	public static String getValue (Node node) {
		if (node instanceof Labeled)
			return ((Labeled)node).getText ();
		if (node instanceof TextInputControl)
			return ((TextInputControl)node).getText ();
		return null;
	}

	/**
	 * 기본 제목의 알림 메세지.<br/>
	 * @param message
	 */
	public static void alert (String message) {
		WindowManager.getInstance ().alert (message, null, false);
	}

	/**
	 * 스크롤바 넓이.<br/>
	 * @return
	 */
	public static double getScrollBarWidth () {
		return SCROLL_BAR_WIDTH;
	}

	/**
	 * 공유 객체.<br/>
	 * @param key
	 * @return
	 */
	public static Object getObject (String key) {
		synchronized (objects) {
			return objects.get (key);
		}
	}

	/**
	 * 공유 객체 설정 (null 이면 삭제).<br/>
	 * @param key
	 * @param value
	 */
	public static void setObject (String key, Object value) {
		synchronized (objects) {
			if (value == null)
				objects.remove (key);
			else
				objects.put (key, value);
		}
	}

	/**
	 * 환경설정.<br/>
	 * @return
	 */
	public static synchronized ConfigurationSupport getConfiguration () {
		if (configuration == null)
			configuration = new ConfigurationSupport ();

		return configuration;
	}

	/**
	 * Runtime(배포) 모드 여부.<br/>
	 * @return
	 */
	public static boolean isRuntime () {
		return OblafenConsts.VM_RUNTIME.equals (System.getProperty (OblafenConsts.VM_MODE));
	}

	/**
	 * 애플리케이션 폴더.<br/>
	 * @return
	 */
	public static String getRootPath () {
		return System.getProperty ("user.dir");
	}

	/**
	 * 환경설정 폴더.<br/>
	 * @return
	 */
	public static String getConfigPath () {
		return getPathName (getRootPath (), "config");
	}

	/**
	 * 객체 닫기 (null, 오류 무시).<br/>
	 * @param object
	 */
	public static void closeObject (Object object) {
		if (object instanceof AutoCloseable) {
			try {
				((AutoCloseable)object).close ();
			}
			catch (Exception e) {
			}
		}
	}
}
