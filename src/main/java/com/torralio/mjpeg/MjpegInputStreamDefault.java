/*
 * Reads one JPEG frame at a time from a multipart MJPEG body and decodes it to a Bitmap.
 * readMjpegFrame marks the buffered stream and scans for the JPEG start marker to measure the part
 * header. It takes the frame length from Content-Length or, failing that, from a scan for the end
 * marker. Then it rewinds, skips the header and reads exactly that many bytes.
 */
package com.torralio.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MjpegInputStreamDefault extends MjpegInputStream {

    private final byte[] SOI_MARKER = { (byte) 0xFF, (byte) 0xD8 };
    private final byte[] EOF_MARKER = { (byte) 0xFF, (byte) 0xD9 };
	private final String CONTENT_LENGTH = "Content-Length";
	private final static int HEADER_MAX_LENGTH = 100;
	/**
	 * This value is both the buffer size and the mark limit, so every scan and rewind stays within
	 * 40100 bytes.
	 */
	private final static int FRAME_MAX_LENGTH = 40000 + HEADER_MAX_LENGTH;
	private int mContentLength = -1;


	 static class FlushedInputStream extends FilterInputStream {
        @SuppressWarnings("unused")
		public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            // Keeps skipping until n bytes are gone, reading a single byte when the wrapped skip
            // makes no progress, and stops early only at end of stream.
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                  int b = read();
                  if (b < 0) {
                    break;  // we reached EOF
                  } else {
                    bytesSkipped = 1; // we read one byte
                  }
               }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

	MjpegInputStreamDefault(InputStream in) {
        super(new BufferedInputStream(in, FRAME_MAX_LENGTH));
    }

    /**
     * Returns how many bytes were consumed up to and including the last byte of sequence, e.g.
     * "ab\r\n" then FF D8 gives 6. It returns -1 if the sequence is not found within
     * FRAME_MAX_LENGTH bytes, and readUnsignedByte throws EOFException if the stream ends first.
     */
    private int getEndOfSeqeunce(DataInputStream in, byte[] sequence) throws IOException {
        int seqIndex = 0;
        byte c;
        for(int i=0; i < FRAME_MAX_LENGTH; i++) {
            c = (byte) in.readUnsignedByte();
            if(c == sequence[seqIndex]) {
                seqIndex++;
                if(seqIndex == sequence.length) {
                    return i + 1;
                }
            }
            else {
                seqIndex = 0;
            }
        }
        return -1;
    }

    private int getStartOfSequence(DataInputStream in, byte[] sequence) throws IOException {
        int end = getEndOfSeqeunce(in, sequence);
        return (end < 0) ? (-1) : (end - sequence.length);
    }

    // Check the Props and attempt to retrieve the Content Length
	private int parseContentLength(byte[] headerBytes) throws IOException, NumberFormatException{
		ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);
		Properties props = new Properties();
        // Properties accepts ':' as a separator, so a line "Content-Length: 5000" gives 5000. A
        // missing header makes parseInt(null) throw NumberFormatException, which the caller uses
        // as its fallback signal.
        props.load(headerIn);
        return Integer.parseInt(props.getProperty(CONTENT_LENGTH));
	}

    private byte[] readFrameData(int length) throws IOException {
        // Reads exactly length bytes in 8 KiB pieces, so an early end throws EOFException instead
        // of returning a short frame.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, FRAME_MAX_LENGTH));
        byte[] buffer = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int count = read(buffer, 0, Math.min(buffer.length, remaining));
            if (count < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

     Bitmap readMjpegFrame() throws IOException {
         mark(FRAME_MAX_LENGTH);
         int headerLen = getStartOfSequence(this, SOI_MARKER);
         reset();
         if (headerLen < 0) {
             throw new IOException("Start of frame not found");
         }
         byte[] header = new byte[headerLen];
         readFully(header);
         try {
             mContentLength = parseContentLength(header);
         } catch(NumberFormatException nfe) {
             // The stream sits just after the header here, so the count runs from the start marker
             // through the end marker, which covers the whole JPEG.
             mContentLength = getEndOfSeqeunce(this, EOF_MARKER);
         }
         // Rewinds to the mark again so the header can be skipped and the frame read from its
         // start marker.
         reset();
         if (mContentLength < 0) {
             throw new IOException("Invalid frame length: " + mContentLength);
         }
         skipBytes(headerLen);
         byte[] frameData = readFrameData(mContentLength);

		 BitmapFactory.Options options = new BitmapFactory.Options();
		 options.inPurgeable = true;
		 options.inInputShareable = true;
		 options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		 options.inTempStorage = new byte[20 * 1024];

		 return BitmapFactory.decodeStream(new ByteArrayInputStream(frameData), null, options);
	}

}
