/*
 * Inflates the cloud page and connects its single button to start XMCategoriesActivity. The
 * fragment keeps no state of its own.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.ximalya.XMCategoriesActivity;

/**
 * Cloud tab. Its page opens the online audio catalogue (XMCategoriesActivity).
 */
public class CloudFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud, container, false);
        view.findViewById(R.id.cloud_open_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity is the intent's context, and the fragment's startActivity
                // routes the launch through that host.
                startActivity(new Intent(getActivity(), XMCategoriesActivity.class));
            }
        });
        return view;
    }
}
