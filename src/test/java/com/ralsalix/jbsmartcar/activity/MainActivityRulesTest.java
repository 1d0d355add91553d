/*
 * Checks the rules behind MainActivity's jobs: play order in each cycle mode, audio focus,
 * scanning with no media store, connect retries, permission and location flows, Bluetooth state
 * broadcasts, the card screen while the main screen is stopped, and FM tuning by wheel and ruler.
 * The helpers call the activity's methods directly or send touch events, then idle the main looper
 * so that player callbacks and delayed posts run before the assertions. The FM helpers read state
 * back from views, such as the ruler pointer's saved "touchX", rather than relying on internals
 * alone.
 */
package com.ralsalix.jbsmartcar.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.fragment.ConnectFragment;
import com.ralsalix.jbsmartcar.fragment.FMSettingFragment;
import com.ralsalix.jbsmartcar.utils.MusicPlayState;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and branches the current version's jobs rest on. */
public class MainActivityRulesTest extends AppTestBase {

    /**
     * Assumes a player already exists; it throws a NullPointerException before the first play.
     */
    private static boolean playing() {
        return MainActivity.mMediaPlayer.isPlaying();
    }

    /** As the screens ask MainActivity; the player reports prepared on the main looper. */
    private static void play(MainActivity main, MusicPlayState state) {
        main.playMusic(state);
        idle();
    }

    private static int deviceCount(MainActivity main) {
        // The number of rows in the connect list: 0 before a scan, and 1 once the bonded "FM-CAR"
        // is listed.
        return ((ListView) main.findViewById(R.id.fragment_bluetooth_list)).getAdapter().getCount();
    }

    @Test
    public void listModeWrapsBothWaysAndMovesOnAfterCompletionOrError() {
        addTracks("a", "b", "c");
        MainActivity main = startMain();
        // List mode with three tracks, starting at the last index: next wraps 2→0, previous wraps
        // 0→2, completion moves 2→0, and an error moves 0→1 while playback continues.
        MainActivity.play_id = 2;
        play(main, MusicPlayState.MusicPlayStatePlayNew);
        play(main, MusicPlayState.MusicPlayStateNext);
        assertEquals(0, MainActivity.play_id);
        play(main, MusicPlayState.MusicPlayStatePrevious);
        assertEquals(2, MainActivity.play_id);
        shadowOf(MainActivity.mMediaPlayer).invokeCompletionListener();
        idle();
        assertEquals(0, MainActivity.play_id);
        // Raises the error with what = 1 and extra = 0.
        shadowOf(MainActivity.mMediaPlayer).invokeErrorListener(1, 0);
        idle();
        assertEquals(1, MainActivity.play_id);
        assertTrue(playing());
    }

    @Test
    public void singleModeReplaysTheSameTrack() {
        addTracks("a", "b", "c");
        MainActivity main = startMain();
        // In single mode, next, previous and completion are all expected to keep play_id at 1.
        MainActivity.musicPlatCyclic = MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicSingle;
        MainActivity.play_id = 1;
        play(main, MusicPlayState.MusicPlayStatePlayNew);
        play(main, MusicPlayState.MusicPlayStateNext);
        play(main, MusicPlayState.MusicPlayStatePrevious);
        shadowOf(MainActivity.mMediaPlayer).invokeCompletionListener();
        idle();
        assertEquals(1, MainActivity.play_id);
        assertTrue(playing());
    }

