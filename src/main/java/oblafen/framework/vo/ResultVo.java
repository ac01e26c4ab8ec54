package oblafen.framework.vo;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.framework.OblafenConsts;
import oblafen.framework.support.OblafenAppSupport;

/**
 * 서비스 요청 결과
 */
public class ResultVo {
    
    /** 결과 코드 - 1:에러 */
    private int resultCd;
    
    /** 결과 타입 - S:메세지/에러, H:HTML, M:단건, L:목록(Json), SL:컬럼 치환 목록, F:파일, P:PDF */
    private String resultType;
    
    /** HTTP STATUS 코드 */
    private int statusCd;
    
    /** HTTP STATUS 메세지 */
    private String statusText;
    
    /** 결과 메세지 - 에러, 텍스트, HTML 인 경우 */
    private String resultMsg;
    
    /** 결과 데이타 - HTTP 응답이 파일, PDF 인 경우(byte[]) */
    private byte[] resultBytes;
    
    /** 결과 데이타 - HTTP 응답이 단일 맵인 경우 */
    private Map<String, Object> resultMap;
    
    /** 결과 데이타 - HTTP 응답이 List 형인 경우(MAP) */
    private List<Map<String, Object>> resultSet;
    
    /**
     * 생성자
     */
    public ResultVo() {
        init();
    }
    
    /**
     * 초기화
     */
    public void init() {
        // Results default to error (1) with type S until a response says otherwise. statusCd -1
        // marks a status that was never set.
        resultCd = OblafenConsts.DV_RESULT_CD_ERROR;
        resultType = "S";
        statusCd = -1;
        statusText = "";
        resultMsg = "";
        resultBytes = new byte[0];
        resultMap = new HashMap<String, Object>();
        resultSet = new ArrayList<Map<String, Object>>();
    }
    
    /**
     * 결과 코드
     * @return
     */
    public int getResultCd() {
        return resultCd;
    }
    
    /**
     * 결과 타입
     * @return
     */
    public String getResultType() {
        return resultType;
    }
    
    /**
     * 결과 코드
     * @param resultCd
     */
    public void setResultCd(int resultCd) {
        this.resultCd = resultCd;
    }
    
    /**
     * HTTP STATUS 코드
     * @return
     */
    public int getStatusCd() {
        return statusCd;
    }
    
    /**
     * HTTP STATUS 코드
     * @param statusCd
     */
    public void setStatusCd(int statusCd) {
        this.statusCd = statusCd;
    }

    /**
     * HTTP STATUS 메세지
     * @return
     */
    public String getStatusText() {
        return statusText;
    }

    /**
     * HTTP STATUS 메세지
     * @param statusText
     */
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
    
