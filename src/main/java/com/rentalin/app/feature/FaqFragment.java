package com.rentalin.app.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalin.app.R;
import com.rentalin.app.fragment.BaseFragment;

/**
 * The FAQ page of the side menu. It uses the same layout as the buy pages (activity_faq), but no
 * FAQ address is named anywhere, so the web view and its tap-to-retry bar stay hidden and the page
 * shows the faq_des text instead.
 */
public class FaqFragment extends BaseFragment {

    private TextView commonLeft;
    private TextView commonTitle;
    private TextView commonRight;
    private WebView webView;
    private LinearLayout linTap;
    private TextView contentTv;

    public FaqFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_faq, container, false);
        commonLeft = (TextView) view.findViewById(R.id.common_Left);
        commonTitle = (TextView) view.findViewById(R.id.common_title);
        commonRight = (TextView) view.findViewById(R.id.common_right);
        webView = (WebView) view.findViewById(R.id.webView);
        linTap = (LinearLayout) view.findViewById(R.id.linTap);
        contentTv = (TextView) view.findViewById(R.id.contentTv);

        commonLeft.setTypeface(iconfont);
        commonTitle.setText(getResources().getString(R.string.faq));
        commonRight.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        linTap.setVisibility(View.GONE);
        contentTv.setText(getResources().getString(R.string.faq_des));
        contentTv.setVisibility(View.VISIBLE);
        commonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mainInstance.showMenu();
            }
        });
        return view;
    }
}
