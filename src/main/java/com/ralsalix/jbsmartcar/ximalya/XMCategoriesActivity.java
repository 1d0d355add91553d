/*
 * Shows the platform's category list. onCreate binds the views, initializes the shared request
 * client with the app secret, and then requests all categories with an empty parameter map. The
 * callback hides the spinner in either case. On success it wraps the returned categories in an
 * adapter for the list; on error it shows a short toast. Clicks on the play and back buttons are
 * routed by id to onViewClicked.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.BaseActivity;
import com.ralsalix.jbsmartcar.ximalya.adapter.XMCategoriesAdapter;

import java.util.HashMap;
import java.util.List;

public class XMCategoriesActivity extends BaseActivity {

    @BindView(R.id.loading_progress_view)
    SpinKitView loadingProgressView;
    @BindView(R.id.xm_categories_listView)
    ListView xmCategoriesListView;

    private String mAppSecret="YOUR_APP_SECRET";
    private CommonRequest mXimalaya;
    private XMCategoriesAdapter listAdapter;

    private List<Category>categoryList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xmcategories);

        ButterKnife.bind(this);

        // The client is initialized before this screen sends its category request.
        mXimalaya=CommonRequest.getInstanse();
        mXimalaya.init(this,mAppSecret);

        CommonRequest.getCategories(new HashMap<>(), new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList categoryList) {
                // The spinner is hidden in both callbacks, so it never stays visible after a
                // reply.
                loadingProgressView.setVisibility(View.GONE);
                // The categories are kept in a field as well as being passed to the adapter.
                XMCategoriesActivity.this.categoryList=categoryList.getCategories();
                listAdapter=new XMCategoriesAdapter(XMCategoriesActivity.this,XMCategoriesActivity.this.categoryList);
                xmCategoriesListView.setAdapter(listAdapter);
            }
            @Override
            public void onError(int code, String message) {
                loadingProgressView.setVisibility(View.GONE);
                Toast.makeText(XMCategoriesActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick({R.id.cloud_play_button, R.id.xm_back_imageButton})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cloud_play_button:
                // The player screen opens only when a player manager already exists; otherwise the
                // click is ignored.
                if(FMOnlinePlayActivity.mPlayerManager!=null) {
                    Intent intent=new Intent(XMCategoriesActivity.this, FMOnlinePlayActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.xm_back_imageButton:
                // The back button simply closes this screen.
                this.finish();
                break;
        }
    }
}
