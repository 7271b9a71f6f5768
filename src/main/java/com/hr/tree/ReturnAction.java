/*
 * Holds only a main that builds an instance and nothing else.
 */
package com.hr.tree;

public class ReturnAction
{

	
	public static void main(String[] args)
    {
        ReturnAction ra=new ReturnAction();
    }
}
