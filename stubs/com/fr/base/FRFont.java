// Stand-in for com.fr.base.FRFont (an outside reporting engine that no registry serves).
package com.fr.base;

import java.awt.Font;

public class FRFont extends Font {

	public FRFont(String name, int style, int size) {
		super(name, style, size);
	}
}
