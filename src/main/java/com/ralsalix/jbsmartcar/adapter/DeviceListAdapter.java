/*
 * Builds one row per DeviceEntry, showing a device name and a connection-state label. getView
 * inflates a new row on every call and ignores convertView, so no holder or reset logic is needed.
 * An entry with no device gets a fixed placeholder name. The entry's integer state chooses the
 * label string and the colour of both texts. Only state 11 uses the theme colour; the other listed
 * states use the item colour.
 */
package com.ralsalix.jbsmartcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.bean.DeviceEntry;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<DeviceEntry> mItems;

	public DeviceListAdapter(Context context, List<DeviceEntry> items) {
		mItems = items;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Because a fresh view is inflated for each call, nothing from a previously bound row can
		// leak into this one, at the cost of an inflate per bind.
		View view = mInflater.inflate(R.layout.device_list_item, null);
		TextView nameView = (TextView) view.findViewById(R.id.device_name_textView);
		TextView stateView = (TextView) view.findViewById(R.id.device_state_textView);
		DeviceEntry entry = mItems.get(position);
		// A null device shows the placeholder text instead of calling getName on it.
		if (entry.device == null) {
			nameView.setText("Audio_SPP_Stub");
		} else {
			nameView.setText((entry.device.getName()));
		}

		// 1-5: A2DP / pairing states, 11-14: SPP states
		int state = entry.state;
		// States that match no case, such as 0, 4 or 15, leave the text and colours exactly as the
		// layout file defines them.
		switch (state) {
		case 1:
			// Colours and strings are looked up through the parent view's resources; no Context is
			// stored for them.
			nameView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setText(parent.getResources().getString(R.string.a2dp_connected));
			break;
		case 2:
			nameView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setText(parent.getResources().getString(R.string.a2dp_connecting));
			break;
		case 3:
			nameView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setText(parent.getResources().getString(R.string.a2dp_disconnect));
			break;
		case 5:
			nameView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setText(parent.getResources().getString(R.string.blue_pair));
			break;
		case 11:
			nameView.setTextColor(parent.getResources().getColor(R.color.theme_color));
			stateView.setTextColor(parent.getResources().getColor(R.color.theme_color));
			stateView.setText(parent.getResources().getString(R.string.spp_connected));
			break;
		case 12:
			nameView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setText(parent.getResources().getString(R.string.spp_connecting));
			break;
		case 13:
			nameView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setText(parent.getResources().getString(R.string.spp_disconnect));
			break;
		case 14:
			nameView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setTextColor(parent.getResources().getColor(R.color.music_item_color));
			stateView.setText(parent.getResources().getString(R.string.spp_connection_fail));
		}

		return view;
	}
}
