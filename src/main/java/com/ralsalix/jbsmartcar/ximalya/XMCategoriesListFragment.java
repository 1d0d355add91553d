/*
 * Shows a paged list of albums for one category and tag, fetched through the Ximalaya SDK's
 * CommonRequest, and opens an album's track list when a row is tapped. setFragmentTag must be
 * called before the view is created, because onCreateView calls getData at once and getData reads
 * the tag and category id. albumArrayList is handed to the adapter, so getData appends to it and
 * then notifies the adapter. The scroll listener raises page_index and fetches again until isEnd
 * is set. Pull-to-refresh reloads only when nothing has been loaded yet.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.ximalya.adapter.XMCategoriesListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XMCategoriesListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Its name is sent as tag_name on every request, so it must be set before getData runs.
     */
    private Tag fragmentTag;
    @BindView(R.id.xm_categories_listView)
    ListView xmCategoriesListView;

    @BindView(R.id.xm_categories_refresh)
    SwipeRefreshLayout xmCategoriesRefresh;

    Unbinder unbinder;
    private long category_id;
    /**
     * The 1-based page to request next: the scroll listener increments it before a fetch, and a
     * successful reply overwrites it with the page the server reports.
     */
    private int page_index = 1;
    /**
     * Set once a reply's current page equals its total page count; it stops further paging, and
     * nothing in this class resets it.
     */
    private boolean isEnd;
    /**
     * Accumulates the albums of every loaded page; the adapter holds this same instance, so it is
     * changed in place and never replaced.
     */
    private ArrayList<Album> albumArrayList = new ArrayList<>();
    private XMCategoriesListAdapter adapter;


    /**
     * Stores the tag and category used by every request; call this before the fragment's view is
     * created.
     */
    public void setFragmentTag(Tag fragmentTag,long category_id) {
        this.fragmentTag = fragmentTag;
        this.category_id = category_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xmcategories,container,false);
        // Fills the annotated fields from the inflated layout; the Unbinder is kept so
        // onDestroyView can clear them.
        unbinder = ButterKnife.bind(this,view);

        //设置下拉刷新进度条颜色
        xmCategoriesRefresh.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        //设置下拉刷新监听器
        xmCategoriesRefresh.setOnRefreshListener(this);
        //创建Adapter
        adapter = new XMCategoriesListAdapter(albumArrayList);
        //设置Adapter绑定到ListView
        xmCategoriesListView.setAdapter(adapter);
        //为ListView设置滚动监听事件
        xmCategoriesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads the next page when scrolling stops with the last row visible; for example,
                // with 20 albums loaded the count is 20, so last visible position 19 requests the
                // next page.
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


        //为ListView列表项设置点击事件
        xmCategoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes albumArrayList directly because the adapter is built on
                // that same list.
                Album album = albumArrayList.get(position);
                // XMMusicListActivity reads the album id and title back under these two keys.
                Intent intent = new Intent(getContext(), XMMusicListActivity.class);
                intent.putExtra("album_ids",album.getId());
                intent.putExtra("album_name",album.getAlbumTitle());
                getContext().startActivity(intent);
            }
        });

        // First fetch, for page 1, as soon as the view exists.
        getData();

        return view;
    }

    private void getData() {
        Map<String,String> map = new HashMap<>();
        map.put("category_id",String.valueOf(category_id));
        // The sort (1: hottest first) stays the same on every page; only the page number moves.
        map.put("calc_dimension","1");
        map.put("page",String.valueOf(page_index));
        // A NullPointerException is thrown here if setFragmentTag was never called.
        map.put("tag_name",fragmentTag.getTagName());
        // Replies arrive asynchronously, and each one is appended in the order it arrives.
        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                //添加新数据到结果集
                albumArrayList.addAll(albumList.getAlbums());
                //重新根据结果集数据动态生成ListView列表项
                adapter.notifyDataSetChanged();

                //得到返回结果的当前页码
                page_index = albumList.getCurrentPage();
                //当返回结果的当前页码等于总页码，表示已经加载到最后一页
                if (page_index == albumList.getTotalPage()){
                    // For example, a reply with currentPage 3 and totalPage 3 lands here, and the
                    // scroll listener then stops asking for more pages.
                    isEnd = true;
                }

                //取消进度条
                if (xmCategoriesRefresh != null){
                    // The null check covers a reply that arrives after onDestroyView has cleared
                    // the bound fields.
                    xmCategoriesRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onError(int code, String message) {
                //取消进度条
                if (xmCategoriesRefresh != null){
                    xmCategoriesRefresh.setRefreshing(false);
                }
                // On failure the list keeps what it already had and only a short toast is shown.
                Toast.makeText(getContext(),"获取数据失败",Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Fragment销毁时，取消BindView
        unbinder.unbind();
    }

    @Override
    public void onRefresh() {
        // Refresh fetches page 1 again only when no album is loaded; otherwise it just hides the
        // spinner, and items already loaded are never reloaded.
        if (albumArrayList.size() == 0) {
            //如果没有数据的情况下，可以加载数据
            page_index = 1;
            getData();
        }else {
            xmCategoriesRefresh.setRefreshing(false);
        }
    }
}
