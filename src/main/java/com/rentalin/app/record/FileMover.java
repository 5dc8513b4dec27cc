/*
 * Copies an input stream into the file at the destination path in 1 KB chunks, creating or
 * overwriting that file.
 */
package com.rentalin.app.record;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileMover {
	InputStream inputStream;
	String destination;

	public FileMover(InputStream is, String dest) {
		this.inputStream = is;
		this.destination = dest;
	}

	public void moveIt() throws IOException {
		File moveFile = new File(destination);

		OutputStream out = new BufferedOutputStream(new FileOutputStream(moveFile));

		byte[] buf = new byte[1024];
		int len;
		try {
			// Reads until read returns -1; only the output stream is closed here, and the caller's
			// input stream stays open.
			while ((len = inputStream.read(buf)) >= 0) {
				out.write(buf, 0, len);
			}
			out.flush();
		} finally {
			out.close();
		}
	}
}