    @Test
    public void randomModePicksTracksFromTheWholeList() {
        addTracks("a", "b");
        MainActivity main = startMain();
        MainActivity.musicPlatCyclic = MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicRandom;
        Set<Integer> picked = new HashSet<>();
        play(main, MusicPlayState.MusicPlayStatePlaying);
        // If each pick is uniform over two tracks, the chance that 40 picks miss one index is 2 ×
        // 0.5^40, about 1.8e-12, so both indexes are expected to appear.
        for (int i = 0; i < 40; i++) {
            play(main, MusicPlayState.MusicPlayStateNext);
            picked.add(MainActivity.play_id);
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(0, 1)), picked);
    }

    @Test
    public void focusLossPausesAndRegainResumesOnlyWhatItPaused() {
        addTracks("a", "b");
        MainActivity main = startMain();
        play(main, MusicPlayState.MusicPlayStatePlaying);
        // The listener comes from the last focus request, which the activity made when playback
        // started.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A transient loss pauses, and a regain resumes the same track, index 0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertTrue(playing());
        assertEquals(0, MainActivity.play_id);

        // After a pause by the user, a loss followed by a gain must not resume, because the focus
        // handling did not cause that pause.
        play(main, MusicPlayState.MusicPlayStatePause);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(playing());
    }

    @Test
    public void scanWithoutMediaStoreShowsNoMusicHint() throws Exception {
        // With no provider under the media store authority, the test expects the scan to end with
        // the "no music" toast rather than a list.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        MainActivity main = startMain();
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The scan runs off the main looper, so this polls for the toast up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("No music found on this phone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedConnectIsRetriedUntilItSucceeds() {
        // The property lists two connect failures before the attempt that succeeds; the test
        // expects the FM tab to be reached anyway.
        System.setProperty("ibluz.connect.fail", "4,14");
        MainActivity main = startConnected();
        assertEquals(R.id.fm_tab, main.rgTabs.getCheckedRadioButtonId());
    }

    @Test
    public void connectGivesUpAfterFiveRetries() {
        // Six failures are listed here, against two above; the test expects a toast, a null
        // mBluzManager, and the row showing audio connected only.
        System.setProperty("ibluz.connect.fail", "14,14,14,14,14,14");
        MainActivity main = startConnected();
        assertEquals("Data connection failed", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.mBluzManager);
        ListView devices = main.findViewById(R.id.fragment_bluetooth_list);
        TextView state = devices.getAdapter().getView(0, null, devices).findViewById(R.id.device_state_textView);
        assertEquals("Audio connected", state.getText().toString());
    }

    @Test
    public void locationPermissionGrantStartsTheScan() {
        // With location denied, no scan runs and location is requested; granting it and delivering
        // result code 100 by hand is expected to list the one device.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = startMain();
        assertEquals(0, deviceCount(main));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, deviceCount(main));
    }

    @Test
    public void storagePermissionIsAskedAgainWhenARationaleIsDue() {
        // With a rationale due, the test still expects storage to be requested at startup.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity main = startMain();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void bluetoothBackOnWhileAnotherTabShowsLeavesThatTab() {
        MainActivity main = startMain();
        checkTab(main, R.id.fm_tab);
        // GPS is turned off before the Bluetooth ON broadcast; the test expects the FM tab's
        // fragment to stay in place rather than the connect tab taking over.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FMSettingFragment);
    }

    @Test
    public void locationTurnedOnInSettingsStartsTheScan() {
        LocationManager location = app.getSystemService(LocationManager.class);
        // With both providers off, the activity asks in a dialog, and its positive button starts
        // settings for a result; since the answer is RESULT_CANCELED, the scan must follow the
        // provider state rather than the result code.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = startMain();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).peekNextStartedActivityForResult().intent;
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the location settings screen always answers RESULT_CANCELED
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, deviceCount(main));
    }

    @Test
    public void cardScreenCyclesLoopTogglesPlayAndClosesOnDisconnect() throws Exception {
        File card = Files.createTempDirectory("card").toFile();
        new FileWriter(new File(card, "01.mp3")).close();
        System.setProperty("ibluz.card.dir", card.getPath());
        MainActivity main = startConnected();
        click(main, R.id.fm_card);
        CardActivity screen = open(CardActivity.class, shadowOf(main).getNextStartedActivity());

        ImageView loop = screen.findViewById(R.id.refresh_button);
        // Starting from list loop, three taps are expected to show shuffle, single, then loop;
        // play_pause then toggles mPlayStatePreset to 1 and then to 2.
        int[] icons = {R.drawable.btn_shuffle_nor, R.drawable.btn_loop_single_nor, R.drawable.btn_loop_nor};
        for (int icon : icons) {
            click(screen, R.id.refresh_button);
            assertEquals(icon, shadowOf(loop.getDrawable()).getCreatedFromResId());
        }
        click(screen, R.id.play_pause);
        assertEquals(1, CardActivity.mPlayStatePreset);
        click(screen, R.id.play_pause);
        assertEquals(2, CardActivity.mPlayStatePreset);

        // the card screen covers the main screen, which Android pauses, saves and stops
        ActivityController<?> mainScreen = screenOf(main);
        // The disconnect arrives while main is stopped with its state saved; the card screen must
        // finish at once, and main must switch to the connect tab and show the dialog once it
        // resumes.
        mainScreen.pause().saveInstanceState(new Bundle()).stop();
        main.mBluzConnector.disconnect(main.mBluzConnector.getConnectedDevice());
        idle();
        assertTrue(screen.isFinishing());
        mainScreen.restart().resume();
        idle();
        assertEquals(R.id.conect_tab, main.rgTabs.getCheckedRadioButtonId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ConnectFragment);
        assertEquals("The device has disconnected",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    /**
     * Reads the pointer position from the ruler's saved state, which is stored as a Bundle under
     * the view's id with the key "touchX".
     */
    private static float rulerPointer(MainActivity main) {
        View ruler = main.findViewById(R.id.fm_add_seekBar);
        SparseArray<Parcelable> state = new SparseArray<>();
        ruler.saveHierarchyState(state);
        return ((Bundle) state.get(ruler.getId())).getFloat("touchX");
    }

    private static void touch(View view, int action, float x, float y) {
        // Both down time and event time are 0 and the meta state is 0; the events are not
        // recycled.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    /** In wheel mode, a tap without a turn at three o'clock; the next poll reads the device back. */
    private static void tapWheel(MainActivity main) {
        // compassTv switches to wheel mode, and 400 ms lets the delayed work of the switch run
        // before touching the wheel.
        click(main, R.id.compassTv);
        idleFor(400);
        View wheel = main.findViewById(R.id.fm_wheel_view);
        // Three quarters of the width sits right of centre, which is three o'clock.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() * 0.75f, wheel.getHeight() / 2f);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() * 0.75f, wheel.getHeight() / 2f);
        idleFor(1100);
    }

    /** In wheel mode, a quarter turn clockwise, from three o'clock to six. */
    private static void turnWheelQuarterClockwise(MainActivity main) {
        View wheel = main.findViewById(R.id.fm_wheel_view);
        // The touch points lie on a circle of radius r, a quarter of the width; screen y grows
        // downward, so moving from (cx+r, cy) to (cx, cy+r) turns clockwise.
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f, r = cx / 2;
        touch(wheel, MotionEvent.ACTION_DOWN, cx + r, cy);
        touch(wheel, MotionEvent.ACTION_MOVE, cx + r, cy + r);
        touch(wheel, MotionEvent.ACTION_UP, cx, cy + r);
        idleFor(1100);
    }

    @Test
    public void wheelTapKeepsFrequencyQuarterTurnMovesSixAndRulerFollows() {
        MainActivity main = startConnected();
        // The test expects two next steps after connecting to reach 877 (87.7 MHz), which fm_add
        // then saves as a station.
        click(main, R.id.fm_next);
        click(main, R.id.fm_next);
        idleFor(400);
        float at877 = rulerPointer(main);
        click(main, R.id.fm_add);
        tapWheel(main);
        assertEquals(877, main.currFM);

        turnWheelQuarterClockwise(main);
        // A quarter turn adds 60 tenths, 877→937, so a full turn covers 240 tenths, the width of
        // the 860..1100 band.
        assertEquals(937, main.currFM);
        assertTrue(rulerPointer(main) > at877);

        // station 87.7 picked in wheel mode, then back to the ruler
        click(main, R.id.fm_list);
        tapRow(find(main.getWindow().getDecorView(), R.id.fm_list, ListView.class), 0);
        // After picking 87.7 in wheel mode and returning to the ruler, the pointer must be back
        // within 0.01 of its earlier 877 position.
        click(main, R.id.ruleTv);
        idleFor(400);
        assertEquals(877, main.currFM);
        assertEquals(at877, rulerPointer(main), 0.01f);

        // at the bottom of the band the wheel stands at no angle
        main.currFM = 861;
        // fm_back takes 861 down to 860, the bottom of the band, and a tap at three o'clock must
        // leave it there.
        click(main, R.id.fm_back);
        tapWheel(main);
        assertEquals(860, main.currFM);

        // past the top of the band a clockwise turn wraps to the bottom
        click(main, R.id.ruleTv);
        // fm_back takes 1051 to 1050, and a quarter turn adds 60 to give 1110; that is 10 past
        // 1100, so wrapping by the 240 band gives 1110 − 240 = 870.
        main.currFM = 1051;
        click(main, R.id.fm_back);
        click(main, R.id.compassTv);
        idleFor(400);
        turnWheelQuarterClockwise(main);
        assertEquals(870, main.currFM);
    }

    @Test
    public void wheelNudgedTwiceAcrossNineOClockStaysInTheBand() {
        MainActivity main = startConnected();
        click(main, R.id.compassTv);
        idleFor(400);
        View wheel = main.findViewById(R.id.fm_wheel_view);
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f, r = cx / 2;
        // each a short clockwise drag, from just below nine o'clock to just above it
        for (int i = 0; i < 2; i++) {
            touch(wheel, MotionEvent.ACTION_DOWN, cx - r, cy + r / 10);
            touch(wheel, MotionEvent.ACTION_UP, cx - r, cy - r / 10);
            idleFor(1100);
        }
        assertEquals(890, main.currFM);
    }
}
