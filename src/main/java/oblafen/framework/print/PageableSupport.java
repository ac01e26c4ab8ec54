package oblafen.framework.print;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.printing.Orientation;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;

/**
 * PDF 문서의 페이지별 출력 정보.<br/>
 * 페이지 용지는 PDF 페이지 크기, 방향은 지정된 Orientation (AUTO 는 페이지 모양) 을 따른다.
 */
public class PageableSupport implements Pageable {

	private final PDDocument document;

	private final Orientation orientation;

	private final boolean reverseLandscape;

	/**
	 * 모든 페이지가 함께 쓰는 Printable (pageIndex 로 페이지를 그린다)
	 */
	private final Printable printable;

	/**
	 * @param document
	 * @param orientation
	 * @param scaling
	 * @param reverseLandscape 가로 방향을 역가로 방향으로 출력
	 * @param dpi 0 이면 래스터화 하지 않음
	 */
	public PageableSupport (PDDocument document, Orientation orientation, Scaling scaling, boolean reverseLandscape, int dpi) {
		this.document = document;
		this.orientation = orientation;
		this.reverseLandscape = reverseLandscape;
		this.printable = new PDFPrintable (document, scaling, false, dpi);
	}

	@Override
	public int getNumberOfPages () {
		return document.getNumberOfPages ();
	}

	@Override
	public PageFormat getPageFormat (int pageIndex) throws IndexOutOfBoundsException {
		PDPage page = document.getPage (pageIndex);
		PDRectangle mediaBox = page.getMediaBox ();

		double width = mediaBox.getWidth ();
		double height = mediaBox.getHeight ();

		// 90, 270 도 회전된 페이지는 가로, 세로가 바뀐다.
		if (page.getRotation () % 180 != 0) {
			width = mediaBox.getHeight ();
			height = mediaBox.getWidth ();
		}

		boolean landscape = (orientation == Orientation.LANDSCAPE || (orientation == Orientation.AUTO && width > height));

		Paper paper = new Paper ();
		PageFormat result = new PageFormat ();

		if (landscape) {
			// 가로 방향의 용지는 세로 크기로 지정하고 PageFormat 방향으로 돌린다.
			paper.setSize (Math.min (width, height), Math.max (width, height));
			result.setOrientation (reverseLandscape ? PageFormat.REVERSE_LANDSCAPE : PageFormat.LANDSCAPE);
		}
		else {
			paper.setSize (width, height);
			result.setOrientation (PageFormat.PORTRAIT);
		}

		paper.setImageableArea (0, 0, paper.getWidth (), paper.getHeight ());
		result.setPaper (paper);

		return result;
	}

	@Override
	public Printable getPrintable (int pageIndex) throws IndexOutOfBoundsException {
		return printable;
	}
}
