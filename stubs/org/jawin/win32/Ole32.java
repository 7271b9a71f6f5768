// Stand-in for org.jawin.win32.Ole32 (Jawin, a Windows COM bridge). There is no COM library to
// set up here, so both calls do nothing (see DispatchPtr).
package org.jawin.win32;

import org.jawin.COMException;

public class Ole32 {

	public static void CoInitialize() throws COMException {
	}

	public static void CoUninitialize() throws COMException {
	}
}
