// Stand-in for com.fr.web.core.WebUtils (an outside reporting engine that no registry serves).
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;

public class WebUtils {

	/** Templates have no parameters here, so the request is handed on as it is. */
	public static HttpServletRequest createReportletRequest(HttpServletRequest request,
			String encoding) {
		return request;
	}

	public static String createResourceURL(String base, String resource) {
		return base + resource;
	}
}
