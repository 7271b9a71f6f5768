/*
 * Stores seven header values in an array indexed in step with NAMES, which HRMessage uses as the
 * element names when it writes and reads the SOAP header.
 */
package com.hr.message;

/**
 * 公文交换消息的 SOAP 头：标题、时间、发送节点、接收节点、类型、版本、跟踪号
 */
public class HRHeader {
	/**
	 * Order matters, because each accessor below uses the index of its name here; e.g. To is index
	 * 3.
	 */
	static final String[] NAMES = { "Title", "Timestamp", "From", "To", "ContentType", "ContentVersion", "TraceNumber" };

	/**
	 * Package-visible so HRMessage can loop over all the slots; unset entries stay null and are
	 * not written.
	 */
	final String[] values = new String[NAMES.length];

	String get(int i) {
		return values[i];
	}

	public String getTitle() { return get(0); }
	public void setTitle(String v) { values[0] = v; }
	public String getTimestamp() { return get(1); }
	public void setTimestamp(String v) { values[1] = v; }
	public String getFrom() { return get(2); }
	public void setFrom(String v) { values[2] = v; }
	public String getTo() { return get(3); }
	public void setTo(String v) { values[3] = v; }
	public String getContentType() { return get(4); }
	public void setContentType(String v) { values[4] = v; }
	public String getContentVersion() { return get(5); }
	public void setContentVersion(String v) { values[5] = v; }
	public String getTraceNumber() { return get(6); }
	public void setTraceNumber(String v) { values[6] = v; }
}
