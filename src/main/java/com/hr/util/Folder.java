package com.hr.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 文件夹操作
 */
public class Folder {

	/**
	 * 不删除的文件名和其是否删除参数对应
	 */
	public MyHash NotDelFile = new MyHash();

	/**
	 * 删除超过时限的指定文件
	 * @param FolderName 文件夹
	 * @param amount 时段多少
	 * @param Unit 时间单位
	 * @param flag 时间单位前后
	 * @param filerSubfix 文件名后缀过滤
	 * @return 始终为false
	 */
	public boolean delAllExpTimeFile(String FolderName,int amount,String Unit, String flag,String filerSubfix){
		boolean ifExec = false;
		Date d = getCurDate();
		Date endTime = getDate(d, amount, Unit, flag);
		
		if(flag==null){
			return false;
		}
		if(!flag.equals("after")&&!flag.equals("before")){
			return false;
		}
		List fds = fileList(FolderName,filerSubfix);

		if(fds==null)return false;
		for(int k=0;k<fds.size();k++){
			File f = (File)fds.get(k);
			if(endTime!=null){
				long compTime = endTime.getTime();
				long lastModifiedTime = f.lastModified(); //最后修改时间
				String lowerFileName = f.getName().toLowerCase(); //小写后的文件名
				boolean NotDel = NotDelFile.getB(lowerFileName); //如果为true则不删除
				if(NotDel==false)
				{
					 //不在保留列表中的文件
					if(flag.equals("after")) ifExec = (compTime<=lastModifiedTime&&f.isFile()); //比较修改时间
					else ifExec = (compTime>=lastModifiedTime&&f.isFile()); //比较修改时间
					if(ifExec)f.delete();
				}
			}
		}
		return false;
	}
	
	/**
	 * 删除指定文件夹下所有超过时限的文件和目录
	 * @param parentFolder 父目录
	 * @param amount 时段多少
	 * @param Unit 时段单位
	 * @param flag 前后参照
	 */
	public static void deleteAll(String parentFolder,int amount,String Unit, String flag){
		List fds = folderList(parentFolder);
		if(fds!=null){
			for(int k=0;k<fds.size();k++){
				File f = (File)fds.get(k);
				delete(f,amount,Unit,flag);
			}
		}
		
		List fs = fileList(parentFolder,null); //获得所有文件，不按后缀过滤
		if(fs==null)return;
		for(int k=0;k<fs.size();k++){
			File f = (File)fs.get(k);
			delete(f,amount,Unit,flag);
		}		
	}
	
	/**
	 * 删除指定文件夹下超过时限的文件或目录
	 * @param folderName 文件夹
	 * @param amount 数量
	 * @param Unit 单位
	 * @param flag 标识
	 * @return 删除成功与否
	 */
	public static boolean delete(String folderName, int amount,String Unit, String flag){
		File ff = new File(folderName);
		return delete(ff,amount,Unit,flag);
	}	
	
	/**
	 * 删除指定文件或目录
	 * @param f 文件对象
	 * @param amount 数量
	 * @param Unit 单位
	 * @param flag 标识
	 * @return 删除成功
	 */
	public static boolean delete(File f, int amount,String Unit, String flag){
		Date d = getCurDate();
		Date s = getDate(d,amount,Unit,flag);
		return delete(f,s,flag);
	}
	
	/**
	 * 获得指定文件夹下所有子文件夹
	 * @param folder 文件夹
	 * @return 相关文件夹句柄列表<p>执行失败是null对象</p>
	 */
	public static List folderList(String folder){
		File f = new File(folder);
		if(!f.exists()){
			return null;
		}
		
		 File[] allFileArr = f.listFiles(); //列完了所有的文件了
		 if(allFileArr==null)return null;
		 ArrayList    al = new ArrayList();		 
		 for(int i=0;i< allFileArr.length;i++){
		   File tempFolder = allFileArr[i];
           if(tempFolder.isDirectory()) al.add(tempFolder);
		 }
		return al;
	}	
	
