/*
 * Runs the root-package MainActivity under Robolectric with a content provider registered under
 * the media authority, one bonded Bluetooth device and a shadowed media player. It checks the
 * tabs, the device connection, FM tuning, the TF card list, local playback, calls and the back
 * key. setUp fills SONGS and resets static state before each test, and start() builds the activity
 * and waits for its background music scan. Tests that need a connected device call connect(),
 * which swaps the activity's custom-command listener so verification passes. The static latches
 * let one test hold the scan part way through.
 */
package com.ralsalix.jbsmartcar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.devspark.appmsg.AppMsg;
import com.ralsalix.jbsmartcar.bean.DeviceEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older root-package MainActivity and its tabs, started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class OldMainActivityTest {
    /**
     * Each test gets fresh files for its songs and its card, and they are deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Rows of the Media provider, in its column order. The list is static because Robolectric
     * creates the provider itself, so the test can reach it only through static state.
     */
    private static final List<Object[]> SONGS = new ArrayList<>();
    /** When set, the scan stops before the third row: it counts down atThird and waits for goOn. */
    private static CountDownLatch atThird, goOn;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive the lifecycle past setup, as the card download test does with
     * pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;

    /** The phone's MediaStore: the rows of SONGS. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The anonymous subclass hooks onMove, which the cursor calls on each change of
            // position while the scan walks the rows.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID}) {
                @Override
                public boolean onMove(int oldPosition, int newPosition) {
                    // Position 2 is the third row, so two songs have been read by then. The wait
                    // blocks the scanning thread, not the main looper, which the test keeps
                    // idling.
                    if (newPosition == 2 && goOn != null) {
                        atThird.countDown();
                        try {
                            goOn.await();
                        } catch (InterruptedException e) {
                            // onMove cannot throw InterruptedException, so an interrupt is
                            // rethrown as an unchecked exception.
                            throw new IllegalStateException(e);
                        }
                    }
                    // Returning true lets every move succeed; a false return would end the cursor
                    // walk early.
                    return true;
                }
            };
            // Rows are copied at query time, so a scan sees whatever setUp put in SONGS.
            for (Object[] row : SONGS) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // These fields are static and outlive any activity, so values left by an earlier test
        // would leak into this one.
        MainActivity.play_id = -1;
        MainActivity.mBluzManager = null;
        CardFragment.currID = -1;
        SONGS.clear();
        goOn = null;
        // The six names mix Chinese and Latin titles, so the sort has to order both kinds
        // together; five remain once the small file is left out.
        String[] names = {"北京", "Apple", "small", "阿里", "Zoo", "长城"};
        for (int i = 0; i < names.length; i++) {
            // Each row's DATA column gets the path of a real temporary file.
            File f = tmp.newFile(names[i] + ".mp3");
            // "small" is under 2 MiB, so the scan leaves it out
            SONGS.add(new Object[]{i + 1, names[i], "artist", 200000, i == 2 ? 1992294 : 3 << 20, f.getPath(), -1});
        }
        // Registers Media under the media authority, so the activity's MediaStore queries land in
        // Media.query.
        Robolectric.setupContentProvider(Media.class, "media");
        // Every data source reports a 200000 ms duration, which matches the DURATION column.
        // ShadowMediaPlayer needs media info before it can prepare a source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        // With these permissions and the adapter enabled, the single bonded device named JB-Car is
        // what the device popup lists.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("JB-Car");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    @After
    public void tearDown() {
        // Clears the properties some tests set, so they do not reach the next test.
        System.clearProperty("ibluz.connect.fail");
        System.clearProperty("ibluz.card.dir");
        // Releases a scan still waiting in Media.onMove, so its thread does not stay blocked after
        // the test.
        if (goOn != null) {
            goOn.countDown();
        }
    }

    private static void idle() {
        // Runs every task that is due now on the paused main looper, without moving its clock.
        shadowOf(getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the looper clock forward and runs the delayed tasks that fall due, such as the
        // first FM query.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the activity and waits for its background scan of the phone's music. */
    private MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // Waits up to 100 rounds of 50 ms, about five seconds, for the five songs left after the
        // size filter.
        for (int i = 0; i < 100 && a.musicList.size() < 5; i++) {
            Thread.sleep(50);
            idle(); // the scan hands its list over on the main thread
        }
        return a;
    }

    private ListView devicePopupList(MainActivity a) {
        // Tapping the Bluetooth link text opens a popup window; its list is found in the latest
        // popup Robolectric recorded.
        a.findViewById(R.id.blublink_textView).performClick();
        idle();
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.fragment_bluetooth_list);
    }

    /**
     * Connects the listed device, from the state a passed device verification leaves: its reply
     * (16769) changes nothing then, so the test drops it; the other replies go on to the activity.
     */
    private void connect(MainActivity a) {
        // The field is swapped by reflection after setup, so only replies that arrive from now on
        // pass through the filter.
        BluzManagerData.OnCustomCommandListener real = ReflectionHelpers.getField(a, "mOnCustomCommandListener");
        BluzManagerData.OnCustomCommandListener passed = (command, fm, value, data) -> {
            if (command != 16769) {
                real.onReady(command, fm, value, data);
            }
        };
        ReflectionHelpers.setField(a, "mOnCustomCommandListener", passed);
        // Taps the first and only row, the bonded JB-Car device.
        devicePopupList(a).performItemClick(null, 0, 0);
        idleFor(1100); // the first FM / voltage query
    }

    private static int deviceFm() {
        // The manager's frequency field is in tenths of a MHz, so 875 is shown as 87.5 MHz.
        return ReflectionHelpers.getField(MainActivity.mBluzManager, "frequency");
    }

    /** Whether an AppMsg with this text is on screen; clears the AppMsgs after looking. */
    private static boolean appMsg(MainActivity a, int text) {
        // The first idle lets the AppMsg be added to the window before the view tree is searched.
        idle();
        boolean shown = hasText(a.getWindow().getDecorView(), a.getString(text));
        // Cancelling means a later check for the same text cannot find this message.
        AppMsg.cancelAll(a);
        idle();
        return shown;
    }

    private static boolean hasText(View v, String text) {
        // Searches depth first. A TextView counts only when its whole text matches; a partial
        // match does not.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static TabHost tabs(MainActivity a) {
        return a.findViewById(android.R.id.tabhost);
    }

    @Test
    public void startShowsTabsAndThePhoneListSortedByPinyin() throws Exception {
        MainActivity a = start();
        // The first tab is the connection page, which holds the FM controller.
        assertEquals(a.getString(R.string.connection_map), tabs(a).getCurrentTabTag());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof FMControllerFragment);

        tabs(a).setCurrentTab(1);
        idle();
        assertEquals(a.getString(R.string.old_tab_music), ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = a.findViewById(R.id.phone_music_list_view);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((MusicData) list.getAdapter().getItem(i)).getMusicName());
        }
        // The expected order is 阿里 and Apple under A, 北京 under B, 长城 under C and Zoo under Z;
        // small is missing because of its size.
        assertEquals(java.util.Arrays.asList("阿里", "Apple", "北京", "长城", "Zoo"), shown);
    }

    @Test
    public void popupListsTheDeviceAndAWrongVerificationReplyDisconnects() throws Exception {
        MainActivity a = start();
        ListView list = devicePopupList(a);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("JB-Car", ((DeviceEntry) list.getAdapter().getItem(0)).device.getName());

        // There is no connect() filter here, so the verification reply reaches the activity, which
        // shows verification_fail and tears the connection down.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(a.getString(R.string.verification_fail), ShadowToast.getTextOfLatestToast());
        // After the failure the connector has no device, the shared manager is cleared and the
        // link text is not selected.
        assertNull(a.getBluzConnector().getConnectedDevice());
        assertNull(MainActivity.mBluzManager);
        assertFalse(a.conncetTextView.isSelected());
    }

    @Test
    public void failedConnectsAreRetriedFiveTimesThenReported() throws Exception {
        // Makes the connect attempts fail; tearDown clears the property afterwards.
        System.setProperty("ibluz.connect.fail", "4,4,4,4,4,4");
        MainActivity a = start();
        ListView list = devicePopupList(a);
        list.performItemClick(null, 0, 0);
        idle();
        // The failure shows an AppMsg and then a dialog pointing to the settings. The device row
        // ends in state 3 with nothing connected.
        assertTrue(appMsg(a, R.string.connection_connect_fail));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_show_setting_message), shadowOf(dialog).getMessage().toString());
        assertEquals(3, ((DeviceEntry) list.getAdapter().getItem(0)).state);
        assertNull(a.getBluzConnector().getConnectedDevice());
    }

    private void typeFrequency(MainActivity a, String text) {
        // Tapping the frequency text opens an input dialog; the typed value is in tenths of a MHz,
        // like the device frequency.
        a.findViewById(R.id.fm_volue_textView).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog_input)).setText(text);
        dialog.findViewById(R.id.edit_dialog_positive).performClick();
        idle();
    }

    @Test
    public void fmStepsStopAtTheBandEdgesAndATypedFrequencyIsChecked() throws Exception {
        MainActivity a = start();
        connect(a);
        TextView fm = a.findViewById(R.id.fm_volue_textView);
        // After connect(), the first query leaves the display at 87.5 MHz and the voltage text
        // visible.
        assertEquals("87.5MHZ", fm.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.current_voltage_textView).getVisibility());

        // A step down from 875, the lower edge here, only shows min_fm and leaves the frequency as
        // it was.
        a.findViewById(R.id.custom_image_button).performClick();
        assertTrue(appMsg(a, R.string.min_fm));
        assertEquals(875, deviceFm());

        // 1090 lies above 1080 and is refused with fm_error_hint. 1080 is accepted, and both the
        // device and the display follow it.
        typeFrequency(a, "1090");
        assertTrue(appMsg(a, R.string.fm_error_hint));
        assertEquals(875, deviceFm());
        typeFrequency(a, "1080");
        assertEquals(1080, deviceFm());
        assertEquals("108.0MHZ", fm.getText().toString());

        a.findViewById(R.id.add_image_button).performClick(); // steps from the typed frequency
        assertTrue(appMsg(a, R.string.max_fm));
        assertEquals(1080, deviceFm());
        // One step down from 1080 gives 1079, so each step is 0.1 MHz.
        a.findViewById(R.id.custom_image_button).performClick();
        assertEquals(1079, deviceFm());
    }

    private static void touch(View v, int action, float x, float y) {
        // The down time and the event time are the same uptime, and the event is recycled once it
        // has been dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void dialDragSendsOnceAWindowAndTheEndOnRelease() throws Exception {
        MainActivity a = start();
        connect(a);
        View dial = a.findViewById(R.id.fm_round_seekBar);
        // The touches lie on a circle of 0.8 times the half-width around the dial's centre,
        // starting at its right edge.
        float c = dial.getWidth() / 2f;
        float r = c * 0.8f;
        touch(dial, MotionEvent.ACTION_DOWN, c + r, c);
        touch(dial, MotionEvent.ACTION_MOVE, c, c + r); // a quarter turn
        // The first move is sent at once. 926 lies a quarter of the 205-wide span from 875 to 1080
        // above 875: 875 + 205 / 4 ≈ 926.
        assertEquals(926, deviceFm());
        touch(dial, MotionEvent.ACTION_MOVE, c - r, c); // half a turn, in the same 500 ms
        // No looper time passes between the two moves, so the second falls in the same 500 ms
        // window and is not sent.
        assertEquals(926, deviceFm());
        touch(dial, MotionEvent.ACTION_UP, c - r, c);
        // Release sends the last position, 875 + 205 / 2 ≈ 977, which is shown as 97.7MHZ.
        assertEquals(977, deviceFm());
        assertEquals("97.7MHZ", ((TextView) a.findViewById(R.id.fm_volue_textView)).getText().toString());
    }

    @Test
    public void tfCardListLoadsThenComesFromTheDatabaseOnReconnect() throws Exception {
        File card = cardWithTracks(7);
        MainActivity a = start();
        connect(a);
        tabs(a).setCurrentTab(1);
        idle();
        a.findViewById(R.id.uPan_Button).performClick(); // no U disk: only a hint
        idle();
        // The hint is a SweetAlertDialog; it is dismissed so the later checks start without it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        ShadowDialog.getLatestDialog().dismiss();

        a.findViewById(R.id.TF_Button).performClick();
        idle();
        CardFragment cardPage = cardPage(a);
        // Seven tracks are listed, with a1 first.
        assertEquals(7, cardPage.adapter.getCount());
        assertEquals("a1", cardPage.mPListEntryList.get(0).name);

        // After the rename, a fresh read of the card would no longer find a1.
        assertTrue(new File(card, "a1.mp3").renameTo(new File(card, "z1.mp3")));
        // Disconnecting and connecting again goes through the same path as the first connection.
        a.getBluzConnector().disconnect(a.getBluzConnector().getConnectedDevice());
        idle();
        connect(a);
        tabs(a).setCurrentTab(1);
        idle();
        a.findViewById(R.id.TF_Button).performClick();
        idle();
        cardPage = cardPage(a);
        assertEquals(7, cardPage.adapter.getCount());
        // The list still starts with a1, so the second list comes from the database filled by the
        // first load, not from the card.
        assertEquals("a1", cardPage.mPListEntryList.get(0).name);
    }

    @Test
    public void leavingTheAppDuringTheCardDownloadEndsIt() throws Exception {
        cardWithTracks(5);
        MainActivity a = start();
        connect(a);
        tabs(a).setCurrentTab(1);
        idle();
        a.findViewById(R.id.TF_Button).performClick();
        CardFragment cardPage = cardPage(a);
        // Runs main-looper tasks one at a time, at most 50, and stops as soon as the five rows are
        // in, so the download's next step stays queued.
        for (int i = 0; i < 50 && (cardPage.mPListEntryList == null || cardPage.mPListEntryList.size() < 5); i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertEquals(5, cardPage.mPListEntryList.size()); // the batch is in, its next step still queued
        // Destroys the activity while that step is still queued; the card page must end up with no
        // activity.
        controller.pause().stop().destroy();
        idle();
        assertNull(cardPage.getActivity());
    }

    /** A card folder of a1.mp3 to aN.mp3, set as the device's TF card. */
    private File cardWithTracks(int count) throws IOException {
        File card = tmp.newFolder("card");
        for (int i = 1; i <= count; i++) {
            // The files are empty; the tests look only at their names and count.
            new File(card, "a" + i + ".mp3").createNewFile();
        }
        // Points the device's TF card at this folder; tearDown clears the property afterwards.
        System.setProperty("ibluz.card.dir", card.getPath());
        return card;
    }

    private static CardFragment cardPage(MainActivity a) {
        MusicPagerFragment pager = (MusicPagerFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // The card page is a private field of the music pager and is read by reflection.
        return ReflectionHelpers.getField(pager, "cardFragment");
    }

    @Test
    public void phoneListPlaysAndNextPreviousWrap() throws Exception {
        MainActivity a = start();
        tabs(a).setCurrentTab(1);
        idle();
        ((ListView) a.findViewById(R.id.phone_music_list_view)).performItemClick(null, 4, 4);
        idle();
        assertTrue(a.mMediaPlayer.isPlaying());
        assertEquals("Zoo", a.musicNameStr);

        a.findViewById(R.id.toolbar_music_play_image).performClick();
        idle();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.music_play).performClick(); // pause
        // Kept to check that moving to another track ends the paused player.
        android.media.MediaPlayer paused = a.mMediaPlayer;
        pop.findViewById(R.id.music_foward).performClick();
        idle();
        // Forward from the last song wraps to the first, 阿里, and the old player has been released
        // to END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        assertEquals("阿里", ((TextView) pop.findViewById(R.id.music_pop_title)).getText().toString());
        // Rewind from the first song wraps back to the last, Zoo.
        pop.findViewById(R.id.music_rewind).performClick();
        idle();
        assertEquals("Zoo", a.musicNameStr);

        // the notification's "next" button
        a.sendBroadcast(new Intent("com.xiaojianming.next.broadcast").putExtra("FLAG", 2));
        idle();
        // FLAG 2 on this action moves from Zoo to 阿里 again, and notification 0 carries the new
        // title as its ticker.
        assertEquals("阿里", a.musicNameStr);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("阿里", shadowOf(nm).getNotification(0).tickerText.toString());
    }

    @Test
    public void playAskedForDuringTheScanWaitsForTheWholeSortedList() throws Exception {
        // Both latches are set before the activity starts, so the scan stops at the third row.
        atThird = new CountDownLatch(1);
        goOn = new CountDownLatch(1);
        // The activity is built directly, because start() would wait for the full list.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs(a).setCurrentTab(1);
        idle();
        assertTrue(atThird.await(5, TimeUnit.SECONDS)); // two songs read, none sorted
        // A long press on play while the songs are still being read creates no player and shows
        // the not_music dialog.
        a.findViewById(R.id.toolbar_music_play_image).performLongClick();
        assertNull(a.mMediaPlayer);
        assertEquals(a.getString(R.string.not_music), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Lets the scan finish; the list then fills with all five songs, sorted with 阿里 first.
        goOn.countDown();
        ListView list = a.findViewById(R.id.phone_music_list_view);
        for (int i = 0; i < 100 && list.getCount() < 5; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(5, list.getCount());
        assertEquals("阿里", ((MusicData) list.getItemAtPosition(0)).getMusicName());
    }

    @Test
    public void aCallPausesPlaybackAndItsEndResumesOnlyWhatItPaused() throws Exception {
        MainActivity a = start();
        a.new_play_id = 0;
        a.playMusic(4);
        idle();
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses the playing track, and going idle resumes it.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(a.mMediaPlayer.isPlaying());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(a.mMediaPlayer.isPlaying());

        a.playMusic(1); // paused by the user
        // This call finds nothing it paused, so its end leaves the player paused.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(a.mMediaPlayer.isPlaying());
    }

    @Test
    public void backPopsThePageStackThenTwoBacksExit() throws Exception {
        MainActivity a = start();
        // an online page opened over the tab, as XiMaLaYaFragment opens its pages
        a.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_fragment, new android.support.v4.app.Fragment()).addToBackStack(null).commit();
        idle();
        // Sets the toolbar state that the first back is expected to undo.
        a.backImage.setVisibility(View.VISIBLE);
        a.conncetTextView.setVisibility(View.GONE);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back pops the page and restores the toolbar.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, a.backImage.getVisibility());
        assertEquals(View.VISIBLE, a.conncetTextView.getVisibility());
        // With nothing left to pop, one back only shows exit_text. A second back, with no looper
        // time passed, finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(a.getString(R.string.exit_text), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
