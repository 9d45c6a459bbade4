package electric.servlet.util;

import electric.util.io.Streams;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the body of a servlet response with its content length. A reply to a HEAD request
 * gets the length but no body.
 */

public final class HTTPServletUtil
{
	/**
	 * This size is shared by all callers and applies to copies started after it is set.
	 */
	private static int bufferSize = 8192;

	/**
	 * Sets the size of the buffer through which a body is copied from a stream.
	 */

	public static void setBufferSize( int size )
	{
		bufferSize = size;
	}

	public static void writeContent( HttpServletRequest request, HttpServletResponse response, byte[] content )
		throws IOException
	{
		response.setContentLength( content.length );
		// A HEAD reply gets the content length but no body. The method name is compared
		// case-sensitively, as HTTP defines it.
		if ( !request.getMethod().equals( "HEAD" ) )
			response.getOutputStream().write( content );
	}

	/**
	 * Copies length bytes of the stream, or all of it if length is -1, as the body.
	 */

	public static void writeContent( HttpServletRequest request, HttpServletResponse response, InputStream in, int length )
		throws IOException
	{
		// A length of -1 sets no Content-Length header.
		if ( length >= 0 )
			response.setContentLength( length );

		// For HEAD, the stream is not read at all.
		if ( !request.getMethod().equals( "HEAD" ) )
			Streams.copy( in, response.getOutputStream(), length, bufferSize );
	}
}
