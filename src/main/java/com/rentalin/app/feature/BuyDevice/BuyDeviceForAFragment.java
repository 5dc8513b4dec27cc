/*
 * Shows the buy-device web page inside a fragment, but only after checking that its address
 * answers. onCreateView binds the views, starts judgeWiFi and sets up the title bar and web view.
 * judgeWiFi hides the retry panel and sends a GET on a background thread, which reports code 1 for
 * an HTTP 200 and code 2 for any other status or exception through myHandler. The handler then
 * either shows the web view and loads the page, or shows the retry panel, and a tap on that panel
 * runs the check again. Tapping the back icon finishes the hosting BuyDeviceActivity.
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
import com.rentalin.app.fragment.BaseFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class BuyDeviceForAFragment extends BaseFragment {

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

    public BuyDeviceForAFragment() {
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
        // Any exception during setup is printed and swallowed; the steps after the failing one are
        // skipped, but the view is still returned.
        try {
            // Started first, yet its result comes through myHandler on this thread only after
            // onCreateView returns, so the setup below is done by then.
            judgeWiFi();
                commonLeft.setText(getString(R.string.IconBack));
                webView.getSettings().setJavaScriptEnabled(true);//支持js
                webView.getSettings().setSavePassword(false);//不保存密码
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
     * Hides the retry panel while the check runs. The connection attempt gives up after 2000
     * milliseconds, and that failure is also reported as code 2.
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
                    // Example: a 200 posts what=1 and the page loads; a 404 or a 500 posts what=2
                    // and the retry panel appears.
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
     * Bound to the looper of the thread that builds the fragment, so the results posted by the
     * probe thread run there, where the views may be changed.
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
                    try {
                        linTap.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    } catch (Throwable t) {

                    }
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

    /**
     * Casts the host to BuyDeviceActivity, so this back icon works only while the fragment sits in
     * that activity.
     */
    @OnClick(R.id.common_Left)
    public void onClick() {
        ((BuyDeviceActivity)getActivity()).back();
    }
}
