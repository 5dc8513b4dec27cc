/*
 * Wraps one TCP connection as a data unit. send writes to the socket, while a reader thread
 * created by the constructor waits for start(), connects, and pushes each chunk it reads first to
 * an optional callback and then along the recv links. When a read fails or the stream ends, the
 * thread closes the socket and reconnects after 500 ms, unless reconnecting is off or deinit() was
 * called. The volatile flags carry connection state between that thread and callers of write(),
 * which wait while no connection is ready.
 */
package com.fenverio.tangram.modules;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenverio.tangram.base.DataUnit;
import com.fenverio.utils.FTRCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TCPClient extends DataUnit {
    /**
     * Read chunk size for the constructors without bufflen; one read delivers at most this many
     * bytes.
     */
    private static final int DEFAULT_BUF_LEN = 1024;
    private volatile boolean isStart;
    private volatile boolean isSocketReady;
    private volatile boolean isConnectError;

    private Socket m_socket = null;
    private final String m_ip;
    private final int m_port;
    private byte[] m_buffer = null;
    private final int m_bufflen;
    private volatile boolean m_exitReadThread;
    private ReadThread m_readThread = null;
    private Runnable m_SayHello;
    private Handler m_handler;
    /**
     * Sees each chunk before the recv links; its return value is how many leading bytes it
     * consumed.
     */
    FTRCallback<Integer> mCallback;
    private boolean isReconnect = true;

    /**
     * The read thread starts here but polls every 100 ms until start() is called, and only then
     * connects; a deinit() before that ends it.
     */
    public TCPClient(Looper looper, String ip, int port, int bufflen, Runnable sayHello) {
        m_ip = ip;
        m_port = port;
        m_bufflen = bufflen;
        m_SayHello = sayHello;
        // sayHello runs on this handler's looper, which is the main looper when none is given.
        m_handler = new Handler(looper);
        if (m_readThread == null ) {
            m_readThread = new ReadThread();
            m_readThread.setName(m_ip + ":" + m_port);
            m_readThread.start();
        }
    }

    public void start() {
        isStart = true;
    }

    public TCPClient(String ip, int port, Runnable sayHello) {
        this(Looper.getMainLooper(),ip, port,DEFAULT_BUF_LEN,sayHello);
    }

    public TCPClient(Looper looper,String ip, int port,  Runnable sayHello) {
        this(looper,ip,port,DEFAULT_BUF_LEN,sayHello);
    }

    /**
     * Closing the socket unblocks the reader: its read then returns -1, and the exit flag sends it
     * to the final branch, which sets isConnectError so waiting writers return -1. The join gives
     * up after one second, and 0 is returned in every case.
     */
    public int deinit() {
        try {
            if( m_socket != null ) {
                m_socket.getOutputStream().flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if( m_readThread != null ) {
            m_readThread.exit();
        }
        if( m_socket != null ) {
            try {
                m_socket.shutdownInput();
                m_socket.shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                m_socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if( m_readThread != null ) {
            try {
                m_readThread.join( 1000 );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Blocks the caller, polling every 100 ms, until a connect succeeds or fails. Returns -1 only
     * on connect failure or once the connection has ended for good, and 0 even if the write
     * itself throws.
     */
    public int write(byte[] data, int length ) {
        while( !isSocketReady && !isConnectError) {
            try {
                Thread.sleep( 100 );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(isConnectError) {
            return -1;
        }
        try {
            OutputStream outputStream = m_socket.getOutputStream();
            outputStream.write( data, 0, length );
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Blocks until data arrives; returns the byte count, or -1 on end of stream, on an IOException
     * or for a socket that never connected.
     */
    public int read(byte[] dat) {
        int rc = -1;
        try {
            if(!m_socket.isConnected()) {
                return -1;
            }
            rc = m_socket.getInputStream().read(dat);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rc;
    }

    /**
     * Outgoing data ends here on the socket instead of being forwarded, so send links set on this
     * unit are not used.
     */
    @Override
    public int send(byte[] data, int length) {
        return write(data, length);
    }

    @Override
    public int recv(byte[] data, int length) {
        return super.recv(data, length);
    }

    private class ReadThread extends Thread {

        public void exit() {
            m_exitReadThread = true;
        }
        /**
         * Makes a new Socket for each attempt, with a 3000 ms connect timeout. Clearing
         * isConnectError first makes writers wait during a retry. A failed connect leaves an
         * unconnected socket, so the next read returns -1 and the loop retries after 500 ms.
         */
        private void newSocket( ) {
            isConnectError=false;
            try {
                m_socket = new Socket();
                InetSocketAddress remoteAddr = new InetSocketAddress( InetAddress.getByName(m_ip), m_port);
                m_socket.setTcpNoDelay( true );
                m_socket.setReuseAddress( true );
                m_socket.connect(remoteAddr, 3000);
            } catch (IOException e) {
                Log.e("TCPClient","connect " + m_ip + ":" + m_port +"timeout");
                isConnectError = true;
                return;
            }
            // Ready is set before sayHello is posted, so a greeting that calls write goes straight
            // through.
            isSocketReady = true;
            try {
                if( m_SayHello != null ) {
                    m_handler.post(m_SayHello);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while( !isStart && !m_exitReadThread) {
                try {
                    Thread.sleep( 100 );
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if( m_exitReadThread ) {
                return;
            }
            m_exitReadThread = false;
            newSocket();

            while( !m_exitReadThread ) {
                int len = -1;
                // One buffer is reused for every read, and the whole-chunk path passes it to recv
                // directly. This works because recv runs synchronously, before the next read
                // overwrites the buffer.
                if( m_buffer == null ) {
                    m_buffer = new byte[ m_bufflen ];
                }
                len = read(m_buffer);
                if( len > 0) {
                    int retlen=0;
                    if(mCallback!=null) {
                        // The callback gets its own copy of the chunk.
                        byte []dat = new byte[len];
                        System.arraycopy(m_buffer, 0, dat,0, len);
                         retlen = mCallback.process(dat, 0, len, 0);
                    }

                    if( retlen != 0 ) { //the callback consumed only the first retlen bytes
                        // For len 10 and retlen 4, bytes 4 to 9 go to recv as a 6-byte array.
                        if( len-retlen >0 ) {
                            byte []dat = new byte[len-retlen];
                            System.arraycopy(m_buffer, retlen, dat, 0, dat.length);
                            recv(dat, dat.length);
                            continue;
                        }
                    }
                    //经过上面的处理还有数据
                    if( len-retlen > 0 ) {
                        // When retlen is 0 the whole chunk is forwarded here; when retlen equals
                        // len nothing is left and nothing is forwarded.
                        recv(m_buffer, len);
                    }

                } else if (len < 0 ) {
                    // Writers wait from here until the reconnect succeeds or fails.
                    isSocketReady = false;
                    if( m_socket.isConnected() ) {
                        try {
                            m_socket.shutdownInput();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            m_socket.shutdownOutput();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        if( !m_socket.isClosed()) {
                            m_socket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if(!m_exitReadThread && isReconnect) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            newSocket();
                        } else {
                            // The connection is over for good: writers get -1 and the loop ends.
                            isConnectError = true;
                            m_exitReadThread = true;
                        }
                    }
                }
            }
            isSocketReady = false;
        }
    }

    public void setCallback(FTRCallback<Integer> callback) {
        this.mCallback = callback;
    }
    /**
     * With false, the next failed read ends the reader thread for good and later writes return -1.
     */
    public void setReConnect(boolean isRe) {
        isReconnect = isRe;
    }

}
