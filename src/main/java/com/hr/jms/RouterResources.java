/*
 * Reads node entries from the shared jms.properties. getNodeName looks up node.<id>, and
 * getAllNodeIdArry returns every id after the node. prefix, sorted as strings, so node.10 comes
 * before node.2.
 */
package com.hr.jms;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 公文交换的节点表：jms.properties 中的 node.节点号=节点名称
 */
public class RouterResources {

	public static String getNodeName(String nodeId) {
		return Resources.getProperties().getProperty("node." + nodeId);
	}

	public static String[] getAllNodeIdArry() {
		Properties p = Resources.getProperties();
		ArrayList ids = new ArrayList();
		for (Enumeration en = p.propertyNames(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			if (key.startsWith("node."))
				ids.add(key.substring(5));
		}
		java.util.Collections.sort(ids);
		return (String[]) ids.toArray(new String[ids.size()]);
	}
}
