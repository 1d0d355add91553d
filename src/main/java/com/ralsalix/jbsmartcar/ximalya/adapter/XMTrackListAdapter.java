/*
 * Binds a list of Track items, owned by the caller, to rows, one track per row. Each row shows the
 * title, play count, favorite count and cover. getView reuses the view the list offers and reads
 * its children from the Holder kept as the tag; it inflates and looks up views only for a new row.
 * Covers load through Picasso, except when the track has no cover URL.
 */
package com.ralsalix.jbsmartcar.ximalya.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ralsalix.jbsmartcar.R;

import java.util.ArrayList;

public class XMTrackListAdapter extends BaseAdapter {

    private ArrayList<Track> trackArrayList;

    public XMTrackListAdapter(ArrayList<Track> trackArrayList) {
        this.trackArrayList = trackArrayList;
    }

    @Override
    public int getCount() {
        // One row per track; an empty list shows nothing.
        return trackArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return trackArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder myHolder = null;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.x_track_list_item,null);
            myHolder = new Holder();
            // Caching these lookups in the Holder lets recycled rows skip findViewById on later
            // calls.
            myHolder.titleTextView = view.findViewById(R.id.three_fm_content);
            myHolder.playCountView = view.findViewById(R.id.play_count);
            myHolder.trackImageView = view.findViewById(R.id.three_fm_image);
            myHolder.loveCountTextView = view.findViewById(R.id.favorite_count);
            view.setTag(myHolder);
        } else {
            myHolder = (Holder) view.getTag();
        }
        Track track = trackArrayList.get(position);
        myHolder.titleTextView.setText(track.getTrackTitle());
        myHolder.playCountView.setText("播放:"+track.getPlayCount());
        // The counts are joined to fixed labels by string concatenation, so a count of 0 shows as
        // 0.
        myHolder.loveCountTextView.setText(track.getFavoriteCount()+"喜欢");
        // With no cover URL a recycled row drops any pending load and shows the default image.
        if (track.getCoverUrlMiddle() == null || track.getCoverUrlMiddle().isEmpty()){
            Picasso.with(viewGroup.getContext()).cancelRequest(myHolder.trackImageView);
            myHolder.trackImageView.setImageResource(R.drawable.xm_default_album_image);
            return view;
        }
        // The size comes from dimension resources, so the bitmap is scaled to the row's image area
        // before the center crop. A new into() on this ImageView replaces any request still
        // pending from the row's previous track.
        Picasso.with(viewGroup.getContext())
                .load(track.getCoverUrlMiddle())
                .error(R.drawable.xm_default_album_image)
                .placeholder(R.drawable.xm_default_album_image)
                .centerCrop()
                .resizeDimen(R.dimen.len_72,R.dimen.len_58)
                .into(myHolder.trackImageView);
        return view;
    }

    private class Holder {
        TextView titleTextView;
        ImageView trackImageView;
        TextView playCountView;
        TextView loveCountTextView;
    }
}