    /**
     * 결과 데이타 세트
     * @param parseResultMap
     */
    public void setResultData(Map<String, Object> parseResultMap) {
        
        // 초기화
        resultMsg = "";
        // The map and list are cleared in place. If an earlier call adopted a caller's map or
        // list, that object is emptied too.
        resultMap.clear();
        resultSet.clear();
        resultBytes = new byte[0];
        
        // 결과 타입
        resultType = (String)parseResultMap.get("RESULT_TYPE");
        
        // 결과 코드 (모든 타입 공통). An unknown or null RESULT_TYPE matches no branch and leaves
        // the data fields cleared.
        resultCd = OblafenAppSupport.toInt(parseResultMap.get("RESULT_CD"));
        
        if ("S".equals(resultType) || "H".equals(resultType)) {
            
            // 에러/단순 메세지 결과
            resultMsg = (String)parseResultMap.get("RESULT_DATA");
            
        } else {
            
            // Object Mapper
            ObjectMapper objMapper = new ObjectMapper();
            
            if ("M".equals(resultType)) {
                
                // 단건 결과
                try {
                    Object objResult = parseResultMap.get("RESULT_DATA");
                    if (objResult instanceof Map) {
                        // The caller's map is kept by reference rather than copied.
                        resultMap = (Map<String, Object>)objResult; // 이미 파싱된 경우
                    } else {
                        resultMap = objMapper.readValue((String)objResult, new TypeReference<Map<String, Object>>(){});
                    }
                } catch (Exception e) {
                    // setError switches the type to S, so callers read the message instead of the
                    // empty map.
                    setError(e);
                }
                
            } else if ("SL".equals(resultType)) {
                
                // 컬럼 치환 목록 결과
                Map<String, Object> parseColumnMap = null;
                
                // 컬럼 변환 맵
                try {
                    Object objResult = parseResultMap.get("RESULT_COLUMN");
                    if (objResult instanceof Map) {
                        parseColumnMap = (Map<String, Object>)objResult; // 이미 파싱된 경우
                    } else {
                        parseColumnMap = objMapper.readValue((String)objResult, new TypeReference<Map<String, Object>>(){});
                    }
                } catch (Exception e) {
                    setError(e);
                    // Returning here matters, because parseColumnMap stays null and the key loop
                    // below would fail on size().
                    return;
                }
                
                // 목록 데이이타 리딩
                try {
                    Object objResult = parseResultMap.get("RESULT_DATA");
                    if (objResult instanceof List) {
                        // The caller's list is kept by reference, so the key renaming below
                        // rewrites the caller's rows.
                        resultSet = (List<Map<String, Object>>)objResult; // 이미 파싱된 경우
                    } else {
                        resultSet = objMapper.readValue((String)objResult, new TypeReference<List<Map<String, Object>>>(){});
                    }
                } catch (Exception e) {
                    // On failure resultSet is still the list cleared above, so the loops below run
                    // zero rows and the error message stands.
                    setError(e);
                }
                
                // 키값 치환
                int colCount = parseColumnMap.size();
                int rowCount = resultSet.size();
                Map<String, Object> rowData;
                for (int row = 0; row < rowCount; row++) {
                    rowData = resultSet.get(row);
                    // Column keys must be "0" to "n-1". For example, {"0":"CODE","1":"NAME"} turns
                    // row {"0":"A","1":"B"} into {CODE=A, NAME=B}.
                    for (int col = 0; col < colCount; col++) {
                        String colKey = String.valueOf(col);
                        // The value is read under the numeric key before that key is removed.
                        rowData.put((String)parseColumnMap.get(colKey), rowData.get(colKey));
                        rowData.remove(colKey);
                    }
                    
                    // id must be a String or absent. A missing id becomes the row index. "id_12"
                    // becomes 12. Anything non-numeric after stripping throws out of this method,
                    // outside the try blocks.
                    String id = (String)rowData.get("id");
                    if (id == null) {
                        rowData.put("id", row);
                    } else {
                        rowData.put("id", Integer.valueOf(id.replace("id_", "")));
                    }
                }
                
            } else if ("L".equals(resultType)) {
                
                // 목록 결과
                try {
                    Object objResult = parseResultMap.get("RESULT_DATA");
                    if (objResult instanceof List) {
                        resultSet = (List<Map<String, Object>>)objResult; // 이미 파싱된 경우
                    } else {
                        resultSet = objMapper.readValue((String)objResult, new TypeReference<List<Map<String, Object>>>(){});
                    }
                } catch (Exception e) {
                    // On failure resultSet is still the list cleared above, so the loop below runs
                    // zero rows.
                    setError(e);
                }
                
                // id 값 변환
                int rowCount = resultSet.size();
                Map<String, Object> rowData;
                for (int row = 0; row < rowCount; row++) {
                    rowData = resultSet.get(row);
                    // Same id rule as SL: a missing id becomes the row index, and "id_7" becomes
                    // 7.
                    String id = (String)rowData.get("id");
                    if (id == null) {
                        rowData.put("id", row);
                    } else {
                        rowData.put("id", Integer.valueOf(id.replace("id_", "")));
                    }
                }
                
            } else if ("F".equals(resultType) || "P".equals(resultType)) {
                
                // 파일, PDF 인 경우
                resultBytes = (byte[])parseResultMap.get("RESULT_DATA");
                
            }
        }
    }
    
    /**
     * 결과 데이타 세트
     * @param contentType
     * @param resultData
     */
    public void setResultData(String contentType, byte[] resultData) {
        // Converting the body to a map first lets both entry points share one set of type rules.
        setResultData(parsingResultMap(contentType, resultData));
    }
    
    /**
     * 결과 데이타 세트 반환
     * @param resultMap
     * @return ResultVo
     */
    public static ResultVo parse(Map<String, Object> resultMap) {
        ResultVo result = new ResultVo();
        result.setResultData(resultMap);
        return result;
    }
    
    /**
     * 에러 결과 데이타 세트
     * @param t
     */
    public void setError(Throwable t) {
        resultCd = OblafenConsts.DV_RESULT_CD_ERROR;
        resultType = "S";
        // Only the code, type and message change. Data fields keep whatever was already set.
        resultMsg = OblafenAppSupport.nullTo(t.getMessage(), "Null Pointer Exception");
    }
    
