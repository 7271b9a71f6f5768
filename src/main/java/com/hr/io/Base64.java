package com.hr.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @desc Base64 codec for IO Streams
 */

public class Base64
{

	private char[] charTable = null;

	private byte[] decodeTable = null;
	
	public Base64()
    {
        // The 65th character '=' sits at index 64, which encode uses for padding.
        String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
        {
            this.charTable = charset.toCharArray();
        }
        
        // Every byte value starts at -1, so characters outside the alphabet, '=' included, are
        // skipped when decoding.
        this.decodeTable = new byte[256];
        for (int i = 0; i < 256; i++)
        {
            decodeTable[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++)
        {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++)
        {
            decodeTable[i] = (byte) (26 + i - 'a');
        }
        for (int i = '0'; i <= '9'; i++)
        {
            decodeTable[i] = (byte) (52 + i - '0');
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }
	//-----------------------------------------------------------decode-------------------------------------------------------------
    
    /** 
     * decode inptuStream to output stream 
     * @param in
     * @param out
     * @throws IOException
     */
    public void decode(InputStream in,OutputStream out)
    throws IOException
    {
        // Each chunk is decoded on its own, so the buffer is filled before it is decoded and a
        // chunk holds whole 4-character groups; only the last one may be shorter. Characters that
        // decode skips (line breaks, spaces) are not kept in the buffer.
        int bufferSize = IOConstants.BASE64_CHAR_BUFFER_SIZE;
        byte[] b = new byte[bufferSize];
        int bytesRead = -1;
        int filled = 0;
        while( (bytesRead=in.read(b, filled, bufferSize - filled)) != -1 )
        {
            int end = filled + bytesRead;
            for( int i = filled; i < end; i++ )
            {
                if( decodeTable[b[i]&0xFF] >= 0 || b[i] == '=' )
                {
                    b[filled++] = b[i];
                }
            }
            if( filled == bufferSize )
            {
                out.write(decode(new String(b,0,filled)));
                filled = 0;
            }
        }
        if( filled > 0 )
        {
            out.write(decode(new String(b,0,filled)));
        }
    }
    
    /**
     * Decodes Base64 data into octects
     * 
     * @param in
     *            input String data to be decoded
     * @return byte[] a newly-allocated byte array containing the decoded bytes.
     */
    public byte[] decode(String in) throws IOException
    {
        if( in == null || in.length() == 0)
        {
            // Empty input gives null, not an empty array.
            return null;
        }
        
        char[] data = in.toCharArray();
        // Only the characters that decode, '=' included, are counted: line breaks and spaces are skipped.
        int count = 0;
        for ( int i = 0; i < data.length; i++ )
        {
            if ( decodeTable[data[i]&0xFF] >= 0 || data[i] == '=' )
            {
                data[count++] = data[i];
            }
        }
        // Expected byte count: "QUJD" gives 3, "QUI=" gives 3-1=2, and "QQ==" gives 3-2=1.
        int len = ((count + 3) / 4) * 3;
        
        if( count > 0 && data[count -1] == '=')
        {
            len--;
        }
        if( count > 1 && data[count -2] == '=')
        {
            len--;
        }
        
        byte[] out = new byte[len];

        int shift = 0; // # of excess bits stored in accum
        int accum = 0; // excess bits
        int index = 0;

        // we now go through the counted characters (NOT using the 'padding length')
        for ( int i = 0; i < count; i++ )
        {
            // Masking keeps the table index within 0..255.
            int value = decodeTable[data[i]&0xFF];
            if ( value >= 0 )
            { // ignore invalid data.
                accum <<= 6;
                shift += 6;
                accum |= value;
                if ( shift >= 8 )
                {
                    shift -= 8;
                    // A byte is emitted once 8 bits are available; leftover bits stay in accum for
                    // the next character.
                    out[index++] = (byte) ((accum >> shift) & 0xff);
                }
            }
        }
        // Any mismatch between valid characters and the padding-based length throws a
        // RuntimeException, not an IOException.
        if ( index != out.length )
        {
            throw new RuntimeException("Invalid data length");
        }

        return out;
    }

    //-----------------------------------------------------------encode-------------------------------------------------
    
    /**
     * encode InputStream to OutputStream
     * @param in
     * @param out
     * @throws IOException
     */
    public void encode(InputStream in, OutputStream out)
    throws IOException
    {
        // Each chunk is encoded separately, so the buffer (a multiple of 3 bytes) is filled before
        // it is encoded and '=' padding can only end the last chunk.
        int bufferSize = IOConstants.BASE64_BYTE_BUFFER_SIZE;
        byte[] b = new byte[bufferSize];
        int bytesRead = -1;
        int filled = 0;
        while( (bytesRead=in.read(b, filled, bufferSize - filled))!=-1 )
        {
            filled += bytesRead;
            if( filled == bufferSize )
            {
                encode(b, out);
                filled = 0;
            }
        }
        encode(java.util.Arrays.copyOf(b, filled), out);
    }
	/**
	 * 把三个字节编码为四个编码字符
	 * @param bytes
	 * @return
	 */
	public String encode(byte[] bytes){
		if(bytes==null){
			return null;
		}
		int length=bytes.length;
	    // Empty input gives an empty string.
	    if ( length == 0 )
	    {
	        return "";
	    }

	    // 4 input bytes give ((4+2)/3)*4 = 8 characters.
	    int newlength = ( (length + 2) / 3) * 4;
	    char[] out=new char[newlength];
	    
	    int i=0;
	    int index=0;
		for(i=0;i<length;i+=3){
			// The mask stops negative bytes from sign-extending into the upper bits.
			int bits=bytes[i]&0xff;
			boolean second=false;
			boolean third=false;
			bits<<=8;
			if(i+1<length){
				bits|=bytes[i+1]&0xff;
				second=true;
			}
			bits<<=8;
			if(i+2<length)	{
				bits|=bytes[i+2]&0xff;
				third=true;
			}
			// Missing second or third bytes map to index 64, the '=' pad.
			out[index+3]=charTable[third?(bits&0x3f):64];
			bits>>=6;
			out[index+2]=charTable[second?(bits&0x3f):64];
			bits>>=6;
			out[index+1]=charTable[bits&0x3f];
			bits>>=6;
			out[index]=charTable[bits&0x3f];
			index+=4;
		}
		//out 数组是不允许增删内容的，所以要new一个String来衔接他的内容
		return new String(out);
	}

	/**
	 * encode bytes into OutputStream
	 * @param in byte array  to encode
	 * @param out outpuStream to store encoding data
	 * @throws IOException 
	 */
	public void encode(byte[] in,OutputStream out) throws IOException{
		out.write(encode(in).getBytes());
	}
}
