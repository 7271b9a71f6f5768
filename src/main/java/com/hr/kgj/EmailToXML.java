/*
 * Defines an abstract contract that reads received mails, or mails flagged in a hidden file, as
 * XML and sends a mail described by XML. newInstance is the factory and always returns
 * EmailToXMLDBImpl. A static helper Base64-encodes an input stream into an output stream.
 */
package com.hr.kgj;

import com.sun.mail.util.BASE64EncoderStream;

import java.io.InputStream;
import java.io.OutputStream;

public  abstract class EmailToXML
{
    /**
     * @param userName
     *            用户名
     * @param receiveStart
     *            获取邮件起始位
     * @param receiveEnd
     *            获取邮件结束为
     * @return 邮件信息的xml
     * @throws Exception
     */

    abstract public String getReceiveMails( String userName, int receiveStart,
            int receiveEnd ) throws Exception;

    /**
     * 获取在隐藏文件标示的邮件
     * 
     * @param userName
     *            用户
     * @return 邮件信息的XML
     * @throws Exception
     */
    abstract public String getMailInfo( String userName ) throws Exception;

    abstract public void sendMail( String user, String xml ) throws Exception;

    /**
     * 创建默认实现
     */
    public static EmailToXML newInstance()
    {
        
            // Every caller of the factory gets the database-backed implementation.
            return new EmailToXMLDBImpl();
        
       
    }

    /**
     * 将输入流的内容以BASE64编码写入输出流
     * 
     * @param fin
     *            输入流
     * @param fout
     *            输出流
     * @throws Exception
     */

    static public void EncoderFile( InputStream fin, OutputStream fout )
            throws Exception
    {
        BASE64EncoderStream base64 = null;
        try
        {
            // The encoder wraps fout, so closing it in the finally block also closes fout.
            base64 = new BASE64EncoderStream( fout );
            int bufferSize = 4096;
            byte buf[] = new byte[bufferSize];
            while( fin.available() != -1 )
            {
                // Up to 4096 bytes are read at a time; a negative count means end of stream, and
                // the remaining encoded bytes are then flushed before the loop exits.
                int n = fin.read( buf, 0, bufferSize );
                if( n < 0 )
                {
                    // write last data
                    base64.flush();
                    break;
                }
                base64.write( buf, 0, n );
            }
        }
        catch( Exception ex )
        {
            // A failure is rethrown after the finally block closes the encoder; any error raised
            // while closing is ignored.
            throw ex;
        }
        finally
        {
            try
            {
                if( base64 != null )
                    base64.close();
            }
            catch( Exception ex1 )
            {
                
            }
        }

    }
}
