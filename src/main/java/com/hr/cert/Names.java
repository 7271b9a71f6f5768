/*
 * Wraps a NameItem array and finds entries by short name, returning either the first match or the
 * match at a given zero-based position.
 */
package com.hr.cert;

import java.io.Serializable;

public class Names  implements Serializable{
	NameItem[] names=null;
	public Names(NameItem[] names) {
		this.names = names;
	}

	public NameItem getItem(String name) {
		if (this.names == null) {
			return null;
		} else {
			int i;
			// Skips items whose name is null and stops at the first name that equals the argument.
			for (i = 0;
				 i < this.names.length && (this.names[i].getName() == null ||
										   !this.names[i].getName().equals(name));
				 ++i) {;}
			if (i == this.names.length) {
				return null;
			} else {
				return this.names[i];
			}
		}
	}

	public NameItem getItem(String name
							, int index) {
		if (this.names == null) {
			return null;
		} else {
			int i;
			// Example: with names [CN, OU, CN] and index 1, the first CN lowers index to 0 and the
			// second CN matches, so names[2] is returned. A negative index never reaches 0, so it
			// gives null.
			for (i = 0; i < this.names.length; ++i) {
				if (this.names[i].getName().equals(name)) {
					// zero-based: stop at the index-th match
					if (index-- == 0) {
						break;
					}
				}
			}

			if (i == this.names.length) {
				return null;
			} else {
				return this.names[i];
			}
		}
	}
}
