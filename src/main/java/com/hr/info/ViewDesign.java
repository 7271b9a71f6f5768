package com.hr.info;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

/**
 * 列表的显示设计：表 RunInfo.DESIGNUSEFIELDS 中一个类型（SYSID）的字段，按 TABINDEX 排序
 */
public class ViewDesign extends BaseDataOP {
	private int sysid;

	public ViewDesign(Object pool, int sysid) {
		super(pool);
		this.sysid = sysid;
	}

	/**
	 * @return 每行 [ENAME, CNAME, SEARCHSHOW, RESULTSHOW, COLWIDTH, TABINDEX]
	 */
	public String[][] getDesignUseFields() {
		String[][] rows = queryRowAndCol("select ENAME,CNAME,SEARCHSHOW,RESULTSHOW,COLWIDTH,TABINDEX from "
				+ tab.get("DESIGNUSEFIELDS", "RunInfo") + " where SYSID=" + sysid + " order by TABINDEX");
		return rows == null ? new String[0][6] : rows;
	}
}
