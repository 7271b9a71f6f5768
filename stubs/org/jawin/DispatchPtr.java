// Stand-in for org.jawin.DispatchPtr (Jawin, a Windows COM bridge). There is no COM here to host
// Word, RTX or the other COM servers, so creating an object fails with COMException and callers
// take their own error paths. As no instance can be made, the other members are never reached.
package org.jawin;

public class DispatchPtr {

	public DispatchPtr(String progId) throws COMException {
		throw unavailable(progId);
	}

	public DispatchPtr(GUID clsid) throws COMException {
		throw unavailable(String.valueOf(clsid));
	}

	public Object get(String name) throws COMException {
		throw unavailable(name);
	}

	public void put(String name, Object value) throws COMException {
		throw unavailable(name);
	}

	public Object invoke(String name, Object... args) throws COMException {
		throw unavailable(name);
	}

	public Object invokeN(String name, Object[] args) throws COMException {
		throw unavailable(name);
	}

	public void close() throws COMException {
		throw unavailable("close");
	}

	private static COMException unavailable(String what) {
		return new COMException("COM is not available on this platform: " + what);
	}
}
