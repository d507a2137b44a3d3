package com.dalteria.ads.adapter;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

public class DelegatingServletOutputStream extends ServletOutputStream {

	/**
	 * The target output stream
	 */
	private final OutputStream targetStream;
	
	public DelegatingServletOutputStream(OutputStream targetStream) {
		this.targetStream = targetStream;
	}

	/**
	 * Returns the target output stream
	 */
	public final OutputStream getTargetStream() {
		return this.targetStream;
	}

	@Override
	public void write(int i) throws IOException {
		this.targetStream.write(i);
	}
	
    /**
     * Flush the target {@link OutputStream}.
     */
    @Override
    public void flush() throws IOException {
        super.flush();
        this.targetStream.flush();
    }

    /**
     * Close the target {@link OutputStream}.
     */
    @Override
    public void close() throws IOException {
        super.close();
        this.targetStream.close();
    }	
}
