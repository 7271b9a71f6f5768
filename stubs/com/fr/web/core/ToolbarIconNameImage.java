// Stand-in for com.fr.web.core.ToolbarIconNameImage (an outside reporting engine that no registry serves).
package com.fr.web.core;

public interface ToolbarIconNameImage {

	String getIconName();
}
