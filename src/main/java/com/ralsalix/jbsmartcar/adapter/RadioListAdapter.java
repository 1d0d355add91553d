/*
 * Lists saved FM stations from RadioBean entries, each with its frequency text and a delete icon.
 * currentItem holds the highlighted position, or -1 for none. setSelectIndex changes it and
 * redraws the list. A click on the delete icon removes matching rows from the myradio table and
 * this entry from the list. It then moves currentItem so the highlight stays on the same station.
 */
package com.ralsalix.jbsmartcar.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.bean.RadioBean;
import com.ralsalix.jbsmartcar.utils.RadioListDbHelper;

import java.util.List;

public class RadioListAdapter extends BaseAdapter{
	
	private List<RadioBean> list;
	private Context context;
	/**
	 * -1 means no row is highlighted, because no position equals it.
	 */
	private int currentItem = -1;
	
	public void setSelectIndex(int index){
		currentItem = index;
		notifyDataSetChanged();
	}
	
	public RadioListAdapter(Context context,List<RadioBean> list){
		this.context = context;
		this.list = list;
	}
	
	private class ItemViewHolder {
		private TextView channel;
		private ImageView del;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.radio_listitem, null);
			holder = new ItemViewHolder();
			holder.channel = (TextView) convertView.findViewById(R.id.fm_fm);
			holder.del = (ImageView) convertView.findViewById(R.id.fm_pop_delete);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		final RadioBean data = list.get(position);
		// The channel is stored in tenths of a megahertz, so 1015 becomes "FM 101.5 MHZ";
		// String.format uses the default locale, which decides the decimal separator.
		holder.channel.setText("FM "+String.format("%.1f",data.getChannel()/(10.0f))+" MHZ");
		if(position == currentItem){
			holder.channel.setTextColor(context.getResources().getColor(R.color.theme_color));
		}else{
			holder.channel.setTextColor(context.getResources().getColor(android.R.color.white));	
		}
		
		// The listener is set again on each bind and captures this bind's position and data, so a
		// recycled view deletes the station it currently shows.
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioListDbHelper helper = new RadioListDbHelper(context);
				SQLiteDatabase db = helper.getReadableDatabase();
				// Every myradio row with this channel value is removed; a new helper is opened for
				// each click and the database is closed straight after the statement.
				db.execSQL("delete from myradio where channel = '"+data.getChannel()+"'");
				db.close();
				list.remove(position);
				// The highlight stays on the station it marked, or goes with it.
				if (position < currentItem) {
					// Deleting position 1 while currentItem is 3 moves the highlight to 2, because
					// that station now sits one slot higher; deleting position 5 leaves it at 3.
					currentItem--;
				} else if (position == currentItem) {
					currentItem = -1;
				}
				RadioListAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

}
