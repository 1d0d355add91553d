/*
 * Maps a list of XiMaLaYaClassifyBean to grid cells holding a title and an image. A Holder stored
 * in each cell's tag lets recycled cells reuse their looked-up views. The list, the image options
 * and the loader all come from the caller and are kept by reference, so changes to the list appear
 * once the caller notifies the adapter.
 */
package com.ralsalix.jbsmartcar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid adapter of the top-level categories. A category with a local icon shows it; one without
 * loads its imageUrl through the given ImageLoader and options.
 */
public class XiMaLaYaClassifyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<XiMaLaYaClassifyBean> list;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public XiMaLaYaClassifyAdapter(Context context, ArrayList<XiMaLaYaClassifyBean> list,
                                   DisplayImageOptions options, ImageLoader imageLoader) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.options = options;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items move within the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new cell is inflated and its views are looked up once. A recycled cell gets its Holder
        // back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.fragment_ximalaya_grid_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.classify_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.classify_item_title);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        XiMaLaYaClassifyBean bean = list.get(position);
        holder.title.setText(bean.getTitle());
        // An imageId of 0 means no local icon, because an int left unset by the setter stays 0.
        // Such a bean loads its imageUrl.
        if (bean.getImageId() != 0) {
            holder.image.setImageResource(bean.getImageId());
        } else {
            // The loader fetches the image asynchronously and puts it into holder.image. What
            // shows while it loads, and if it fails, depends on the options passed in.
            imageLoader.displayImage(bean.getImageUrl(), holder.image, options);
        }
        return convertView;
    }

    private class Holder {
        private ImageView image;
        private TextView title;
    }
}
