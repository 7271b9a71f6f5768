package com.hr.reporttab;

/**
 * Raised by Report.execReport when a template is missing or cannot be parsed, or its pages
 * cannot be generated or written.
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
