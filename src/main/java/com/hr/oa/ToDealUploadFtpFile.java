/*
 * Copies a file named localfilename from the docfile folder under ftpurl to a file named remotefn
 * in the gwglfile folder for a given year under GpkPath, and returns whether the copy succeeded.
 * The year is the first four characters of remotefn, or the current year when remotefn is too
 * short.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.util.Md5;

public class ToDealUploadFtpFile
{
	public String CurrentZw = "";

	public boolean SaveAsFile(String GpkPath,String ftpurl,int actiontype,String localfilename,
			String remotefn)
	{
		String gwYear = "";
		try
		{
			gwYear = (remotefn).substring(0, 4);
		}
		catch (Exception e)
		{
			gwYear = Md5.date("yyyy");
		}

		String fileSavePath = "";
		String ftpfile="";
		String targetFile ="";
		boolean returnValue = false;

		if (GpkPath == null)
		{
			return returnValue;
		}

	    fileSavePath = Parm.addPath(GpkPath, "gwglfile" + Parm.fgh() + gwYear);
	    ftpfile = Parm.addPath(ftpurl, "docfile" + Parm.fgh() + localfilename);
	    
		
		targetFile = Parm.addPath(fileSavePath, remotefn);
	
		// Set before copying, so the target path is recorded even if the copy fails.
		this.CurrentZw = targetFile;
		if(BinaryIO.copy(ftpfile, targetFile) )
		{
			returnValue=true;
		}else
		{
			returnValue=false;
		}

		return returnValue;

	}
	
	private boolean returnsFalse()
	{
		return false;
	}
}
