/*
 * Supplies rows for a list of card track entries, each showing the entry's name and its 1-based
 * index. getView reuses row views through a Holder kept in the view's tag. It marks the row that
 * matches CardActivity.currID: that row's index is hidden, its animation bar is shown, and its
 * name is coloured and scrolled. Both CardActivity statics are read only while a row is bound, so
 * a change to them shows only after the list redraws, for example after notifyDataSetChanged.
 */
package com.ralsalix.jbsmartcar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.CardActivity;
import com.ralsalix.jbsmartcar.customview.PlayingAnimationBar;

import java.util.List;

public class CardMusicAdapter extends BaseAdapter {
	
	private Context context;
	private List<BluzManagerData.PListEntry> list;
	
	public CardMusicAdapter(Context context,List<BluzManagerData.PListEntry> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount(){
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means no recycled row is available, so one is inflated and its three
		// views are cached in a Holder; later binds of that view skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.card_music_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.music_list_musicName);
			holder.index = (TextView) convertView.findViewById(R.id.music_list_index);
			holder.log = (PlayingAnimationBar) convertView.findViewById(R.id.music_item_log);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		BluzManagerData.PListEntry music = list.get(position);
		holder.name.setText(music.name);
		holder.index.setText(position + 1 + "");
		// currID counts from 1, so currID 3 highlights position 2, which is labelled "3"; currID 0
		// matches position -1, so no row is highlighted.
		if(position == CardActivity.currID -1){
			holder.index.setVisibility(View.GONE);
			holder.log.setVisibility(View.VISIBLE);
			// play state 1 means the card is playing
			if(CardActivity.mPlayStatePreset == 1){
				holder.log.setPlayAnimation(true);
				holder.log.invalidate();
			}else{
				holder.log.setPlayAnimation(false);
				holder.log.invalidate();
			}
			holder.name.setTextColor(context.getResources().getColor(R.color.theme_color));
			holder.name.setSingleLine(true);
			holder.name.setSelected(true);
			holder.name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		}else{
			// A recycled view may have been the highlighted row, so this branch resets the
			// animation, visibility, colour and ellipsize set above; setSingleLine is not undone.
			holder.log.setPlayAnimation(false);
			holder.log.setVisibility(View.INVISIBLE);
			holder.index.setVisibility(View.VISIBLE);
			holder.name.setTextColor(context.getResources().getColor(R.color.music_item_color));
			holder.name.setEllipsize(TextUtils.TruncateAt.END);
		}
		return convertView;
	}
	
	private class Holder{
		private TextView name,index;
		private PlayingAnimationBar log;
	}

}
