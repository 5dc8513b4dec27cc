/*
 * Backs a grid of media thumbnails with a list the caller supplies. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag. It picks the bitmap loader and the corner mark by
 * each item's type field.
 */
package com.rentalin.app.feature.Medias;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rentalin.app.R;
import com.rentalin.app.Utils.Util;
import com.rentalin.app.network.bean.MediasInfo;

import java.util.List;

/**
 * The grid of one day's media in MediasListFragment: a small thumbnail per file (type 1 photo,
 * type 2 video) with a photo or video mark. Item ids are positions.
 */
public class MymediasGridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference, not copied; the caller's later changes show after notifyDataSetChanged.
     */
    private List<MediasInfo> p_list;

    public MymediasGridAdapter(Context context, List<MediasInfo> p_list) {
        this.mContext = context;
        this.p_list = p_list;
    }

    @Override
    public int getCount() {
        return p_list.size();
    }

    @Override
    public Object getItem(int i) {
        return p_list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; the holder in the tag spares
        // repeated findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_medias, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.imgMedias = (ImageView) view.findViewById(R.id.imgMedias);
            viewHolder.medaisType = (ImageView) view.findViewById(R.id.medaisType);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        MediasInfo info = p_list.get(i);
        // Type 1 loads through getImgFromCache with the photo mark, and type 2 through
        // getImgFromAviCache with the video mark. Any other type leaves both image views as they
        // were.
        switch (info.type) {
            case 1:
                viewHolder.imgMedias.setImageBitmap(Util.getImgFromCache(info.filepath));
                viewHolder.medaisType.setImageResource(R.mipmap.medias_image);
                break;
            case 2:
                viewHolder.imgMedias.setImageBitmap(Util.getImgFromAviCache(info.filepath));
                viewHolder.medaisType.setImageResource(R.mipmap.medias_video);
                break;
        }
        return view;
    }

    /**
     * The two image views of one row, stored in that row's tag.
     */
    static class ViewHolder {
        ImageView imgMedias;
        ImageView medaisType;
    }
}
