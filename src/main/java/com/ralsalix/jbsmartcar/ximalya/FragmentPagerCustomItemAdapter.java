/*
 * Feeds a ViewPager with one XMCategoriesListFragment per page; each fragment gets the tag at the
 * same index plus a shared category id. The adapter also remembers which fragments are currently
 * attached. instantiateItem records a weak reference per position and destroyItem drops it, so
 * getPage returns either a live fragment or null. The pages and the tag list must line up: page i
 * is paired with tagArrayList.get(i).
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;

import java.lang.ref.WeakReference;
import java.util.List;

public class FragmentPagerCustomItemAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pages;
    /**
     * Maps each position to a weak fragment reference; the reference is weak so that a fragment
     * the manager discards can still be collected.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> holder;

    private List<Tag> tagArrayList;
    private long category_id;

    public FragmentPagerCustomItemAdapter(FragmentManager fm, FragmentPagerItems pages,List<Tag> tagArrayList,long category_id) {
        super(fm);
        this.pages = pages;
        this.holder = new SparseArrayCompat<>(pages.size());
        this.tagArrayList=tagArrayList;
        this.category_id=category_id;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The cast requires every page class to be XMCategoriesListFragment.
        XMCategoriesListFragment fragment = (XMCategoriesListFragment) getPagerItem(position).instantiate(pages.getContext(), position);
        fragment.setFragmentTag(tagArrayList.get(position),category_id);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return an existing fragment without calling getItem, so recording the
        // reference here covers both new and reused fragments.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            // save the appropriate reference depending on position
            holder.put(position, new WeakReference<>((Fragment) obj));
        }
        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        holder.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPagerItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    public Fragment getPage(int position) {
        WeakReference<Fragment> weakRefItem = holder.get(position);
        // Returns null when the position was never instantiated, has been destroyed, or its
        // fragment has been collected.
        return weakRefItem != null ? weakRefItem.get() : null;
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return pages.get(position);
    }

}
