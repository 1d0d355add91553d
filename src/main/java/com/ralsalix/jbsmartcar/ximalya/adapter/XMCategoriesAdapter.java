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
        // Each row shows two categories, so the row count is half the list, rounded up. With 7
        // categories there are 4 rows and the 7th stands alone in the last.
        return (categoryList.size() + 1) / 2;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // Every third row after the first is a header row; a view is recycled only within its type.
    @Override
    public int getItemViewType(int position) {
        return position != 0 && (position % 3) == 0 ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder myholder = null;
        if (view == null) {
            // The layout is chosen only when a view is first inflated; the list hands back only a
            // view of the same type. Both layouts must contain the four ids looked up below, or
            // the holder fields end up null.
            if (getItemViewType(position) == 1) {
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
        // Row n shows list items 2n and 2n+1. For example, row 2 shows items 4 and 5.
        int index = position * 2;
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
        // An odd last item stands alone: the second half of the row is hidden.
        int twoVisibility = index + 1 < categoryList.size() ? View.VISIBLE : View.INVISIBLE;
        myholder.twoButton.setVisibility(twoVisibility);
        myholder.twoImg.setVisibility(twoVisibility);
        if (twoVisibility != View.VISIBLE) {
            return view;
        }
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
