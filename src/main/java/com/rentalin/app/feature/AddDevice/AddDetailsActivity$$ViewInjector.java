/*
 * Binds AddDetailsActivity's views from a layout source. Each field is looked up by its resource
 * id and cast to its declared widget type. The five clickable views get listeners that all forward
 * to the single target.onClick, which then dispatches on the view id. inject must run after the
 * layout exists, and reset undoes what it stored.
 */
package com.rentalin.app.feature.AddDevice;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;

public class AddDetailsActivity$$ViewInjector
{
  public AddDetailsActivity$$ViewInjector ()
  {
  }

  /**
   * Each description string names the field and method the lookup serves. ButterKnife reports that
   * string when the id is missing from source, so a layout lacking any of these ids fails here
   * instead of leaving a null field.
   */
  public static void inject (final ButterKnife.Finder finder, final AddDetailsActivity target, Object source)
  {
    // view is reused: it is cast into the field and also receives the listener, so one lookup
    // serves both.
    View view = finder.findRequiredView (source, R.id.common_Left, "field 'commonLeft' and method 'onClick'");
    target.commonLeft = (TextView) view;
    view.setOnClickListener (new View.OnClickListener ()
    {
      @Override
      public void onClick (View clicked)
      {
        target.onClick (clicked);
      }
    });
    // commonTitle and commonRight are only stored and get no listener.
    target.commonTitle = (TextView) finder.findRequiredView (source, R.id.common_title, "field 'commonTitle'");
    target.commonRight = (TextView) finder.findRequiredView (source, R.id.common_right, "field 'commonRight'");
    view = finder.findRequiredView (source, R.id.deviceFitLin, "field 'deviceFitLin' and method 'onClick'");
    target.deviceFitLin = (LinearLayout) view;
    view.setOnClickListener (new View.OnClickListener ()
    {
      @Override
      public void onClick (View clicked)
      {
        target.onClick (clicked);
      }
    });
    view = finder.findRequiredView (source, R.id.deviceFlexibleLin, "field 'deviceFlexibleLin' and method 'onClick'");
    target.deviceFlexibleLin = (LinearLayout) view;
    view.setOnClickListener (new View.OnClickListener ()
    {
      @Override
      public void onClick (View clicked)
      {
        target.onClick (clicked);
      }
    });
    view = finder.findRequiredView (source, R.id.deviceFocusLin, "field 'deviceFocusLin' and method 'onClick'");
    target.deviceFocusLin = (LinearLayout) view;
    view.setOnClickListener (new View.OnClickListener ()
    {
      @Override
      public void onClick (View clicked)
      {
        target.onClick (clicked);
      }
    });
    // buyLeftTv is stored without a listener, only so init can set its typeface.
    target.buyLeftTv = (TextView) finder.findRequiredView (source, R.id.buyLeftTv, "field 'buyLeftTv'");
    view = finder.findRequiredView (source, R.id.RlBuynow, "field 'RlBuynow' and method 'onClick'");
    target.RlBuynow = (RelativeLayout) view;
    view.setOnClickListener (new View.OnClickListener ()
    {
      @Override
      public void onClick (View clicked)
      {
        target.onClick (clicked);
      }
    });
  }

  /**
   * Nulls the same eight fields inject assigns. The listeners stay attached to the views
   * themselves.
   */
  public static void reset (AddDetailsActivity activity)
  {
    activity.commonLeft = null;
    activity.commonTitle = null;
    activity.commonRight = null;
    activity.deviceFitLin = null;
    activity.deviceFlexibleLin = null;
    activity.deviceFocusLin = null;
    activity.buyLeftTv = null;
    activity.RlBuynow = null;
  }
}
