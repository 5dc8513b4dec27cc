/*
 * Connects a MyMediasFragment to the views of its inflated layout. inject finds each view by id in
 * source, casts it to the type of the matching field and stores it. For the left and right header
 * texts and the camera image it also sets a click listener that hands the view to target.onClick,
 * which tells the three apart by id. reset sets all seven fields back to null, so they hold no
 * views once the fragment's view is gone.
 */
package com.rentalin.app.feature.Medias;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;
import com.rentalin.app.wight.ViewPagerIndicator;

public class MyMediasFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final MyMediasFragment target, Object source)
  {
    View view;
    // findRequiredView fails if the id is absent, and this text names the field and method in that
    // error message.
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
    view = finder.findRequiredView(source, R.id.common_right, "field 'commonRight' and method 'onClick'");
    target.commonRight = (TextView) view;
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View p0)
      {
        target.onClick(p0);
      }
    });
    target.headBg = (RelativeLayout) finder.findRequiredView(source, R.id.head_bg, "field 'headBg'");
    target.idIndicator = (ViewPagerIndicator) finder.findRequiredView(source, R.id.id_indicator, "field 'idIndicator'");
    target.viewpager = (ViewPager) finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.cameraImg, "field 'cameraImg' and method 'onClick'");
    target.cameraImg = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View p0)
      {
        target.onClick(p0);
      }
    });
  }

  public static void reset(MyMediasFragment target)
  {
    target.commonLeft = null;
    target.commonTitle = null;
    target.commonRight = null;
    target.headBg = null;
    target.idIndicator = null;
    target.viewpager = null;
    target.cameraImg = null;
  }
}
