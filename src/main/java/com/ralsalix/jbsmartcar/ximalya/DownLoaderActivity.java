/*
 * Opens a download screen and, when the launching intent carries a Track under the extra
 * "trackDown", starts downloading that track through the download SDK's shared XmDownloadManager.
 * Progress of that single download is reported through an IDoSomethingProgress callback: begin and
 * success only log, and fail logs and shows a toast. Views are bound by ButterKnife through
 * DownLoaderActivity_ViewBinding, which also routes the back button to onViewClicked, closing the
 * screen.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IXmDownloadTrackCallBack;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.BaseActivity;
import com.ralsalix.jbsmartcar.ximalya.adapter.DownLoaderAdapter;

import info.hoang8f.android.segmented.SegmentedGroup;

public class DownLoaderActivity extends BaseActivity implements IXmDownloadTrackCallBack {

    /**
     * Filled by DownLoaderActivity_ViewBinding during ButterKnife.bind; null before that call and
     * again after unbind.
     */
    @BindView(R.id.xm_downloader_switchBtn)
    SegmentedGroup xmDownloaderSwitchBtn;
    @BindView(R.id.down_listView)
    ListView downListView;

    /**
     * Singleton from XmDownloadManager.getInstance, taken in onCreate before any download call
     * uses it.
     */
    private XmDownloadManager downloadManager;
    private DownLoaderAdapter adapter;
    /**
     * Track passed in by the launching screen; null when the intent has no "trackDown" extra.
     */
    private Track downLoaderTrack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloader);
        // Must follow setContentView: the binding looks up required views in the inflated layout
        // and throws if one is not there.
        ButterKnife.bind(this);
        downloadManager = XmDownloadManager.getInstance();
        // getParcelableExtra returns null when the extra is absent, and then no download is
        // started below.
        downLoaderTrack = getIntent().getParcelableExtra("trackDown");
        // The download is requested by the track's data id, not by the Track object; the anonymous
        // callback only reports on this one request.
        if (downLoaderTrack != null) {
            //开始下载
            downloadManager.downloadSingleTrack(downLoaderTrack.getDataId(), new IDoSomethingProgress<AddDownloadException>() {
                @Override
                public void begin() {
                    Log.v("test", "开始进行下载=======>>>");
                }

                @Override
                public void success() {
                    Log.v("test", "下载成功=======>>>");
                }

                @Override
                public void fail(AddDownloadException e) {
                    Log.v("test", "下载失败========>>>>");
                    // Uses the activity as context, so the toast is shown from this screen.
                    Toast.makeText(DownLoaderActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
        xmDownloaderSwitchBtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {

            }
        });

    }

    @Override
    public void onStarted(Track track) {

    }

    @Override
    public void onWaiting(Track track) {

    }

    @Override
    public void onProgress(Track track, long current, long total) {

    }

    @Override
    public void onSuccess(Track track) {

    }

    @Override
    public void onError(Track track, Throwable throwable) {

    }

    @Override
    public void onCancelled(Track track, com.ximalaya.ting.android.sdkdownloader.task.Callback.CancelledException e) {

    }

    @Override
    public void onRemoved() {

    }

    /**
     * Reached through the debounced click listener that DownLoaderActivity_ViewBinding attaches to
     * the back button.
     */
    @OnClick(R.id.xm_backButton)
    public void onViewClicked() {
        finish();
    }
}
