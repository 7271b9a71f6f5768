// Stand-in for org.jawin.DispatchPtr (Jawin, a Windows COM bridge). There is no COM server (Word, RTX,
// the other COM objects) here. This plain stand-in is an object whose properties are what was put
// into it: get returns a property put before, or else a child object (kept under that name), and a
// collection's Count is 1, so the code that walks a document's frames, tables, rows, cells or bookmarks
// meets one item; invoke and invokeN return a new child object from the members that hand one back (a
// collection's Add, Open and Item, a table's Cell), and nothing (null, as an empty COM result) from every
// other member, since no host computes a value; an object read as text (a font size, a selection's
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
			value = name.equalsIgnoreCase("count") ? Integer.valueOf(1) : new DispatchPtr();
			properties.put(name.toLowerCase(), value);
		}
		return value;
	}

	public void put(String name, Object value) throws COMException {
		properties.put(name.toLowerCase(), value);
	}

	public Object invoke(String name, Object... args) throws COMException {
		return name.matches("(?i)add|open|item|cell") ? new DispatchPtr() : null;
	}

	public Object invokeN(String name, Object[] args) throws COMException {
		return invoke(name, args);
	}

	public void close() throws COMException {
	}

	public String toString() {
		return "";
	}
}
