/*
 * Adapts a list of PListEntry items to numbered rows that show name and artist, highlighting the
 * entry the device is currently playing. The caller's list object is kept, not copied, so entries
 * the caller adds show up after notifyDataSetChanged. isCard chooses whether the highlight follows
 * CardFragment.currID or uPanFragment.currID. Rows reuse recycled views through a Holder stored in
 * each view's tag.
 */
package com.ralsalix.jbsmartcar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.List;

public class CardMusicListAdapter extends BaseAdapter {
    private Context mContext;
    private List<BluzManagerData.PListEntry> list;
    /**
     * True reads CardFragment.currID for the highlight; false reads uPanFragment.currID.
     */
    private boolean isCard;

    public CardMusicListAdapter(Context context, List<BluzManagerData.PListEntry> list,
            boolean isCard) {
        this.mContext = context;
        this.list = list;
        this.isCard = isCard;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are inflated and looked up only for a new row; recycled rows get their TextViews
        // back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.card_music_list_item, null);
            holder.musicAuthor = (TextView) convertView
                    .findViewById(R.id.crad_music_list_item_author);
            holder.musicName = (TextView) convertView
                    .findViewById(R.id.cardmusic_list_item_name);
            holder.musicIndex = (TextView) convertView
                    .findViewById(R.id.music_list_index);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        BluzManagerData.PListEntry data = list.get(position);
        if (data.name != null) {
            holder.musicName.setText(data.name);
        }
        if (data.artist != null) {
            holder.musicAuthor.setText(data.artist);
        }
        // The number shown is position + 1, not the index stored in the entry.
        holder.musicIndex.setText((position + 1) + ".");
        // highlight the entry that is currently playing (currID is 1-based)
        if (position == (isCard ? (CardFragment.currID - 1)
                : (uPanFragment.currID - 1))) {
            // For example, currID 3 highlights position 2, the third row; a currID of -1 matches
            // no row.
            convertView.setBackgroundColor(parent.getContext().getResources()
                    .getColor(R.color.colorPrimary));
        } else {
            // The background is reset explicitly, because a recycled view may still carry the
            // highlight color.
            convertView.setBackgroundColor(parent.getContext().getResources()
                    .getColor(R.color.music_list_no));
        }
        return convertView;
    }

    private class Holder {
        TextView musicName;
        TextView musicAuthor;
        TextView musicIndex;
    }
}
