/*
 * Reads values from the runoffice row of the system-info table, where the caller's code is used as
 * the select-list expression, and converts them to numbers. getArr runs the query. The double and
 * int array methods convert every value, and the scalar methods return the first value. main times
 * 15,000 BeanShell evaluations.
 */
package com.hr.hrm.salary;

import bsh.Interpreter;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.tab;

public class Calculate extends BaseDataOP
{
	public Calculate(Object pool)
	{
		super(pool);
	}
	
	/**
	 * The code string is placed into the SQL as it is. A null or empty result raises an exception,
	 * so callers always get at least one value.
	 */
	protected String [] getArr(String code)throws Exception
	{
		String sql = "select "+code +" from " + tab.get("systemInfo","runoffice");
		String [] allvalue =queryLine(sql);
		
		if (allvalue!=null && allvalue.length!=0){
			
			return allvalue;
		}
		else{
			throw new Exception("公式错误!! ");
		}
		
	}
	
	public double[] getAsMoneyArr(String code)throws Exception
	{
		
		double[] returnArr=null;
		try{
			String[] arr=getArr(code);
			int len=arr.length;
			returnArr =new double[len];
			for(int k=0;k<len;k++){
				String temp=arr[k];
				// Each string is converted by IncString.formatDouble, with 0.0 passed as the
				// second argument.
				returnArr[k]=IncString.formatDouble(temp,0.0);
			}
			
			
			return returnArr;
		}
		catch(Exception ex){
			throw ex;
		}
		
	}
	
	public double getAsMoney(String code)throws Exception
	{
		
		double []returnArr=getAsMoneyArr(code);
		// Index 0 always exists, because getArr rejects empty results.
		return returnArr[0];
		
	}
	public int[] getAsIntArr(String code)throws Exception
	{
		
		int[] returnArr=null;
		try{
			String[] arr=getArr(code);
			int len=arr.length;
			returnArr =new int[len];
			for(int k=0;k<len;k++){
				String temp=arr[k];
				returnArr[k]=IncString.formatNull(temp,0);
			}
			
			
			return returnArr;
		}
		catch(Exception ex){
			throw ex;
		}
		
	}
	
	public int getAsInt(String code)throws Exception
	{
		
		int []returnArr=getAsIntArr(code);
		return returnArr[0];
		
	}
	
	public static void main(String[] args)
	{
		Calculate ttt=new Calculate(ConnectionPool.getPool());
		Interpreter yyy=new Interpreter();
		
		try{
			long hh=System.currentTimeMillis();
			// 100 × 150 loops give 15,000 evaluations, and the elapsed milliseconds are printed.
			for(int i=0;i<100;i++){
				for(int j=0;j<150;j++){
					yyy.eval("3>2");
				}
			}
			long gg=System.currentTimeMillis();
			System.out.println(gg-hh);
			
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
}
