package com.zallador.xbridge.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads byte lines without decoding characters.
 */
public class BufferedLineInputStream extends BufferedInputStream
{

	// ****************
	// constructor
	public	BufferedLineInputStream( InputStream in )
	{
		super( in );
	}// BufferedLineInputStream(in)

	// ****************
	// method
	// imitate readLine from BufferedReader, using an array of byte
	public int	readLine( byte[] data, int offset, int max ) throws IOException
	{
		// The caller must make sure data has room for max bytes from offset.
		if ( max <= 0 )
			return 0;
		int totRead = 0;
		int val;
		int lastChar = 0;
		while( (val = read()) != -1 ) {
			data[offset++] = (byte)val;
			totRead++;
			// The line feed is kept in the returned bytes, and a carriage return is not removed.
			// For "ab\ncd", the call returns 3 bytes: a, b, \n.
			if( val == 10 ) {	// (lf)
				break;
			}
			else if (totRead == max) {
				break;
			}
		}
		// Returns -1 only when the stream ends before any byte is read. A last line without a line
		// feed still returns its length.
		if ( totRead <= 0 )
			return -1;	// end of stream
		return totRead;
	}// readLine( data, offset, max )

}// class BufferedLineInputStream
