/*
 * A servlet filter that prints each request's servlet path to standard output and then passes the
 * request and response on unchanged. init and destroy do nothing, and the filter holds no state
 * between requests.
 */
package com.hr.test;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class MyFilter
    implements Filter
{
    public void destroy()
    {
    }

    /**
     * Logs the servlet path and hands the request on to the rest of the chain.
     */
    public void doFilter(ServletRequest servletRequest,
                         ServletResponse servletResponse,
                         FilterChain filterChain) throws ServletException,
        IOException
    {
        // The cast assumes an HTTP request; any other request raises ClassCastException before the
        // chain runs.
        HttpServletRequest _request = (HttpServletRequest) servletRequest;
        System.out.println(_request.getServletPath());
        filterChain.doFilter(servletRequest, servletResponse);
    }

    public void init(FilterConfig filterConfig) throws ServletException
    {
    }

    public static void main(String[] args)
    {
    }
}
