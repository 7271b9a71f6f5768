// Stand-in for com.fr.report.hyperlink.Hyperlink (an outside reporting engine that no registry serves).
package com.fr.report.hyperlink;

public interface Hyperlink {

	String getTargetFrame();
}
