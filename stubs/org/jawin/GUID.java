// Stand-in for org.jawin.GUID (Jawin, a Windows COM bridge that cannot run here).
package org.jawin;

public class GUID {

	private final String guid;

	public GUID(String guid) {
		this.guid = guid;
	}

	public String toString() {
		return guid;
	}
}
