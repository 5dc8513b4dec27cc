package com.rentalin.app.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * TCP link to the camera (Constants.CAMERA_IP : Constants.CAMERA_PORT) for the WiFi name and
 * password and the firmware upgrade. All socket reads and writes happen on this thread; Send and
 * SendFirmware only queue their job.
 *
 * Each device reply goes to the handler as a Message whose obj is the reply text. Its what comes
 * from the last thing sent: nothing yet (the version the device sends on connect) 0, "sSSID" or
 * "sPWD" 4, "sUPGRADE" 1, the firmware bytes 2. One reply is taken per thing sent; further
 * replies are only logged, so 1 and 2 never come unasked.
 */
public class SocThread extends Thread {
    private static final String TAG = "SocThread";

    private static final int WHAT_VERSION = 0;
    private static final int WHAT_UPGRADE_READY = 1;
    private static final int WHAT_UPGRADE_DONE = 2;
    private static final int WHAT_SET_OK = 4;
    private static final int WHAT_NONE = -1;

    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * How long queued commands wait for the version the device sends on connect.
     */
    private static final int GREETING_TIMEOUT = 1000;
    /**
     * Read timeout between checks of the send queue.
     */
    private static final int POLL_TIMEOUT = 100;

    private final Handler mHandler;
    private final LinkedBlockingQueue<Object> mQueue = new LinkedBlockingQueue<Object>();
    private volatile boolean mRunning = true;
    private volatile Socket mSocket;
    private int mExpect = WHAT_VERSION;

    /**
     * The context is not needed for the link; the parameter matches the callers.
     */
    public SocThread(Handler handler, Context context) {
        super(TAG);
        mHandler = handler;
    }

    /**
     * Queues one command; it is written as ASCII text followed by "\r\n".
     */
    public void Send(String command) {
        mQueue.offer(command);
    }

    /**
     * Queues the file at path; its bytes are sent as they are, after any command queued before.
     */
    public void SendFirmware(String path) {
        mQueue.offer(new File(path));
    }

    /**
     * Ends the thread and closes the socket; queued jobs not yet sent are dropped.
     */
    public void close() {
        mRunning = false;
        Socket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        interrupt();
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        mSocket = socket;
        try {
            if (!mRunning) {
                return;
            }
            socket.connect(new InetSocketAddress(Constants.CAMERA_IP, Constants.CAMERA_PORT), CONNECT_TIMEOUT);
            Log.i(TAG, "connected to " + Constants.CAMERA_IP + ":" + Constants.CAMERA_PORT);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buffer = new byte[1024];

            socket.setSoTimeout(GREETING_TIMEOUT);
            if (!read(in, buffer)) {
                return;
            }
            socket.setSoTimeout(POLL_TIMEOUT);
            while (mRunning) {
                Object job = mQueue.poll();
                if (job instanceof String) {
                    write(out, (String) job);
                } else if (job instanceof File) {
                    writeFile(out, (File) job);
                } else if (!read(in, buffer)) {
                    return;
                }
            }
        } catch (IOException e) {
            if (mRunning) {
                Log.e(TAG, "socket error", e);
            }
        } finally {
            mRunning = false;
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "closed");
        }
    }

    /**
     * Reads what has arrived, up to the read timeout. Returns false when the device closed the
     * link.
     */
    private boolean read(InputStream in, byte[] buffer) throws IOException {
        int length;
        try {
            length = in.read(buffer);
        } catch (SocketTimeoutException e) {
            return true;
        }
        if (length < 0) {
            Log.i(TAG, "device closed the link");
            return false;
        }
        String text = new String(buffer, 0, length, "US-ASCII");
        for (String reply : text.split("\r?\n")) {
            if (reply.trim().length() > 0) {
                deliver(reply);
            }
        }
        return true;
    }

    private void deliver(String reply) {
        if (mExpect == WHAT_NONE) {
            Log.i(TAG, "reply not asked for: " + reply);
            return;
        }
        Log.i(TAG, "reply " + mExpect + ": " + reply);
        Message msg = mHandler.obtainMessage(mExpect, reply);
        mHandler.sendMessage(msg);
        mExpect = WHAT_NONE;
    }

    private void write(OutputStream out, String command) throws IOException {
        Log.i(TAG, "send " + command);
        if (command.startsWith("sSSID") || command.startsWith("sPWD")) {
            mExpect = WHAT_SET_OK;
        } else if (command.startsWith("sUPGRADE")) {
            mExpect = WHAT_UPGRADE_READY;
        } else {
            mExpect = WHAT_NONE;
        }
        out.write((command + "\r\n").getBytes("UTF-8"));
        out.flush();
    }

    private void writeFile(OutputStream out, File file) throws IOException {
        Log.i(TAG, "send firmware " + file + " (" + file.length() + " bytes)");
        mExpect = WHAT_NONE;
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } finally {
            in.close();
        }
        mExpect = WHAT_UPGRADE_DONE;
        Log.i(TAG, "firmware sent");
    }
}
