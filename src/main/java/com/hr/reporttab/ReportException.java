package com.hr.reporttab;

/**
 * Raised by Report.execReport when a template is missing or cannot be parsed.
 */
public class ReportException extends Exception
{
	public ReportException(String message)
	{
		super(message);
	}

	public ReportException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