	/**
	 * 获得当前文件夹下所有文件
	 * @param folder 文件夹名称
	 * @param filerSubfix 文件后缀名
	 * @return 相关文件句柄列表
	 * <p>执行发生意外时，null对象</p>
	 */
	public static List fileList(String folder,String filerSubfix){
		if(filerSubfix==null||filerSubfix.trim().length()==0) filerSubfix = null; else filerSubfix = filerSubfix.toLowerCase();
		
		File f = new File(folder);
		if(!f.exists()){
			return null;
		}
		
		 File[] allFileArr =f.listFiles(); //列完了所有的文件了
		 if(allFileArr==null)return null;
		 ArrayList    al = new ArrayList();			
		 for(int i=0;i< allFileArr.length;i++){
		   File tempFile = allFileArr[i];
           if(tempFile.isFile() ){
        	   String lowerFileName = tempFile.getAbsolutePath().toLowerCase(); 
        	   if(filerSubfix!=null){
                   if(lowerFileName.endsWith(filerSubfix)) al.add(tempFile); //只列出指定的后缀
        	   }
        	   else al.add(tempFile);
           }
		 }
		return al;
	}
	
	/**
	 * 删除所有超过时限的文件和目录
	 * @param folderName 文件夹名称
	 * @param endTime 结束时间
	 * @param flag 前后标识
	 * @return 删除成功
	 */
	public static boolean delete(String folderName, Date endTime, String flag){
		File ff = new File(folderName);
		return delete(ff,endTime,flag);
	}
	
	/**
	 * 删除所有超过时限的文件和目录
	 * @param f 文件
	 * @param endTime 结束时间
	 * @param flag 前后标识
	 * @return 删除成功
	 */
	public static boolean delete(File f, Date endTime, String flag)
	{
		if(flag==null){
			return false;
		}
		if(!flag.equals("after")&&!flag.equals("before")){
			return false;
		}
		boolean ifExec = false;
		if(endTime!=null){
			long compTime = endTime.getTime();
			long lastModifiedTime = f.lastModified(); //最后修改时间
			if(flag.equals("after")){
				ifExec = (compTime<=lastModifiedTime);
			} else {
				ifExec = (compTime>=lastModifiedTime);
			}
			if(ifExec){
				if(f.isFile()) return f.delete();
				else return delete(f);
			}
		}
		return false;
	}		
	
	 /**
	 * 删除指定文件夹下所有文件
	 * @param folderName 文件夹名称
	 */
	public static boolean delete(String folderName){
		File f = new File(folderName);
		return delete(f);
	}	
	
	/**
	 * 删除指定文件夹下所有文件
	 * @param folder 文件夹
	 * @return 删除成功
	 */
	public static boolean delete(File folder){
		 boolean isSuccess=false; 
		 File[]  fArr = folder.listFiles(); //列完了所有的文件了
		 if(fArr!=null){
			 for(int i=0;i<  fArr.length;i++){
			   File  tempF = fArr[i];
			 
	           if(tempF.isDirectory()){
		         delete(tempF); //递归删除子目录
	           }
			   if(tempF.isFile() ) {
				 tempF.delete();
	           } 
			 }
		 }
		 folder.delete(); //删除文件夹本身
		 isSuccess = !folder.exists();		 
		return isSuccess;
	}	
	
