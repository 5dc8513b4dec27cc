/*
 * Supplies a guide-overlay component. Its view is inflated from the guide_arrow_bot layout, with
 * the given text put in the guide text view and the given typeface set on the img text view. The
 * anchor and fit position are fixed constants, and both offsets are zero.
 */
package com.rentalin.app.feature.component;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blog.www.guideview.Component;
import com.rentalin.app.R;

public class MutiComponent implements Component {

    private final String mText;
    private final Typeface mIconfont;

    public MutiComponent(String text, Typeface iconfont) {
        mText = text;
        mIconfont = iconfont;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated with no parent, so the returned view has no parent layout params applied to it.
        View layout = inflater.inflate(R.layout.guide_arrow_bot, null);
        TextView content = (TextView) layout.findViewById(R.id.guide);
        TextView arrowView = (TextView) layout.findViewById(R.id.img);
        content.setText(mText);
        // The img view is a TextView styled with the icon typeface rather than an image view.
        arrowView.setTypeface(mIconfont);
        return layout;
    }

    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }
}
