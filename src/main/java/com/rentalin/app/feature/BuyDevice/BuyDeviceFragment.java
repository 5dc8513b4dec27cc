/*
 * Shows the buy-device web page inside a fragment once a probe request to the same address
 * succeeds. onCreateView binds the views, starts judgeWiFi and sets up the web view and title bar.
 * judgeWiFi hides the retry panel and sends a GET on a new thread, which reports what=1 for status
 * 200 and what=2 for any other status or failure through myHandler. The handler shows the web view
 * and loads the page for 1, or shows the retry panel for 2, and a tap on that panel repeats the
 * probe. The back icon opens the menu through MainActivity's static instance.
 */
package com.rentalin.app.feature.BuyDevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.rentalin.app.R;
import com.rentalin.app.app.Constants;
import com.rentalin.app.feature.MainActivity;
import com.rentalin.app.fragment.BaseFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class BuyDeviceFragment extends BaseFragment {

    @InjectView(R.id.common_Left)
    TextView commonLeft;
    @InjectView(R.id.common_title)
    TextView commonTitle;
    @InjectView(R.id.common_right)
    TextView commonRight;
    @InjectView(R.id.webView)
    WebView webView;
    @InjectView(R.id.linTap)
    LinearLayout linTap;

    public BuyDeviceFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_faq, container, false);
        ButterKnife.inject(this, view);
        // If any setup step throws, the exception is printed, the remaining steps are skipped, and
        // the view is still returned.
        try {
            judgeWiFi();
            webView.getSettings().setJavaScriptEnabled(true);//支持js
            webView.getSettings().setSavePassword(false);//不保存密码
            // Only the typeface is set here, so the glyph shown is whatever text the layout gives
            // commonLeft.
            commonLeft.setTypeface(iconfont);
            commonTitle.setText(getResources().getString(R.string.buyDevice));
            commonRight.setVisibility(View.GONE);
            linTap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    judgeWiFi();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Hides the retry panel for the duration of the probe. A connection that cannot be made within
     * 2000 milliseconds throws, and that is reported as what=2.
     */
    private void judgeWiFi() {
        linTap.setVisibility(View.GONE);
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpClient client = new DefaultHttpClient();
                    //请求超时
                    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
                    HttpGet httpGet = new HttpGet(Constants.BuyUrl);
                    HttpResponse response = client.execute(httpGet);
                    Log.i("code", "" + response.getStatusLine().getStatusCode());
                    client.getConnectionManager().shutdown();
                    // Example: status 200 sends what=1 and the page loads; status 503 sends what=2
                    // and the retry panel is shown instead.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        Message message = Message.obtain(myHandler, 1);
                        myHandler.sendMessage(message);
                    } else {
                        Message message = Message.obtain(myHandler, 2);
                        myHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = Message.obtain(myHandler, 2);
                    myHandler.sendMessage(message);
                }
            }
        }.start();
    }

    private void LoadURL() {
        webView.loadUrl(Constants.BuyUrl);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so view changes from the
     * probe's results run there rather than on the background thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A probe that answers after onDestroyView finds the views reset; nothing to show.
            if (linTap == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    linTap.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    LoadURL();
                    break;
                case 2:
                    linTap.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @OnClick(R.id.common_Left)
    public void onClick() {
        // Depends on MainActivity.mainInstance having been set, because it reaches the menu
        // through that static field rather than through getActivity().
        MainActivity.mainInstance.showMenu();
    }
}
