/*
 * Tests ResultVo.setResultData, which turns a content type and the raw response bytes into a
 * result type, a code, a message, a map or a list of rows. The cases are JSON bodies of types S,
 * H, M, L and SL, plain text, HTML, PDF, other binary types, an empty body and malformed JSON.
 */
package oblafen.framework.vo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResultVoTest {

	private static ResultVo parse(String contentType, String body) {
		ResultVo result = new ResultVo();
		result.setResultData(contentType, body.getBytes(StandardCharsets.UTF_8));
		return result;
	}

	@Test
	void jsonResultsOfEachType() {
		ResultVo message = parse("application/json", "{\"RESULT_TYPE\":\"S\",\"RESULT_CD\":0,\"RESULT_DATA\":\"saved\"}");
		assertEquals(0, message.getResultCd());
		assertEquals("saved", message.getResultMsg());

		// RESULT_CD sent as the string "1" is still read as the int 1.
		ResultVo html = parse("application/json", "{\"RESULT_TYPE\":\"H\",\"RESULT_CD\":\"1\",\"RESULT_DATA\":\"<p>x</p>\"}");
		assertEquals("H", html.getResultType());
		assertEquals(1, html.getResultCd());

		// For M, RESULT_DATA is a string that holds a JSON object and is parsed into a map. With
		// no RESULT_CD, the code is 0.
		ResultVo single = parse("application/json", "{\"RESULT_TYPE\":\"M\",\"RESULT_DATA\":\"{\\\"NAME\\\":\\\"A\\\"}\"}");
		assertEquals(Map.of("NAME", "A"), single.getResultMap());
		assertEquals(0, single.getResultCd(), "data results succeed");

		ResultVo list = parse("application/json", "{\"RESULT_TYPE\":\"L\",\"RESULT_DATA\":[{\"id\":\"id_7\",\"A\":1},{\"A\":2}]}");
		// A row's "id" of "id_7" becomes 7. A row without an id gets its index in the list, so the
		// second row gets 1.
		assertEquals(7, list.getResultSet().get(0).get("id"));
		assertEquals(1, list.getResultSet().get(1).get("id"));
		assertEquals(0, list.getResultCd());

		// For SL, RESULT_COLUMN maps numeric keys to names. {"0":"C2","1":"N2","id":"id_3"}
		// becomes CODE=C2, NAME=N2, id=3, and the first row, which has no id, gets 0.
		ResultVo columns = parse("application/json", "{\"RESULT_TYPE\":\"SL\",\"RESULT_COLUMN\":{\"0\":\"CODE\",\"1\":\"NAME\"},"
				+ "\"RESULT_DATA\":[{\"0\":\"C1\",\"1\":\"N1\"},{\"0\":\"C2\",\"1\":\"N2\",\"id\":\"id_3\"}]}");
		List<Map<String, Object>> rows = columns.getResultSet();
		assertEquals(Map.of("CODE", "C1", "NAME", "N1", "id", 0), rows.get(0));
		assertEquals(Map.of("CODE", "C2", "NAME", "N2", "id", 3), rows.get(1));
	}

	@Test
	void textHtmlFilesAndEmptyBody() {
		ResultVo text = parse("text/plain", "plain answer");
		assertEquals("S", text.getResultType());
		assertEquals("plain answer", text.getResultMsg());

		assertEquals("H", parse("text/html", "<!DOCTYPE html><html></html>").getResultType());

		// The content type is matched case-insensitively. "Application/PDF" gives type P, and the
		// raw bytes are kept unchanged.
		ResultVo pdf = parse("Application/PDF", "%PDF-1.4");
		assertEquals("P", pdf.getResultType());
		assertArrayEquals("%PDF-1.4".getBytes(StandardCharsets.UTF_8), pdf.getResultBytes());

		// application/octet-stream gives F even when the body looks like JSON.
		assertEquals("F", parse("application/octet-stream", "{raw}").getResultType());

		ResultVo empty = new ResultVo();
		// A null content type with an empty body gives type S, code 1 and an empty message.
		empty.setResultData(null, new byte[0]);
		assertEquals("S", empty.getResultType());
		assertEquals(1, empty.getResultCd());
		assertEquals("", empty.getResultMsg());
	}

	@Test
	void brokenJsonBecomesAnError() {
		// Malformed JSON becomes type S with code 1 and a non-empty message.
		ResultVo broken = parse("application/json", "{\"RESULT_TYPE\": }");
		assertEquals("S", broken.getResultType());
		assertEquals(1, broken.getResultCd());
		assertFalse(broken.getResultMsg().isEmpty());

		// An M result whose inner string is not valid JSON becomes type S with an empty map.
		ResultVo brokenMap = parse("application/json", "{\"RESULT_TYPE\":\"M\",\"RESULT_DATA\":\"{nope\"}");
		assertEquals("S", brokenMap.getResultType());
		assertTrue(brokenMap.getResultMap().isEmpty());
	}
}
