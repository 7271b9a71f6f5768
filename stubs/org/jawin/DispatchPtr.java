// Stand-in for org.jawin.DispatchPtr (Jawin, a Windows COM bridge). There is no COM server (Word, RTX,
// the other COM objects) here. This plain stand-in is an object whose properties are what was put
// into it: get returns a property put before, or else a child object (kept under that name); invoke
// and invokeN return a new child object; an object read as text (a count, a font size, a selection's
// text) is empty. So the callers' code runs to its end, but no document, image or message is made.
package org.jawin;

import java.util.HashMap;
import java.util.Map;

public class DispatchPtr {

	private final Map<String, Object> properties = new HashMap<String, Object>();

	public DispatchPtr(String progId) throws COMException {
	}

	public DispatchPtr(GUID clsid) throws COMException {
	}

	private DispatchPtr() {
	}

	public Object get(String name) throws COMException {
		Object value = properties.get(name.toLowerCase());
		if (value == null) {
			value = new DispatchPtr();
			properties.put(name.toLowerCase(), value);
		}
		return value;
	}

	public void put(String name, Object value) throws COMException {
		properties.put(name.toLowerCase(), value);
	}

	public Object invoke(String name, Object... args) throws COMException {
		return new DispatchPtr();
	}

	public Object invokeN(String name, Object[] args) throws COMException {
		return new DispatchPtr();
	}

	public void close() throws COMException {
	}

	public String toString() {
		return "";
	}
}
