/*
 * Orders MailBean objects for Arrays.sort by subject, send date, sender name or size. A sortDesc
 * of "abs" (any case) sorts ascending; any other value swaps the operands to sort descending.
 */
package com.hr.email;

import java.util.Comparator;

public class MailComparator implements Comparator {
	private String sortAttr = "";

	private String sortDesc = "";

	/**
	 * An unknown sortAttr returns 0 for every pair, so the sort leaves the order unchanged.
	 */
	public int compare(Object o1, Object o2) {
		int compare = 0;
		MailBean bean1 = null;
		MailBean bean2 = null;
		if (sortDesc.equalsIgnoreCase("abs")) {
			bean1 = (MailBean) o1;
			bean2 = (MailBean) o2;
		} else {
			bean2 = (MailBean) o1;
			bean1 = (MailBean) o2;
		}
		if (sortAttr.equalsIgnoreCase("subject")) {
			compare = bean1.getSubject().compareTo(
					bean2.getSubject());
		} else if (sortAttr.equalsIgnoreCase("sendDate")) {
			compare = bean1.getSendDate().compareTo(
					bean2.getSendDate());
		} else if (sortAttr.equalsIgnoreCase("sender")) {
			compare = bean1.getSendPerson().compareTo(
					bean2.getSendPerson());
		} else if (sortAttr.equalsIgnoreCase("size")) {
			// Uses the sign of the difference, so sizes 1.5 and 1.2 give 1 rather than a truncated
			// 0.
			double temp = bean1.getMailSize()
					- bean2.getMailSize();
			if (temp < 0) {
				compare = -1;
			} else if (temp > 0) {
				compare = 1;
			}
		}
		return compare;
	}

	public MailComparator(String sortAttr, String sortDesc) {
		this.sortAttr = sortAttr;
		this.sortDesc = sortDesc;
	}
}
