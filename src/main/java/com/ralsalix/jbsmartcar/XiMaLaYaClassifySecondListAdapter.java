/*
 * Uses the same holder-in-tag pattern as the top-level category adapter, but makes its own display
 * options and uses the library's shared ImageLoader instead of taking them from the caller. Every
 * cell loads its cover from imageUrl into a RoundedImageView, so the corners are rounded.
 */
package com.ralsalix.jbsmartcar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

/**
 * Grid adapter of one category's tags over the fragment's own list: the tag's cover and name.
 */
public class XiMaLaYaClassifySecondListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<XiMaLaYaClassifyBean> list;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public XiMaLaYaClassifySecondListAdapter(Context context, ArrayList<XiMaLaYaClassifyBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        // An empty URI or a failed load shows category_highlight_default. resetViewBeforeLoading
        // clears the old cover from a recycled cell before the new one arrives. Bitmaps are scaled
        // to fit the view, decoded as RGB_565 (2 bytes per pixel instead of 4), cached on disk,
        // and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.category_highlight_default)
                .showImageOnFail(R.drawable.category_highlight_default)
                .resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Universal Image Loader needs its singleton set up with a configuration before
        // displayImage is called; otherwise it throws.
        imageLoader = ImageLoader.getInstance();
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
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.fragment_fm_classify_second_item, parent, false);
            // The cast needs second_fm_image in the item layout to be a RoundedImageView; any
            // other view type throws ClassCastException.
            holder.image = (RoundedImageView) convertView.findViewById(R.id.second_fm_image);
            holder.title = (TextView) convertView.findViewById(R.id.second_fm_title);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        XiMaLaYaClassifyBean bean = list.get(position);
        holder.title.setText(bean.getTitle());
        // A null imageUrl counts as an empty URI, so the cell shows the default category image.
        imageLoader.displayImage(bean.getImageUrl(), holder.image, options);
        return convertView;
    }

    private class Holder {
        private RoundedImageView image;
        private TextView title;
    }
}
