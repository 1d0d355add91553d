/*
 * End-to-end checks that each begin by launching MainActivity through AppTestBase, which resets
 * its shared static state and drains the looper after every simulated tap. Each test drives the
 * screens through view ids and Robolectric shadows: the media store, recorded intents, permission
 * results, dialogs and broadcasts. It then asserts on displayed text, the fragment in the content
 * frame, and MainActivity's static player fields. Any screen that a test opens from a recorded
 * intent goes through open(), so it is closed after the test.
 */
package com.ralsalix.jbsmartcar.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.fragment.CloudFragment_EN;
import com.ralsalix.jbsmartcar.fragment.ConnectFragment;
import com.ralsalix.jbsmartcar.fragment.FMSettingFragment;
import com.ralsalix.jbsmartcar.fragment.MusicFragment;
import com.ralsalix.jbsmartcar.utils.RadioListDbHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the current version, each started from activity.MainActivity. */
public class MainActivityJobsTest extends AppTestBase {

    /**
     * Throws a ClassCastException if the view with that id is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the dialog is a MaterialDialog and reads the text of its content view.
     */
    private static String dialogText(Dialog dialog) {
        return ((MaterialDialog) dialog).getContentView().getText().toString();
    }

    @Test
    public void startShowsFourTabsAndScansMusicOfTwoMiB() throws Exception {
        // the phone's media store: 1 byte under 2 MiB, a file since deleted, and exactly 2 MiB last
        Object[][] rows = {{"Small", 2097151L, true}, {"Gone", 9000000L, false}, {"Big", 2097152L, true}};
        for (Object[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, (String) row[0]);
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, row[0] + ".mp3");
            values.put(MediaStore.Audio.Media.SIZE, (Long) row[1]);
            values.put(MediaStore.Audio.Media.DURATION, 180000L);
            values.put(MediaStore.Audio.Media.ARTIST, "A");
            values.put(MediaStore.Audio.Media.ALBUM_ID, 1L);
            Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // The DATA column holds the file path that the shadow provider assigned on insert; the
            // file is created there so that an existence check can tell "Gone" apart from the
            // others.
            try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File file = new File(c.getString(0));
                if ((Boolean) row[2]) {
                    file.getParentFile().mkdirs();
                    // createNewFile returning true shows that the file did not already exist, so
                    // the setup starts from a clean path.
                    assertTrue(file.createNewFile());
                }
            }
        }

        // Confirms that the manifest's launcher resolves to this MainActivity before the test
        // relies on startMain.
        assertEquals(MainActivity.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        MainActivity main = startMain();
        RadioGroup tabs = main.findViewById(R.id.rg_tabs);
        assertEquals(4, tabs.getChildCount());
        assertEquals(R.id.conect_tab, tabs.getCheckedRadioButtonId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ConnectFragment);
        // Parallel arrays: checking tab ids[i] is expected to put a shown[i] fragment in the
        // content frame.
        int[] ids = {R.id.fm_tab, R.id.music_tab, R.id.about_tab};
        Class<?>[] shown = {FMSettingFragment.class, MusicFragment.class, CloudFragment_EN.class};
        for (int i = 0; i < ids.length; i++) {
            checkTab(main, ids[i]);
            assertTrue(shown[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        }

        // the system grants the storage permission the start asked for; the scan runs in the background
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand because Robolectric only records the request; 101 is the
        // storage request code that the test expects the activity to handle.
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The scan runs on another thread rather than the main looper, so this polls up to 100 ×
        // 50 ms = 5 s and stops early once a track appears.
        for (int i = 0; i < 100 && MainActivity.musicList.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Only "Big" is expected: "Small" is below the size limit and "Gone" has no file on disk.
        assertEquals(1, MainActivity.musicList.size());
        assertEquals("Big", MainActivity.musicList.get(0).getMusicName());
    }

    @Test
    public void connectFromListMovesToFmTab() {
        MainActivity main = startMain();
        ListView devices = main.findViewById(R.id.fragment_bluetooth_list);
        assertEquals(1, devices.getAdapter().getCount());
        // The row is built straight from the adapter to read the device name shown in the list.
        TextView row = (TextView) devices.getAdapter().getView(0, null, devices).findViewById(R.id.device_name_textView);
        assertEquals("FM-CAR", row.getText().toString());

        tapRow(devices, 0);
        assertNotNull(MainActivity.mBluzManager);
        assertEquals(R.id.fm_tab, main.rgTabs.getCheckedRadioButtonId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FMSettingFragment);
    }

    @Test
    public void fmBackNextWrapAndSavedStationIsListed() {
        MainActivity main = startConnected();
        // Frequencies are tenths of a MHz (1100 displays as "110.0"); stepping back from 860 is
        // expected to wrap to 1100, and stepping forward from 1100 to wrap to 860.
        main.currFM = 860;
        click(main, R.id.fm_back);
        assertEquals(1100, main.currFM);
        assertEquals("110.0", text(main, R.id.fm_value_textView));
        // the next status poll reads back what was sent, and the supply voltage
        idleFor(1100);
        assertEquals(1100, main.currFM);
        assertEquals("12.5V", text(main, R.id.current_V));
        // Saves 110.0 as a station before tuning away, so the list below holds exactly that one
        // station.
        click(main, R.id.fm_add);
        click(main, R.id.fm_next);
        assertEquals(860, main.currFM);
        assertEquals("86.0", text(main, R.id.fm_value_textView));

        click(main, R.id.fm_list);
        // The station list is searched from the main window's decor view rather than by
        // findViewById on the activity.
        ListView stations = find(main.getWindow().getDecorView(), R.id.fm_list, ListView.class);
        assertEquals(1, stations.getAdapter().getCount());
        android.view.View station = stations.getAdapter().getView(0, null, stations);
        assertEquals("FM 110.0 MHZ", ((TextView) station.findViewById(R.id.fm_fm)).getText().toString());
        // Tapping the saved row is expected to tune back from 860 to 1100.
        tapRow(stations, 0);
        assertEquals(1100, main.currFM);
        assertEquals("110.0", text(main, R.id.fm_value_textView));
        // The delete button belongs to the row view built above; the test expects both the adapter
        // and the station database to be emptied.
        station.findViewById(R.id.fm_pop_delete).performClick();
        assertEquals(0, stations.getAdapter().getCount());
        RadioListDbHelper db = new RadioListDbHelper(app);
        assertTrue(db.getAllChannel(db).isEmpty());
    }

    @Test
    public void cardScreenLoadsDevicePlaylistInBatches() throws Exception {
        // Seven empty files, 01.mp3 to 07.mp3; the ibluz.card.dir property points the card listing
        // at this directory and is cleared in closeScreens.
        File card = Files.createTempDirectory("card").toFile();
        for (int i = 1; i <= 7; i++) {
            new FileWriter(new File(card, "0" + i + ".mp3")).close();
        }
        System.setProperty("ibluz.card.dir", card.getPath());
        MainActivity main = startConnected();
        click(main, R.id.fm_card);
        // The click only records the intent; the test opens CardActivity itself with that same
        // intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), started.getComponent().getClassName());

        CardActivity cardScreen = open(CardActivity.class, started);
        assertEquals("TF card", text(cardScreen, R.id.card_page_title));
        ListView list = cardScreen.findViewById(R.id.phone_music_List);
        assertEquals(7, list.getAdapter().getCount());
        // Row 2 is the third file, so currID is expected to be 3 (counted from one) and the
        // displayed name to be "03", without the extension.
        tapRow(list, 2);
        assertEquals(3, CardActivity.currID);
        assertEquals("03", text(cardScreen, R.id.list_music_name));
        assertEquals(1, CardActivity.mPlayStatePreset);
        click(cardScreen, R.id.sound_button);
        TextView volume = find(cardScreen.getWindow().getDecorView(), R.id.current_sound_text, TextView.class);
        // Only the format is checked: two digits, with no fixed volume value.
        assertTrue(volume.getText().toString().matches("Volume: \\d\\d"));
    }

    @Test
    public void musicTabPlaysTappedTrackAndNextMovesOn() {
        addTracks("a", "b", "c");
        MainActivity main = startMain();
        checkTab(main, R.id.music_tab);
        ListView list = main.findViewById(R.id.phone_music_List);
        assertEquals(3, list.getAdapter().getCount());

        // Row 1 is track "b", so play_id becomes 1; next then moves to index 2, "c".
        tapRow(list, 1);
        assertEquals(1, MainActivity.play_id);
        assertTrue(MainActivity.mMediaPlayer.isPlaying());
        assertEquals("b", text(main, R.id.list_music_name));
        click(main, R.id.music_nextIv);
        assertEquals(2, MainActivity.play_id);
        assertEquals("c", text(main, R.id.list_music_name));
        // tapping the current track pauses it
        tapRow(list, 2);
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
    }

    @Test
    public void fullPlayerCyclesPlayModeAndPauses() {
        addTracks("a", "b");
        MainActivity main = startMain();
        checkTab(main, R.id.music_tab);
        tapRow((ListView) main.findViewById(R.id.phone_music_List), 0);
        // The full player is opened from the intent that this click recorded, and shows the
        // playing track "a" and its artist.
        click(main, R.id.music_play_state_layout);
        MusicPlayStateActivity player = open(MusicPlayStateActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("a", text(player, R.id.main_music_musicName));
        assertEquals("artist a", text(player, R.id.music_author));

        // setUpPhone leaves list mode in place, so three taps are expected to go random, single,
        // then back to list.
        MainActivity.MusicPlatCyclicEnum[] cycle = {MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicRandom,
                MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicSingle, MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicList};
        for (MainActivity.MusicPlatCyclicEnum mode : cycle) {
            click(player, R.id.play_mode_ieView);
            assertEquals(mode, MainActivity.musicPlatCyclic);
        }
        // Track "a" was playing from the earlier row tap, so this tap pauses it.
        click(player, R.id.music_play_button);
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
    }

    @Test
    public void mediaKeysReachPlayMusic() {
        addTracks("a", "b");
        MainActivity main = startMain();
        checkTab(main, R.id.music_tab);
        tapRow((ListView) main.findViewById(R.id.phone_music_List), 0);

        // The broadcast reaches the app only through a receiver registered at runtime, and idle()
        // delivers it; a pause key stops playback, and a next key moves play_id from 0 to 1 and
        // resumes.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        idle();
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        idle();
        assertEquals(1, MainActivity.play_id);
        assertTrue(MainActivity.mMediaPlayer.isPlaying());
    }

    @Test
    public void helpButtonOpensHelpPage() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.connection_help);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());

        HelpActivity help = open(HelpActivity.class, started);
        assertEquals("Help", text(help, R.id.web_page_title));
        WebView page = help.findViewById(R.id.webView);
        // The URL is recorded by the shadow; opening the asset on the next line throws if
        // help.html is missing from the assets.
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        app.getAssets().open("help.html").close();
        click(help, R.id.webview_back_button);
        assertTrue(help.isFinishing());
    }

    @Test
    public void backShowsExitDialog() {
        MainActivity main = startMain();
        // The back key is expected to show a confirmation dialog instead of finishing the
        // activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit the app?", dialogText(dialog));
        assertFalse(main.isFinishing());
        // Dismissed so that the dialog is not left showing when the screen is closed.
        dialog.dismiss();
    }

    @Test
    public void disconnectShowsDialogReturnsToConnectTabAndPauses() {
        addTracks("a");
        MainActivity main = startConnected();
        checkTab(main, R.id.music_tab);
        tapRow((ListView) main.findViewById(R.id.phone_music_List), 0);
        assertTrue(MainActivity.mMediaPlayer.isPlaying());

        // the transmitter goes away
        main.mBluzConnector.disconnect(main.mBluzConnector.getConnectedDevice());
        idle();
        assertEquals("The device has disconnected", dialogText(ShadowDialog.getLatestDialog()));
        assertEquals(R.id.conect_tab, main.rgTabs.getCheckedRadioButtonId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ConnectFragment);
        assertNull(MainActivity.mBluzManager);
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
    }
}
