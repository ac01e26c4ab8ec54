/*
 * Checks printing of PDF bytes. PDFBox builds the pages in memory, and PrintSupport sends them to
 * a PostScript stream service that writes into a byte array, so no real printer is needed.
 * PageableSupport is checked directly for the page format it gives each page. Broken input is
 * checked for its error text, and unknown printer names for null results.
 */
package oblafen.framework.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;

import oblafen.framework.FxTestSupport;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.printing.Orientation;
import org.apache.pdfbox.printing.Scaling;
import org.junit.jupiter.api.Test;

class PrintSupportTest {

	private final PrintSupport printSupport = new PrintSupport();

	/**
	 * Builds a PDF with one blank page per given size and returns its bytes.
	 */
	private static byte[] pdf(PDRectangle... pages) throws Exception {
		try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			for (PDRectangle page : pages) {
				document.addPage(new PDPage(page));
			}
			document.save(out);
			return out.toByteArray();
		}
	}

	/** A PostScript stream service into memory stands in for the printer. */
	private static StreamPrintService postScript(ByteArrayOutputStream out) {
		// Takes the first factory that turns a pageable into PostScript and points its service at
		// the given stream.
		return StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0]
				.getPrintService(out);
	}

	@Test
	void printsPdfPortraitAndReverseLandscape() throws Exception {
		ByteArrayOutputStream portrait = new ByteArrayOutputStream();
		assertEquals("OK", printSupport.print("portrait", pdf(PDRectangle.A4, PDRectangle.A4), postScript(portrait)));
		// ISO-8859-1 turns each byte into one character, so the PostScript can be searched as text
		// whatever bytes it holds.
		String postScript = portrait.toString(StandardCharsets.ISO_8859_1);
		assertTrue(postScript.startsWith("%!PS"));
		// The %%Page: 2 2 comment marks page 2 of 2.
		assertTrue(postScript.contains("%%Page: 2 2"), "two pages");

		ByteArrayOutputStream landscape = new ByteArrayOutputStream();
		// Landscape, scaled to fit, with the reverse flag set; only non-empty output is checked.
		assertEquals("OK", printSupport.print("landscape", pdf(PDRectangle.A5), postScript(landscape), Orientation.LANDSCAPE, Scaling.SCALE_TO_FIT, true));
		assertTrue(landscape.size() > 0);
	}

	@Test
	void pageFormatFollowsOrientation() throws Exception {
		// A4 with width and height swapped, so the page is wider than tall.
		PDRectangle wide = new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth());
		try (PDDocument document = PDDocument.load(pdf(PDRectangle.A4, wide))) {
			PageableSupport auto = new PageableSupport(document, Orientation.AUTO, Scaling.ACTUAL_SIZE, false, 0);
			assertEquals(2, auto.getNumberOfPages());
			// With AUTO each page takes the orientation of its own size: the tall page is portrait
			// and the wide one landscape.
			assertEquals(PageFormat.PORTRAIT, auto.getPageFormat(0).getOrientation());
			assertEquals(PageFormat.LANDSCAPE, auto.getPageFormat(1).getOrientation());
			assertEquals(wide.getWidth(), auto.getPageFormat(1).getWidth(), 0.01);

			// LANDSCAPE with the flag set gives REVERSE_LANDSCAPE.
			PageableSupport reverse = new PageableSupport(document, Orientation.LANDSCAPE, Scaling.ACTUAL_SIZE, true, 0);
			assertEquals(PageFormat.REVERSE_LANDSCAPE, reverse.getPageFormat(0).getOrientation());
		}
	}

	@Test
	void bytesThatAreNoPdfGiveTheErrorTextAndUnknownPrintersAreNull() {
		String result = printSupport.print("broken", "no pdf".getBytes(StandardCharsets.UTF_8), postScript(new ByteArrayOutputStream()));
		// The result text is passed as the message so a failure shows it.
		assertTrue(result.startsWith("출력 중 오류가 발생했습니다."), result);

		assertNull(printSupport.getPrintService("oblafen-no-such-printer"));
		// The toolkit is started before getPrinter, though getPrintService is called without it.
		FxTestSupport.startToolkit();
		assertNull(printSupport.getPrinter("oblafen-no-such-printer"));
	}
}
