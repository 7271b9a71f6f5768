/*
 * Wraps a connection-pool handle, passing it to BaseDataOP in the constructor and also keeping it
 * in its own field.
 */
package com.hr.hrm.training;

import com.hr.util.BaseDataOP;

public class TrainPlan extends BaseDataOP
{
	private Object trainPool = null;
	private final static int DEFAULT_CODE = 0;
	/**
	 * 构造函数
	 * @param pool 链接池标识
	 */
	public TrainPlan(Object pool)
	{
		super(pool);
		this.trainPool = pool;
	}
	public void newTrain()
	{
	}
	
	public String trainList()
	{
		return null;
	}
	
	public static void main(String[] args)
	{
		
	}

}
