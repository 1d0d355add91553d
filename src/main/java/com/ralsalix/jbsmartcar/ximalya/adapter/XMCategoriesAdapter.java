package com.ralsalix.jbsmartcar.ximalya.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.ximalya.XMCategoriesActivity;
import com.ralsalix.jbsmartcar.ximalya.XMCategoriesListActivity;

import java.util.List;

/** 第三方音频适配器
 */
public class XMCategoriesAdapter extends BaseAdapter {

    private XMCategoriesActivity context;
    private List<Category> categoryList;

    public XMCategoriesAdapter(XMCategoriesActivity context, List<Category> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }

    @Override
    public int getCount() {
        // Each row shows two categories, so the row count is half the list. With 7 categories
        // there are 3 rows and the 7th is never shown.
        return categoryList.size() / 2;
    }

    @Override
    public Object getItem(int i) {
        return categoryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder myholder = null;
        if (view == null) {
            // The layout is chosen only when a view is first inflated, and a recycled view keeps
            // whichever layout it was built with. Both layouts must contain the four ids looked up
            // below, or the holder fields end up null.
            if (i != 0 && (i % 3) == 0) {
                // listview 的头布局
                view = LayoutInflater.from(context).inflate(R.layout.x_catrgoryies_item_header,viewGroup,false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.x_categories_item,viewGroup,false);
            }
            myholder = new Holder();
            myholder.oneButton = view.findViewById(R.id.x_track_one);
            myholder.twoButton = view.findViewById(R.id.x_track_two);
            myholder.oneImg = view.findViewById(R.id.x_image_one);
            myholder.twoImg = view.findViewById(R.id.x_image_two);
            view.setTag(myholder);
        } else {
            myholder = (Holder) view.getTag();
        }
        // Row i shows list items 2i and 2i+1. For example, row 2 shows items 4 and 5, so the list
        // must hold at least 2 * getCount() items.
        int index = i * 2;
        final Category one_Category = categoryList.get(index);
        myholder.oneButton.setText(one_Category.getCategoryName());
        // The listener is replaced on every bind, so a recycled button opens the category it now
        // shows rather than the one it showed before.
        myholder.oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XMCategoriesListActivity.class);
                intent.putExtra("category_name",one_Category.getCategoryName());
                intent.putExtra("category_id",one_Category.getId());
                context.startActivity(intent);
            }
        });

        // The placeholder shows while the cover loads, and the same image is kept if the load
        // fails.
        Picasso.with(context)
                .load(one_Category.getCoverUrlSmall())
                .error(R.drawable.category_history)
                .placeholder(R.drawable.category_history)
                .centerCrop()
                .resizeDimen(R.dimen.len_20,R.dimen.len_20)
                .into(myholder.oneImg);
        // This cannot go past the end, because getCount() rounds down and drops any odd last item.
        final Category two_Category = categoryList.get(index + 1);
        myholder.twoButton.setText(two_Category.getCategoryName());
        myholder.twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XMCategoriesListActivity.class);
                intent.putExtra("category_name",two_Category.getCategoryName());
                Log.v("test","获取数据:"+two_Category.getId());
                intent.putExtra("category_id",two_Category.getId());
                context.startActivity(intent);
            }
        });
        Picasso.with(context)
                .load(two_Category.getCoverUrlSmall())
                .error(R.drawable.category_history)
                .placeholder(R.drawable.category_history)
                .centerCrop()
                .resizeDimen(R.dimen.len_20,R.dimen.len_20)
                .into(myholder.twoImg);

        return view;
    }

    private class Holder {
        Button oneButton;
        Button twoButton;
        ImageView oneImg;
        ImageView twoImg;
    }

}
