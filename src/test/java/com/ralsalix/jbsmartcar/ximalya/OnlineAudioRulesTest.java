/*
 * Checks rules the online screens depend on, with the same catalogue server and navigation helpers
 * from the base: the cloud tab's label under Chinese resources, the playing button that opens the
 * player only once one exists, and the player's pause, resume, seek and volume controls. The
 * reopen test keeps the first player's ActivityController so it can take that screen through its
 * whole lifecycle, then checks that a second screen restores the same track, play state and mode,
 * while the destroyed screen no longer changes.
 */
package com.ralsalix.jbsmartcar.ximalya;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.fragment.CloudFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the online screens rest on: language, reopening the player, its controls. */
public class OnlineAudioRulesTest extends CatalogueTestBase {

    /**
     * The zh qualifier runs only this test with the app's Chinese resources.
     */
    @Test
    @Config(qualifiers = "zh")
    public void chineseLanguageShowsTheChineseCloudTab() {
        // Keeping the controller in mainScreen lets the base close the activity after the test.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        main.findViewById(R.id.about_tab).performClick();
        shadowOf(getMainLooper()).idle();
        // Tapping the about tab is expected to put CloudFragment in the content frame.
        assertEquals(CloudFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        assertEquals("在线音频", ((Button) main.findViewById(R.id.cloud_open_button)).getText().toString());
    }

    @Test
    public void playingButtonReopensThePlayerInItsCurrentStateOnceOneExists() {
        XMMusicListActivity tracks = openAlbum();
        tracks.findViewById(R.id.cloud_play_button).performClick();
        shadowOf(getMainLooper()).idle();
        // Before any track has been played, the playing button asks for no screen, so nextScreen
        // finds nothing.
        assertNull(nextScreen());

        ((ListView) tracks.findViewById(R.id.xm_music_listview)).performItemClick(null, 1, 1);
        // The controller is built from nextScreen and kept, instead of using next, so that the
        // screen can be paused, stopped and destroyed later as leaving it would.
        ActivityController<FMOnlinePlayActivity> first = Robolectric.buildActivity(FMOnlinePlayActivity.class, nextScreen()).setup();
        FMOnlinePlayActivity player = first.get();
        waitFor(() -> FMOnlinePlayActivity.mPlayerManager.isPlaying());
        // One click of the mode button moves the player into random play, which the reopened
        // screen must show at the end.
        player.playModeIeView.performClick();
        shadowOf(getMainLooper()).idle();
        player.finish();
        first.pause().stop().destroy();

        tracks.findViewById(R.id.cloud_play_button).performClick();
        // A player now exists, so the same button opens a screen for it.
        FMOnlinePlayActivity again = next(FMOnlinePlayActivity.class);
        // The second screen shows the track picked at position 1, hides the loading indicator,
        // shows the stop icon because playback never stopped, and keeps random mode.
        assertEquals("Track 2", again.mainMusicMusicName.getText().toString());
        assertEquals(View.GONE, again.loadingProgressView.getVisibility());
        assertEquals(R.drawable.xm_music_stop, shadowOf(again.musicPlayButton.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.random_play, shadowOf(again.playModeIeView.getDrawable()).getCreatedFromResId());

        // The closed screen hears no more of the player.
        again.musicNextButton.performClick();
        // Waiting for the new screen's title to change shows that the player has moved on to
        // another track.
        waitFor(() -> !"Track 2".equals(again.mainMusicMusicName.getText().toString()));
        // The destroyed screen still shows Track 2, so it received no update from that track
        // change.
        assertEquals("Track 2", player.mainMusicMusicName.getText().toString());
    }

    @Test
    public void playerPausesResumesSeeksAndAsksForADeviceBeforeVolume() {
        ((ListView) openAlbum().findViewById(R.id.xm_music_listview)).performItemClick(null, 0, 0);
        FMOnlinePlayActivity player = next(FMOnlinePlayActivity.class);
        waitFor(() -> FMOnlinePlayActivity.mPlayerManager.isPlaying());

        player.musicPlayButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(FMOnlinePlayActivity.mPlayerManager.isPlaying());
        // When paused, the button shows the play icon; a second click brings back the stop icon.
        assertEquals(R.drawable.xm_music_play, shadowOf(player.musicPlayButton.getDrawable()).getCreatedFromResId());
        player.musicPlayButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.xm_music_stop, shadowOf(player.musicPlayButton.getDrawable()).getCreatedFromResId());

        // Half of the bar is half of the two-minute track; the time shows a second later.
        player.playSeekBar.setProgress(player.playSeekBar.getMax() / 2);
        // The shadow exposes the seek bar's listener, so lifting the finger can be simulated
        // directly after setting the position.
        shadowOf(player.playSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.playSeekBar);
        // Advancing the looper by one second lets the posted time update run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Half of 120000 ms is 60000 ms, "01:00"; matching only "01:0" allows for a few seconds
        // played after the seek.
        assertTrue(player.playCurrentTime.getText().toString().startsWith("01:0"));
        // The total time comes from the 120000 ms duration that describeAudio registered.
        assertEquals("02:00", player.playTotalTime.getText().toString());

        // With no device manager, the volume button must not open its popup.
        MainActivity.mBluzManager = null;
        player.findViewById(R.id.sound_image_button).performClick();
        assertEquals(player.getString(R.string.please_connect_retry), ShadowToast.getTextOfLatestToast());
        // The toast asks the user to connect, and no volume seek bar was added to the screen.
        assertNull(player.findViewById(R.id.pop_sound_seekbar));
    }
}
