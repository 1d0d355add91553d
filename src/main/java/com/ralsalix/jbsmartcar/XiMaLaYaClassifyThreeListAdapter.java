/*
 * Turns album beans into list rows showing cover, title, intro, nickname and play count. The
 * fragment passes its own list, so the rows follow that list after each notifyDataSetChanged.
 * getView recycles row views through a Holder stored in the view's tag. It hands each cover to the
 * shared image loader using options built once in the constructor.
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

public class XiMaLaYaClassifyThreeListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, so the owning fragment changes it and then calls notifyDataSetChanged.
     */
    private ArrayList<XiMaLaYaClassifyThreeBean> list;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public XiMaLaYaClassifyThreeListAdapter(Context context, ArrayList<XiMaLaYaClassifyThreeBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        // Missing or failed covers fall back to the default drawable. The reset clears a recycled
        // row's old cover while the new one loads. RGB_565 uses 2 bytes per pixel instead of 4,
        // and covers are cached on disk and fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.category_highlight_default)
                .showImageOnFail(R.drawable.category_highlight_default)
                .resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Universal Image Loader's singleton must have been initialised with a configuration
        // before displayImage runs.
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
        // The position doubles as the id, so an album's id changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Inflates and looks up the five views only for a new row, while a recycled row takes them
        // from its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.fragment_fm_classify_three_list_item, null);
            holder.threeImage = (RoundedImageView) convertView.findViewById(R.id.three_fm_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.three_fm_title);
            holder.content = (TextView) convertView.findViewById(R.id.three_fm_content);
            holder.niceName = (TextView) convertView.findViewById(R.id.niceName_Text);
            holder.play_Count = (TextView) convertView.findViewById(R.id.plays_count_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        XiMaLaYaClassifyThreeBean bean = list.get(position);
        holder.titleText.setText(bean.getTitle());
        holder.content.setText(bean.getIntro());
        // For example, a count of 1200 shows as 播放:1200.
        holder.play_Count.setText("播放:" + bean.getPlays_count());
        holder.niceName.setText(bean.getNickname());
        imageLoader.displayImage(bean.getImageUrl(), holder.threeImage, options);
        return convertView;
    }

    /**
     * Caches one row's views so findViewById runs once per row view and not on every bind.
     */
    private class Holder {
        private RoundedImageView threeImage;
        private TextView titleText;
        private TextView content;
        private TextView niceName;
        private TextView play_Count;
    }
}
