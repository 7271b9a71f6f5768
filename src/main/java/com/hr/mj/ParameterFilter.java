/*
 * A servlet filter that sets the request encoding to GBK and then scans every request parameter
 * value. If any value contains '<', '>' or a single quote, it logs the request URI with its query
 * string and redirects to null.htm under the context path. In that case the rest of the chain is
 * not run; otherwise the request passes on unchanged.
 */
package com.hr.mj;

import com.hr.util.IncString;
import com.hr.util.Log;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ParameterFilter implements Filter {
    BgypAdmin bgyp = null;

    public ParameterFilter() {
        bgyp = new BgypAdmin(null);
    }

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public boolean filterParm(String parmvalue) {
        boolean bool = false;
        // Lowercasing does not change any of the three characters tested. A null argument throws,
        // so doFilter passes only formatNull values that are non-empty.
        parmvalue = parmvalue.toLowerCase();
        if (parmvalue.indexOf("<") != -1 || parmvalue.indexOf(">") != -1 ||
                parmvalue.indexOf("'") != -1) {
            bool = true;
        }
        return bool;
    }

    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) throws IOException,
            ServletException {
        // The encoding has to be set before the first getParameter call, because the container
        // decodes parameters only once.
        request.setCharacterEncoding("GBK");
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        Enumeration en = httpRequest.getParameterNames();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            // getParameter returns only the first value of a multi-valued parameter, so that is
            // the only value checked.
            String value = IncString.formatNull(httpRequest.getParameter(key));
            if (value != null && value.length() > 0) {
                if (filterParm(value)) {
                    Log.debug(getHttpFullPath(httpRequest));
                    httpResponse.sendRedirect(httpRequest.getContextPath()
                                              + "/" + "null.htm");
                    // Returning here keeps the chain from running after the redirect has been
                    // sent.
                    return;
                }
            }
        }
        chain.doFilter(request, response);
    }

    public String getHttpFullPath(HttpServletRequest request) {
        String httpurl = "";
        // The URI is logged with "?" and the query string appended when a query string is present.
        String url = request.getRequestURI();
        String queryString = request.getQueryString();
        httpurl = httpurl + url;
        if (queryString != null) {
            httpurl = httpurl + "?" + queryString;
        }
        return httpurl;
    }

    public void destroy() {
    }


    public static void main(String[] args) {
    }

}
