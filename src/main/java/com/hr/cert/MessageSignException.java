/*
 * Checked exception carrying a message and an integer error code, which defaults to -1.
 */
package com.hr.cert;

public class MessageSignException extends Exception {

	int errorcode = -1; 

	public MessageSignException() {
	}

	public MessageSignException(String err, int ret) {
		super(err);
		errorcode = ret;
	}
    
}
