/*
 * Abstract DataInputStream base that MJPEG frame readers extend.
 */
package com.torralio.mjpeg;

import java.io.DataInputStream;
import java.io.InputStream;

public abstract class MjpegInputStream extends DataInputStream {

    public MjpegInputStream(InputStream in) {
        super(in);
    }

}