	/**
     * 按指定格式得到当前日期
	 * @return 当前日期
	 */
	public static String getCurDate(String pattern){
		Date s = getCurDate();
	    SimpleDateFormat d = new SimpleDateFormat(pattern);
		return d.format(s);
	}		
    /**
     * 得到当前日期
	 * @return 当前日期
	 */
	public static Date getCurDate(){
		long ti = System.currentTimeMillis();
		return new Date(ti);
	}	
	/**
	 * 给定时间差计算
	 * @param compTime 被比较时刻
	 * @param step 步长
	 * @param Unit 单位
	 * @param flag 前后
	 * @return 相关实体
	 */
	public static Date getDate(Date compTime, int step, String Unit, String flag)
	{		
		if(Unit==null) return null; //没有时间单位不处理
		
		if(flag == null || !flag.equals("before"))
		{
			flag = "after";
		}
		Unit = Unit.toLowerCase();

		Calendar cal = Calendar.getInstance(); //获得日历实例
		cal.setTime(compTime); //设置相关时刻日期状态
	
		int field = 0;
		int amount = step; //增减的数量
		
		if(Unit.equals("year")) //年 
		{
			field = Calendar.YEAR;
		}
		else if(Unit.equals("month")) //月
		{
			field = Calendar.MONTH;
		}
		else if(Unit.equals("week")) //周
		{
			field = Calendar.HOUR; //小时
			amount = step*168; //7*24=168
		}
		else if(Unit.equals("day")) //天
		{
			field = Calendar.HOUR; //小时
			amount = step*24; //24
		}
		else if(Unit.equals("hour")) //小时
		{
			field = Calendar.HOUR; //小时
		}
		else if(Unit.equals("minute")) //分钟
		{
			field = Calendar.MINUTE; //分钟
		}
		else //默认是秒钟
		{
			field = Calendar.SECOND; //秒钟
		}

		if(flag.equals("before")) //前面的
		{
			amount = 0-amount;
		}
		cal.add(field, amount);
		return cal.getTime();
	}	
	
	/** 
	 * 将长整型的时间转换为日期对象
	 * @param l_time long型的日期格式
	 * */
	public static Date formatDate(long l_time){
		return new Date(l_time);
	}	

	/**
	 * 格式化相关时间
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @param hour 小时
	 * @param minue 分钟
	 * @param second 秒钟
	 * @return 日期对象，解析失败时为null
	 */
	public static Date formatDate(String year, String month, String day, String hour, String minue, String second)
	{		
		//1. 处理空日期
		if(year==null || year.equals(""))
		{
			year = "1900";
		}
		if(month==null || month.equals(""))
		{
			month = "01";
		}
		if(day==null || day.equals(""))
		{
			day = "01";
		}	
		if(hour==null || hour.equals(""))
		{
			hour = "00";
		}	
		if(minue==null || minue.equals(""))
		{
			minue = "00";
		}
		if(second==null || second.equals(""))
		{
			second = "00";
		}
		//2. 格式化相关数据
		String str = year+"-"+month+"-"+day+" "+hour+":"+minue+":"+second;
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date da = null;
		try
		{
			da = d.parse(str);
		}
		catch(Exception ex)
		{

		}
		return da;
	}	
	
	/**
	 * 格式化时间
	 * @param str 具体时间
	 * @param pattern 时间格式
	 * @param flag 标识
	 * @return 处理结果
	 */
	public static String formatDate(String str, String pattern,String flag){
		Date time=null;
		String timeStr=null;
		SimpleDateFormat d = new SimpleDateFormat(pattern);
		try {
			time = d.parse(str);
			timeStr = d.format(time);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return timeStr;
	}	
	
	/**
	 * 按指定格式解析时间字符串
	 * @param str 时间字符串
	 * @param pattern 时间格式
	 * @return 时间对象，解析失败时为null
	 */
	public static Date formatDate(String str, String pattern)
	{
		Date time=null;
		SimpleDateFormat d = new SimpleDateFormat(pattern);
		try {
			time = d.parse(str);
		} 
		catch (Exception ex){}
		
		return time;
	}
	public static void main(String[] args) {
		Folder fl = new Folder();
		fl.NotDelFile.set("util.png", "true");
		fl.delAllExpTimeFile("c:\\1", 1, "day", "before", null); //删除指定目录下1天前的所有文件
	}

}//Class
