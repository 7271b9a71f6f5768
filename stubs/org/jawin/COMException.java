// Stand-in for org.jawin.COMException (Jawin, a Windows COM bridge that cannot run here).
package org.jawin;

public class COMException extends Exception {

	public COMException(String message) {
		super(message);
	}
}
