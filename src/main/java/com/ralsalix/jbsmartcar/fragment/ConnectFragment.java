/*
 * Lists nearby Bluetooth devices, gets Bluetooth, location and coarse-location permission in place
 * before a scan, and lets the user connect to or disconnect from a listed device. Scans start from
 * view creation, the search button, a swipe, the adapter turning on, or an activity or permission
 * result, and each path ends in refresh, which calls startDiscovery and the connector's
 * asynchronous scan. The discovery listener, the EventBus subscriber and the Bluetooth state
 * receiver all change mDeviceEntries, the list the adapter draws. Everything registered in
 * onCreateView is released in onDestroyView, and scans are started only while
 * MainActivity.mBluzManager is null.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actions.ibluz.factory.IBluzDevice;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.skyfishjy.library.RippleBackground;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.HelpActivity;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.adapter.DeviceListAdapter;
import com.ralsalix.jbsmartcar.bean.DeviceEntry;
import com.ralsalix.jbsmartcar.utils.BusMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing OnRefreshListener makes a pull-down on the list call onRefresh.
 */
public class ConnectFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private MainActivity mActivity;
    private RippleBackground rippleBackground;
    /**
     * These three request codes must stay distinct (100, 101 and 102). The first is matched in
     * onRequestPermissionsResult and the other two in onActivityResult.
     */
    private static final int REQUEST_COARSE_LOCATION = 100;
    private static final int REQUEST_BLUETOOTH_ON = 0x65;
    private static final int REQUEST_ENABLE_GPS = 0x66;
    /** Handle connect/disconnect bluetooth. */
    private IBluzDevice mBluzConnector;
    /** Device list are scanned and stored in this array while scanning for devices. */
    private List<DeviceEntry> mDeviceEntries = new ArrayList<DeviceEntry>();
    private SwipeRefreshLayout refreshLayout;
    private DeviceListAdapter mDeviceListAdapter;
    private ProgressDialog progressDialog;
    /**
     * Counts connect retries for the current scan. startDiscovery resets it, and retry resets it
     * when the limit is reached.
     */
    private int mConnectRetryTimes;
    private static final int MAX_RETRY_TIMES = 5;
    /** Whether scanning is started or not. */
    private boolean mDiscoveryStarted;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection, container, false);
        // The cast needs the host to be MainActivity, which supplies the connector, the tab group
        // and the showing flag used below.
        mActivity = (MainActivity) getActivity();
        rippleBackground = (RippleBackground) view.findViewById(R.id.scan_wave_back);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.bluetooth_SwipeRefresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        refreshLayout.setOnRefreshListener(this);
        ListView listView = (ListView) view.findViewById(R.id.fragment_bluetooth_list);
        // The adapter is given this same list object, so the list is only cleared or added to in
        // place, and each change is followed by notifyDataSetChanged.
        mDeviceListAdapter = new DeviceListAdapter(mActivity, mDeviceEntries);
        listView.setOnItemClickListener(mOnItemClickListener);
        listView.setAdapter(mDeviceListAdapter);
        // Registered here and unregistered in onDestroyView, so each view instance subscribes
        // exactly once; the same holds for mReceiver below.
        EventBus.getDefault().register(this);
        mBluzConnector = mActivity.getBluzConnector();
        // The listener is set again each time the view is built and is set to null in
        // onDestroyView, so discovery callbacks never reach a destroyed view.
        mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
        view.findViewById(R.id.connection_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent help = new Intent(mActivity, HelpActivity.class);
                mActivity.startActivity(help);
            }
        });
        view.findViewById(R.id.im_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the spinner before the enable, location and permission checks, because
                // those may stop at a dialog before discovery's own callbacks run.
                if (MainActivity.mBluzManager == null) {
                    refreshLayout.setRefreshing(true);
                    startDiscoverBluetooth();
                }
            }
        });
        IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the activity, so it must be unregistered from that same activity in
        // onDestroyView.
        mActivity.registerReceiver(mReceiver, stateFilter);
        // A scan starts by itself each time the view is created, unless a manager already exists.
        if (MainActivity.mBluzManager == null) {
            startDiscoverBluetooth();
        }
        return view;
    }

    /**
     * Checks run in a fixed order: is Bluetooth on, then (from API 23) is a location provider on,
     * then is the coarse-location permission held, and only then refresh(true). Each failed check
     * shows a dialog or a system screen, and the sequence restarts from its callback.
     */
    private void startDiscoverBluetooth() {
        if (!mBluzConnector.isEnabled()) {
            //打开请求蓝牙未打开
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // This request is not started for a result. The sequence goes on when mReceiver sees
            // STATE_ON and calls this method again.
            startActivity(intent);
        } else if (android.os.Build.VERSION.SDK_INT >= 23) {//android 6.0
            if (!isGpsEnable()) {
                new MaterialDialog.Builder(mActivity)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.gps_please_open))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // The result returns as REQUEST_ENABLE_GPS and reruns the whole
                                // sequence from the Bluetooth check once a provider is on.
                                startActivityForResult(intent, REQUEST_ENABLE_GPS);
                            }
                        })
                        .cancelable(false)
                        .show();
            } else {

                //开启蓝牙,开始扫描,检查是否需要获取位置权限
                checkIsNeedRequestLocation();
            }
        } else {
            refresh(true);
        }
    }

    /**
     * 接收去掉连接成功后的广播消息,删除对话框,刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage busMessage) {
        // BluetoothConnectioned closes the connecting spinner and lists the connected device as
        // state 11 if it is named and not yet listed. BluetoothDisConnection empties the list.
        if (busMessage.getMessageCode() == BusMessage.BluetoothConnectioned) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // findEntry matches by address, so a device already found by the scan keeps its
            // current entry and state; only an unlisted, named device is added as state 11.
            if (mBluzConnector.getConnectedDevice() != null &&
                    findEntry(mBluzConnector.getConnectedDevice()) == null &&
                    mBluzConnector.getConnectedDevice().getName() != null) {
                mDeviceEntries.add(new DeviceEntry(mBluzConnector.getConnectedDevice(), 11));
                mDeviceListAdapter.notifyDataSetChanged();
            }
        } else if (busMessage.getMessageCode() == BusMessage.BluetoothDisConnection) {
            // Found devices are dropped as well, so the list stays empty until the next scan.
            mDeviceEntries.clear();
            mDeviceListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes, in the same order, each registration made in onCreateView.
        EventBus.getDefault().unregister(this);
        mBluzConnector.setOnDiscoveryListener(null);
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The spinner from a connect click is closed here so that it does not stay shown after the
        // fragment leaves the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Retry when connect failed to connect to two profiles.
     *
     * @param device To connect device address.
     * @return <code>true</code> retry scheduled.
     */
    private boolean retry(BluetoothDevice device) {
        // On the two listed models a failure only disconnects and reports true, without counting,
        // so the error paths in onConnectionStateChanged never run there. Elsewhere, with
        // MAX_RETRY_TIMES at 5, failures one to five each call retry and raise the counter from 0
        // to 5. The sixth failure returns false and resets the counter to 0.
        if (android.os.Build.MODEL.contains("Lenovo S939") ||
                android.os.Build.MODEL.contains("Lenovo S898t+")) {
            //断开设备
            mBluzConnector.disconnect(device);
            return true;
        } else {//其余机型连接双模设备
            if (mConnectRetryTimes < MAX_RETRY_TIMES) {
                mBluzConnector.retry(device);
                ++mConnectRetryTimes;
                return true;
            } else {
                mConnectRetryTimes = 0;
                return false;
            }
        }
    }

    /**
     * OnItemClick listener to handle device item click event.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DeviceEntry entry = (DeviceEntry) parent.getItemAtPosition(position);
            // An entry in state 11 offers a disconnect prompt. Any other state starts a connect
            // and shows a spinner. The spinner is closed by BluetoothConnectioned, by Bluetooth turning
            // off, or by onPause.
            if (entry.state != 11) {
                // Each click makes a new dialog and overwrites the field, so later dismiss calls
                // reach only the newest one.
                progressDialog = new ProgressDialog(mActivity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.bluetooth_connecting));
                progressDialog.show();
                // Stops the pull-down spinner so that only the connecting dialog shows.
                refreshLayout.setRefreshing(false);
                // The connect result arrives later through onConnectionStateChanged and the
                // BluetoothConnectioned bus message.
                mBluzConnector.connect(entry.device);
            } else {
                new MaterialDialog.Builder(mActivity)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.dialog_disconnect))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Disconnects whatever device the connector reports as connected,
                                // not the clicked entry's device.
                                mBluzConnector.disconnect(mBluzConnector.getConnectedDevice());
                                dialog.dismiss();
                            }
                        })
                        .negativeText(getString(R.string.cancel_text))
                        .cancelable(false)
                        .show();
            }
        }
    };

    /**
     * Time of the last refresh whose gap was counted in refresh. Starting at 0 makes the first gap
     * very large, so the first refresh never shows the settings hint.
     */
    private long refreshTime = 0L;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // The tab switch and the list clearing are skipped when the activity is
                        // not showing, so the list then keeps its stale entries.
                        if (mActivity.isActivityShowing()) {
                            mActivity.rgTabs.check(R.id.conect_tab);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            mDeviceEntries.clear();
                            mDeviceListAdapter.notifyDataSetChanged();
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                        break;
                    // Reruns the whole check sequence, which is how the enable request in
                    // startDiscoverBluetooth goes on after the user turns Bluetooth on.
                    case BluetoothAdapter.STATE_ON:
                        refreshLayout.setRefreshing(true);
                        startDiscoverBluetooth();
                        break;
                }
            }
        }
    };

    /**
     * Listener to handle bluetooth scanning.
     */
    private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener
            = new IBluzDevice.OnDiscoveryListener() {

        @Override
        public void onFound(BluetoothDevice device) {
            // Devices with no name and addresses already listed are skipped. The flag below is set
            // even then, so once one result has come in, the next initEntry keeps the list.
            if (device != null && findEntry(device) == null && device.getName() != null) {
                refreshLayout.setRefreshing(false);
                mDeviceEntries.add(new DeviceEntry(device, 3));
                mDeviceListAdapter.notifyDataSetChanged();
            }
            mDiscoveryStarted = true;
        }

        @Override
        public void onDiscoveryStarted() {
            // startDiscovery already ran initEntry with the flag false. This second call clears
            // the list again unless onFound has already set the flag.
            if (!rippleBackground.isRippleAnimationRunning()) {
                rippleBackground.startRippleAnimation();
            }
            refreshLayout.setRefreshing(true);
            initEntry();
        }

        @Override
        public void onDiscoveryFinished() {
            refreshLayout.setRefreshing(false);
            if (rippleBackground.isRippleAnimationRunning()) {
                rippleBackground.stopRippleAnimation();
            }
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int state) {
            // Unlike onFound, this adds an unlisted device whose name is null, and skips only one
            // whose name is the empty string.
            if (device == null) return;

            DeviceEntry entry = findEntry(device);
            if (entry == null && !"".equals(device.getName())) {
                entry = new DeviceEntry(device, state);
                mDeviceEntries.add(entry);
            }

            // Failure states are stored as other states: 4 becomes 3 and 14 becomes 1. A retry is
            // tried first, and only when retries run out does the user see a toast, plus the
            // settings dialog for state 4.
            if (state == 4) {
                //----A2DP连接失败处理----
                state = 3;

                if (!retry(device)) {
                    Toast.makeText(mActivity, getString(R.string.a2dp_connect_error), Toast.LENGTH_SHORT).show();
                    showSetting();
                }

            } else if (state == 14) {
                //--SPP连接失败处理---
                state = 1;
                if (!retry(device)) {
                    Toast.makeText(mActivity, getString(R.string.spp_connect_error), Toast.LENGTH_SHORT).show();
                }
            }

            // entry is null only for an unlisted device whose name is the empty string. The
            // adapter is still notified.
            if (entry != null) {
                entry.state = state;
            }
            mDeviceListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns device entry with specified bluetooth device.
     *
     * @param device Device to find.
     * @return Found entry or <code>null</code> if not found.
     */
    private synchronized DeviceEntry findEntry(BluetoothDevice device) {
        // A linear scan that returns the first entry whose address string matches, so the list
        // holds at most one entry for each address.
        for (DeviceEntry entry : mDeviceEntries) {
            if (entry.device.getAddress().equals(device.getAddress())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * 弹出对话框，提示用户进行蓝牙设置
     */
    private void showSetting() {
        // The positive button opens the system Bluetooth settings in a new task. Neither button
        // dismisses the dialog in code.
        new MaterialDialog.Builder(mActivity)
                .title(getString(R.string.hint_text))
                .content(getString(R.string.enter_application_togo_on))
                .positiveText(getString(R.string.ok_text))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .negativeText(getString(R.string.cancel_text))
                .cancelable(false)
                .show();
    }

    /**
     * 蓝牙列表刷新
     */
    @Override
    public void onRefresh() {
        // Unlike startDiscoverBluetooth, this path skips the location-provider check and goes
        // straight to the permission check. While a manager exists, it only stops the spinner.
        if (MainActivity.mBluzManager == null) {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                checkIsNeedRequestLocation();
            } else {
                refresh(true);
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 开启蓝牙,开始扫描,检查是否需要获取位置权限
     */
    private void checkIsNeedRequestLocation() {
        int permissionState = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // When the permission was refused before and a rationale is due, a dialog explains first
        // and requests it on OK. Otherwise the request goes out directly. Either way it uses
        // REQUEST_COARSE_LOCATION, which onRequestPermissionsResult below matches.
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                new MaterialDialog.Builder(mActivity)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.gps_please_open))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                                ActivityCompat.requestPermissions(mActivity,
                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                        REQUEST_COARSE_LOCATION);
                            }
                        })
                        .negativeText(getString(R.string.cancel_text))
                        .show();
            } else {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_COARSE_LOCATION);
            }
        } else refresh(true);
    }

    /**
     * 判断GPS是否打开
     */
    private final boolean isGpsEnable() {
        // Returns true when either the GPS or the network provider is on. For example, network
        // location alone still counts as enabled.
        LocationManager loc_manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_status = loc_manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_status = loc_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps_status || network_status;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_COARSE_LOCATION:
                // An empty result array, as from an interrupted request, is treated the same as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refresh(true);
                } else {
                    new MaterialDialog.Builder(mActivity)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.gps_permission_error))
                            .positiveText(getString(R.string.ok_text))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                }
                            })
                            .negativeText(getString(R.string.cancel_text))
                            .show();
                }
                break;
        }
    }

    private void startDiscovery() {
        // Resetting the flag lets initEntry clear the previous results. The retry count also
        // starts again for each scan.
        mDiscoveryStarted = false;
        mConnectRetryTimes = 0;

        initEntry();

        // start a discovery (async).
        mBluzConnector.startDiscovery();
    }

    /**
     * 开启蓝牙,扫描新设备
     *
     * @param autoShow 是否自动提示
     */
    public void refresh(boolean autoShow) {
        // The settings hint appears only when the list is empty and the gap since the last counted
        // refresh is between 2 and 5 seconds. With a first refresh at t=0, a retry at 1 s does
        // nothing and leaves the time unchanged, one at 3 s records the time and shows the hint,
        // and one at 6 s only records the time. autoShow false skips this check.
        if (mBluzConnector.isEnabled()) {
            if (autoShow) {
                if (mDeviceEntries.size() == 0) {
                    long elapsed = System.currentTimeMillis() - refreshTime;
                    if (elapsed > 1000 * 2) {
                        refreshTime = System.currentTimeMillis();
                        if (elapsed < 1000 * 5) {
                            showSetting();
                        }
                    }
                }
            }
            startDiscovery();
        } else {
            // On the listed model the adapter is turned on directly and the scan starts at once.
            // Other devices clear the list and ask the user, and the answer returns as
            // REQUEST_BLUETOOTH_ON.
            if (android.os.Build.MODEL.contains("SM-N9006")) {
                mBluzConnector.enable();
                startDiscovery();
            } else {
                mDeviceEntries.clear();
                mDeviceListAdapter.notifyDataSetChanged();
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_BLUETOOTH_ON);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK reruns the full check sequence. Cancel offers the Bluetooth settings screen, and no
        // scan starts.
        if (requestCode == REQUEST_BLUETOOTH_ON) {// 未打开蓝牙请求打开后返回结果
            if (resultCode == Activity.RESULT_OK) {
                startDiscoverBluetooth();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // 未打开蓝牙
                new MaterialDialog.Builder(mActivity)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.please_open_ble))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intent);
                            }
                        })
                        .negativeText(getString(R.string.cancel_text))
                        .show();
            }
        } else if (requestCode == REQUEST_ENABLE_GPS) {
            // The settings screen never answers RESULT_OK, so the providers are checked again.
            // With none on only a hint shows; discovery waits until the user refreshes or
            // searches again.
            if (!isGpsEnable()) {
                // 未打开位置解析
                new MaterialDialog.Builder(mActivity)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.gps_please_open))
                        .positiveText(getString(R.string.ok_text))
                        .show();
            } else {
                startDiscoverBluetooth();
            }
        }
    }

    /**
     * Gives the state of an entry already listed for the device, so re-adding the connected device
     * keeps its current state. Otherwise it returns the given default.
     */
    private int getEntryState(BluetoothDevice device, int state) {
        for (DeviceEntry entry : mDeviceEntries) {
            if (entry.device.equals(device)) {
                return entry.state;
            }
        }
        return state;
    }

    /**
     * Clears the list unless results have already come in during this scan, then makes sure the
     * connected device is listed. A device connected through the connector is added as state 11,
     * or as an A2DP-only one as state 1, unless an entry already exists, whose state is kept. With
     * neither connected, nothing is added.
     */
    private void initEntry() {
        if (!mDiscoveryStarted) {
            mDeviceEntries.clear();
        }

        BluetoothDevice device = mBluzConnector.getConnectedDevice();
        int state = 3;
        if (device != null) {
            state = getEntryState(device, 11);
        } else {
            device = mBluzConnector.getConnectedA2dpDevice();
            if (device != null) {
                state = getEntryState(device, 1);
            }
        }

        if (device != null && findEntry(device) == null) {
            mDeviceEntries.add(new DeviceEntry(device, state));
        }

        mDeviceListAdapter.notifyDataSetChanged();
    }
}
