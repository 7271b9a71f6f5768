/*
 * Computes the relative prefix ("../" steps or the configured RootHttpPath) that leads from a
 * request URI back to the site root, by probing which tail of the URI exists under the root's real
 * path on disk. The static pool must be set before any config lookup, and abs, when set, replaces
 * the configured RootRealPath.
 */
package com.hr.path;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

public class GetReturnUrl {
	public GetReturnUrl(){}
	public static Object pool=null;
	public static String abs=null;
	public static void main(String[] args){
		pool=ConnectionPool.getPool();
		System.out.println(getToRootCD(null,null));
    }
	/**
	 * 得到返回的路径
	 * @param request
	  * @return
	 */
	public static String getToRootCD(HttpServletRequest request){
		String comp = request.getRequestURI();
		String absPath=abs;
		return getToRootCD(comp,absPath);
	}
	//开始计算
	public static String getToRootCD(String comp,String absPath)
	{
		if(absPath==null)
		{
			if(pool==null)
				return null;
			BaseDataOP OP=new BaseDataOP(pool);
			absPath=Parm.getConfigInfo("RootRealPath", OP);
		}
		comp=IncString.formatNull(comp);
		String[] arr2=Md5.split(comp, "/");
		String newCompStr="";
		int k=0;
		String tempS=absPath;
		String correctTempS=absPath;
		int len=arr2.length;
		// Tries the URI tails longest first; tempS is reset after each miss, so each probe is
		// absPath plus one tail and k is the first index whose path exists.
		for(int i=0;i<len;i++)
		{
			tempS=Parm.addPath(tempS,joinFrom(arr2,i));
			File fn=new File(tempS);
			if(fn.exists())
			{
				correctTempS=tempS;
				k=i;
				break;
			}
			else
			{
				tempS=correctTempS;
			}
		}
		// k stays 0 both when the full URI exists and when nothing matched; both cases use
		// RootHttpPath, or "" without a pool.
		if(k==0)
		{
			if(pool!=null)
			{
				BaseDataOP OP=new BaseDataOP(pool);
				newCompStr=Parm.getConfigInfo("RootHttpPath", OP);
			}
		}
		else
		{
			// Example: 4 segments with the match at k=1 give 4-1-1 = 2 steps, "../../".
			int len2=len-k-1;
			for(int j=1;j<=len2;j++)
			{
				newCompStr=("../")+newCompStr;
			}
		}
		return newCompStr;
	}
	
	private static String joinFrom(String[] arr,int begin)
	{
		String returnS="";
		int len=arr.length;
		if(begin>len)
			return "";
		
		for(int i=begin;i<len;i++)
		{
			String tempS=arr[i];
			if(tempS!=null&&(!tempS.equals("")))
			{
				if(returnS.equals(""))
				{
					returnS=tempS;
				}
				else
				{
					returnS=returnS+File.separator+tempS;
				}
			}
		}
		return returnS;
	}
	
	public static String getIndexPath(HttpServletRequest request)
	{
		return getToRootCD(request)+"index.jsp";
	}
	
	public static String getIndexPath(String requestPath,String absolutePath)
	{
		return getToRootCD(requestPath, absolutePath)+"index.jsp";
	}
	
}
