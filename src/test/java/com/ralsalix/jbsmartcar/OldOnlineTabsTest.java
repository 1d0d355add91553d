/*
 * Runs the old MainActivity's online tabs against a CatalogueServer on a free local port,
 * following taps from a category to its tags, albums and tracks. The catalogue JSON is written
 * once for the class. The app finds the server through the xm.api.base property, which some tests
 * point elsewhere and restore in finally. Replies and playback arrive from other threads, so each
 * step goes through tap() and waitFor(), which keep idling the main looper until a condition
 * holds. page() always reads the fragment currently on top of the content container.
 */
package com.ralsalix.jbsmartcar;

import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import xmserver.CatalogueServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old MainActivity's online tabs against the catalogue server, run in-process on 127.0.0.1:
 * category 1 (the grid's first entry) has tags T1 and T2; T1 holds album 10 (tracks 1 and 2) and
 * album 11 (no tracks), T2 holds album 12.
 */
@RunWith(RobolectricTestRunner.class)
public class OldOnlineTabsTest {
    private static HttpServer server;
    private static String base;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        // %1$d reuses the id argument, so album 10 gets the title A10; the last %s takes the
        // joined track objects.
        String album = "{\"id\":%d,\"category_id\":1,\"tags\":[\"%s\"],\"title\":\"A%1$d\",\"intro\":\"\","
                + "\"cover_url_middle\":\"\",\"plays_count\":5,\"nickname\":\"N\",\"tracks\":[%s]}";
        // Track 1 gets the title "Track 1"; the first test expects its stream at base/audio/1.wav.
        String track = "{\"id\":%d,\"title\":\"Track %1$d\",\"cover_url_middle\":\"\",\"duration\":1}";
        File file = File.createTempFile("old-catalogue", ".json");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"categories\":[{\"id\":1,\"name\":\"C1\",\"tags\":[{\"name\":\"T1\",\"cover_url_large\":\"\"},"
                + "{\"name\":\"T2\",\"cover_url_large\":\"\"}]}],\"albums\":["
                + String.format(album, 10, "T1", String.format(track, 1) + "," + String.format(track, 2)) + ","
                + String.format(album, 11, "T1", "") + "," + String.format(album, 12, "T2", "") + "]}")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        server = CatalogueServer.start(0, file);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("xm.api.base", base);
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    @Before
    public void openRadioTab() {
        for (int id = 1; id <= 2; id++) {
            // ShadowMediaPlayer cannot prepare these URLs without media info; each track reports
            // 60 seconds.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/audio/" + id + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's TabHost keeps no indicator views to tap: select the tab as its tap does.
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(MainTab.XIMALAYA.ordinal());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void categoryTagsAlbumsTracksPlayTheFirstTrackAndBackPops() {
        // The first category yields the two tags of category 1.
        AdapterView<?> tags = tap(R.id.fm_classify_gridView, 0, R.id.fm_second_classify_gridView);
        waitFor(() -> tags.getCount() == 2);
        assertEquals("资讯", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        AdapterView<?> albums = tap(R.id.fm_second_classify_gridView, 0, R.id.fm_three_listView);
        waitFor(() -> albums.getCount() == 2);
        AdapterView<?> tracks = tap(R.id.fm_three_listView, 0, R.id.fragment_music_list_view);
        // Opening album 10 lists its two tracks and starts the first, so the wait also covers the
        // player starting.
        waitFor(() -> tracks.getCount() == 2 && main.mMediaPlayer != null && main.mMediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(base + "/audio/1.wav"), shadowOf(main.mMediaPlayer).getDataSource());
        assertEquals("Track 1", main.musicNameStr);

        // Each page was added over the last: back shows the album page again, its rows kept.
        FragmentManager fm = main.getSupportFragmentManager();
        // Three pages were added over the first one: tags, albums and tracks.
        assertEquals(3, fm.getBackStackEntryCount());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.content_fragment) instanceof XiMaLaYaClassifyThreeFragment);
        assertEquals(2, ((AdapterView<?>) page().findViewById(R.id.fm_three_listView)).getCount());
    }

    @Test
    public void anAlbumWithoutTracksStopsTheLastStreamAndPlaysNothing() {
        tap(R.id.fm_classify_gridView, 0, R.id.fm_second_classify_gridView);
        AdapterView<?> albums = tap(R.id.fm_second_classify_gridView, 0, R.id.fm_three_listView);
        waitFor(() -> albums.getCount() == 2);
        tap(R.id.fm_three_listView, 0, R.id.fragment_music_list_view);
        waitFor(() -> main.mMediaPlayer != null && main.mMediaPlayer.isPlaying());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(R.id.fm_three_listView, 1, R.id.fragment_music_list_view);
        // The loading dialog closing shows that the reply for the empty album has been handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // An empty track list, a released player and no toast mean the old stream was stopped and
        // nothing new started.
        assertTrue(main.ximalayaList.isEmpty());
        assertNull(main.mMediaPlayer);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkErrorAndStopsRefreshing() throws Exception {
        // The socket is closed at the end of this block, so its port then refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("xm.api.base", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            AdapterView<?> tags = tap(R.id.fm_classify_gridView, 0, R.id.fm_second_classify_gridView);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(main.getString(R.string.fm_net_error), ShadowToast.getTextOfLatestToast());
            // No tags arrive, and both the refresh spinner and the loading dialog are cleared.
            assertEquals(0, tags.getCount());
            assertFalse(((SwipeRefreshLayout) page().findViewById(R.id.swipe_second_classify)).isRefreshing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restores the live server for the tests that follow in this class.
            System.setProperty("xm.api.base", base);
        }
    }

    @Test
    public void aRefreshClearsTheAlbumRowsAndRepliesAfterBackAreDropped() throws Exception {
        AdapterView<?> tags = tap(R.id.fm_classify_gridView, 0, R.id.fm_second_classify_gridView);
        waitFor(() -> tags.getCount() == 2);
        AdapterView<?> albums = tap(R.id.fm_second_classify_gridView, 0, R.id.fm_three_listView);
        waitFor(() -> albums.getCount() == 2);
        ServerSocket silent = new ServerSocket(0); // takes requests and answers none until it closes
        System.setProperty("xm.api.base", "http://127.0.0.1:" + silent.getLocalPort());
        try {
            SwipeRefreshLayout three = refresh();
            assertEquals(0, albums.getCount()); // no stale rows to tap while the request runs
            // Leaves the album page with its request still open, then refreshes the tags page the
            // same way and leaves it too.
            back();
            SwipeRefreshLayout second = refresh();
            back();
            // Closing the socket makes both pending requests fail after their pages are gone; the
            // wait checks that both stop refreshing.
            silent.close();
            waitFor(() -> !three.isRefreshing() && !second.isRefreshing()); // both failed on pages left
        } finally {
            // A second close does no harm, and it releases the port if an assertion failed before
            // the first close.
            silent.close();
            System.setProperty("xm.api.base", base);
        }
    }

    private void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Pulls the top page to refresh it, and returns its refresh layout. */
    private SwipeRefreshLayout refresh() {
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.content_fragment)).onRefresh();
        // The album page has swipe_three_classify and the tags page swipe_second_classify, so the
        // lookup tries the first and falls back to the second.
        View layout = page().findViewById(R.id.swipe_three_classify);
        return (SwipeRefreshLayout) (layout != null ? layout : page().findViewById(R.id.swipe_second_classify));
    }

    /** Taps a row of the top page's list and returns the list of the page it opens. */
    private AdapterView<?> tap(int listId, int position, int nextListId) {
        ((AdapterView<?>) page().findViewById(listId)).performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
        return (AdapterView<?>) page().findViewById(nextListId);
    }

    private View page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
    }

    /** Runs the main looper until the condition holds (replies and the player come from other threads). */
    private static void waitFor(BooleanSupplier condition) {
        // Sets a ten-second deadline. Each round idles the looper, checks the condition, then
        // sleeps 20 ms so other threads can deliver their results.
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
}
