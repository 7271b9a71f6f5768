// Stand-in for the textmining PDF text extractor (util/WordUitl): hands the work on to pdfbox
// 0.7.3, as com.hr.tool.PdfReader does.
package org.textmining.text.extraction;

import java.io.InputStream;

import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

public class PDFExtractor {
	public String extractText(InputStream in) throws Exception {
		PDDocument document = PDDocument.load(in);
		try {
			return new PDFTextStripper().getText(document);
		} finally {
			document.close();
		}
	}
}
