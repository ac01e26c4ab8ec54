package oblafen.framework;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Oblafen 에서 사용하는 상수 정의
 * 
 */
public class OblafenConsts {

	/**
	 * Charset.forName throws when the JVM has no MS949 support. That failure happens while this
	 * class loads, so every constant here becomes unreachable.
	 */
	public static final String FW_VERSION = "7.5.0";

	public static final Charset CHARSET = Charset.forName("UTF-8");			// 기본 캐릭터셋
	public static final Charset KR_CHARSET = Charset.forName("MS949"); 		// 한글 전용 캐릭터셋
	public static final String CR = "\r";
	public static final String LF = "\n";
	public static final String CRLF = "\r\n";
	public static final String TAB = "\t";
	
	public static final String VM_MODE = "oblafen.vm";
	public static final String VM_RUNTIME = "runtime";
	
	/**
	 * If the javafx.version system property is unset, string concatenation puts the literal text
	 * "null" after the slash.
	 */
	public static final String USER_AGENT = "Mozilla/5.0 JavaFX/" + System.getProperty("javafx.version");		// 사용자 식별자
	public static final String RESOURCE_PATH_PREFIX = "/assets/oblafen/";

	public static final String FILE_SEPARATOR_UNIX = "/";
	public static final String FILE_SEPARATOR_WIN = "\\";
	public static final String FILE_DRV_SEPARATOR_WIN = ":";
	
	public static final String DATE_FORMAT = "yyyy-MM-dd";						
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final SimpleDateFormat DATETIME_FORMATTER = new SimpleDateFormat(DATETIME_FORMAT);
	/**
	 * The leading space lets this be appended straight to a yyyy-MM-dd value to form a full
	 * date-time string. DV_NULL_TIME holds the same text.
	 */
	public static final String NULL_TIME = " 00:00:00";
	
	public static final String NUMBER_FORMAT = "#,##0.###";
	/**
	 * With this pattern, 1234567.8912 formats as "1,234,567.891", 1000 as "1,000" and 0.5 as
	 * "0.5". It groups every three digits, keeps at most three decimals and always shows at least
	 * one integer digit.
	 */
	public static final DecimalFormat NUMBER_FORMATTER = new DecimalFormat(NUMBER_FORMAT);
	
	public static final int INVALID_VAL = -1;
	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";
	public static final String NOTHING = "NOTHING";
	public static final String YES = "Y";
	public static final String NO = "N";
	public static final String NULL = "*";
	
	
	public static final int CLEAR_TYPE_ALL = 0;
	public static final int CLEAR_TYPE_MASTER = 1;
	public static final int CLEAR_TYPE_DETAIL = 2;
	public static final int CLEAR_TYPE_SUB = 3;
	// 배송사 코드 division
	public static final String HDC_DIV_HANJIN_B2B = "A1";
	/**
	 * Each code is a carrier letter followed by 1 for B2B or 2 for B2C, so "A1" and "A2" are the
	 * same carrier.
	 */
	public static final String HDC_DIV_HANJIN_B2C = "A2";
	public static final String HDC_DIV_EPOST_B2B = "B1";
	public static final String HDC_DIV_EPOST_B2C = "B2";
	public static final String HDC_DIV_CJ_B2B = "C1";
	public static final String HDC_DIV_CJ_B2C = "C2";
	public static final String HDC_DIV_LOTTE_B2B = "D1";
	public static final String HDC_DIV_LOTTE_B2C = "D2";
	
	
	public static final String JSON_ARR_PREFIX = "[";
	public static final String JSON_ARR_SUFFIX = "]";
	public static final String JSON_OBJ_PREFIX = "{";
	public static final String JSON_OBJ_SUFFIX = "}";
	
	/* ============================================================================================================
	 * Detail Result KEY
	 * ============================================================================================================ */
	public static final String DK_CRUD = "CRUD";
	/**
	 * Values are the DV_RESULT_CD_* constants below, which also include 998 and 999.
	 */
	public static final String DK_RESULT_CD = "RESULT_CD";				// 처리 결과 CODE ( 성공: 0, 실패: 1 )
	public static final String DK_RESULT_TYPE = "RESULT_TYPE";			// 처리 결과 Type
	public static final String DK_RESULT_COLUMN = "RESULT_COLUMN";			// 처리 결과 Column
	
	public static final String DK_RESULT_DATA = "RESULT_DATA";			// 처리 결과 데이터
	public static final String DK_RESULT_DATA_CNT = "RESULT_DATA_CNT";	// 처리건수
	
