/*
 * Builds a two-level column tree (branch columns and checkbox leaf columns) from a column-list XML
 * fetched through QHZWInterface.infolmlistxml and cached in a per-day, per-department file under
 * RunOffice/docfile. loadLmData flattens the XML into the shared MyHash, keyed as "<lmid>_<attr>",
 * plus the comma-joined id list lmids. Then getNodeValue and getLeafValue each scan lmids for one
 * parent id, picking ids with and without children. Only getNodeValue triggers loading, so it has
 * to run before getLeafValue, which returns null while lmids is still null.
 */
package com.hr.qhproject;

import com.hr.io.BinaryIO;
import com.hr.io.FileUtility;
import com.hr.tree.TreeDataImpl;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class LMTree extends TreeDataImpl {
	MyHash hash = null;
	String lmids = null;

	/**
	 * On any exception hash and lmids go back to null and the cache file is deleted, so the next
	 * getNodeValue call fetches again instead of reusing a bad file.
	 */
	private void loadLmData() {
		File zwlmfile = null;
		try {
			int UserId_sess = bean_sess.getUserid_Sess();
			int orgId_sess = IncString.formatInt(bean_sess
					.getOtherPro("orgId"));
			// 按日期和部门缓存栏目文件
			String zwlmfilename = Md5.date("yyyyMMdd")+"_for_"+bean_sess.getDeptId_Sess()+".xml";
			// The file name combines a date pattern with the department id, so each department
			// gets a new cache file whenever that date string changes.
			zwlmfile = new File(bean_sess.getRootRealPath_Sess(),
					"RunOffice/docfile/" + zwlmfilename);
			String lmXml = null;
			if (!zwlmfile.exists()) {// 是否存在

				QHZWInterface qhzwinterface = new QHZWInterface(getPool(),
						UserId_sess, orgId_sess);
				lmXml = qhzwinterface.infolmlistxml();
				// A null reply is not cached, so the next load asks the web service again.
				if (lmXml != null) {
					BinaryIO.saveBytesToFile(lmXml.getBytes(), zwlmfile);
				}
			} else {
				lmXml = FileUtility.loadFileAsString(zwlmfile);
			}

			// An empty root parses to zero entries, which leaves lmids as "".
			if (lmXml == null) {
				lmXml = "<root/>";
			}
			hash = new MyHash();

			Document doc = parseDocument(lmXml);
			Element el = doc.getRootElement();
			List lmlist = el.getChildren();
			int len = lmlist.size();
			for (int i = 0; i < len; i++) {
				Element lmel = (Element) lmlist.get(i);
				String ParentID = lmel.getChildText("ParentID");
				String lmid = lmel.getChildText("lmid");
				String lmName = lmel.getChildText("lmName");
				// Every listed id gets haveChild "0" here, and the link pass below treats that key
				// as proof that an id is in the list.
				hash.set(lmid + "_haveChild", "0");
				hash.set(lmid + "_lmid", lmid);
				hash.set(lmid + "_lmName", lmName);
				hash.set(lmid + "_ParentID", ParentID);

				// lmids keeps the XML order, which is also the order of the rows returned by the
				// two value methods.
				lmids = (lmids == null) ? lmid : lmids + "," + lmid;
			}
			// "" marks a load that found no columns, while null means not loaded or failed.
			if (lmids == null) {
				lmids = "";
			}
			//---------------------------------- child 赋值
			String[] ids = Md5.split(lmids, ",");
			for (int i = 0; i < ids.length; i++) {
				String lmid = ids[i];
				String ParentID = hash.get(lmid + "_ParentID");
				// A parent counts only if it was itself listed. For example, lmid 5 with ParentID
				// 2: if 2 is listed, 2_childs gains "5" and 2_haveChild becomes "1"; otherwise
				// 5_ParentID is rewritten to "-1", making 5 a root.
				if (hash.get(ParentID + "_haveChild", -1) >= 0) {
					String childs = hash.get(ParentID + "_childs");
					if (childs.equals("")) {
						childs = lmid;
					} else {
						childs = childs + "," + lmid;
					}
					hash.set(ParentID + "_haveChild", "1");
					hash.set(ParentID + "_childs", childs);
				} else {
					hash.set(lmid + "_ParentID", "-1");
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			hash = null;
			lmids = null;
			if (zwlmfile != null && zwlmfile.exists()) {
				zwlmfile.delete();
			}
		}
	}

	/**
	 * External entities are switched off. On a parse error this returns null, and loadLmData then
	 * fails on getRootElement and goes through its cleanup.
	 */
	private Document parseDocument(String xml) {
		SAXBuilder saxBuilder = new SAXBuilder();
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = saxBuilder.build(new ByteArrayInputStream(xml
					.getBytes("UTF-8")));
		} catch (IOException je) {
			je.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 子点事件
	public String getLeafEvent(String[] val) {
		// val is one {lmid, lmName} row from getLeafValue, so the checkbox value reads
		// "lmid:name".
		return "<input type='checkbox' id='scoptnames' name='scoptnames' value='" + val[0]+":"+val[1]
				+ "'><label>" + val[1] + "</label>";
	}

	// 子点值
	public String[][] getLeafValue(String parentid) {
		// Parent ids below 1 map to "-1", the parent given to every root in loadLmData.
		if (IncString.formatInt(parentid) < 1)
			parentid = "-1";// 取根
		if (lmids == null)
			return null;

		String value[][] = new String[][] {};
		String[] ids = Md5.split(lmids, ",");
		for (int i = 0; i < ids.length; i++) {
			String lmid = ids[i];
			String ParentID = hash.get(lmid + "_ParentID");
			// Leaves are ids under this parent that never received a child (haveChild still "0").
			if (ParentID.equals(parentid)
					&& hash.get(lmid + "_haveChild", 0) <= 0) {
				String lmName = hash.get(lmid + "_lmName");
				value = IncString.copyArray(value, new String[][] { { lmid,
						lmName } });
			}
		}
		return value;
	}

	// 枝节点事件
	public String getNodeEvent(String[] val) {
		return val[1];
	}

	// 枝节点值
	public String[][] getNodeValue(String parentid) {
		// This is the only place that loads the data lazily.
		if (hash == null || lmids == null) {// 如果为空,重新读取一次
			loadLmData();
		}
		// Still null here means the load failed, so the tree gets no rows.
		if (lmids == null)
			return null;
		if (IncString.formatInt(parentid) < 1)
			parentid = "-1";// 取根
		String value[][] = new String[][] {};
		String[] ids = Md5.split(lmids, ",");
		for (int i = 0; i < ids.length; i++) {
			String lmid = ids[i];
			String ParentID = hash.get(lmid + "_ParentID");
			// Branches are the ids whose haveChild was set to "1" during loading.
			if (ParentID.equals(parentid)
					&& hash.get(lmid + "_haveChild", 0) > 0) {
				String lmName = hash.get(lmid + "_lmName");
				value = IncString.copyArray(value, new String[][] { { lmid,
						lmName } });
			}
		}

		return value;
	}

	public String getRootNode() {
		
		// With hiddenbut set to 1 only the title is shown, without the confirm and close buttons.
		if(this.getParmHash().get("hiddenbut",0)==1){
			return "门户网栏目";
		}else{
			return "<script src='../RunOffice/img/infoscope.js'></script>"+ 
			"<div id='button11' style='width:120;border:0px solid black;position:absolute;top:0;left:0'>"+
			"<input type='button' value='确 定'  onclick='goscope()'> "+
			"<input type='button' value='关 闭'  onclick='window.close()'>"+
			"</div>"+ 
			"门户网栏目";
		}
	}

	// 树的图标显示
	public String getLeafImg() {
		return "img/spacer.gif";
	}

	public static void main(String[] args) {
		LMTree tree = new LMTree();
	}
}
