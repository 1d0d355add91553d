/*
 * Hosts a three-page pager for the phone list, the TF card and the USB drive, with one button per
 * page, and keeps the page in step with the device's mode. Page indices 0, 1 and 2 line up with
 * MainActivity.curr_Mode, the buttons, and the modes passed to mBluzManager.setMode. A click asks
 * the device to switch mode, and the mode callback registered here moves the pager. Selecting a
 * page restyles the buttons and tells that page's fragment to refresh or prepare. The mode toolbar
 * is hidden while neither a card nor a USB drive is present.
 */
package com.ralsalix.jbsmartcar;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

public class MusicPagerFragment extends Fragment implements View.OnClickListener{
    // 当前的主界面
    private MainActivity mainActivity;
    // 手机模式
    private Button phoneButton;
    // TF卡模式
    private Button cardButton;
    // U盘模式
    private Button uPanButton;
    // 状态栏
    private LinearLayout toolsLayout;

    // 音乐列表的Fragment
    private MusicListFragment musicListFragment;
    // TF卡的Fragment
    private CardFragment cardFragment;
    // U盘的Fragment
    private uPanFragment uPanFragment;

    /**
     * Pager whose pages are the fragments in fragmentArrayList, in their add order.
     */
    private CustomViewPager vPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container; the host activity must be a
        // MainActivity, because the cast that follows throws otherwise.
        View view = inflater.inflate(R.layout.fragment_music_pager, container, false);

        // 得到当前界面的引用
        mainActivity = (MainActivity)getActivity();

        // 初始化一些控件和初始化数据
        phoneButton = view.findViewById(R.id.Phone_Button);
        phoneButton.setOnClickListener(this);
        cardButton = view.findViewById(R.id.TF_Button);
        cardButton.setOnClickListener(this);
        uPanButton = view.findViewById(R.id.uPan_Button);
        uPanButton.setOnClickListener(this);

        // New child fragments are created on each onCreateView, and the listeners below capture
        // these instances.
        musicListFragment = new MusicListFragment();
        cardFragment = new CardFragment();
        uPanFragment = new uPanFragment();

        // 把fragment组装到一个列表中
        final ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        // Add order fixes the page indices: 0 is the list, 1 the card, 2 the USB drive; the mode
        // numbers and the button handling rely on this.
        fragmentArrayList.add(musicListFragment);
        fragmentArrayList.add(cardFragment);
        fragmentArrayList.add(uPanFragment);

        // Visibility is decided here from hasCard and hasUPan; later changes arrive only through
        // the mode callback below.
        toolsLayout = (LinearLayout)view.findViewById(R.id.mode_layout);

        // 如果TF卡和U盘都没有插入则不显示工具栏
        if(!mainActivity.hasCard && !mainActivity.hasUPan){
            toolsLayout.setVisibility(View.GONE);
        }else{
            toolsLayout.setVisibility(View.VISIBLE);
        }

        vPager = (CustomViewPager) view.findViewById(R.id.custom_view_pager);

