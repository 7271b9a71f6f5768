// Stand-in for com.fr.web.TemplateReportlet (an outside reporting engine that no registry serves).
// The engine's own template format is not read. A template here is an XML file in which every
// element carrying the attributes c (column) and r (row), both counted from 0, is one cell whose
// text is the cell's value, e.g. <C c="1" r="0">Sum</C>; the report made from it is a GroupReport.
package com.fr.web;

import java.io.File;
import java.io.FileNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.fr.report.CellElement;
import com.fr.report.GroupReport;
import com.fr.report.Report;

public class TemplateReportlet {

	private final File template;

	private Report report;

	public TemplateReportlet(File template) {
		this.template = template;
	}

	public void init(Object config) throws Exception {
		if (!template.isFile()) {
			throw new FileNotFoundException(template.getPath());
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		NodeList all = factory.newDocumentBuilder().parse(template).getElementsByTagName("*");
		GroupReport group = new GroupReport();
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (e.hasAttribute("c") && e.hasAttribute("r")) {
				CellElement cell = new CellElement();
				cell.setValue(e.getTextContent().trim());
				group.setCellElement(Integer.parseInt(e.getAttribute("c")), Integer.parseInt(e.getAttribute("r")), cell);
			}
		}
		report = group;
	}

	public Report getReport() {
		return report;
	}

	/** Without template parameters the request changes nothing. */
	public Report createReport(HttpServletRequest request) throws Exception {
		return report;
	}
}
