/*
 * Writes a GBK-encoded .xls file under an HrExcel folder in the GPK save path and returns the
 * file's full path.
 */
package com.hr.hrm.salary;

import com.hr.data.MutiQuery;
import com.hr.io.BinaryIO;
import com.hr.util.BaseDataOP;
import com.hr.util.Folder;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.d;

import java.io.File;

public class SalaryToExcel extends MutiQuery
{
	public String ExprtToExcel(int set_ID, MyHash args) throws Exception
	{
		BaseDataOP op=this;
		String str="";
		String gpk = d.getGpkSavePath(op);
		String tempDir = d.addPath(gpk, "HrExcel");

		File f = new File(tempDir);
		if (!f.exists())
		{
			// mkdir creates only this last level, so the GPK save path itself must already exist.
			f.mkdir();
		}
		else
		{
			Folder.delete(f, 1, "day", "before");
		}
		tempDir = d.addPath(tempDir, Md5.md5(10) + ".xls");
		BinaryIO.saveBytesToFile(str.getBytes("GBK"), tempDir);
		return tempDir;
	}

	public SalaryToExcel(Object pool)
	{
		super(pool);
	}

	public void fileAnalyze()
	{
	}
}
