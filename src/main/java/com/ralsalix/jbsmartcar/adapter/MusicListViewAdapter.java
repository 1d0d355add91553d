/*
 * Supplies rows for local music tracks held as MusicBean entries. Each row shows a 1-based index,
 * the name, the artist and the duration formatted by MusicBean.showTime. The constructor casts its
 * Context to MainActivity, because the highlighted row comes from MainActivity.play_id. That row's
 * bar animates only while MainActivity.mMediaPlayer exists and reports that it is playing. Rows
 * reuse their views through an ItemViewHolder stored in the view's tag.
 */
package com.ralsalix.jbsmartcar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.bean.MusicBean;
import com.ralsalix.jbsmartcar.customview.PlayingAnimationBar;

import java.util.List;

public class MusicListViewAdapter extends BaseAdapter {

	private List<MusicBean> musicList;
	private MainActivity context;

	public MusicListViewAdapter(Context mainActivity, List<MusicBean> list) {
		musicList = list;
		// The cast throws ClassCastException unless the Context passed in is a MainActivity.
		context = (MainActivity) mainActivity;
	}

	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ItemViewHolder {
		private TextView musicIndex;
		private TextView musicName;
		private TextView musicAuthor;
		private TextView musicTime;
		private PlayingAnimationBar log;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder = null;
		// No recycled view exists yet, so the layout is inflated and its five child views are
		// cached for later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.music_list_item, null);
			viewHolder = new ItemViewHolder();
			viewHolder.musicIndex = (TextView) convertView
					.findViewById(R.id.music_list_index);
			viewHolder.musicName = (TextView) convertView
					.findViewById(R.id.music_list_musicName);
			viewHolder.musicAuthor = (TextView) convertView
					.findViewById(R.id.music_list_author);
			viewHolder.musicTime = (TextView) convertView
					.findViewById(R.id.music_list_time);
			viewHolder.log = (PlayingAnimationBar) convertView.findViewById(R.id.music_item_log);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		MusicBean music = musicList.get(position);
		viewHolder.musicIndex.setText((position + 1) + "");
		viewHolder.musicName.setText(music.getMusicName());
		viewHolder.musicAuthor.setText(music.getMusicArtist());
		viewHolder.musicTime.setText(MusicBean.showTime(music
				.getMusicDuration()));
		// play_id is compared with the 0-based position directly, so play_id 0 highlights the
		// first row, which is labelled "1"; a negative value or one at or past getCount highlights
		// none.
		if (position == MainActivity.play_id) {
			viewHolder.musicIndex.setVisibility(View.GONE);
			viewHolder.log.setVisibility(View.VISIBLE);
			viewHolder.musicName.setTextColor(context.getResources().getColor(
					R.color.theme_color));
			viewHolder.musicName.setSingleLine(true);
			viewHolder.musicName.setSelected(true);
			viewHolder.musicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			viewHolder.musicAuthor.setTextColor(context.getResources().getColor(
					R.color.theme_color));
			viewHolder.musicTime.setTextColor(context.getResources().getColor(
					R.color.theme_color));
			// A null player counts as not playing, so the bar is shown but its animation is
			// stopped.
			if(MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()){
				viewHolder.log.setPlayAnimation(true);
				viewHolder.log.invalidate();
			}else{
				viewHolder.log.setPlayAnimation(false);
				viewHolder.log.invalidate();	
			}
		} else {
			// A recycled view may come from the highlighted row, so the index, bar, colours and
			// ellipsize are restored here; the name turns white while the artist and time use the
			// item colour.
			viewHolder.log.setPlayAnimation(false);
			viewHolder.musicIndex.setVisibility(View.VISIBLE);
			viewHolder.log.setVisibility(View.INVISIBLE);
			viewHolder.musicName.setTextColor(context.getResources().getColor(
					android.R.color.white));
			viewHolder.musicName.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.musicAuthor.setTextColor(context.getResources().getColor(
					R.color.music_item_color));
			viewHolder.musicTime.setTextColor(context.getResources().getColor(
					R.color.music_item_color));
		}
		return convertView;
	}
}
