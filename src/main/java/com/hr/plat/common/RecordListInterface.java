package com.hr.plat.common;

/**记录列表数据集接口
*/
public interface RecordListInterface {
	   /**获取数据集列表信息，对用户定制执行时使用该方法
	    * @param userID 当前用户ID
	    * @return StrusDataSet[] 数据集列表
	    * @throws java.lang.Exception
	    */
	   public StrusDataSet[] getDataSet(String userID)throws Exception;
}
