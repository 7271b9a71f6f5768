/*
 * Moves workflow diagrams between the WORKFLOWGRAPH table and XML files, with WORKFLOW supplying
 * the workflow rows. Export reads the stored XML for an id, names the file after that workflow's
 * row and writes it under a temp folder. Import makes sure a graph row exists before writing a
 * file into its workflowxml column.
 */
package com.hr.loadxml;

import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.Log;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 导入导出流程图数据.<br>
 * 涉及WORKFLOW,WORKFLOWGRAPH两个表。
 */
public class ImportWorkFlow extends BaseDataOP {
	/**
	 * @param pool
	 */
	public ImportWorkFlow(Object pool) {
		super(pool);
	}

	//---------------------------------------------------流程定义部分----------------------------------------------------	
	/**
	 * 根据流程ID获取流程图的XML内容。
	 */
	public String getWorkFlowGraph(int workFlowId) {
		String sql = "select workflowxml from " + tab.get("WORKFLOWGRAPH", "RunOffice") + " where workflowid =" + workFlowId;
		return querySingleData(sql);
	}

	/**
	 * 分页获取有流程图的流程。
	 */
	public String[][] getWorkFlow(int offset) {
		String sql = "where id IN (SELECT workflowid FROM WORKFLOWGRAPH)";
		// Lists only workflows that already have a graph row, 15 per page from offset, as id and
		// name.
		return queryRowAndCol(15, offset, "id,name", "id", tab.get("WORKFLOW", "RunOffice"), sql, "");
	}

	/**
	 * 根据流程ID获取取到流程
	 */
	public String[][] getWorkFlow(String ids) {
		// Only the numbers parsed from ids are placed in the in clause.
		String sql = "select * from " + tab.get("WORKFLOW", "RunOffice") + " where id in (" + toIdList(ids) + ")";
		return queryRowAndCol(1, 100, sql);
	}

	/**
	 * 把逗号分隔的流程ID整理为数字列表，非数字的项被忽略。
	 */
	private static String toIdList(String ids) {
		StringBuffer buf = new StringBuffer();
		if (ids == null) {
			return "";
		}
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
				part = part.substring(1, part.length() - 1).trim();
			}
			try {
				long value = Long.parseLong(part);
				if (buf.length() > 0) {
					buf.append(',');
				}
				buf.append(value);
			} catch (NumberFormatException e) {
			}
		}
		return buf.toString();
	}

	/**
	 * 根据流程Id把流程图导出到文件，返回文件路径和文件名。
	 */
	public List createWorkFlow(int id) {
		String workFlowForm = getWorkFlowGraph(id);
		String[][] workFlow = getWorkFlow(String.valueOf(id));
		// The second column of the first returned row becomes the file name.
		String name = workFlow[0][1];
		//导出的文件统一放在temp目录下。
		List list = new ArrayList();
		String fileName = d.addPath(d.getGpkSavePath(this), "temp");
		File fn = new File(fileName);
		if (!fn.exists()) {
			fn.mkdirs();
		}
		fileName = d.addPath(fileName, name + ".xml");
		try {
			SqlSet.writeTextFieldToFile(workFlowForm, fileName);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The list holds the full path first and the bare file name with .xml second.
		name = name + ".xml";
		list.add(fileName);
		list.add(name);
		return list;
	}

	/**
	 * 插入到流程图的数据库中。<br>
	 */
	public boolean insertWorkflow(String filename, int id) {
		String endid = getWorkFlowGraph(id);
		// An empty graph row is inserted first when none is stored, because the write below finds
		// its row by workflowid.
		if (endid == null || endid.equals("")) {
			String[] data = {String.valueOf(id), ""};
			ExecSql("insert into " + tab.get("WORKFLOWGRAPH", "RunOffice") + " values (?,?)", data);
		}
		try {
			SqlSet.writeTextFileToDBTextField(filename, this, "where workflowid=" + id, tab.get("WORKFLOWGRAPH", "RunOffice"), "workflowxml");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static void main(String args[]) {
		ImportWorkFlow i = new ImportWorkFlow(ConnectionPool.getPool());
		Log.debug(i.getWorkFlow(2));
	}
}
