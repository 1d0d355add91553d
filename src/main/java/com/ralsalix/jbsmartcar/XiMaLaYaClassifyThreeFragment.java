/*
 * Lists the albums under one category tag and opens an album's track list when a row is tapped.
 * init must supply the category id and tag before the view is created. onCreateView sets the title
 * and wires pull-to-refresh, and on an empty list it starts fectData before building the adapter
 * over the same list. fectData clears that list, sends the tag both to the URL builder and as a
 * request parameter, and fills the list from the albums array in the HTTP callback. The list lives
 * in a field, so returning from the back stack reuses the albums already loaded.
 */
package com.ralsalix.jbsmartcar;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiMaLaYaClassifyThreeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ArrayList<XiMaLaYaClassifyThreeBean> list = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private XiMaLaYaClassifyThreeListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * While -1 or while tag is unset, fectData only shows the error hint. init replaces both.
     */
    private int category_id = -1;
    private String tag = "";
    /**
     * Kept so each view creation can set the title, show the back image and hide the connect text.
     */
    private MainActivity mainActivity;

    public void init(int category_id, String tag) {
        this.category_id = category_id;
        this.tag = tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fm_classify_three, container, false);
        mainActivity = (MainActivity) getActivity();
        mainActivity.setTitleStr(tag);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_three_classify);
        // The refresh spinner cycles through these three colours.
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_01, R.color.refresh_02, R.color.refresh_03);
        swipeRefreshLayout.setOnRefreshListener(this);

        if (list.isEmpty()) {
            // The fresh list is created before the adapter, so the adapter and every later clear
            // or add in fectData work on this same object.
            list = new ArrayList<>();
            fectData();
        }

        listView = (ListView) view.findViewById(R.id.fm_three_listView);
        // The reply to the first fectData call arrives through a callback after onCreateView has
        // returned, so adapter is set by then.
        adapter = new XiMaLaYaClassifyThreeListAdapter(getActivity(), list);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XiMaLaYaCloassifyFourListFragment fourListFragment = new XiMaLaYaCloassifyFourListFragment();
                // Only the album id is passed on, and the next fragment loads the tracks itself.
                fourListFragment.setAlbum_id(list.get(position).getId());
                // add with addToBackStack keeps this list underneath, so back returns here with
                // the albums still held.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, fourListFragment).addToBackStack(null).commitAllowingStateLoss();
            }
        });

        mainActivity.backImage.setVisibility(View.VISIBLE);
        mainActivity.conncetTextView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the same id and tag and reloads from scratch.
        fectData();
    }

    private void fectData() {
        if (category_id == -1 || tag.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.fm_net_error_hint), Toast.LENGTH_SHORT).show();
        } else {
            showDialogMothed();
            // The list is cleared first, so a failed or non-zero reply leaves it empty. On the first
            // fetch from onCreateView the adapter does not exist yet.
            list.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // Both callbacks turn the spinner off before anything else, so it stops even when
            // parsing fails.
            swipeRefreshLayout.setRefreshing(true);
            AsyncHttpClient client = new AsyncHttpClient();
            // 10000 ms, after which onFailure runs.
            client.setTimeout(10000);
            final String url = XiMaLaYaContentData.getThreeStrUrl(getActivity(), category_id, tag);
            RequestParams params = new RequestParams();
            // The tag is sent as a query parameter in addition to being passed to getThreeStrUrl.
            params.put("tag", tag);
            client.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        String jsonString = new String(responseBody, "utf-8");
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int ret = jsonObject.getInt("ret");
                        // ret 0 is success. Each album entry needs id, title, intro,
                        // cover_url_middle, plays_count and nickname. A missing key throws
                        // JSONException: the albums read so far are shown with the error hint.
                        if (ret == 0) {
                            JSONArray albums = jsonObject.getJSONArray("albums");
                            for (int i = 0; i < albums.length(); i++) {
                                JSONObject object = albums.getJSONObject(i);
                                XiMaLaYaClassifyThreeBean bean = new XiMaLaYaClassifyThreeBean();
                                bean.setId(object.getInt("id"));
                                bean.setTitle(object.getString("title"));
                                bean.setIntro(object.getString("intro"));
                                bean.setImageUrl(object.getString("cover_url_middle"));
                                bean.setPlays_count(object.getInt("plays_count"));
                                bean.setNickname(object.getString("nickname"));
                                list.add(bean);

                            }
                            // One notify after the loop redraws all added albums at once.
                            adapter.notifyDataSetChanged();
                        } else if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.fm_net_error_hint), Toast.LENGTH_SHORT).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        if (isAdded())
                            Toast.makeText(getActivity(), getString(R.string.fm_net_error_hint), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // once the user has left this page there is no one to tell
                    if (isAdded())
                        Toast.makeText(getActivity(), getString(R.string.fm_net_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    private void showDialogMothed() {
        // Built once and reused by later refreshes. Being cancelable lets back close it while the
        // request runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.fm_perpare_hint));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog still showing when the view is torn down, as it is tied to the activity
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
