/*
 * Binds the fragment's list view from the given source into its listview field, failing if that id
 * is absent, and reset sets the field back to null so it no longer refers to the view.
 */
package com.rentalin.app.feature.Medias;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.rentalin.app.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("ALL")
public class MediasListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.rentalin.app.feature.Medias.MediasListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = (ListView) view;
  }

  public static void reset(com.rentalin.app.feature.Medias.MediasListFragment target) {
    target.listview = null;
  }
}
