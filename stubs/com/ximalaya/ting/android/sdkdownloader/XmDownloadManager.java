/*
 * Stand-in for the online-audio open SDK's downloader: looks a track up by id on the catalogue
 * server (the address CommonRequest uses), saves its audio as files/xmdownload/{id}.{ext} in the
 * app's files dir (the context given to CommonRequest.init), and reports begin, then success or
 * fail, on the main looper.
 */
package com.ximalaya.ting.android.sdkdownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XmDownloadManager {
    private static final XmDownloadManager INSTANCE = new XmDownloadManager();

    public static XmDownloadManager getInstance() {
        return INSTANCE;
    }

    public void downloadSingleTrack(final long trackId, final IDoSomethingProgress<AddDownloadException> progress) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Context context = CommonRequest.getInstanse().getContext();
        main.post(progress::begin);
        if (context == null) {
            main.post(() -> progress.fail(new AddDownloadException("CommonRequest.init was not called")));
            return;
        }
        new Thread(() -> {
            try {
                Track track = new Track(CommonRequest.getJson("/tracks/" + trackId).getJSONObject("track"));
                String url = TextUtils.isEmpty(track.getPlayUrl64()) ? track.getPlayUrl32() : track.getPlayUrl64();
                String name = url.substring(url.lastIndexOf('/') + 1);
                File dir = new File(context.getFilesDir(), "xmdownload");
                dir.mkdirs();
                File file = new File(dir, trackId + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                main.post(progress::success);
            } catch (IOException | JSONException | RuntimeException e) {
                main.post(() -> progress.fail(new AddDownloadException(String.valueOf(e))));
            }
        }).start();
    }
}
