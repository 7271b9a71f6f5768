/*
 * Fetches the body of an HTTP URL as a string through HttpURLConnection. getResponseText collects
 * raw bytes and decodes them once at the end, rethrowing any failure. getResponseTextbak reads
 * line by line and prints errors instead, returning whatever text it read.
 */
package com.hr.html;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HRHTTPClient
{
	public static String getResponseText( String url ) throws Exception
	{
		URL httpurl = new URL(url);

		HttpURLConnection httpconn = (HttpURLConnection)httpurl.openConnection();
		java.io.ByteArrayOutputStream out = null;
		java.io.InputStream in = null;
		try
		{
			out = new java.io.ByteArrayOutputStream();
			int buflen=8192;
			byte buf[]=new byte[ buflen];
			in = httpconn.getInputStream();
			// read returns -1 at end of stream, so the n<=0 check below is what ends the loop.
			while( in.available()!=-1 )
			{
				int n=in.read(buf, 0, buflen );
				if( n<=0 )
				{
					break;
				}
				out.write( buf,0,n);
			}
			// Decoding only after every byte is collected keeps multibyte characters intact when
			// they are split across 8192-byte reads; toString() uses the platform default charset.
			return out.toString();
		}
		catch( Exception ex )
		{
			throw ex;
		}
		finally
		{
			// If getInputStream threw, in is still null, and the catch around close absorbs the
			// resulting exception.
			try{ in.close(); }catch(Exception ex){}
			try{ out.close(); }catch(Exception ex){}
			try{ httpconn.disconnect(); }catch(Exception ex){}
		}
	}
	public static String getResponseTextbak( String url ) throws Exception
	{
		URL httpurl = new URL(url);

		HttpURLConnection httpconn = (HttpURLConnection)httpurl.openConnection();
		StringBuffer html = new StringBuffer();
		BufferedReader br=null;
		int len=0;
		try
		{
			br = new BufferedReader(new InputStreamReader(httpconn.getInputStream()));
			String str = null;
			while( true )
			{
				str = br.readLine();
				if( str==null )
					break;
				// Every line gets CRLF appended whatever its original terminator was.
				str = str+"\r\n";
				len += str.length();
				html.append( str );
		    }
		}
		catch( Exception ex )
		{
			// The exception is printed, not rethrown, so the caller gets the text read so far.
			ex.printStackTrace();
		}
		finally
		{
			try{ br.close(); }catch(Exception ex){}
		    try{ httpconn.disconnect(); }catch(Exception ex){}
		}
		return html.toString();
	}

	public static void main( String[] args ) throws Exception
	{
		String url = "http://203.0.113.13/RunOffice/getGWFormHtml.jsp?gwSign=1:16187:7:2009:64";
		String html = getResponseText( url );
		System.out.println( html );
	 }


}
