/*
 * Checked exception carrying a message for failed CMS operations.
 */
package com.hr.cert;

public class CMSException extends Exception{
	public CMSException(String err){
		super(err);
	}
}