        // Uses the child fragment manager because the pages are nested inside this fragment.
        FragmentViewPagerAdapter fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(),vPager,fragmentArrayList);
        fragmentViewPagerAdapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener(){
            @Override
            public void onExtraPageSelected(int position) {
                // Each branch gives one button white text and its "_click" background and resets
                // the other two to colorPrimary text. Position 0 also refreshes the list, and
                // positions 1 and 2 prepare their fragment's mode.
                if(position ==0){
                    musicListFragment.refreshListView();
                    phoneButton.setTextColor(Color.WHITE);
                    phoneButton.setBackgroundResource(R.drawable.linear_button_bg_click);
                    cardButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    cardButton.setBackgroundResource(R.drawable.center_button_bg);
                    uPanButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    uPanButton.setBackgroundResource(R.drawable.annular_button_bg);
                }else if(position ==1){
                    cardFragment.setPreperCardMode();
                    phoneButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    phoneButton.setBackgroundResource(R.drawable.linear_button_bg);
                    cardButton.setTextColor(Color.WHITE);
                    cardButton.setBackgroundResource(R.drawable.center_button_bg_click);
                    uPanButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    uPanButton.setBackgroundResource(R.drawable.annular_button_bg);
                }else if(position == 2){
                    uPanFragment.setPreperPanMode();
                    phoneButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    phoneButton.setBackgroundResource(R.drawable.linear_button_bg);
                    cardButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    cardButton.setBackgroundResource(R.drawable.center_button_bg);
                    uPanButton.setTextColor(Color.WHITE);
                    uPanButton.setBackgroundResource(R.drawable.annular_button_bg_click);
                }
            }
        });
        // 初始显示第几页
        if(mainActivity.curr_Mode == 0){
            // A curr_Mode outside 0 to 2 leaves the pager on its default page.
            vPager.setCurrentItem(0);
        }else if(mainActivity.curr_Mode == 1){
            vPager.setCurrentItem(1);
        }else if(mainActivity.curr_Mode == 2){
            vPager.setCurrentItem(2);
        }

        // 设置在设备在蓝牙、TF和U盘间切换时的回调接口
        mainActivity.setOnModeChangleListener(new MainActivity.onModeChangleListener() {
            @Override
            public void modeChangle(int mode) {
                // In mode 0 the toolbar can only be hidden, never shown, so it stays visible while
                // a card or USB drive is still inserted; modes 1 and 2 always show it.
                if(mode ==0){ // 蓝牙模式
                    // TF卡和U盘都没有插入时隐藏状态栏
                    if(!mainActivity.hasCard && !mainActivity.hasUPan){
                        toolsLayout.setVisibility(View.GONE);
                    }
                    vPager.setCurrentItem(0);
                }else if(mode ==1){ // TF卡模式
                    toolsLayout.setVisibility(View.VISIBLE);
                    vPager.setCurrentItem(1);
                }else if(mode ==2){ // U盘模式
                    toolsLayout.setVisibility(View.VISIBLE);
                    vPager.setCurrentItem(2);
                }
            }
        });

        return view;
    }

    // 未连接设备时的提示
    public void showNoConnecting() {
        // A dismissible error dialog; touching outside it or pressing back closes it.
        SweetAlertDialog sd = new SweetAlertDialog(mainActivity, SweetAlertDialog.ERROR_TYPE);
        sd.setTitleText(getString(R.string.hint_text));
        sd.setContentText(getString(R.string.not_connection));
        sd.setCanceledOnTouchOutside(true);
        sd.setCancelable(true);
        sd.setConfirmText(getString(R.string.ok_text));
        sd.show();
    }
    @Override
    public void onClick(View view) {
        // Without a manager no mode request can be sent, so any button only shows the
        // not-connected dialog.
        if(MainActivity.mBluzManager == null){
            showNoConnecting();
            return;
        }
        switch (view.getId()) {
            case R.id.Phone_Button:
                // When the device is in another mode, only setMode is sent and the pager is not
                // touched here; the pager moves directly only when the device is already in this
                // mode.
                if (mainActivity.curr_Mode != 0) {
                    MainActivity.mBluzManager.setMode(0);
                }else {
                    vPager.setCurrentItem(0);
                }
                break;
            case R.id.TF_Button:
                // 点击了TF卡按钮
                if(!mainActivity.hasCard){
                    // A missing card stops here with an error dialog, before any mode request is
                    // sent.
                    SweetAlertDialog sd = new SweetAlertDialog(mainActivity, SweetAlertDialog.ERROR_TYPE);
                    sd.setTitleText(getString(R.string.not_tf_hint));
                    sd.setContentText(getString(R.string.tf_hint_text));
                    sd.setCanceledOnTouchOutside(true);
                    sd.setCancelable(true);
                    sd.setConfirmText(getString(R.string.ok_text));
                    sd.show();

                    return;
                }
                if (mainActivity.curr_Mode != 1) {
                    MainActivity.mBluzManager.setMode(1);
                }else {
                    vPager.setCurrentItem(1);
                }
                break;
            case R.id.uPan_Button:
                // 点击了U盘按钮
                if(!mainActivity.hasUPan){
                    // The same guard for the USB drive, using hasUPan.
                    SweetAlertDialog sd = new SweetAlertDialog(mainActivity, SweetAlertDialog.ERROR_TYPE);
                    sd.setTitleText(getString(R.string.not_upan_hint));
                    sd.setContentText(getString(R.string.upan_hint_text));
                    sd.setCanceledOnTouchOutside(true);
                    sd.setCancelable(true);
                    sd.setConfirmText(getString(R.string.ok_text));
                    sd.show();

                    return;
                }
                if (mainActivity.curr_Mode != 2) {
                    MainActivity.mBluzManager.setMode(2);
                }else {
                    vPager.setCurrentItem(2);
                }
                break;
            default:
                break;
        }
    }
}
