// Stand-in for com.fr.web.core.DynamicReportPages (an outside reporting engine that no registry serves).
package com.fr.web.core;

public interface DynamicReportPages {
}
