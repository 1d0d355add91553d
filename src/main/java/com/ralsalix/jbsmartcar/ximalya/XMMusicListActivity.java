/*
 * Shows the tracks of one album, paged through CommonRequest.getTracks, and hands the loaded list
 * to FMOnlinePlayActivity when a track is tapped. The album id and title come from the launching
 * Intent. As in the category fragment, trackArrayList is shared with the adapter, reaching the
 * bottom raises page_index until isEnd is set, and each reply is appended. Each callback hides
 * both the swipe spinner and the SpinKit loading view. onViewClicked handles the two bound
 * buttons: one closes the screen and the other reopens the player.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.BaseActivity;
import com.ralsalix.jbsmartcar.ximalya.adapter.XMTrackListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XMMusicListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.xm_music_listview)
    ListView xmMusicListView;

    @BindView(R.id.xm_page_title)
    TextView xmPageTitle;

    @BindView(R.id.xm_categories_refresh)
    SwipeRefreshLayout xmCategoriesRefresh;
    @BindView(R.id.loading_progress_view)
    SpinKitView loadingProgressView;

    private XMTrackListAdapter adapter;


    /**
     * Read from the "album_ids" extra; it is 0 when the extra is absent.
     */
    private long album_ids;
    private int page_index = 1;
    private boolean isEnd;
    private ArrayList<Track> trackArrayList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xmmusiclist);
        // This must follow setContentView, since the annotated fields are looked up in the content
        // view.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        album_ids = intent.getLongExtra("album_ids", 0);
        // The album title from the Intent becomes the page heading.
        xmPageTitle.setText(intent.getStringExtra("album_name"));

        //设置下拉刷新进度条颜色
        xmCategoriesRefresh.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        //设置下拉刷新监听器
        xmCategoriesRefresh.setOnRefreshListener(this);
        //创建Adapter
        adapter = new XMTrackListAdapter(trackArrayList);
        //设置Adapter绑定到ListView
        xmMusicListView.setAdapter(adapter);
        //设置下拉刷新进度条为可见
        xmCategoriesRefresh.setRefreshing(true);

        getData();

        xmMusicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Same bottom check as the category list: with 20 tracks loaded, an idle stop at
                // position 19 requests the next page.
                if(scrollState == SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() == absListView.getCount() - 1){
                    if (isEnd){//已经到底
                        return;
                    }
                    page_index ++;//页码+1
                    getData();//加载更多页面的数据
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        xmMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Passes the whole loaded list and the tapped index to the player through a static
                // setter before starting it.
                FMOnlinePlayActivity.setTrackArrayListAndSelectIndex(trackArrayList,position);
                Intent intent = new Intent(XMMusicListActivity.this, FMOnlinePlayActivity.class);
                startActivity(intent);
            }
        });

    }


    @OnClick({R.id.xm_back_imageButton, R.id.cloud_play_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.xm_back_imageButton:
                finish();
                break;
            case R.id.cloud_play_button:
                // The player screen is opened only when its static mPlayerManager is non-null;
                // otherwise the tap does nothing.
                if (FMOnlinePlayActivity.mPlayerManager != null){
                    Intent intent = new Intent(this,FMOnlinePlayActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("album_id", String.valueOf(album_ids));//专辑id
        // Tracks come back in ascending order, the same on every page.
        map.put("sort", "asc");//排序方式
        map.put("page", String.valueOf(page_index));//页码
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {

                // The page the server reports replaces the local counter, so the next scroll
                // increments from that value.
                page_index = trackList.getCurrentPage();

                // For example, currentPage 5 with totalPage 5 sets isEnd, and further scrolling
                // fetches nothing.
                if (page_index == trackList.getTotalPage()) {
                    isEnd = true;
                }
                //将返回结果trackList.getTracks()添加到数组
                trackArrayList.addAll(trackList.getTracks());
                //根据数组动态生成到ListView列表项
                adapter.notifyDataSetChanged();
                //取消进度条
                if (xmCategoriesRefresh != null) {
                    // Once any reply arrives, both the initial loading view and the swipe spinner
                    // are hidden.
                    loadingProgressView.setVisibility(View.GONE);
                    xmCategoriesRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (xmCategoriesRefresh != null) {
                    loadingProgressView.setVisibility(View.GONE);
                    xmCategoriesRefresh.setRefreshing(false);
                }

                // A failure keeps the tracks already shown and only shows a toast.
                Toast.makeText(XMMusicListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Page 1 is fetched again only when no track is loaded and the end has not been reached;
        // in every other case the spinner is simply stopped.
        if (trackArrayList.isEmpty()) {
            if (!isEnd) {
                page_index = 1;
                getData();
            }else {
                xmCategoriesRefresh.setRefreshing(false);
            }
        } else {
            xmCategoriesRefresh.setRefreshing(false);
        }
    }
}
