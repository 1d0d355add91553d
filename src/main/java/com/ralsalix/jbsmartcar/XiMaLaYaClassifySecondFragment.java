/*
 * Shows the second-level tags of one radio category in a grid and opens an album list when a tag
 * is tapped. The caller sets the category id and title through setCategory_id before the view is
 * created. onCreateView wires the grid and pull-to-refresh and calls getFectData only while the
 * list is empty. getFectData empties the shared list, requests the category's tags and refills the
 * list in the HTTP callback before telling the adapter to redraw. The list is a field, so it
 * outlives the view, and coming back from the back stack shows the held tags without a new
 * request.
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
import android.widget.GridView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiMaLaYaClassifySecondFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * -1 means no category was set, and getFectData then only shows the error hint.
     */
    private int category_id = -1;
    /**
     * The same object is handed to the adapter, so clearing or filling it here changes the grid
     * once notifyDataSetChanged runs.
     */
    private ArrayList<XiMaLaYaClassifyBean> list = new ArrayList<>();
    private XiMaLaYaClassifySecondListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;
    private String titleStr;

    //设置该分类的id，以便于开始搜索该分类的数据
    public void setCategory_id(int category_id, String titleStr) {
        this.category_id = category_id;
        this.titleStr = titleStr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fm_classify_second, container, false);
        final MainActivity mainActivity = (MainActivity) getActivity();
        // Set on every view creation so the title comes back when the user returns from the next
        // level.
        mainActivity.setTitleStr(titleStr);

        GridView gridView = (GridView) view.findViewById(R.id.fm_second_classify_gridView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_second_classify);
        refreshLayout.setOnRefreshListener(this);


        adapter = new XiMaLaYaClassifySecondListAdapter(getActivity(), list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XiMaLaYaClassifyThreeFragment threeFragment = new XiMaLaYaClassifyThreeFragment();
                // The next level gets the category id plus the tapped tag's name as its tag. The
                // beans built in this fragment carry no id.
                threeFragment.init(category_id, list.get(position).getTitle());
                // add with addToBackStack keeps this fragment underneath, so back returns here.
                // commitAllowingStateLoss lets the commit run even after the activity has saved
                // its state.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, threeFragment).addToBackStack(null).commitAllowingStateLoss();

            }
        });

        // Skips the request when tags from an earlier view are still held.
        if (list.isEmpty()) {
            getFectData();
        }

        mainActivity.backImage.setVisibility(View.VISIBLE);
        mainActivity.conncetTextView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onRefresh() {
        getFectData();
    }

    private void showDailodMothed() {
        // Built once and reused on later refreshes. Being cancelable lets back close it while the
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
        // Closes a still-showing dialog, since it belongs to the activity window and not to this
        // view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //请求用于显示该分类下电台的数据
    private void getFectData() {
        if (category_id == -1) {
            Toast.makeText(getActivity(), getString(R.string.fm_net_error_hint), Toast.LENGTH_SHORT).show();
        } else {
            showDailodMothed();
            // Clearing before the request means a failed or non-zero reply leaves the grid empty
            // instead of showing stale tags.
            list.clear();
            adapter.notifyDataSetChanged();
            // The spinner and the dialog both show while waiting, and both callbacks turn them off
            // first.
            refreshLayout.setRefreshing(true);
            AsyncHttpClient client = new AsyncHttpClient();
            // 10000 ms, after which onFailure runs.
            client.setTimeout(10000);
            String url = XiMaLaYaContentData.getSecondStrUrl(getActivity(), category_id);
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    refreshLayout.setRefreshing(false);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        String jsonString = new String(responseBody, "utf-8");
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // ret 0 marks success. Any other value shows the hint and leaves the list
                        // empty.
                        int ret = jsonObject.getInt("ret");
                        if (ret == 0) {
                            // Each entry needs name and cover_url_large. A missing key throws
                            // JSONException after earlier entries were added, so those are still
                            // shown along with the hint.
                            JSONArray array = jsonObject.getJSONArray("tags");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                XiMaLaYaClassifyBean ximaxlayabean = new XiMaLaYaClassifyBean();
                                ximaxlayabean.setTitle(object.getString("name"));
                                ximaxlayabean.setImageUrl(object.getString("cover_url_large"));
                                list.add(ximaxlayabean);
                            }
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
                    refreshLayout.setRefreshing(false);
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
}
