// Stand-in for com.fr.report.FloatElement (an outside reporting engine that no registry serves).
package com.fr.report;

import com.fr.report.hyperlink.Hyperlink;

public interface FloatElement {

	Object getValue();

	Hyperlink getHyperlink();
}
