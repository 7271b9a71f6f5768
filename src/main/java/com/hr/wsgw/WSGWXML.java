/*
 * Stores and reads, per workflow, two field-mapping tables in a GB2312 XML file under the Common
 * folder of a given root path. Each workflow gets an element named 工作流 plus its id. It holds two
 * copies of the default document skeleton, under 公文转标准 (type 1) and 标准转公文 (type 2). setMapping
 * fills the skeleton's leaves from request values and rewrites the file, and getWorkFlowPro
 * returns those leaves as Properties. Each call to either one reloads the file from disk.
 */
package com.hr.wsgw;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class WSGWXML {
	private String mappingPath = "standardmapping.xml";

	/**
	 * Leaf paths of the skeleton in a fixed order. Index i matches the i-th "mappval" request
	 * value, and the first segment names the skeleton root, so walks start below it at segment 1.
	 */
	public static String[][] standardNode = {
			{ "电子公文/公文种类", "" },
			{ "电子公文/公文类别", "" },
			{ "电子公文/文件机关", "" },
			{ "电子公文/眉首/秘密等级", "" },
			{ "电子公文/眉首/保密期限", "" },
			{ "电子公文/眉首/紧急程度", "" },
			{ "电子公文/眉首/发文机关名称", "" },
			{ "电子公文/眉首/文件编号", "" },
			{ "电子公文/主体/标题", "" },
			{ "电子公文/主体/主送机关", "" },
			{ "电子公文/主体/正文", "" },
			{ "电子公文/主体/附件", "" },
			{ "电子公文/主体/成文日期", "" },
			{ "电子公文/主体/附注", "" },
			{ "电子公文/版记/主题词", "" },
			{ "电子公文/版记/抄送机关", "" },
			{ "电子公文/版记/印制版记/印发机关", "" },
			{ "电子公文/版记/印制版记/印发日期", "" },
			{ "电子公文/版记/印制版记/印发份数", "" } };

	/**
	 * Inserted twice for each new workflow. Only its element structure is copied, so every leaf
	 * starts with empty text.
	 */
	private String defaultXml = "<电子公文><公文种类/><公文类别/><文件机关/><眉首><秘密等级/><保密期限/><紧急程度/><发文机关名称/><文件编号/></眉首>"
			+ "<主体>    <标题/>    <主送机关/>    <正文/>    <附件/>    <成文日期/>    <附注/></主体>"
			+ "<版记><主题词/><抄送机关/><印制版记><印发机关/><印发日期/><印发份数/></印制版记></版记>"
			+ "</电子公文>";
	/**
	 * Set true when getWorkflowElement had to create the workflow's node, meaning no mapping was
	 * stored yet; this class never resets it.
	 */
	public boolean xmlisEmpty = false;

	/**
	 * Resolves the path to root/Common/standardmapping.xml and, if that file is absent, writes a
	 * document with an empty root element; a failed write is ignored.
	 */
	public WSGWXML(String rootRealPath) {
		mappingPath = d.addPath(d.addPath(rootRealPath, "Common"), mappingPath);
		File f = new File(mappingPath);
		if (!f.exists()) {
			try {
				BinaryIO
						.saveBytesToFile(
								"<?xml version=\"1.0\" encoding=\"GB2312\"?><root>\r\n</root>"
										.getBytes(), f);
			} catch (Exception e) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
	}

	public void setMapping(String workflowid, int type,
			HttpServletRequest request) {
		Document doc = loadDocument();
		Element root = doc.getRootElement();
		Element el = root.getChild("工作流" + workflowid);
		String typeNode = "";
		if (type == 1)
			typeNode = "公文转标准";
		else if (type == 2)
			typeNode = "标准转公文";
		// A missing workflow node is built with both type subtrees and then looked up again; the
		// "\r\n" puts the next workflow on its own line.
		if (el == null) {
			createWorkflowNode(root, workflowid, typeNode);
			el = root.getChild("工作流" + workflowid);
			root.addContent("\r\n");
		}

		Element dzgwel = el.getChild(typeNode);
		String[] mappval = request.getParameterValues("mappval");

		// Each path is walked from the 电子公文 child of the chosen type subtree down to its leaf.
		for (int i = 0; i < standardNode.length; i++) {
			el = dzgwel.getChild("电子公文");
			String[] temp = Md5.split(standardNode[i][0], "/");
			for (int j = 1; j < temp.length; j++)
				el = el.getChild(temp[j]);
			// A null entry or the literal string "null" leaves that leaf's existing text
			// unchanged.
			if (mappval[i] != null && !mappval[i].equals("null"))
				el.setText(mappval[i]);
		}
		FileOutputStream out = null;
		try {
			// Writes with no indent and no added newlines, in GB2312 to match the declaration in
			// the file.
			XMLOutputter outputter = new XMLOutputter("", false, "GB2312");
			out = new FileOutputStream(mappingPath);
			outputter.output(doc, out);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this, e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception ex1) {
			}
		}
	}

	/**
	 * Keys are leaf names such as 标题 and values are their stored text, which is empty for a leaf
	 * never mapped.
	 */
	public Properties getWorkFlowPro(String workflowid, int type) {
		Element dzgwel = getWorkflowElement(workflowid, type);
		Properties pro = new Properties();
		for (int i = 0; i < standardNode.length; i++) {
			Element el = dzgwel.getChild("电子公文");
			String[] temp = Md5.split(standardNode[i][0], "/");
			for (int j = 1; j < temp.length; j++)
				el = el.getChild(temp[j]);
			pro.setProperty(el.getName(), el.getText());
		}
		return pro;
	}

	private Element getWorkflowElement(String workflowid, int type) {
		Document doc = loadDocument();
		Element root = doc.getRootElement();
		Element el = root.getChild("工作流" + workflowid);
		String typeNode = "";
		if (type == 1)
			typeNode = "公文转标准";
		else if (type == 2)
			typeNode = "标准转公文";
		// The new node exists only in the loaded document here and is not saved to the file.
		if (el == null) {
			xmlisEmpty = true;
			createWorkflowNode(root, workflowid, typeNode);
			el = root.getChild("工作流" + workflowid);
		}
		el = el.getChild(typeNode);
		return el;
	}

	private void createWorkflowNode(Element parentel, String workflowid,
			String nodeStr) {
		String str = "<?xml version=\"1.0\" encoding=\"GB2312\" ?>" + "<工作流"
				+ workflowid + ">" + "<公文转标准>" + defaultXml + "</公文转标准>"
				+ "<标准转公文>" + defaultXml + "</标准转公文>" + "</工作流" + workflowid
				+ ">";
		SAXBuilder saxBuilder = new SAXBuilder();
		Document doc = null;
		InputStream in = null;
		try {
			in = new ByteArrayInputStream(str.getBytes("GB2312"));
			doc = saxBuilder.build(in);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception fe) {
			}
		}
		copyElement(doc.getRootElement(), parentel);
	}

	/**
	 * Recursively copies element names only; text and attributes of the source are not carried
	 * over.
	 */
	private void copyElement(Element form, Element to) {
		to.getName();
		Element toEl = new Element(form.getName());
		to.addContent(toEl);
		List children = form.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Element tel = (Element) children.get(i);
			copyElement(tel, to.getChild(toEl.getName()));
		}
	}

	/**
	 * Splits instr on ':'. A token starting with '*' is shown in red without the star. Any other
	 * token is lowercased, looked up in pro and shown in blue, falling back to the lowercased
	 * token when missing or blank. For example, "*To:ABC" with no "abc" key gives red "To" then
	 * blue "abc".
	 */
	public String getMappingStr(String instr, Properties pro) {
		String str = "";
		String[] temp = Md5.split(instr, ":");
		for (int i = 0; i < temp.length; i++) {
			String aa = temp[i];
			if (aa.startsWith("*")) {
				str += "<font color='red'>" + Parm.htmlEncode(aa.substring(1)) + "</font>";
			} else {
				String ss = pro.getProperty(aa.toLowerCase(), aa.toLowerCase());
				if (ss.trim().equals("")) {
					ss = aa.toLowerCase();
				}
				str += "<font color='blue'>" + Parm.htmlEncode(ss) + "</font>";
			}
		}
		return str;
	}

	/**
	 * Returns null, after logging, when the file cannot be read or parsed.
	 */
	private Document loadDocument() {
		SAXBuilder saxBuilder = new SAXBuilder();
		Document doc = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(mappingPath);
			doc = saxBuilder.build(in);
		} catch (Exception ex) {
			Log.error(ex);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception fe) {
			}
		}
		return doc;
	}
}
