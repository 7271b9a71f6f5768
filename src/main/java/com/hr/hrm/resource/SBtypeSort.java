/*
 * Renders the sbTypesort rows of one sbid as HTML table rows, each with a radio button keyed by
 * IndexId and an editable TypeName box, and can append a blank row carrying the next IndexId from
 * GetmaxIndexId.
 */
package com.hr.hrm.resource;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class SBtypeSort extends BaseDataOP
{
	public SBtypeSort(Object pool)
	{
		super(pool);
	}

	private static String sqlText(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	private static String htmlText(String value)
	{
		return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Returns max IndexId plus one for sbid, falling back to 1 when there are no rows, the maximum
	 * is null, or the sum is below 1. Example: max 5 gives 6.
	 */
	public int GetmaxIndexId(String sbid)
	{
		String sql = new StringBuffer().append("select max(IndexId) from ").append(tab.get("sbTypesort")).append(" where sbid='").append(sqlText(sbid)).append("'").toString();
		String value[] = queryLine(sql);
		if (value == null)
			return 1;
		if (value[0] == null)
			return 1;
		int n = IncString.formatInt(value[0]) + 1;
		if (n < 1)
			return 1;
		else
			return n;
	}

	public String getInfoList(String sbid)
	{
		StringBuffer str = new StringBuffer();
		// getAllInfo never returns null, so an sbid with no rows gives an empty string.
		String value[][] = getAllInfo(sbid);
		for (int i = 0; i < value.length; i++)
		{
			// Column 1 is IndexId and column 0 is TypeName; only the name is HTML-escaped.
			str.append(new StringBuffer().append("<tr class=bgcolor4><td><input type='radio' name='sbid' id='sbid' value='").append(value[i][1]).append("'></td>").append("<td align='center'>").append(value[i][1]).append("</td>").append("<td><input type=text class=text name='TypeName' size=50 value='").append(htmlText(value[i][0])).append("'></td>").append("</tr>").toString());
		}

		return str.toString();
	}

	public String[][] getAllInfo(String sbid)
	{
		String sql = new StringBuffer().append("select TypeName,IndexId from ").append(tab.get("sbTypesort")).append(" where sbid='").append(sqlText(sbid)).append("' order by IndexId ").toString();
		String value[][] = queryRowAndCol(sql);
		// An empty array instead of null lets callers loop without a check.
		if (value == null)
			return new String[0][0];
		else
			return value;
	}
	
	public String addNewRow(String sbid)
	{
		// The new index comes from stored rows, so repeated calls before any save produce the same
		// index.
		int indexId = GetmaxIndexId(sbid);
		StringBuffer str = new StringBuffer();
		str.append(getInfoList(sbid));
		str.append(new StringBuffer().append("<tr class=bgcolor4><td><input type='radio' name='sbid' id='sbid' value='").append(indexId).append("'></td>").append("<td align='center' >").append(indexId).append("</td>").append("<td align='center' ><input type=text name='TypeName' size=50 class=text value=''></td>").append("</tr>").toString());
		return str.toString();
	}
}
