/*
 * writeTo wraps the destination in a FilterOutputStream that forwards each write and then gives
 * the listener the running byte total. The count starts at zero on each writeTo call.
 */
package com.galvivia.journie.android.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/** A multipart entity that reports the bytes written so far while it is sent. */
public class CustomMultiPartEntity extends MultipartEntity {
	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				// Reports the cumulative total, not the chunk size: writes of 4096 and then 100
				// bytes report 4096, then 4196.
				listener.transferred(transferred += len);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++transferred);
			}
		});
	}
}
