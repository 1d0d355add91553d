/*
 * Backs the music list: each row shows a MusicData's 1-based index, name, artist and formatted
 * duration, and the row at MainActivity.play_id is highlighted. It also acts as a SectionIndexer
 * over "#" and A to Z, so an index bar can jump to the first track whose nameChar matches.
 */
package com.ralsalix.jbsmartcar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

public class MusicListAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Held by reference, not copied; getCount, getItem and getView read it live.
     */
    private List<MusicData> list;
    private LayoutInflater inflater;
    /**
     * Index 0 is "#" and indexes 1 to 26 are the letters; getSections and getPositionForSection
     * both derive their sections from this string.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public MusicListAdapter(Context context , List<MusicData> list){
        this.list = list;
        inflater =LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // Row count follows the list size, so an empty list shows no rows.
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The four TextViews are inflated and looked up only when no recycled row is passed in; a
        // recycled row brings its Holder back through its tag.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.music_list_item,null);
            holder = new Holder();
            holder.musicIndex = convertView.findViewById(R.id.music_list_index);
            holder.musicName = convertView.findViewById(R.id.music_list_musicName);
            holder.musicAuthor = convertView.findViewById(R.id.music_list_author);
            holder.musicTime = convertView.findViewById(R.id.music_list_time);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        MusicData cellData = list.get(position);
        // The shown index starts at 1, so position 0 reads "1".
        holder.musicIndex.setText(""+(position+1));
        holder.musicName.setText(cellData.getMusicName());
        holder.musicAuthor.setText(cellData.getMusicArtist());
        holder.musicTime.setText(MusicData.showTime(cellData.getMusicDuration()));

        // 播放时设置一下颜色
        if(position == MainActivity.play_id){
            // Both branches set a background because a recycled row may still carry the highlight
            // from an earlier position.
            convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.colorPrimary));
        }else{
            convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.music_list_no));
        }
        return convertView;
    }

    private class Holder{
        private TextView musicIndex;
        private TextView musicName;
        private TextView musicAuthor;
        private TextView musicTime;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Searches from the requested section back toward "#". The first track whose nameChar
        // matches the current section wins, and the previous section is tried only when none
        // matches. For sectionIndex 3 ("C") with no C tracks and the first B track at position 5,
        // the result is 5. When nothing matches all the way down to "#", the result is 0.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // Section "#" matches tracks whose nameChar is a digit from '0' to '9'.
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        MusicData bean = (MusicData) getItem(j);
                        if (String.valueOf(bean.getNameChar()).equalsIgnoreCase(
                                String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    MusicData bean = (MusicData) getItem(j);
                    if (String.valueOf(bean.getNameChar()).equalsIgnoreCase(
                            String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
