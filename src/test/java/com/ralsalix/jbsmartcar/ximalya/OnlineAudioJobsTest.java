/*
 * Drives the online audio screens through Robolectric against the base's in-process catalogue
 * server, each test starting from the main screen's cloud tab through the base's openCategories,
 * categoryRows or openAlbum helpers. Replies arrive on request threads, so every check that
 * depends on one waits with waitFor, which runs the main looper until a condition holds. The base
 * clears the app's static player state after each test, so the tests do not depend on their order.
 * The two tests that stop the server or redirect the request base restore them in a finally block,
 * so that later tests still reach a running server.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsalix.jbsmartcar.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the online audio screens, each reached from the cloud tab. */
public class OnlineAudioJobsTest extends CatalogueTestBase {

    @Test
    public void cloudTabOpensCategoriesTwoToARow() {
        // A screen short enough for the list to scroll: rows come and go as the user moves it.
        ListView list = openCategories().findViewById(R.id.xm_categories_listView);
        // The height is set before the reply arrives, so that the rows are first laid out in this
        // short list and scrolling has somewhere to go.
        list.getLayoutParams().height = 90;
        waitFor(() -> list.getAdapter() != null);
        // Seven categories at two to a row give four rows: three full pairs, then the seventh on
        // its own.
        assertEquals(4, list.getCount());
        // Row 1 holds categories at indexes 2 and 3, which are C3 and C4.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("C3", ((Button) row.findViewById(R.id.x_track_one)).getText().toString());
        assertEquals("C4", ((Button) row.findViewById(R.id.x_track_two)).getText().toString());

        // Scrolled to the end, the odd last category stands alone in a header row.
        for (int i = 0, height = list.getChildAt(0).getHeight(); i < 4; i++) {
            // The height is read once from the first child before any scrolling, and four scrolls
            // of one row each carry the list past all four rows, so the last child on screen is
            // the final row.
            list.scrollListBy(height);
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("C7", ((Button) last.findViewById(R.id.x_track_one)).getText().toString());
        // The final row has no second category, and its second button is expected to be INVISIBLE,
        // not GONE.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.x_track_two).getVisibility());
        // The header row is told apart from ordinary rows only by having a background.
        assertNotNull("header row", last.getBackground());
    }

    @Test
    public void categoryShowsATabPerTagAndPagesItsAlbumsToTheLast() throws Exception {
        ListView categories = categoryRows();
        categories.getAdapter().getView(0, null, categories).findViewById(R.id.x_track_one).performClick();
        XMCategoriesListActivity tags = next(XMCategoriesListActivity.class);
        ListView albums = albums(tags, 0);
        assertEquals("C1", tags.xmPageTitle.getText().toString());
        assertEquals("T1", ((TextView) tags.xmViewpagerTab.getTabAt(0)).getText().toString());
        assertEquals("T2", ((TextView) tags.xmViewpagerTab.getTabAt(1)).getText().toString());
        // The first reply is one page of 20, although T1 holds 21 albums, so the 21st can only
        // come from a second request.
        assertEquals(20, albums.getCount());

        // The list's own scroll listener is read from AbsListView's private field and called
        // directly, so that a scroll coming to rest can be simulated without touch input.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(albums, "mOnScrollListener");
        albums.setSelection(19);
        // Laying the list out applies the selection, so that the list's visible positions reach
        // its last row before the listener is told the scroll has stopped.
        albums.layout(0, 0, 480, 800);
        scroll.onScrollStateChanged(albums, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds only the one album left: 20 + 1 = 21.
        waitFor(() -> albums.getCount() == 21);
        // The 21st album built in startServer has i = 20, so its title is "Album 20".
        assertEquals("Album 20", ((TextView) albums.getAdapter().getView(20, null, albums)
                .findViewById(R.id.three_fm_content)).getText().toString());

        // At the last page a further scroll asks nothing: with the server gone, no error shows.
        server.stop(0);
        // The finally block restarts the server on a fresh free port and resets base and the
        // request property, so later tests work even if an assertion here fails.
        try {
            albums.setSelection(20);
            albums.layout(0, 0, 480, 800);
            // Clearing earlier toasts means any toast seen next comes from this scroll.
            ShadowToast.reset();
            scroll.onScrollStateChanged(albums, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // This gives a request thread time to fail against the stopped server before the
            // looper runs its reply; it is a fixed wait, not a guarantee.
            Thread.sleep(300);
            shadowOf(getMainLooper()).idle();
            // No error toast and an unchanged count of 21 are what this test takes to mean that no
            // request was sent after the last page.
            assertNull(ShadowToast.getLatestToast());
            assertEquals(21, albums.getCount());
        } finally {
            stopServer();
            startServer();
        }
    }

    @Test
    public void albumOpensItsTracks() {
        // openAlbum picks the first album of T1, album 100, built with i = 0; it is the only album
        // that has tracks.
        XMMusicListActivity tracks = openAlbum();
        assertEquals("Album 0", tracks.xmPageTitle.getText().toString());
        ListView list = tracks.findViewById(R.id.xm_music_listview);
        // Position 2 is the third of the album's three tracks.
        assertEquals("Track 3", ((Track) list.getAdapter().getItem(2)).getTrackTitle());
    }

    @Test
    public void trackOpensThePlayerWhichPlaysMovesNextCyclesModeAndPlaysAPickedTrack() {
        ListView list = openAlbum().findViewById(R.id.xm_music_listview);
        list.performItemClick(null, 0, 0);
        FMOnlinePlayActivity player = next(FMOnlinePlayActivity.class);
        // Playback starts asynchronously; isPlaying can only turn true because describeAudio
        // registered a two-minute source for each track's audio URL.
        waitFor(() -> FMOnlinePlayActivity.mPlayerManager.isPlaying());
        assertEquals("Track 1", player.mainMusicMusicName.getText().toString());
        // While a track is playing, the play button shows the stop icon.
        assertEquals(R.drawable.xm_music_stop, shadowOf(player.musicPlayButton.getDrawable()).getCreatedFromResId());

        player.musicNextButton.performClick();
        waitFor(() -> FMOnlinePlayActivity.mPlayerManager.isPlaying());
        assertEquals("Track 2", player.mainMusicMusicName.getText().toString());

        // Icons and toasts are paired by index, one pair per click of the mode button, in the
        // order the player cycles through them.
        int[] icons = {R.drawable.random_play, R.drawable.single_tune_circulation, R.drawable.loop_playback};
        String[] toasts = {"随机播放", "单曲循环", "列表播放"};
        for (int i = 0; i < 3; i++) {
            player.playModeIeView.performClick();
            // Idling runs the icon change and toast that the click posted.
            shadowOf(getMainLooper()).idle();
            assertEquals(icons[i], shadowOf(player.playModeIeView.getDrawable()).getCreatedFromResId());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }

        player.findViewById(R.id.list_image_button).performClick();
        shadowOf(getMainLooper()).idle();
        ListView dialogList = player.findViewById(R.id.x_track_listView);
        // The dialog lists the same three tracks as the album.
        assertEquals(3, dialogList.getCount());
        dialogList.performItemClick(null, 2, 2);
        // Choosing position 2 switches playback to the third track.
        waitFor(() -> FMOnlinePlayActivity.mPlayerManager.isPlaying());
        assertEquals("Track 3", player.mainMusicMusicName.getText().toString());
    }

    @Test
    public void downloaderStartedWithATrackSavesItsAudio() throws Exception {
        ListView list = openAlbum().findViewById(R.id.xm_music_listview);
        // Item 1 is the track with id 2, whose audio is served at /audio/2.wav.
        Track track = (Track) list.getAdapter().getItem(1);
        // The downloader is started directly with the track in its "trackDown" extra, rather than
        // from a tap.
        DownLoaderActivity downloader = Robolectric.buildActivity(DownLoaderActivity.class,
                new Intent().putExtra("trackDown", track)).setup().get();
        // The expected file is named by the track id with the .wav extension, under xmdownload in
        // the app's files directory.
        File file = new File(downloader.getFilesDir(), "xmdownload/2.wav");
        byte[] audio;
        // The same audio is fetched straight from the server, to compare it byte for byte with
        // what the downloader saved.
        try (InputStream in = new URL(base + "/audio/2.wav").openStream()) {
            audio = readAll(in);
        }
        // The download runs off the main thread, so the test waits until the file reaches the full
        // length before comparing contents.
        waitFor(() -> file.length() == audio.length);
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failedRequestShowsTheErrorToast() throws Exception {
        int closedPort;
        // Binding a socket to port 0 and closing it yields a port that very likely has no
        // listener, so requests to it fail when they try to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Every request now goes to the closed port; the finally block points the base back at the
        // running server.
        System.setProperty(CommonRequest.BASE_PROPERTY, "http://127.0.0.1:" + closedPort);
        try {
            XMCategoriesActivity categories = openCategories();
            waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
            // After a failure, the loading indicator is hidden and no adapter is set, so the list
            // stays empty.
            assertEquals(View.GONE, categories.loadingProgressView.getVisibility());
            assertNull(categories.xmCategoriesListView.getAdapter());
        } finally {
            System.setProperty(CommonRequest.BASE_PROPERTY, base);
        }
    }
}
