/*
 * Stand-in for the online-audio open SDK's request class. Each call is an HTTP GET to the
 * catalogue server (stubs/xmserver) at the address held in the system property "xm.api.base"
 * (default: the service's own host), made on a background thread; the parsed reply, or the
 * error, reaches the IDataCallBack on the main looper.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class CommonRequest {
    /** The system property that holds the catalogue server's base address, e.g. http://127.0.0.1:8099 */
    public static final String BASE_PROPERTY = "xm.api.base";
    private static final CommonRequest INSTANCE = new CommonRequest();
    private Context context;

    private interface Parser<T> {
        T parse(JSONObject reply) throws JSONException;
    }

    public static CommonRequest getInstanse() {
        return INSTANCE;
    }

    /** The app secret signs requests to the real service; the stand-in has no sign-in. */
    public void init(Context context, String appSecret) {
        this.context = context.getApplicationContext();
    }

    /** The application context given to init, or null before it (XmDownloadManager saves there). */
    public Context getContext() {
        return context;
    }

    public static String getBaseUrl() {
        return System.getProperty(BASE_PROPERTY, "http://3rd.ximalaya.com");
    }

    public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callBack) {
        get("/categories", callBack, CategoryList::new);
    }

    /** params: category_id. */
    public static void getTags(Map<String, String> params, IDataCallBack<TagList> callBack) {
        get("/categories/" + params.get("category_id") + "/tags", callBack, TagList::new);
    }

    /** params: category_id, tag_name (none: every album of the category), page, count. */
    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        String tag = params.get("tag_name");
        get("/categories/" + params.get("category_id") + "/hot_albums?" + paging(params)
                + (tag == null ? "" : "&tag=" + encode(tag)), callBack, AlbumList::new);
    }

    /** params: album_id, sort ("asc" or "desc"), page, count. */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        get("/albums/" + params.get("album_id") + "/tracks?" + paging(params)
                + "&is_asc=" + !"desc".equals(params.get("sort")), callBack, TrackList::new);
    }

    private static String paging(Map<String, String> params) {
        String count = params.get("count");
        return "page=" + encode(params.containsKey("page") ? params.get("page") : "1")
                + (count == null ? "" : "&per_page=" + encode(count));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static <T> void get(final String path, final IDataCallBack<T> callBack, final Parser<T> parser) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = parser.parse(getJson(path));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(e instanceof RequestException ? ((RequestException) e).code : -1, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * GETs base address + path on the calling thread and returns the reply; an HTTP error or a
     * non-zero "ret" throws an IOException.
     */
    public static JSONObject getJson(String path) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject reply = new JSONObject(in == null ? "{}" : read(in));
            if (status != 200 || reply.optInt("ret", -1) != 0) {
                throw new RequestException(reply.optInt("ret", status), reply.optString("errmsg", "HTTP " + status));
            }
            return reply;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static class RequestException extends IOException {
        final int code;

        RequestException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
