/*
 * Top level of the audio catalogue: five fixed shortcut images and a grid of eighteen categories,
 * each opening XiMaLaYaClassifySecondFragment for one category id and title. onCreateView prepares
 * the image options and switches MainActivity's device to mode 0. onViewCreated wires the
 * shortcuts, fills the category list once and sets up the grid adapter and its click handler. Each
 * navigation adds the next fragment on top of content_fragment and puts it on the back stack, so
 * pressing back returns to this screen.
 */
package com.ralsalix.jbsmartcar;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class XiMaLaYaFragment extends Fragment implements View.OnClickListener{

    private ImageView oneImage;
    private ImageView twoImage;
    private ImageView threeImage;
    private ImageView fourImage;
    private ImageView fiveImage;

    private GridView gridView;

    /**
     * The list is a field of the fragment rather than of the view, so it keeps its entries when
     * the view is rebuilt after returning from the back stack, and initList runs only the first
     * time.
     */
    private ArrayList<XiMaLaYaClassifyBean> list = null;
    private XiMaLaYaClassifyAdapter adapter;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ximalaya, container, false);
        // Empty URIs show category_default_img0 and failed loads show category_highlight_default;
        // the same options object is passed to the grid adapter.
        options = new DisplayImageOptions.Builder()
        		.showImageForEmptyUri(R.drawable.category_default_img0)
                .showImageOnFail(R.drawable.category_highlight_default)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        imageLoader = ImageLoader.getInstance();
        gridView = (GridView)view.findViewById(R.id.fm_classify_gridView);
        MainActivity mainActivity = (MainActivity) getActivity();
        // When MainActivity reports a current mode other than 0 and mBluzManager exists, the
        // device is set to mode 0 on entering this screen; without a manager, nothing is switched.
        if (mainActivity.curr_Mode != 0 && MainActivity.mBluzManager != null) {
            MainActivity.mBluzManager.setMode(0);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each of the five images uses this fragment as its click listener, and onClick tells them
        // apart by view id.
        oneImage = (ImageView) view.findViewById(R.id.fm_one_image);
        oneImage.setOnClickListener(this);

        twoImage = (ImageView) view.findViewById(R.id.fm_two_image);
        twoImage.setOnClickListener(this);
        threeImage = (ImageView)view.findViewById(R.id.fm_three_image);
        threeImage.setOnClickListener(this);
        fourImage = (ImageView)view.findViewById(R.id.fm_four_image);
        fourImage.setOnClickListener(this);
        fiveImage = (ImageView)view.findViewById(R.id.fm_five_image);
        fiveImage.setOnClickListener(this);

        if(list == null) {
        	list = new ArrayList<XiMaLaYaClassifyBean>();
        }
        // initList replaces list with a new ArrayList, so the empty list created just above is
        // dropped on the first pass; on later passes the existing entries are reused.
        if(list.isEmpty()) {
        	initList();
        }
        // The adapter is rebuilt with every new view because the GridView is new, but it is given
        // the same list.
        adapter = new XiMaLaYaClassifyAdapter(getActivity(),list,options,imageLoader);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped position indexes list directly, so grid order equals list order:
                // position 0 opens category id 1, and position 17 opens id 11.
                XiMaLaYaClassifySecondFragment classiySecond = new XiMaLaYaClassifySecondFragment();
                classiySecond.setCategory_id(list.get(position).getId(), list.get(position).getTitle());
                // add rather than replace keeps this fragment under the new one.
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state, though the transaction is lost if that state is restored.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment,
                        classiySecond).addToBackStack(null).commitAllowingStateLoss();
            }

        });
    }
    
    /**
     * Builds the eighteen grid entries in display order, each with a server category id and a
     * local drawable. The ids are not sequential, so a new entry must use the server's id, and its
     * place in the grid depends only on where it is added.
     */
    private void initList() {
    	list = new ArrayList<XiMaLaYaClassifyBean>();
    	XiMaLaYaClassifyBean bean0 = new XiMaLaYaClassifyBean();
    	bean0.setTitle("资讯");
    	bean0.setId(1);
    	bean0.setImageId(R.drawable.category_news);
    	list.add(bean0);
    	 XiMaLaYaClassifyBean bean1 = new XiMaLaYaClassifyBean();
         bean1.setTitle("情感生活");
         bean1.setId(10);
         bean1.setImageId(R.drawable.category_life);
     	list.add(bean1);
     	
     	XiMaLaYaClassifyBean bean2 = new XiMaLaYaClassifyBean();
        bean2.setTitle("历史人文");
        bean2.setId(9);
        bean2.setImageId(R.drawable.category_history);
     	list.add(bean2);
        
     	XiMaLaYaClassifyBean bean3 = new XiMaLaYaClassifyBean();
         bean3.setTitle("外语");
        bean3.setId(5);
        bean3.setImageId(R.drawable.category_language);
     	list.add(bean3);
        
     	XiMaLaYaClassifyBean bean4 = new XiMaLaYaClassifyBean();
        bean4.setTitle("培训讲座");
        bean4.setId(13);
        bean4.setImageId(R.drawable.category_train);
     	list.add(bean4);
        
     	XiMaLaYaClassifyBean bean5 = new XiMaLaYaClassifyBean();
       bean5.setTitle("百家讲坛");
        bean5.setId(14);
    	bean5.setImageId(R.drawable.category_speech);
     	list.add(bean5);
     	
     	XiMaLaYaClassifyBean bean6 = new XiMaLaYaClassifyBean();
        bean6.setTitle("广播剧");
        bean6.setId(15);
     	bean6.setImageId(R.drawable.category_radio_play);
     	list.add(bean6);
     	
     	XiMaLaYaClassifyBean bean7 = new XiMaLaYaClassifyBean();
         bean7.setTitle("戏曲");
    	bean7.setId(16);
    	bean7.setImageId(R.drawable.category_comic);
     	list.add(bean7);
     	
     	XiMaLaYaClassifyBean bean8 = new XiMaLaYaClassifyBean();
        bean8.setTitle("电台");
        bean8.setId(17);
     	bean8.setImageId(R.drawable.category_radio);
     	list.add(bean8);
     	 
     	XiMaLaYaClassifyBean bean9 = new XiMaLaYaClassifyBean();
         bean9.setTitle("商业财经");
   	bean9.setId(8);
    	bean9.setImageId(R.drawable.category_finance);
     	list.add(bean9);
     	
     	XiMaLaYaClassifyBean bean10 = new XiMaLaYaClassifyBean();
        bean10.setTitle("IT科技");
    	bean10.setId(18);
    	bean10.setImageId(R.drawable.category_it);
     	list.add(bean10);
     	
     	XiMaLaYaClassifyBean bean11 = new XiMaLaYaClassifyBean();
         bean11.setTitle("健康养生");
   	bean11.setId(7);
	    bean11.setImageId(R.drawable.category_health);
	    list.add(bean11);
	    
	    XiMaLaYaClassifyBean bean12 = new XiMaLaYaClassifyBean();
         bean12.setTitle("校园");
  	     bean12.setId(20);
  	     bean12.setImageId(R.drawable.category_school);
  	    list.add(bean12);
  	    
  	   XiMaLaYaClassifyBean bean13 = new XiMaLaYaClassifyBean();
         bean13.setTitle("汽车");
         bean13.setId(21);
         bean13.setImageId(R.drawable.category_car);
        list.add(bean13);
        
        XiMaLaYaClassifyBean bean14 = new XiMaLaYaClassifyBean();
         bean14.setTitle("旅游");
         bean14.setId(22);
         bean14.setImageId(R.drawable.category_travel);
        list.add(bean14);
        
        XiMaLaYaClassifyBean bean15 = new XiMaLaYaClassifyBean();
        bean15.setTitle("电影");
        bean15.setId(23);
        bean15.setImageId(R.drawable.category_moive);
       list.add(bean15);
       
       XiMaLaYaClassifyBean bean16 = new XiMaLaYaClassifyBean();
        bean16.setTitle("游戏");
        bean16.setId(24);
        bean16.setImageId(R.drawable.category_game);
       list.add(bean16);
       
       XiMaLaYaClassifyBean bean17 = new XiMaLaYaClassifyBean();
       bean17.setTitle("其他");
       bean17.setId(11);
       bean17.setImageId(R.drawable.category_other);
      // The last entry has id 11, so grid order and id order are not the same.
      list.add(bean17);
    }


    @Override
    public void onClick(View view) {
        // The shortcut ids are fixed by image: one opens 3, two opens 2, three opens 4, four opens
        // 12 and five opens 6. Other views fall through to default and are ignored.
        switch (view.getId()){
            case R.id.fm_one_image:{
                XiMaLaYaClassifySecondFragment fragment = new XiMaLaYaClassifySecondFragment();
                fragment.setCategory_id(3, "有声书");
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment,
                        fragment).addToBackStack(null).commitAllowingStateLoss();
                break;
            }
            case R.id.fm_two_image:{
                XiMaLaYaClassifySecondFragment fragment = new XiMaLaYaClassifySecondFragment();
                fragment.setCategory_id(2, "音乐");
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment,
                        fragment).addToBackStack(null).commitAllowingStateLoss();
                break;
            }
            case R.id.fm_three_image:{
                XiMaLaYaClassifySecondFragment fragment = new XiMaLaYaClassifySecondFragment();
                fragment.setCategory_id(4, "综艺节目");
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment,
                        fragment).addToBackStack(null).commitAllowingStateLoss();
                break;
            }
            case R.id.fm_four_image:{
                XiMaLaYaClassifySecondFragment fragment = new XiMaLaYaClassifySecondFragment();
                fragment.setCategory_id(12, "相声书评");
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment,
                        fragment).addToBackStack(null).commitAllowingStateLoss();
                break;
            }
            case R.id.fm_five_image:{
                XiMaLaYaClassifySecondFragment fragment = new XiMaLaYaClassifySecondFragment();
                fragment.setCategory_id(6, "儿童");
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment,
                        fragment).addToBackStack(null).commitAllowingStateLoss();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 显示 ProgressDialog
     */
    private void showProgressDialog() {
        // Created once and reused; unlike the list screen's dialog it can be cancelled with back.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在加载数据...");
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a dialog that is still showing, so it does not outlive the view it was shown
        // for.
        if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
}
