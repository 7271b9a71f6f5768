package com.hr.util;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The program's pages and redirects (DownFile.downHttpFile) send their query strings in GBK, the charset of the
 * platform the code was written for. Jetty 9.4 reads a query string as UTF-8 unless this request attribute names
 * another charset before the parameters are first read; other containers keep it as a plain attribute.
 */
public class GbkQueryFilter implements Filter {

	public void init(FilterConfig config) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		request.setAttribute("org.eclipse.jetty.server.Request.queryEncoding", "GBK");
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
