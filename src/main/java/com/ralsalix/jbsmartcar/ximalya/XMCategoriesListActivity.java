/*
 * Shows one category's tags as swipeable tabs. onCreate reads the category name and id from the
 * launching intent, shows the name as the title, and then requests that category's tags with type
 * 0. When at least one tag comes back, it builds one page per tag, titled by the tag name. It then
 * hands the pages, the tag list and the id to FragmentPagerCustomItemAdapter, so each page's
 * fragment receives its own tag, and attaches the tab strip to the pager. An empty result or an
 * error shows a toast instead.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class XMCategoriesListActivity extends BaseActivity {

    @BindView(R.id.xm_page_title)
    TextView xmPageTitle;
    @BindView(R.id.loading_progress_view)
    SpinKitView loadingProgressView;
    @BindView(R.id.xm_viewpager_tab)
    SmartTabLayout xmViewpagerTab;
    @BindView(R.id.xm_viewpager)
    ViewPager xmViewpager;

    /**
     * Set only after the tags arrive; null until then.
     */
    private FragmentPagerCustomItemAdapter adapter;
    private long category_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xmcategorieslist);

        ButterKnife.bind(this);

        Intent intent=getIntent();
        xmPageTitle.setText(intent.getStringExtra("category_name"));
        // A missing extra yields 0, which is still sent as the category id.
        category_id=intent.getLongExtra("category_id",0);

        Map<String,String>params=new HashMap<>();
        params.put("category_id",String.valueOf(category_id));
        params.put("type",String.valueOf(0));
        CommonRequest.getTags(params, new IDataCallBack<TagList>() {
            @Override
            public void onSuccess(TagList tagListBean) {
                // The spinner is hidden before the result is checked, so it also disappears when
                // no tags come back.
                loadingProgressView.setVisibility(View.GONE);
                if(tagListBean.getTagList().size()>0) {
                    FragmentPagerItems.Creator creator = FragmentPagerItems.with(XMCategoriesListActivity.this);
                    for (Tag tagBean : tagListBean.getTagList()) {
                        creator.add(tagBean.getTagName(),XMCategoriesListFragment.class);
                    }
                    // Pages were added in tag-list order, so page i lines up with tag i, as the
                    // adapter expects.
                    adapter=new FragmentPagerCustomItemAdapter(getSupportFragmentManager(), creator.create(),tagListBean.getTagList(),category_id);
                    xmViewpager.setAdapter(adapter);
                    // The tab strip reads its titles from the pager's adapter, which is why the
                    // adapter is set first.
                    xmViewpagerTab.setViewPager(xmViewpager);
                }
                else {
                    Toast.makeText(XMCategoriesListActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int code, String message) {
                loadingProgressView.setVisibility(View.GONE);
                Toast.makeText(XMCategoriesListActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
            }
        });
    }


    @OnClick({R.id.cloud_play_button, R.id.xm_back_imageButton})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cloud_play_button:
                // The player screen opens only when a player manager exists; otherwise the click
                // is ignored.
                if(FMOnlinePlayActivity.mPlayerManager!=null) {
                    Intent intent=new Intent(XMCategoriesListActivity.this, FMOnlinePlayActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.xm_back_imageButton:
                this.finish();
                break;
        }
    }
}
