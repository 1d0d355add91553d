/*
 * Base for the activity tests: before each test it resets MainActivity's static state and prepares
 * a phone with location and Bluetooth permissions granted, GPS on, and the adapter enabled with
 * one bonded device named "FM-CAR". Tests open screens only through open(), which records each
 * controller so that screenOf can find it and closeScreens can close it. After each test, the
 * static player is released and the system properties that tests set are cleared. The click and
 * tap helpers drain the main looper after every action, so posted work has run before a test
 * asserts.
 */
package com.ralsalix.jbsmartcar.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.bean.MusicBean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sets up the phone for the current version's screens: Bluetooth on with the simulated
 * transmitter "FM-CAR" bonded, location on and allowed; resets MainActivity's shared state and
 * closes every screen a test opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AppTestBase {
    protected Application app;
    /**
     * Controllers in the order the screens were opened; screenOf searches this list and
     * closeScreens closes each entry.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        // MainActivity keeps this state in static fields, so each test starts from an empty track
        // list, no current track (-1), list play mode, no player, no manager and no mode.
        MainActivity.musicList.clear();
        MainActivity.play_id = -1;
        MainActivity.musicPlatCyclic = MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicList;
        MainActivity.mMediaPlayer = null;
        MainActivity.mBluzManager = null;
        MainActivity.currentMode = -1;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothDevice transmitter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(transmitter).setName("FM-CAR");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // The bonded set holds only this device, so the connect list is expected to show exactly
        // one row, which startConnected taps as row 0.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(transmitter)));
    }

    @After
    public void closeScreens() {
        // Screens are closed before the player is released, so no screen is still driving the
        // player when it goes away.
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        // The player is static and outlives the closed screens; it is not set to null here, but
        // setUpPhone clears the reference before the next test.
        if (MainActivity.mMediaPlayer != null) {
            MainActivity.mMediaPlayer.release();
        }
        // System properties are JVM-wide, so a test's connect-failure list or card directory would
        // otherwise leak into later tests.
        System.clearProperty("ibluz.connect.fail");
        System.clearProperty("ibluz.card.dir");
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // The controller is recorded before idling, so the screen still gets closed if the idle
        // throws.
        screens.add(screen);
        idle();
        return screen.get();
    }

    /** The controller that drives an opened screen's lifecycle. */
    protected ActivityController<?> screenOf(Activity activity) {
        for (ActivityController<?> screen : screens) {
            // Compared by identity, so only the exact activity instance that open() returned will
            // match.
            if (screen.get() == activity) {
                return screen;
            }
        }
        throw new IllegalArgumentException("not opened: " + activity);
    }

    /** Starts the app as the launcher does, through the manifest; the connect tab scans for the transmitter. */
    protected MainActivity startMain() {
        // Going through the package manager also exercises the manifest's launcher entry, not just
        // the activity class.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(MainActivity.class, launcher);
    }

    /** Starts the app and taps the transmitter in the connect list. */
    protected MainActivity startConnected() {
        MainActivity main = startMain();
        tapRow((ListView) main.findViewById(R.id.fragment_bluetooth_list), 0);
        return main;
    }

    /** Local tracks as the scan would list them, each playable by the phone's player. */
    protected void addTracks(String... names) {
        // Each track gets a 200000 ms duration and a file path under /music/ that is never created
        // on disk.
        for (String name : names) {
            MusicBean bean = new MusicBean();
            bean.setMusicName(name);
            bean.setMusicArtist("artist " + name);
            bean.setFilePath("/music/" + name + ".mp3");
            bean.setMusicDuration(200000);
            MainActivity.musicList.add(bean);
            // Registering the file's data source with the shadow player lets it be prepared even
            // though the file does not exist; MediaInfo(200000, 0) means a 200000 ms duration and
            // no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(bean.getFilePath()))),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
    }

    protected static void idle() {
        // Runs every task that is already due without advancing the clock; idleFor also moves the
        // clock forward, so posts that are delayed by up to that many milliseconds run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void checkTab(MainActivity main, int id) {
        ((RadioButton) main.findViewById(id)).performClick();
        idle();
    }

    protected static void tapRow(ListView list, int position) {
        // The row view is built fresh from the adapter with no view to reuse, and its position
        // also serves as its id, so the list does not need to be laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The first view of the given id and type under root (dialogs add views to the window). */
    protected static <T extends View> T find(View root, int id, Class<T> type) {
        // A pre-order search in child order, so the first match wins; both the id and the type
        // must match, and null is returned when nothing matches.
        if (root.getId() == id && type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), id, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
