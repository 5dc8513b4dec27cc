/*
 * Connects a BaseDeviceFragment to the views of its inflated layout. inject finds five views by id
 * in source, casts each to its field's type and stores it, and gives the left header text a click
 * listener that passes the view to target.onClick. reset nulls the same five fields. The right
 * header text is not bound here; the fragment looks it up itself.
 */
package com.rentalin.app.feature.MyDevice;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;
import com.rentalin.app.wight.CustomViewPager;

import me.relex.circleindicator.CircleIndicator;

public class BaseDeviceFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final BaseDeviceFragment target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.common_Left, "field 'commonLeft' and method 'onClick'");
    target.commonLeft = (TextView) view;
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View p0)
      {
        target.onClick(p0);
      }
    });
    target.commonTitle = (TextView) finder.findRequiredView(source, R.id.common_title, "field 'commonTitle'");
    target.viewpager = (CustomViewPager) finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.indicator = (CircleIndicator) finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.headBg = (RelativeLayout) finder.findRequiredView(source, R.id.head_bg, "field 'headBg'");
  }

  public static void reset(BaseDeviceFragment target)
  {
    target.commonLeft = null;
    target.commonTitle = null;
    target.viewpager = null;
    target.indicator = null;
    target.headBg = null;
  }
}
