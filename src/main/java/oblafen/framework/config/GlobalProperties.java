package oblafen.framework.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import oblafen.framework.platform.PlatformService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide key/value settings. init() writes the defaults first and then copies every platform
 * global property over them, so a platform value replaces a default with the same key. Until
 * init() runs the map is empty and every getter returns its fallback.
 */
public class GlobalProperties {

	public static final String PROPERTIES_NAME = "config-globals.properties";

	private static Logger logger;
	
	private static HashMap<String, Object> objects;

	static {
		objects = new HashMap<String, Object>();
	}

	/**
	 * Calling init() again re-applies the defaults and platform values, overwriting anything
	 * stored through add() under the same keys.
	 */
	public static void init() {
		logger = LoggerFactory.getLogger(GlobalProperties.class);
		// 빠른 시작을 위해서는 해당 클래스에서 Default 값을 기입해 둡니다.
		// 이후 플랫폼의 전역 설정 값을 읽어서 objects 에 값을 셋팅 합니다. ( 값이 중복되면 기존 값 변경 )
		
		// application css 설정
		objects.put("STYLESHEET_NAME", "framework/css/OblafenApplication.css");
		objects.put("USE_BACK_KEY_CLOSE_WINDOW", "false");			// 뒤로가기 키로 창 닫기 여부 (Android)
		objects.put("USE_FULL_SCREEN", "false");
		objects.put("USE_MESSAGE_DIALOG_ENTER_KEY_DISABLE", "true");	// 메세지 다이얼로그 엔터 키 캔슬 방지
		// 메뉴 조건
		objects.put("USE_MENU_INOUT_GROUP", "true");				// 입,출고 구분여부
		// printer 설정
		objects.put("USE_PRINTER_LI_SPEC", "false");
		objects.put("USE_PRINTER_LO_SPEC", "true");
		objects.put("USE_PRINTER_RI_SPEC", "false");
		objects.put("USE_PRINTER_RO_SPEC", "false");
		objects.put("USE_PRINTER_PACKING_LABEL", "true");
		objects.put("USE_PRINTER_PALLET_LABEL", "false");
		objects.put("USE_PRINTER_SHIP_LABEL", "false");
		objects.put("USE_PRINTER_WB_01_LABEL", "true");
		objects.put("USE_PRINTER_WB_02_LABEL", "true");
		objects.put("USE_PRINTER_WB_03_LABEL", "true");
		objects.put("USE_PRINTER_WB_04_LABEL", "true");
		
		objects.put("PRINTER_NM_LI_SPEC", "입고거래명세서");
		objects.put("PRINTER_NM_LO_SPEC", "출고거래명세서");
		objects.put("PRINTER_NM_RI_SPEC", "반입거래명세서");
		objects.put("PRINTER_NM_RO_SPEC", "반출거래명세서");
		objects.put("PRINTER_NM_PACKING_LABEL", "출고박스라벨");
		objects.put("PRINTER_NM_PALLET_LABEL", "입고라벨");
		objects.put("PRINTER_NM_SHIP_LABEL", "적재파렛트라벨");
		
		objects.put("PRINTER_NM_WB_01_LABEL", "택배송장1");
		objects.put("PRINTER_NM_WB_02_LABEL", "택배송장2");
		objects.put("PRINTER_NM_WB_03_LABEL", "택배송장3");
		objects.put("PRINTER_NM_WB_04_LABEL", "택배송장4");
		
		
		// 터치스크린 프린터 거래명세서 LANDSCAPE 적용 
		objects.put("USE_REVERSE_LANDSCAPE", "true");
		// 창 애니메이션 이펙트 설정
		objects.put("SHOW_WINDOW_ANIMATION_TYPE", "FADE");
		objects.put("MINIMIZE_WINDOW_ANIMATION_TYPE", "FADE");
		objects.put("CLOSE_WINDOW_ANIMATION_TYPE", "FADE");
		// 데스크탑 환경에서만 창 애니메이션 시간 및 프로그램 표시 지연 시간 적용
		int windowAnimationDuration = 0;
		int showProgramTimeout = 0;
		// Off the desktop both stay 0, so window animation durations and the program show delay
		// are zero.
		if (PlatformService.getInstance().isDesktop()) {
			windowAnimationDuration = 150;
			showProgramTimeout = 250;
		}
		objects.put("SHOW_WINDOW_ANIMATION_DURATION", windowAnimationDuration);
		objects.put("MINIMIZE_WINDOW_ANIMATION_DURATION", windowAnimationDuration);
		objects.put("CLOSE_WINDOW_ANIMATION_DURATION", windowAnimationDuration);
		objects.put("TIMEOUT_SHOW_PROGRAM", showProgramTimeout);
		
		objects.put("TIMEOUT_GRID_SCROLL", 200);			// 그리드 스크롤 이동후 테이블 높이 측정이 필요한 경우 사용
		objects.put("TIMEOUT_ACT", 300);					// 기본 액션 TIMEOUT 타임
		objects.put("TIMEOUT_ACT_FAST", 100);				// 빠른 액션 TIMEOUT 타임
		objects.put("TIMEOUT_ACT_SLOW", 1000);				// 느린 액션 TIMEOUT 타임
		objects.put("TIMEOUT_ALERT_WAIT", 2000);			// 알럿 창 2초간 비활성화
		
		objects.put("SOCKET_BUFFER_SIZE", 8192);			// 소켓 버퍼 크기
		// 변환 제한 조건 (Regex)
			// Pallet No, Item Code, Location Code
			// 입력제한 조건
			// 정규식 포맷
			// [xyz] x, y, or z                          
			// [^xyz] Any character except x, y, or z    
			// [a-z] Any character from a to z, inclusive
			// [^a-z] Any character except a to z        
			// [a-e[m-p]] a to e, or m to p (union)      
			// [a-e&&[d-z]] d, e (intersection)          
			// [a-e&&[^bc]] a, d, e (subtraction)        
			// [a-e&&[^m-p]] a to e (subtraction)  
			// ※　예제
			// [0-9][A-Z] 	0~9,A~Z 범위의 single character
			// [1-79]		1~7,9 범위의 single character
			// [^0-9]		0~9 제외한 범위의 single character(0~9 불가능)
			// abc 			abc 체계의 문자열만 취급 (문자열)
			// [aeiou]		aeiou 체계의 문자열만 취급 (single character)
			// [a-z]		a~z 범위의 single character
		objects.put("INPUT_LIMIT_PALLET", "^[A-Z0-9]*$");		// 파렛트 입력 조건
		// All four patterns end in *, so an empty input matches. The hyphen last in the class is
		// literal, so "A-01-02" passes here.
		objects.put("INPUT_LIMIT_LOCATION", "^[a-zA-Z0-9-]*$");	// 로케이션 입력 조건
		// This pattern has no ^ and $ anchors. Matcher.matches() still requires the whole input to
		// be digits, but find() succeeds even on "abc" because an empty match counts.
		objects.put("INPUT_LIMIT_NUMBER", "\\d*");				// 수량 입력 조건 ( 숫자의 연속 )
																// java.util.regex.Pattern
																// \d : A digit: [0-9]
		objects.put("INPUT_LIMIT_ITEM", "^[a-zA-Z0-9.-]*$");	// Item 입력 조건
																// 정규식은 패턴컴파일과 패턴매칭(find, matches)을 통해서 사용
																// Pattern.compile(regex);
																// Matcher.find, Matcher.matches
				
		// 시스템 환경 파일에서 설정된 모든 키들을 현재 키 목록에 추가 한다.
		Iterator<Entry<Object, Object>> i = PlatformService
				.getInstance().getGlobalProperties().entrySet().iterator();

		// Each key is cast to String. Values keep whatever type the platform holds.
		while (i.hasNext()) {
			Entry<Object, Object> entry = i.next();
			objects.put((String) entry.getKey(), entry.getValue());
		}
	}

