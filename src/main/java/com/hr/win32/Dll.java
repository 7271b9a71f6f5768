/*
 * Runs one call to method enc on COM object encry.toEn with two fixed string arguments and prints
 * the result, or 'error' if the call throws.
 */
package com.hr.win32;

import org.jawin.COMException;
import org.jawin.DispatchPtr;
import org.jawin.win32.Ole32;

/**
 * Calls the COM object encry.toEn from the command line.
 */
public class Dll {
	
	public static void main(String[] args) throws Exception {
		
		Ole32.CoInitialize();
		DispatchPtr dPtr = new DispatchPtr("encry.toEn");
		Object[] arr = { "sfs", "1" };
		try {
			System.out.println(dPtr.invokeN("enc", arr));
		} catch (Exception ex) {
			System.out.println("error");
		} finally {
			
			if (dPtr != null) {
				try {
					dPtr.close();
				} catch (COMException e) {
					e.printStackTrace();
					throw e;
				} finally {
					// COM is uninitialized after the pointer is closed, even when close fails.
					Ole32.CoUninitialize();
				}
			}
			
		}
		
	}
	
}
