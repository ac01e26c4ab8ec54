/*
 * Finds printers by name and prints an in-memory PDF on a chosen Java print service. Printer
 * lookup comes in two forms: a javax.print PrintService and a JavaFX Printer. The print overloads
 * cascade, each filling in one default (AUTO orientation, SCALE_TO_FIT, then the
 * USE_REVERSE_LANDSCAPE global property defaulting to false), until the six-argument method runs
 * the job. That method loads the bytes with PDFBox, points an AWT PrinterJob at the service, and
 * hands it a PageableSupport built with the service's feed resolution. Failures come back as a
 * message string instead of an exception.
 */
package oblafen.framework.print;

import java.awt.print.PrinterJob;

import javafx.print.Printer;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterResolution;

import oblafen.framework.config.GlobalProperties;
import oblafen.framework.support.OblafenAppSupport;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.Orientation;
import org.apache.pdfbox.printing.Scaling;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PDF 출력 서포트.<br/>
 *
 */
public class PrintSupport {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger (PrintSupport.class);


	/**
	 * @param printerName
	 * @return
	 */
	public PrintService getPrintService (String printerName) {

		// The PrinterName attribute narrows the lookup to services whose name matches, with no
		// locale given.
		PrintServiceAttributeSet printServiceAttr = new HashPrintServiceAttributeSet (new PrinterName (printerName, null));
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices (null, printServiceAttr);

		// Only the first matching service is used; when nothing matches, the caller gets null.
		return (printServices == null || printServices.length == 0 ? null : printServices[0]);
	}

	/**
	 * @param name
	 * @return
	 */
	public Printer getPrinter (String name) {
		Printer result = null;

		// The match is an exact, case-sensitive comparison of names, and the method returns null
		// when no installed printer matches.
		for (Printer printer : Printer.getAllPrinters ()) {
			if ( printer.getName ().equals (name)) {
				result = printer;
				break;
			}
		}

		return result;
	}

	/**
	 * @param jobName
	 * @param pdfBytes
	 * @param printService
	 * @return
	 */
	public String print (String jobName, byte[] pdfBytes, PrintService printService) {
		return print (jobName, pdfBytes, printService, Orientation.AUTO);
	}

	/**
	 * @param jobName
	 * @param pdfBytes
	 * @param printService
	 * @param orientation
	 * @return
	 */
	public String print (String jobName, byte[] pdfBytes, PrintService printService, Orientation orientation) {
		return print (jobName, pdfBytes, printService, orientation, Scaling.SCALE_TO_FIT);
	}

	/**
	 * @param jobName
	 * @param pdfBytes
	 * @param printService
	 * @param orientation
	 * @param scaling
	 * @return
	 */
	public String print (String jobName, byte[] pdfBytes, PrintService printService, Orientation orientation, Scaling scaling) {
		return print (jobName, pdfBytes, printService, orientation, scaling, GlobalProperties.getBoolean ("USE_REVERSE_LANDSCAPE", false));
	}

	/**
	 * @param jobName
	 * @param pdfBytes
	 * @param printService
	 * @param orientation
	 * @param scaling
	 * @param reverseLandscape
	 * @return
	 */
	public String print (String jobName, byte[] pdfBytes, PrintService printService, Orientation orientation, Scaling scaling, boolean reverseLandscape) {
		// Callers see "OK" on success; any exception from loading or printing replaces it with the
		// formatted error message.
		String result = "OK";

		logger.debug ("printing... " + jobName);

		PDDocument pdfDoc = null;

		try {
			pdfDoc = PDDocument.load (pdfBytes);

			PrinterJob printerJob = PrinterJob.getPrinterJob ();
			printerJob.setPrintService (printService);
			printerJob.setJobName (jobName);
			// The resolution is read after setPrintService, so it comes from the service just
			// chosen rather than the default one.
			printerJob.setPageable (new PageableSupport (pdfDoc, orientation, scaling, reverseLandscape, getResolution (printerJob)));

			printerJob.print ();
		}
		catch (Exception e) {
			result = OblafenAppSupport.getErrorMessage ("출력 중 오류가 발생했습니다.\n\n", e, false);
			logger.error ("Print Error: " + result);
		}
		finally {
			// Runs whether or not printing succeeded, so the loaded document is released on both
			// paths.
			OblafenAppSupport.closeObject (pdfDoc);
		}

		return result;
	}

	/**
	 * 사용중인 Printer의 Resoltuion 값 리턴.
	 * @param printerJob
	 * @return
	 */
	public int getResolution (PrinterJob printerJob) {
		// 0 is returned when no job is given or when the service reports no default resolution.
		int result = 0;

		if (printerJob != null) {
			PrinterResolution resolution = (PrinterResolution)printerJob.getPrintService ().getDefaultAttributeValue (PrinterResolution.class);
			if (resolution != null)
				result = resolution.getFeedResolution (PrinterResolution.DPI);
		}

		logger.debug ("getResolution: " + result);

		return result;
	}
}
