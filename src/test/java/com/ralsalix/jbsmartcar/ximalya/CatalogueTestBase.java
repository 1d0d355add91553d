package com.ralsalix.jbsmartcar.ximalya;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import butterknife.internal.DebouncingOnClickListener;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import xmserver.CatalogueServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the catalogue server in-process on 127.0.0.1 (any free port) with a small catalogue: seven
 * categories, category 1 with tags T1 and T2, 21 albums under T1 (two pages of 20) and one under
 * T2; album 100 holds three tracks. Screens are reached from the cloud tab as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CatalogueTestBase {
    static HttpServer server;
    static String base;
    /** The start screen of the test: closed after it, so that it leaves no EventBus subscriber behind. */
    static ActivityController<MainActivity> mainScreen;

    @BeforeClass
    public static void startServer() throws Exception {
        StringBuilder albums = new StringBuilder("{\"id\":200,\"category_id\":1,\"tags\":[\"T2\"],\"title\":\"Other\"}");
        for (int i = 0; i < 21; i++) {
            albums.append(",{\"id\":").append(100 + i).append(",\"category_id\":1,\"tags\":[\"T1\"],\"title\":\"Album ")
                    .append(i).append("\",\"tracks\":[").append(i > 0 ? "" : "{\"id\":1,\"title\":\"Track 1\",\"duration\":2},"
                    + "{\"id\":2,\"title\":\"Track 2\",\"duration\":2},{\"id\":3,\"title\":\"Track 3\",\"duration\":2}").append("]}");
        }
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"categories\":[{\"id\":1,\"name\":\"C1\",\"tags\":[{\"name\":\"T1\"},{\"name\":\"T2\"}]},"
                + "{\"id\":2,\"name\":\"C2\"},{\"id\":3,\"name\":\"C3\"},{\"id\":4,\"name\":\"C4\"},{\"id\":5,\"name\":\"C5\"},"
                + "{\"id\":6,\"name\":\"C6\"},{\"id\":7,\"name\":\"C7\"}],\"albums\":["
                + albums + "]}").getBytes(StandardCharsets.UTF_8));
        server = CatalogueServer.start(0, file);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(CommonRequest.BASE_PROPERTY, base);
    }

    /**
     * Robolectric's MediaPlayer plays a source it is told about: each track lasts two minutes.
     * ButterKnife's click debouncing is static and re-enabled by a posted task, which a looper
     * reset between tests can drop: it starts enabled, as in a fresh app.
     */
    @Before
    public void describeAudio() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        for (int id = 1; id <= 3; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/audio/" + id + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(120000, 0));
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** The player and its list are static in the app: each test starts without them. */
    @After
    public void forgetPlayer() {
        if (mainScreen != null) {
            mainScreen.close();
            mainScreen = null;
        }
        FMOnlinePlayActivity.mPlayerManager = null;
        FMOnlinePlayActivity.trackArrayList = null;
        FMOnlinePlayActivity.selectIndex = 0;
        ReflectionHelpers.setStaticField(XmPlayerManager.class, "instance", null);
    }

    /** Runs the main looper until the condition holds (replies come from request threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen of the app asked for, passing over system requests such as Bluetooth on. */
    static Intent nextScreen() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Starts the next screen the app asked for, checking its type. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextScreen();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The app's start screen, its cloud tab tapped, and the tab's page tapped. */
    static XMCategoriesActivity openCategories() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        main.findViewById(R.id.about_tab).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.cloud_open_button).performClick();
        return next(XMCategoriesActivity.class);
    }

    /** The categories' list once the reply is in. */
    static ListView categoryRows() {
        ListView list = openCategories().findViewById(R.id.xm_categories_listView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps the first category, then the first album of its first tag. */
    static XMMusicListActivity openAlbum() {
        ListView categories = categoryRows();
        categories.getAdapter().getView(0, null, categories).findViewById(R.id.x_track_one).performClick();
        XMCategoriesListActivity tags = next(XMCategoriesListActivity.class);
        ListView albums = albums(tags, 0);
        albums.performItemClick(null, 0, 0);
        XMMusicListActivity tracks = next(XMMusicListActivity.class);
        ListView list = tracks.findViewById(R.id.xm_music_listview);
        waitFor(() -> list.getCount() == 3);
        return tracks;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The album list of a tag's page once its first reply is in. */
    static ListView albums(XMCategoriesListActivity tags, int page) {
        waitFor(() -> tags.xmViewpager.getAdapter() != null);
        shadowOf(getMainLooper()).idle();
        ListView list = ((FragmentPagerCustomItemAdapter) tags.xmViewpager.getAdapter()).getPage(page)
                .getView().findViewById(R.id.xm_categories_listView);
        waitFor(() -> list.getCount() > 0);
        return list;
    }
}