	public static void add(String key, Object value) {
		objects.put(key, value);
	}

	public static int getInteger(String name) {
		return getInteger(name, 0);
	}

	public static int getInteger(String name, int def) {
		Object resultObject = objects.get(name);
		int result;
		if (resultObject == null){
			return def;
		}
		try {
			if (resultObject instanceof String) {
				result = Integer.parseInt((String) resultObject);
			} else {
				// A value of any other type, such as a Double, makes this cast throw
				// ClassCastException, and the catch turns that into def. A string like "12 " or
				// "1.5" fails parseInt and also yields def.
				result = (int) resultObject;
			}
		} catch (Exception e) {
			result = def;
		}
		return result;
	}

	public static String getString(String name) {
		return getString(name, null);
	}

	public static String getString(String name, String def) {
		Object resultObject = objects.get(name);

		if (resultObject == null)
			return def;

		return (String) resultObject;
	}

	public static boolean getBoolean(String name) {
		return getBoolean(name, false);
	}

	public static boolean getBoolean(String name, boolean def) {
		// Only the text "true", in any letter case, gives true. "Y", "1" and "yes" give false, and
		// a missing key gives def.
		return (Boolean.TRUE.toString().equalsIgnoreCase(getString(name, Boolean.toString(def))));
	}
}
