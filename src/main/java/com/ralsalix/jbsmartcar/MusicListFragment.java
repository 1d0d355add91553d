package com.ralsalix.jbsmartcar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The phone page of MusicPagerFragment: the activity's local music list. A tap plays the tapped
 * song, or pauses / resumes it when it is the one already loaded.
 */
public class MusicListFragment extends Fragment {

    private MainActivity mainActivity;
    private MusicListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        mainActivity = (MainActivity) getActivity();
        ListView listView = (ListView) view.findViewById(R.id.phone_music_list_view);
        adapter = new MusicListAdapter(mainActivity, mainActivity.musicList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mainActivity.new_play_id = position;
                mainActivity.playMusic(4);
                refreshListView();
            }
        });
        return view;
    }

    /** Redraws the rows, so the playing song is marked. */
    public void refreshListView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
