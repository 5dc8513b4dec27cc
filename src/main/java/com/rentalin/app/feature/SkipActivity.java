/*
 * Chooses between staying on this screen and moving on to MainActivity. onCreate branches on
 * GetDeviceList. With null it hides btSkip and keeps the linSkip panel. Otherwise it hides the
 * panel, shows btSkip and calls Skip, whose five-second Timer posts message 0 to handler, which
 * opens MainActivity and finishes. btSkip cancels that timer and leaves at once, and onDestroy
 * cancels it as well.
 */
package com.rentalin.app.feature;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.InjectView;
import butterknife.OnClick;

import com.rentalin.app.R;
import com.rentalin.app.feature.AddDevice.AddDetailsActivity;
import com.rentalin.app.fragment.BaseFragMentActivity;
import com.rentalin.app.network.bean.DownloadInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class SkipActivity extends BaseFragMentActivity {
    private static final String TAG = "SkipActivity";
    private String Msg;//用来给handler传参数

    @InjectView(R.id.btAdd)
    Button btAdd;
    @InjectView(R.id.btLook)
    Button btLook;
    @InjectView(R.id.btSkip)
    Button btSkip;
    @InjectView(R.id.linSkip)
    LinearLayout linSkip;

    private Timer timer;
    public static SkipActivity instance;
    private OutputStream out;
    private PrintWriter output;
    private DownloadInfo info;
    private Socket socket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exception from layout setup or the branch below is printed, and the screen stays as
        // it is.
        try {
            setLayout(this, R.layout.activity_skip);
            instance = this;
            if (GetDeviceList() == null) {
                btSkip.setVisibility(View.GONE);
            } else {
                linSkip.setVisibility(View.GONE);
                Skip();
                btSkip.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.btAdd, R.id.btLook, R.id.btSkip})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btAdd:
                // btAdd leaves this screen open underneath. btLook and btSkip finish it and pass
                // type 1 and 0 to MainActivity.
                Intent intent = new Intent(getApplicationContext(), AddDetailsActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.btLook:
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.btSkip:
                // btSkip is made visible only on the branch that calls Skip, which creates timer.
                // Cancelling stops the pending task from opening MainActivity a second time.
                timer.cancel();
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread and only posts message 0 here, so starting
     * MainActivity and finishing happen on the main thread. This path passes no type extra.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Intent intent = new Intent(getApplicationContext(),
                        MainActivity.class);
                startActivity(intent);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                finish();
            }
        }

    };
    /**
     * Acts only when Msg equals UPLOADING, and clears it first so a repeated message sends
     * nothing. It then reads the whole file at info's save path into memory in 1024-byte chunks
     * and writes it to out in one call.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ("UPLOADING".equals(Msg)) {
                Msg = "";
                Log.d("start", "start up");
                try {
                    File file = new File(info.getSavePath());
                    InputStream input = new FileInputStream(file);
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int n;
                    while (-1 != (n = input.read(buf))) {
                        output.write(buf, 0, n);
                    }
                    byte[] fileByte = output.toByteArray();

                    out.write(fileByte);
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("start", "start send");
            }
        }
    };

    private void Skip() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        // One-shot task that runs once after 5000 ms.
        timer.schedule(timerTask, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending task from starting MainActivity after this screen is
        // destroyed, for example after Back within the five seconds.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


}
