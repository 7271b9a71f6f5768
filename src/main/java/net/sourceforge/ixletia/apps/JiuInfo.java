/*
 * Constants describing the library; JIU_VERSION joins the three numbers of JIU_NUMERICAL_VERSION
 * with dots.
 */
package net.sourceforge.ixletia.apps;

/**
*  General information about JIU.
*/
public interface JiuInfo {
	int[] JIU_NUMERICAL_VERSION = { 0, 14, 3 };
	String JIU_VERSION = "" + JIU_NUMERICAL_VERSION[0] + "." + JIU_NUMERICAL_VERSION[1] +
				 "." + JIU_NUMERICAL_VERSION[2] + "";
	String JIU_HOMEPAGE ="http://ixletia.sourceforge.net/";
	
	String JIU_FEEDBACK_ADDRESS ="http://sourceforge.net/forum/forum.php?forum_id=51534";
}
