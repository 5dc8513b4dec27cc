/*
 * Copies an input stream into the file at the given path, truncating any existing file, in
 * 1024-byte chunks until read reports end of stream. The output is closed even on error, but the
 * input stream is left for the caller to close.
 */
package com.torralio.mjpeg;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileMover {
    InputStream inputStream;
    String destination;

    public FileMover(InputStream inputStream, String destination) {
        this.inputStream = inputStream;
        this.destination = destination;
    }

    public void moveIt() throws IOException {

        File destFile = new File(destination);

        OutputStream os = new BufferedOutputStream(new FileOutputStream(
                destFile));

        byte[] buffer = new byte[1024];
        int count;
        try {
            while ((count = inputStream.read(buffer)) >= 0) {
                os.write(buffer, 0, count);
            }
            os.flush();
        } finally {
            os.close();
        }
    }

}
