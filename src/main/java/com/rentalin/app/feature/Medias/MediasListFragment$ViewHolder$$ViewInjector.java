/*
 * Fills a MediasListFragment row holder with the row's date text view and its media grid, both
 * required views looked up in the row's layout; reset clears both fields. The holder's constructor
 * runs this once per inflated row, and the adapter then reuses the holder through the view's tag.
 */
package com.rentalin.app.feature.Medias;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentalin.app.R;
import com.rentalin.app.wight.CustomGridView;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("ALL")
public class MediasListFragment$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.rentalin.app.feature.Medias.MediasListFragment.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = (TextView) view;
    view = finder.findRequiredView(source, R.id.gridList, "field 'gridList'");
    target.gridList = (CustomGridView) view;
  }

  public static void reset(com.rentalin.app.feature.Medias.MediasListFragment.ViewHolder target) {
    target.time = null;
    target.gridList = null;
  }
}
