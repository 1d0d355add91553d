/*
 * Shows one row per album from a list the caller passes in and keeps without copying. getView
 * inflates a row only when the list offers no recycled view, and stores the row's four child views
 * in a Holder set as the view's tag. Every call then fills in the title, play count, track count
 * and cover. Covers load through Picasso, with a default image when the album has no cover URL.
 */
package com.ralsalix.jbsmartcar.ximalya.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ralsalix.jbsmartcar.R;

import java.util.List;

/**三方音频的列表适配器
 *
 */
public class XMCategoriesListAdapter extends BaseAdapter {

    private List<Album> albumArrayList;

    public XMCategoriesListAdapter(List<Album> albumArrayList) {
        this.albumArrayList = albumArrayList;
    }

    @Override
    public int getCount() {
        // The row count equals the album count, so an empty list shows no rows.
        return albumArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder myHolder = null;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.x_categoryies_list_item, null);
            myHolder = new Holder();
            // The Holder keeps these lookups, so a recycled row reaches its children without
            // searching the view tree again.
            myHolder.albumImage =  view.findViewById(R.id.three_fm_image);
            myHolder.titleTextView =  view.findViewById(R.id.three_fm_content);
            myHolder.playNumTextView = view.findViewById(R.id.play_count);
            myHolder.linkNumTextView = view.findViewById(R.id.favorite_count);
            view.setTag(myHolder);
        } else {
            myHolder = (Holder) view.getTag();
        }
        // position runs from 0 to getCount() - 1, so it indexes the list directly.
        Album album = albumArrayList.get(position);
        myHolder.titleTextView.setText(album.getAlbumTitle());
        myHolder.playNumTextView.setText("播放:" + album.getPlayCount());
        myHolder.linkNumTextView.setText(album.getIncludeTrackCount() + "集");
        // With a null or empty cover URL a recycled row drops any pending load and shows the
        // default album image.
        if(album.getCoverUrlMiddle() == null || album.getCoverUrlMiddle().isEmpty()){
            Picasso.with(viewGroup.getContext()).cancelRequest(myHolder.albumImage);
            myHolder.albumImage.setImageResource(R.drawable.xm_default_album_image);
            return view;
        }
        // Picasso keeps one request per ImageView, so this load replaces any earlier one still
        // pending for a recycled row. The placeholder shows while it loads, and the same image
        // stays if the load fails.
        Picasso.with(viewGroup.getContext())
                .load(album.getCoverUrlMiddle())
                .error(R.drawable.xm_default_album_image)
                .placeholder(R.drawable.xm_default_album_image)
                .centerCrop()
                .resizeDimen(R.dimen.len_100,R.dimen.len_75)
                .into(myHolder.albumImage);
        return view;
    }

    private class Holder {
        ImageView albumImage;
        TextView  titleTextView;
        TextView playNumTextView;
        TextView linkNumTextView;
    }

}