    /**
     * content type 과 응답 데이타에 따라 결과 Map 으로 변환
     * @param contentType
     * @param resultData
     * @return Map<String, Object>
     */
    private Map<String, Object> parsingResultMap(String contentType, byte[] resultData) {
        
        Map<String, Object> result = null;
        
        // 결과가 없는 경우
        if (resultData == null || resultData.length == 0) {
            result = new HashMap<String, Object>();
            // The current resultCd is passed through, so an empty body on a fresh object reports
            // 1.
            result.put("RESULT_CD", resultCd);
            result.put("RESULT_DATA", "");
            result.put("RESULT_TYPE", "S");
            return result;
        }
        
        // 소문자 변환
        contentType = OblafenAppSupport.toLower(contentType);
        
        // content type 에 따라서 body data를 map 에 설정하는 로직
        
        // byte[] 형태로 응답받는 경우
        if (contentType.contains("application/octet-stream")) {
            result = new HashMap<String, Object>();
            result.put("RESULT_CD", resultCd);
            result.put("RESULT_DATA", resultData);
            result.put("RESULT_TYPE", "F");
            return result;
        }
        
        // pdf
        if (contentType.contains("application/pdf")) {
            result = new HashMap<String, Object>();
            result.put("RESULT_CD", resultCd);
            result.put("RESULT_DATA", resultData);
            result.put("RESULT_TYPE", "P");
            return result;
        }
        
        // JSON
        if (resultData[0] == '{' && resultData[resultData.length -1] == '}') {
            
            ObjectMapper objMapper = new ObjectMapper();
            
            try {
                result = objMapper.readValue(new String(resultData, OblafenConsts.CHARSET), new TypeReference<Map<String, Object>>(){});
                return result;
                
            } catch (Exception e) {
                result = new HashMap<String, Object>();
                // A parse failure also marks this object as an error, not only the returned map.
                resultCd = OblafenConsts.DV_RESULT_CD_ERROR;
                result.put("RESULT_CD", resultCd);
                result.put("RESULT_DATA", e.getMessage());
                result.put("RESULT_TYPE", "S");
                return result;
            }
        }
        
        // Text, HTML
        result = new HashMap<String, Object>();
        String resultMsg = new String(resultData, OblafenConsts.CHARSET);
        
        // HTML
        if (resultMsg.toUpperCase().contains("<HTML") || resultMsg.toUpperCase().contains("<!DOCTYPE")) {
            result.put("RESULT_TYPE", "H");
            
        // TEXT
        } else {
            result.put("RESULT_TYPE", "S");
        }
        
        // 결과 데이터 설정
        result.put("RESULT_CD", resultCd);
        result.put("RESULT_DATA", resultMsg);
        
        return result;
    }
    
    /**
     * 결과 메세지
     * @return
     */
    public String getResultMsg() {
        return resultMsg;
    }
    
    /**
     * 결과값이 Map 형태인 경우 
     * @return Map<String, Object>
     */
    public Map<String, Object> getResultMap() {
        return resultMap;
    }
    
    /**
     * 결과값이 List 형태인 경우 
     * @return List<Map<String, Object>>
     */
    public List<Map<String, Object>> getResultSet() {
        return resultSet;
    }
    
    /**
     * 결과값이 byte[] 인 경우
     * @return
     */
    public byte[] getResultBytes() {
        return resultBytes;
    }
    
    /**
     * string
     */
    @Override 
    public String toString() {
        
        StringBuffer result = new StringBuffer();
        
        result.append("resultCd=").append(resultCd).append(", ").
               append("statusCd=").append(statusCd).append(", ").
               append("statusText=").append(statusText).append(", ").
               append("resultMsg=").append(getResultMsg()).append(", ").
               append("resultMap=").append(getResultMap().toString()).append(", ").
               append("resultBytes=").append(getResultBytes().length > 100 ? Arrays.toString(Arrays.copyOf(getResultBytes(), 100)) : Arrays.toString(getResultBytes())).append(", ").
               append("resultSet=").append(getResultSet().size() > 100 ? Arrays.deepToString(Arrays.copyOf(getResultSet().toArray(), 100)) : Arrays.deepToString(getResultSet().toArray()));
        
        return result.toString();
    }
}
