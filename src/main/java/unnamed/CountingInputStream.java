/*
 * Tee stream: bytes come from the wrapped stream, and every successful read also writes them to
 * copy. copy therefore holds exactly what the reader took through these two methods.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes a response body through and writes every byte read into copy as well (the page buffer
 * that is later saved as the page cache).
 */
class CountingInputStream extends FilterInputStream
{
	private final OutputStream copy;

	CountingInputStream(HttpFetcher owner, InputStream in, OutputStream copy)
	{
		super(in);
		this.copy = copy;
	}

	@Override
	public int read() throws IOException
	{
		int b = in.read();
		// -1 marks the end of the stream and is not written.
		if(b >= 0)
			copy.write(b);
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		int n = in.read(buffer, offset, length);
		// Only a positive count is copied; 0 or -1 writes nothing.
		if(n > 0)
			copy.write(buffer, offset, n);
		return n;
	}
}
