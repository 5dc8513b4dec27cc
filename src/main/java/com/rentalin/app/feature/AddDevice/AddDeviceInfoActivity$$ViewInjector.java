/*
 * Binds AddDeviceInfoActivity's views: each field is found by resource id and cast to its widget
 * type. The back button, the help row and the next button get listeners that forward to
 * target.onClick, which tells them apart by id. reset clears the stored fields.
 */
package com.rentalin.app.feature.AddDevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;

public class AddDeviceInfoActivity$$ViewInjector {
    /**
     * findRequiredView fails with the given description if an id is absent, so the layout must
     * contain every id looked up here.
     */
    public static void inject(final ButterKnife.Finder finder, final AddDeviceInfoActivity target, Object source) {
        // view is reused for each lookup that needs both a field and a listener.
        View view;
        view = finder.findRequiredView(source, R.id.common_Left, "field 'commonLeft' and method 'onClick'");
        target.commonLeft = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View clicked
            ) {
                target.onClick(clicked);
            }
        });
        target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
        target.bg = (RelativeLayout) finder.findRequiredView(source, R.id.bg, "field 'bg'");
        target.imgAddDevice = (ImageView) finder.findRequiredView(source, R.id.img_addDevice, "field 'imgAddDevice'");
        target.addbtRl = (RelativeLayout) finder.findRequiredView(source, R.id.addbtRl, "field 'addbtRl'");
        target.noticeTv = (TextView) finder.findRequiredView(source, R.id.noticeTv, "field 'noticeTv'");
        target.iconNotice = (TextView) finder.findRequiredView(source, R.id.iconNotice, "field 'iconNotice'");
        view = finder.findRequiredView(source, R.id.noticeRl, "field 'noticeRl' and method 'onClick'");
        target.noticeRl = (RelativeLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View clicked
            ) {
                target.onClick(clicked);
            }
        });
        target.tvBuy = (TextView) finder.findRequiredView(source, R.id.tvBuy, "field 'tvBuy'");
        target.iconNext = (TextView) finder.findRequiredView(source, R.id.iconNext, "field 'iconNext'");
        // RlNext has no field on the activity, so it is looked up only to attach the listener;
        // onClick still recognises it by its id.
        view = finder.findRequiredView(source, R.id.RlNext, "method 'onClick'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View clicked
            ) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * Clears the same fields inject set. RlNext has no field, so there is nothing to clear for it.
     */
    public static void reset(AddDeviceInfoActivity target) {
        target.commonLeft = null;
        target.title = null;
        target.bg = null;
        target.imgAddDevice = null;
        target.addbtRl = null;
        target.noticeTv = null;
        target.iconNotice = null;
        target.noticeRl = null;
        target.tvBuy = null;
        target.iconNext = null;
    }
}