	// Detail Result Code
	public static final int DV_RESULT_CD_OK = 0;
	public static final int DV_RESULT_CD_ERROR = 1;
	public static final int DV_RESULT_CD_INVALIDSESSION = 998;
	public static final int DV_RESULT_CD_ACCESSDENIED = 999;
	
	
	// Detail Result Data Separator
	public static final String DV_COL_SEPARATOR = ";";		// Column 분리 문자 ( DataSet Parsing 때 사용 )
	/**
	 * Both characters delimit parsed data, so a column value that contains ";" or "," splits in
	 * the wrong place.
	 */
	public static final String DV_ROW_SEPARATOR = ",";		// Row 분리 문자   ( DataSet Parsing 때 사용 )

	// Detail Result Type
	public static final String DV_RESULT_TYPE_STR = "S";	// 문자열
	/**
	 * Compare these codes as whole strings. "SL" and "ML" begin with "S" and "M", so a prefix or
	 * first-character test would confuse them.
	 */
	public static final String DV_RESULT_TYPE_MAP = "M";	// 범용 Map 객체
	public static final String DV_RESULT_TYPE_HTML = "H";	// HTML 문자열 (S 랑 구분하기 위해)
	public static final String DV_RESULT_TYPE_FILE = "F";	// File
	public static final String DV_RESULT_TYPE_PDF = "P";	// File - PDF
	public static final String DV_RESULT_TYPE_LIST = "L";	// List 객체
	public static final String DV_RESULT_TYPE_SLIST = "SL";	// List 객체 안에 단일 집단형 데이터 타입 - 문자형 (문자열배열)
	public static final String DV_RESULT_TYPE_MLIST = "ML";	// List 객체 안에 다중 집단형 데이터 타입
	
	
	
	
	// 단건 CRUD 구분 코드
	public static final String DV_CRUD_C = "C";		// Create
	public static final String DV_CRUD_R = "R";		// Read
	public static final String DV_CRUD_U = "U";		// Update
	public static final String DV_CRUD_D = "D";		// Delete
	
	// Date Data 를 다루기 위한 Global 상수
	public static final String DV_NULL_TIME = " 00:00:00";	 // Null 일 경우 Default 시간 선언
	public static final String DV_SYSDATE = "SYSDATE";		 // 현재 시간 적용 예약어
	
	/* ============================================================================================================
	 * HASHTABLE / HTTP COMMON KEY
	 * 사전 파일(Hashtable, HashMap) 등에서 Key 정의
	 * ============================================================================================================ */
	
	// 메인 창
	public static final String PK_WINDOW_TYPE = "P_WINDOW_TYPE";	// 창 구분 (창 타입)
	public static final String PK_WINDOW_TITLE = "P_WINDOW_TITLE";	// 창 제목
	public static final String PK_CLOSE_ACTION = "P_CLOSE_ACTION";	// 닫기 타입(OK or CANCEL 등)
	public static final String PK_CLOSE_DATA = "P_CLOSE_DATA";		// 닫기하면서 전달할 Data
	public static final String PK_RESULT_ID = "P_RESULT_ID";		// Service 결과 여부
	/**
	 * This key and the next start with "O_", not "P_". The string is what gets stored and looked
	 * up, so keep it exact despite the PK_ name.
	 */
	public static final String PK_RESULT_DS = "O_RESULT_DS";		// Service BackEnd Dataset
	public static final String PK_RESULT_MSG = "O_RESULT_MSG";		// Service BackEnd MSG
	
	public static final String PK_DS_MASTER = "P_DS_MASTER";		// Master Data
	public static final String PK_DS_DETAIL = "P_DS_DETAIL";		// Detail Data
	public static final String PK_DS_SUB = "P_DS_SUB";				// Sub Data - default(1)
	public static final String PK_DS_SUB1 = "P_DS_SUB1";			// Sub Data - (1)
	public static final String PK_DS_SUB2 = "P_DS_SUB2";			// Sub Data - (2)
	public static final String PK_DS_SUB3 = "P_DS_SUB3";			// Sub Data - (3)
	public static final String PK_DS_SUB4 = "P_DS_SUB4";			// Sub Data - (4)
	
	public static final String PK_QUERY_ID = "P_QUERY_ID";						// Search Query ID
	public static final String PK_QUERY_PARAMS = "P_QUERY_PARAMS";				// Search Query Parameter
	public static final String PK_MASTER_PARAMS = "P_MASTER_PARAMS"; 			// Master Parameter
	public static final String PK_SERVICE_PARAMS = "P_SERVICE_PARAMS"; 			// Service Parameter
	public static final String PK_CHECKED_VALUE = "P_CHECKED_VALUE";			// Grid Checked Value
	public static final String PK_CRUD = "P_CRUD";								// CRUD (Row Type)
	
	// Output Message
	public static final String PK_O_MSG = "O_MSG";
}
