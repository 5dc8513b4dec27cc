/*
 * Binds AddDeviceInfoConnectActivity's views by resource id, casting each one to its field type.
 * The back button, the help row and the connect button get listeners that forward to
 * target.onClick. Here RlNext is kept as a TextView field, because the activity rewrites its text
 * and background. reset nulls all the fields inject set.
 */
package com.rentalin.app.feature.AddDevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;

public class AddDeviceInfoConnectActivity$$ViewInjector
{
  public AddDeviceInfoConnectActivity$$ViewInjector ()
  {
  }

  /**
   * Every lookup is required, so the layout must contain each id, and RlNext must be a TextView or
   * the cast fails.
   */
  public static void inject (final ButterKnife.Finder finder, final AddDeviceInfoConnectActivity target, Object source)
  {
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
    target.title = (TextView) finder.findRequiredView (source, R.id.title, "field 'title'");
    target.bg = (RelativeLayout) finder.findRequiredView (source, R.id.bg, "field 'bg'");
    target.imgAddDevice = (ImageView) finder.findRequiredView (source, R.id.img_addDevice, "field 'imgAddDevice'");
    target.addbtRl = (RelativeLayout) finder.findRequiredView (source, R.id.addbtRl, "field 'addbtRl'");
    target.noticeTv = (TextView) finder.findRequiredView (source, R.id.noticeTv, "field 'noticeTv'");
    target.iconNotice = (TextView) finder.findRequiredView (source, R.id.iconNotice, "field 'iconNotice'");
    view = finder.findRequiredView (source, R.id.noticeRl, "field 'noticeRl' and method 'onClick'");
    target.noticeRl = (RelativeLayout) view;
    view.setOnClickListener (new View.OnClickListener ()
    {
      @Override
      public void onClick (View clicked)
      {
        target.onClick (clicked);
      }
    });
    // The field and the listener share one lookup. myHandler later recolours this same view
    // through the field.
    view = finder.findRequiredView (source, R.id.RlNext, "field 'RlNext' and method 'onClick'");
    target.RlNext = (TextView) view;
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
   * Only the fields are cleared; the listeners remain on the views.
   */
  public static void reset (AddDeviceInfoConnectActivity activity)
  {
    activity.commonLeft = null;
    activity.title = null;
    activity.bg = null;
    activity.imgAddDevice = null;
    activity.addbtRl = null;
    activity.noticeTv = null;
    activity.iconNotice = null;
    activity.noticeRl = null;
    activity.RlNext = null;
  }
}
