// Stand-in for com.fr.web.config.ToolbarManager (an outside reporting engine that no registry serves).
package com.fr.web.config;

public interface ToolbarManager {

	boolean isIconVisible();

	boolean isTextVisible();
}
