// Stand-in for com.fr.report.local.Inter (an outside reporting engine that no registry serves).
package com.fr.report.local;

public class Inter {

	/** No translations are shipped, so the key is the text. */
	public static String getLocText(String key) {
		return key;
	}
}
