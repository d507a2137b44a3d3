package com.dalteria.ads.adapter;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * {@link ServletInputStream} implementation that reads from a delegate {@link InputStream}
 */
public class DelegatingServletInputStream extends ServletInputStream {
	/** The source {@link InputStream} */
	private final InputStream sourceStream;

	/**
	 * Construct a new DelegatingServletInputStream wrapping the given source {@link InputStream}
	 * @param sourceStream the stream to read from
	 */
	public DelegatingServletInputStream(InputStream sourceStream) {
		this.sourceStream = sourceStream;
	}	
	
    /**
     * Return the underlying source {@link InputStream}.
     */
    public final InputStream getSourceStream() {
        return this.sourceStream;
    }

	@Override
	public int read() throws IOException {
		return sourceStream.read();
	}

	/**
	 * Close the delegate {@link InputStream}.
	 */
	@Override
	public void close() throws IOException {
		super.close();
		sourceStream.close();
	}
}
