/*
 * Prints one deptinfo name, then repairs the jybz value of every wjtm_2010 row. Each jybz is split
 * on ":" into wfid, gwid and gwnd. If GWLIST plus gwnd has no row with id gwid, years 2010 then
 * 2011 are tried. The first year that matches is written back into jybz, and rows with no match
 * are printed as errors.
 */
package com.hr.test;

import com.hr.util.BaseDataOP;
import com.hr.util.Log;
import com.hr.util.Md5;

public class Untitled2 {
	public static void main(String[] args) {
		BaseDataOP op=new BaseDataOP(null);
	
		String sql0="select name from deptinfo where id=1";
		System.out.println(op.querySingleData(sql0));
		
		String sql="select jybz,lsh from wjtm_2010";
		String[][] values=op.queryRowAndCol(sql);
		// A null result from queryRowAndCol counts as zero rows, so the loop is skipped.
		int len=(values==null)?0:values.length;
		System.out.println("len="+len);
		
		for(int i=0;i<len;i++)
		{
			String jybz=values[i][0];
			String lsh =values[i][1];
			System.out.println("lsh("+lsh+")"+"jybz("+jybz+")"+"offset="+i);
			Log.debug("lsh("+lsh+")"+"jybz("+jybz+")"+"offset="+i);
		
		// Fewer than three parts makes temp[1] or temp[2] throw ArrayIndexOutOfBoundsException and
		// stops the whole run.
		String[] temp=Md5.split(jybz,":");
		String wfid=temp[0];
		String gwid=temp[1];
		String gwnd=temp[2];
		
		
	    sql="select id from GWLIST"+gwnd+" where id="+gwid;
	    String _id=op.querySingleData(sql);
	    if(_id==null)//没找到则试另一个年度
	    {
	    	for(int nd=2010;nd<=2011;nd++)
	    	{
	    		 sql="select id from GWLIST"+nd+" where id="+gwid;
	    		 _id=op.querySingleData(sql);
	    		 if(_id!=null){
	    			 String gwsign=wfid+":"+gwid+":"+nd;
	    			 System.out.println("---------------gwsign="+gwsign);
	    			 // Only the year part changes; for example "7:15:2009" becomes "7:15:2010"
	    			 // when GWLIST2010 holds id 15.
	    			 op.ExecSql("update wjtm_2010 set jybz='"+gwsign+"' where lsh='"+lsh+"'");
	    			break; 
	    		 }
	    	}
	    	if(_id==null)
	    	{
	    		System.out.println("##################error ="+jybz);
	    	}
	    }
	    }
	}
}
