/*
 * Runs the app's main screen: a tabbed host that plays local audio files found through MediaStore,
 * or online tracks from ximalayaList, through one shared MediaPlayer, and drives a Bluetooth
 * device through IBluzDevice and BluzManager. Playback commands come from several sources: toolbar
 * and popup buttons, notification buttons (ControlBroadcast), music-service command broadcasts
 * (MusicControlBroadcast), phone-call and audio-focus callbacks, and device mode changes. Local
 * commands go through playMusic and online ones through platNetMusicForThread, and isNetMusic
 * tells which path last prepared mMediaPlayer. A device is picked in the connection popup's
 * discovery list; once it connects, createBluzManager wires the device listeners and starts a
 * one-second query loop whose replies fill the voltage label. Fragments and popups follow playback
 * and device state through listener fields that are set by setters and cleared when popups close.
 */
package com.ralsalix.jbsmartcar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.amap.api.navi.model.NaviLatLng;
import com.devspark.appmsg.AppMsg;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.ralsalix.jbsmartcar.bean.DeviceEntry;
import com.ralsalix.jbsmartcar.adapter.DeviceListAdapter;
import com.ralsalix.jbsmartcar.utils.BluetoothBoxControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Implements the tab, click, audio-focus and swipe-refresh callbacks itself, so all of those
 * events land in the methods of this class.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements
		TabHost.OnTabChangeListener, View.OnClickListener,
		AudioManager.OnAudioFocusChangeListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Index into musicList of the current local track; -1 means none has been chosen yet, and
	 * playMusic then starts at 0 or at a random index. It is static, so its value outlives a
	 * single instance of the activity.
	 */
	public static int play_id = -1;
	/**
	 * Filled once, on the main thread, with the result of the background scan in getMusicList;
	 * until then it is empty and playMusic only shows a hint dialog.
	 */
	public ArrayList<MusicData> musicList;

	private FragmentTabHost mTabHost;
	private RelativeLayout parentLayout;
	private ImageView toolBarMusic, musicAlbum, im_search;
	public ImageView backImage;
	public TextView conncetTextView;
	private TextView titleTextView, voltageTextView;

	public MediaPlayer mMediaPlayer;

	/**
	 * Kept current by the hotplug listener that createBluzManager installs; they report whether
	 * the device has a card or a UPan attached.
	 */
	public boolean hasCard;
	public boolean hasUPan;

	/**
	 * Title, artist and online cover URL of the current track; the music popup, the notification
	 * and the state listener read these fields, so each playback path sets them before its player
	 * starts.
	 */
	public String musicNameStr, musicAuthorStr, musicAlbumUrlStr;
	private Animation operatingAnim;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public NaviLatLng mEndLatlng = new NaviLatLng();
	public NaviLatLng mStartLatlng = new NaviLatLng();
	public NaviLatLng mCarLatlng = new NaviLatLng();

	public AudioManager mAudioManager;
	/**
	 * curr_Mode is the mode last reported by the device: 0 routes toolbar taps to the phone-music
	 * popup, 1 to the card listener and 2 to the UPan listener. Volume caches the device volume
	 * that the sound popup's 0–31 seek bar starts from.
	 */
	public int curr_Mode, Volume;
	/**
	 * fm and value from the latest custom-command reply; currVoltage is in tenths of a volt, so
	 * 124 is shown as 12.4V.
	 */
	public int currFM, currVoltage;

	/**
	 * Connection popup, kept in a field so that onConnected can dismiss it once a device connects.
	 */
	private PopupWindow pop;

	private OnMainPlayButtonClickListener playCardButtonClickListener;
	private OnMainPlayButtonClickListener playUPanButtonClickListener;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * When set, previous, next, first play and any out-of-range index each pick a random index
	 * instead of stepping or wrapping.
	 */
	public boolean isRandom;
	private Bitmap musicAlbumBitmap;
	// receiver to handle action "android.intent.action.MEDIA_BUTTON"
	private ComponentName mBluetoothBoxControl;

	public ControlBroadcast mConrolBroadcast;
	/**
	 * Actions for the three notification buttons. Each PendingIntent built in updateNotification
	 * carries one action and a FLAG extra, and ControlBroadcast switches on the extra.
	 */
	private final static String PAUSE_BROADCAST_NAME = "com.xiaojianming.pause.broadcast";
	private final static String NEXT_BROADCAST_NAME = "com.xiaojianming.next.broadcast";
	private final static String PRE_BROADCAST_NAME = "com.xiaojianming.broadcast";
	/**
	 * Values of the FLAG extra; an intent without the extra reads as -1 and matches none of them.
	 */
	private final static int PAUSE_FLAG = 1;
	private final static int NEXT_FLAG = 2;
	private final static int PRE_FLAG = 3;

	/**
	 * Online playlist; netMusicId indexes it and wraps at both ends in every previous and next
	 * handler.
	 */
	public ArrayList<XiMaLaYaCloassifyFourBean> ximalayaList = new ArrayList<XiMaLaYaCloassifyFourBean>();
	/**
	 * Set to true when an online track finishes preparing and back to false when a local one does;
	 * the handlers check it to choose between direct player calls and playMusic.
	 */
	private boolean isNetMusic;
	private OnMusicStateChangleListener musicStateChangleListener;
	private onMusicChangleListener netMusicChangleListener;
	public int netMusicId;
	/**
	 * Index a caller stores before calling playMusic(4); if it equals play_id, that call toggles
	 * pause and resume instead of reloading the track.
	 */
	public int new_play_id;
	/**
	 * True from prepareAsync until onPrepared for an online track. While it is set, playNetMusic
	 * drops new requests and the progress runnable skips its reads; playMusic clears it.
	 */
	private boolean isOnPreparing;

	private onModeChangleListener modeChangleListener;
	private OnFmVulueChangleListener fmVulueChangleListener;

	private MusicControlBroadcast mMusicControlBroadcast;
	/**
	 * Non-null only from a connection until disconnect or destroy; the sound popup refuses to open
	 * while it is null.
	 */
	public static BluzManager mBluzManager;

	/**
	 * Records that a phone call, not the user, paused playback, so the end of the call resumes
	 * only that playback.
	 */
	private boolean isPlayPhone;
	/**
	 * Mirrors the foreground state last sent to the device through setForeground.
	 */
	private boolean isForeground = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the album images of the music popup and the online tabs load through this
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// 设置全透状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		setContentView(R.layout.activity_main_old);
		initView();
		// The list is created before the scan starts, so playMusic sees an empty list rather than
		// null. The MediaStore query and the per-file disk checks run on a worker thread.
		if (musicList == null) {
			musicList = new ArrayList<MusicData>();
			new Thread(getMusicRunnable).start();
		}

		// The connector and its connection listener are set up here, so connection events reach
		// mOnConnectionListener even if the connection popup is never opened.
		mBluzConnector = getBluzConnector();
		mBluzConnector.setOnConnectionListener(mOnConnectionListener);

		// 注册电话监听广播
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Paused and resumed playback follow the call state; onDestroy passes the same listener
		// instance with LISTEN_NONE to stop it.
		telManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// 启动控制台广播
		mConrolBroadcast = new ControlBroadcast();
		// The receiver stays registered for the whole life of the activity, so notification
		// buttons work while it is in the background; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(PAUSE_BROADCAST_NAME);
		filter.addAction(NEXT_BROADCAST_NAME);
		filter.addAction(PRE_BROADCAST_NAME);
		registerReceiver(mConrolBroadcast, filter);

		UmengUpdateAgent.update(this);
		// Lets the update check run over mobile data as well as Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateCheckConfig(false);
	}

	/**
	 * Kept in a field because onDestroy must pass this same instance to unregister it.
	 */
	private final MobliePhoneStateListener mPhoneStateListener = new MobliePhoneStateListener();

	/**
	 * Pauses playback when a call rings or is answered and resumes it when the line goes idle.
	 * Ringing and off-hook do the same thing: whichever comes first pauses, and the second finds
	 * the player already paused.
	 */
	private class MobliePhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
				// isPlayPhone stops a track the user paused before the call from starting when the
				// call ends.
				if (mMediaPlayer != null && !mMediaPlayer.isPlaying()
						&& isPlayPhone) {
					mMediaPlayer.start();
					toolBarMusic.setImageResource(R.drawable.pause_icon_new);
					isPlayPhone = false;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING: // 响铃状态
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					toolBarMusic.setImageResource(R.drawable.play_icon_new);
					isPlayPhone = true;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 接听状态
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					toolBarMusic.setImageResource(R.drawable.play_icon_new);
					isPlayPhone = true;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Lets fragments keep the toolbar icon in step: the pause icon while playing, the play icon
	 * otherwise.
	 */
	public void setToolBarMusicButtonState(boolean isPlaying) {
		if (isPlaying) {
			toolBarMusic.setImageResource(R.drawable.pause_icon_new);
		} else {
			toolBarMusic.setImageResource(R.drawable.play_icon_new);
		}
	}

	/**
	 * Handles taps on the notification buttons. Online tracks are paused, resumed and stepped
	 * directly on mMediaPlayer; local ones go through playMusic with 1 to pause, 0 to resume, 3
	 * for next and 2 for previous.
	 */
	private class ControlBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("FLAG", -1);
			switch (flag) {
			case PAUSE_FLAG:
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					if (isNetMusic) {
						mMediaPlayer.pause();
						if (musicStateChangleListener != null) {
							musicStateChangleListener.onMusicPlayChangle(
									mMediaPlayer, false);
						}
						toolBarMusic
								.setImageResource(R.drawable.play_icon_new);
					} else
						playMusic(1);
				} else {
					if (isNetMusic) {
						mMediaPlayer.start();
						if (musicStateChangleListener != null) {
							musicStateChangleListener.onMusicPlayChangle(
									mMediaPlayer, false);
						}
						toolBarMusic
								.setImageResource(R.drawable.pause_icon_new);
					} else
						playMusic(0);
				}
				break;
			case NEXT_FLAG:
				if (isNetMusic) {
					// Wraps forward: with 3 online tracks, index 2 steps to 0; the previous
					// handler below wraps index 0 back to 2.
					netMusicId++;
					if (netMusicId >= ximalayaList.size())
						netMusicId = 0;
					platNetMusicForThread();
				} else
					playMusic(3);
				break;
			case PRE_FLAG:
				if (isNetMusic) {
					netMusicId--;
					if (netMusicId < 0)
						netMusicId = ximalayaList.size() - 1;
					platNetMusicForThread();
				} else
					playMusic(2);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * A swipe in the connection popup restarts discovery with reset set, which allows the
	 * settings-dialog check in refresh.
	 */
	@Override
	public void onRefresh() {
		refresh(true);
	}

	/**
	 * Takes transient audio focus so other players pause, and registers BluetoothBoxControl as the
	 * receiver for hardware media buttons. It runs on every connect and every onResume, and the
	 * AudioManager it stores is the one onDestroy uses to give focus back.
	 */
	private void stopBackgroundMusic() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int result = mAudioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			// could not get audio focus.
		}
		mBluetoothBoxControl = new ComponentName(getPackageName(),
				BluetoothBoxControl.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);
	}

	/**
	 * Makes sure MusicControlBroadcast is created and registered only on the first connection, not
	 * again on each reconnect.
	 */
	private boolean isFrist = true;
	private com.actions.ibluz.factory.IBluzDevice.OnConnectionListener mOnConnectionListener = new com.actions.ibluz.factory.IBluzDevice.OnConnectionListener() {

		@Override
		public void onConnected(BluetoothDevice device) {
			// The selected state of the connection label is what marks the device as connected in
			// the toolbar.
			conncetTextView.setSelected(true);
			// The rest of the device setup waits for the manager's onReady callback.
			createBluzManager();
			stopBackgroundMusic();
			if (isFrist) {
				mMusicControlBroadcast = new MusicControlBroadcast();
				IntentFilter filter2 = new IntentFilter();
				filter2.addAction("com.bluetooth.music.musicservicecommand");
				registerReceiver(mMusicControlBroadcast, filter2);
				isFrist = false;
			}
			// pop is null if the connection popup was never opened, for example when the
			// connection came without it.
			if (pop != null)
				pop.dismiss();
		}

		@Override
		public void onDisconnected(BluetoothDevice device) {
			// 从已连接蓝牙到未链接蓝牙的事件
			if (mBluzManager != null) {
				// The UI listener is detached before release, so no mode or volume callback
				// reaches the activity during teardown.
				mBluzManager.setOnGlobalUIChangedListener(null);
				mBluzManager.release();
				mBluzManager = null;
			}
			// Pauses playback, which playMusic(1) only does when the player is playing.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				playMusic(1);
			}
			if (isForeground) {
				// Goes back to the first tab and its connection_map title.
				mTabHost.setCurrentTab(0);
				setTitleStr(getString(R.string.connection_map));
			} else {
				isForeground = isForeground ? false : true;
			}

			// Stops the voltage polling and hides the label; the next connection starts the
			// polling again from onReady.
			quaryHandler.removeCallbacks(quaryRunnable);
			voltageTextView.setVisibility(View.GONE);
			conncetTextView.setSelected(false);
		}
	};

	private Handler quaryHandler = new Handler();
	/**
	 * Every second, sends one query command if the previous one has been answered. isReply is
	 * cleared on send and set again by mOnCustomCommandListener, so queries never pile up behind a
	 * slow reply. The runnable always reposts itself, so only removeCallbacks stops it.
	 */
	private Runnable quaryRunnable = new Runnable() {
		@Override
		public void run() {
			if (mBluzManager != null && isReply) {
				isReply = false;
				mBluzManager.sendCustomCommand(
						BluzManager.buildKey(3, 131),
						0, 0, new byte[0]);
			}
			quaryHandler.postDelayed(quaryRunnable, 1000L);
		}
	};
	private boolean isReply = true;

	/**
	 * Handles replies to custom commands. For command 16769, value must equal the fixed constant;
	 * if it does not, verification_fail is shown and the device is disconnected. Every other reply
	 * is taken as the answer to the polling query and re-arms isReply.
	 */
	private BluzManagerData.OnCustomCommandListener mOnCustomCommandListener = new BluzManagerData.OnCustomCommandListener() {
		@Override
		public void onReady(int command, int fm, int value, byte[] data) {
			// 安全校验
			if (command == 16769) {
				if (value != 1112818522) {
					Toast.makeText(getApplicationContext(),
							R.string.verification_fail, Toast.LENGTH_SHORT)
							.show();
					mBluzConnector.disconnect(mBluzConnector
							.getConnectedDevice());
				}
			} else {
				isReply = true;
				currFM = fm;
				currVoltage = value;
				// A value of zero hides the label; any other value is divided by ten and shown
				// with one decimal.
				if (currVoltage != 0) {
					voltageTextView.setVisibility(View.VISIBLE);
					voltageTextView.setText("电压:"
							+ String.format("%.1f", currVoltage / 10f) + "V");
				} else {
					voltageTextView.setVisibility(View.GONE);
				}
				if (fmVulueChangleListener != null) {
					fmVulueChangleListener.onVolueChangle(fm);
				}
			}
		}
	};

	/**
	 * Builds the manager on the connector. All setup runs in onReady, in this order: system time,
	 * foreground state, UI listener, hotplug listener, custom-command listener, then the first
	 * query and the polling loop. The custom-command listener is set before any command is sent,
	 * so the first reply has somewhere to go.
	 */
	private void createBluzManager() {
		if (mBluzConnector == null) {
			mBluzManager = null;
		} else {
			mBluzManager = new BluzManager(this, mBluzConnector,
					new BluzManagerData.OnManagerReadyListener() {
						@Override
						public void onReady() {
							// 设置系统时间
							mBluzManager.setSystemTime();
							// 同步前后台状态
							mBluzManager.setForeground(true);
							isForeground = true;
							// 主机运行状态监听器
							mBluzManager
									.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {
										// 电池状态变化
										@Override
										public void onBatteryChanged(int level,
												boolean isCharging) {

										}

										// 模式变化
										@Override
										public void onModeChanged(int mode) {
											// Any mode other than 0 pauses phone playback;
											// curr_Mode then decides where toolbar taps go in
											// onClick.
											if (mode != 0) {
												if (mMediaPlayer != null
														&& mMediaPlayer
																.isPlaying()) {
													mMediaPlayer.pause();
												}
											}
											curr_Mode = mode;
											if (modeChangleListener != null)
												modeChangleListener
														.modeChangle(mode);
										}

										// 当前EQ模式变化
										@Override
										public void onEQChanged(int mode) {

										}

										// 音量变化
										@Override
										public void onVolumeChanged(int volume,
												boolean isMute) {
											// soundListener is set only while the sound popup is
											// open, so volume reports move its seek bar live.
											Volume = volume;
											if (soundListener != null)
												soundListener
														.onSoundVolueChange(volume);
										}
									});
							// 热插拔状态监听器
							mBluzManager
									.setOnHotplugChangedListener(new BluzManagerData.OnHotplugChangedListener() {
										@Override
										public void onUhostChanged(
												boolean isAttached) {
											hasUPan = isAttached;
										}

										@Override
										public void onUSBSoundChanged(
												boolean isAttached) {

										}

										@Override
										public void onLineinChanged(
												boolean isAttached) {

										}

										@Override
										public void onCardChanged(
												boolean isAttached) {
											hasCard = isAttached;
										}
									});
							mBluzManager
									.setOnCustomCommandListener(mOnCustomCommandListener);
							// 开始循环查询电压
							mBluzManager.sendCustomCommand(BluzManager
									.buildKey(3, 129), 0, 0,
									new byte[0]);
							// Arms the flag so the first poll, one second later, sends whether or
							// not the initial command has been answered.
							isReply = true;
							quaryHandler.postDelayed(quaryRunnable, 1000L);
						}
					});

		}
	}

	/**
	 * Each setter holds a single listener; a new call replaces the previous one, and null detaches
	 * it.
	 */
	public void setOnModeChangleListener(onModeChangleListener listener) {
		modeChangleListener = listener;
	}

	public void setFmVulueChangleListener(OnFmVulueChangleListener listener) {
		fmVulueChangleListener = listener;
	}

	/**
	 * Created on first use by getBluzConnector; onDestroy releases it and sets it to null.
	 */
	private IBluzDevice mBluzConnector;

	/**
	 * Returns the existing connector or creates it on first call, so every caller shares one
	 * instance.
	 */
	public IBluzDevice getBluzConnector() {
		if (mBluzConnector == null) {
			mBluzConnector = BluzDeviceFactory.getDevice(this);
		}
		return mBluzConnector;
	}

	// 获得音乐列表
	Runnable getMusicRunnable = new Runnable() {
		@Override
		public void run() {
			getMusicList();
		}
	};

	// 获取本地存储器的音乐文件列表
	@SuppressWarnings("deprecation")
	private void getMusicList() {
		// The scan fills its own list and hands it to musicList on the main thread once sorted, so
		// the main thread never reads a list that is still being filled.
		final ArrayList<MusicData> list = new ArrayList<MusicData>();
		// Asks for every external audio row with the listed columns; a null cursor only shows
		// not_music on the UI thread.
		Cursor mCursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.DISPLAY_NAME,
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.DURATION,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.YEAR,
						MediaStore.Audio.Media.MIME_TYPE,
						MediaStore.Audio.Media.SIZE,
						MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.ALBUM_ID }, null, null,
				null);

		if (mCursor == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.not_music),
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// moveToNext comes before each read because a new cursor sits before its first row.
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToNext();
				long id = mCursor.getLong(mCursor
						.getColumnIndex(MediaStore.Audio.Media._ID));
				String musicName = mCursor.getString(mCursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE));

				String musicAuthor = mCursor.getString(mCursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST));

				long musicDuration = mCursor.getLong(mCursor
						.getColumnIndex(MediaStore.Audio.Media.DURATION));

				long musicSize = mCursor.getLong(mCursor
						.getColumnIndex(MediaStore.Audio.Media.SIZE));

				String filePath = mCursor.getString(mCursor
						.getColumnIndex(MediaStore.Audio.Media.DATA));
				long albumID = mCursor.getLong(mCursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				File file = new File(filePath);
				// Integer division means only files of at least 2 MiB pass: 2,097,152 bytes gives
				// 2 > 1, while a 1.9 MiB file gives 1 and is skipped. Rows whose file no longer
				// exists on disk are skipped as well.
				if (file.exists() && musicSize / 1024 / 1024 > 1) {
					MusicData data = new MusicData();
					data.setMusicID(id);
					data.setMusicName(musicName);
					data.setMusicArtist(musicAuthor);
					data.setFilePath(filePath);
					data.setMusicDuration(musicDuration);
					data.setAlbumID(albumID);
					// Spaces are stripped before conversion, and nameChar takes the first
					// character of the result; an empty result falls back to 'A'.
					String name = musicName.replaceAll(" ", "");
					String pinyin = MusicData.hanzi2Pinyin.getStringPinYin(name);
					if (pinyin.length() > 0)
						data.setNameChar(pinyin.charAt(0));
					else
						data.setNameChar('A');
					list.add(data);
				}
			}
			mCursor.close();
			// Sorted by MusicData's natural order before the list is handed to the main thread.
			Collections.sort(list);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					musicList.addAll(list);
					// the phone list, when it is on screen, shows the songs now
					ListView phoneList = (ListView) findViewById(R.id.phone_music_list_view);
					// The view exists only while the phone-list fragment is shown; its adapter is
					// cast to MusicListAdapter.
					if (phoneList != null)
						((MusicListAdapter) phoneList.getAdapter()).notifyDataSetChanged();
				}
			});
			System.gc();
		}
	}

	// 初始化UI
	private void initView() {
		parentLayout = (RelativeLayout) findViewById(R.id.main_parent_layout);
		voltageTextView = (TextView) findViewById(R.id.current_voltage_textView);
		backImage = (ImageView) findViewById(R.id.main_title_back_image);
		conncetTextView = (TextView) findViewById(R.id.blublink_textView);
		conncetTextView.setOnClickListener(this);
		backImage.setOnClickListener(this);
		backImage.setVisibility(View.GONE);
		titleTextView = (TextView) findViewById(R.id.toolbar_title);
		toolBarMusic = (ImageView) findViewById(R.id.toolbar_music_play_image);
		toolBarMusic.setOnClickListener(this);
		// A long press toggles phone playback directly, without the popup, and only in mode 0;
		// with no player yet, it starts playback through playMusic(0).
		toolBarMusic.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (curr_Mode == 0) {
					if (mMediaPlayer == null)
						playMusic(0);
					else if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						toolBarMusic
								.setImageResource(R.drawable.play_icon_new);
					} else {
						mMediaPlayer.start();
						toolBarMusic
								.setImageResource(R.drawable.pause_icon_new);
					}
				}
				return true;
			}
		});

		// setup must run before any addTab call; content_fragment is where the tab fragments are
		// placed.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.content_fragment);
		mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		initTabs();
		// The change listener is attached after tab 0 is selected, so the initial selection does
		// not run onTabChanged.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(this);
	}

	public void setTitleStr(String title) {
		if (title != null)
			titleTextView.setText(title);
	}

	/**
	 * Adds one tab per MainTab value, in declaration order, using the tab's name string as both
	 * tag and label, so onTabChanged can show the tag as the title.
	 */
	private void initTabs() {
		MainTab[] tabs = MainTab.values();
		final int size = tabs.length;
		for (int i = 0; i < size; i++) {
			MainTab mainTab = tabs[i];
			TabHost.TabSpec tab = mTabHost.newTabSpec(getString(mainTab.getResName()));
			View indicator = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.tab_indicator, null);
			TextView title = (TextView) indicator.findViewById(R.id.tab_title);
			Drawable drawable = this.getResources().getDrawable(
					mainTab.getResIcon());
			title.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
					null);
			// The third tab's indicator is made invisible but keeps its place in the tab bar.
			if (i == 2) {
				indicator.setVisibility(View.INVISIBLE);
			}
			title.setText(getString(mainTab.getResName()));
			tab.setIndicator(indicator);
			// The placeholder view here is empty; the fragment class passed to addTab supplies
			// what the tab shows.
			tab.setContent(new TabHost.TabContentFactory() {

				@Override
				public View createTabContent(String tag) {
					return new View(MainActivity.this);
				}
			});
			mTabHost.addTab(tab, mainTab.getClz(), null);
		}
	}

	/** 设置透明状态栏 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// on sets the translucent-status bit and off clears it, leaving every other window flag as
		// it was; the tint manager then paints colorPrimary behind the status bar.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
		// create our manager instance after the content view is set
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// enable status bar tint
		tintManager.setStatusBarTintEnabled(true);
		// set a custom tint color for all system bars
		tintManager.setStatusBarTintResource(R.color.colorPrimary);
	}

	/**
	 * tabId is the tab's name string from initTabs, so it doubles as the title.
	 */
	@Override
	public void onTabChanged(String tabId) {
		titleTextView.setText(tabId);
		// popBackStack is asynchronous, so the count does not drop while the loop runs, and the
		// loop queues exactly one pop per entry, emptying the stack.
		if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
			for (int i = 0; i < getSupportFragmentManager()
					.getBackStackEntryCount(); i++) {
				getSupportFragmentManager().popBackStack();
			}
		}
		conncetTextView.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.GONE);
	}

	/**
	 * @param play_method
	 *            0:当前播放 1：暂停 2：上一首 3：下一首 4:点击列表播放
	 */
	public synchronized void playMusic(int play_method) {
		// 若列表为空需要提示用户
		if (musicList.size() == 0) {
			// With an empty list (scan not finished, or no file passed the filter) only a dialog
			// is shown; no player state changes.
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.hint_text))
					.setMessage(getString(R.string.not_music))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.ok_text), null)
					.create().show();
		} else {
			// Every call clears the online preparation flag, so a preparation still pending no
			// longer blocks later playNetMusic calls.
			isOnPreparing = false;
			// Cases 0, 1 and 4 may just resume or pause the existing player and return. Otherwise
			// play_id is updated, and the code after the switch wraps it, releases the old player
			// and loads the new file.
			switch (play_method) {
			case 0:
				// 选择当前歌曲播放
				if (play_id == -1) {
					if (isRandom) {
						Random r = new Random();
						play_id = r.nextInt(musicList.size());
					} else
						play_id = 0;
				} else {
					// A paused player is resumed in place; a missing or playing player falls
					// through and reloads the track at play_id.
					if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
						// 获取音频焦点
						mAudioManager = (AudioManager) this
								.getSystemService(Context.AUDIO_SERVICE);
						int result = mAudioManager.requestAudioFocus(this,
								AudioManager.STREAM_MUSIC,
								AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

						if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
							// could not get audio focus.
						}
						mMediaPlayer.start();
						if (musicStateChangleListener != null) {
							musicStateChangleListener.onMusicPlayChangle(
									mMediaPlayer, false);
						}
						toolBarMusic.setImageResource(R.drawable.pause_icon_new);
						return;
					}
				}
				break;
			case 1: // 暂停
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						if (musicStateChangleListener != null) {
							musicStateChangleListener.onMusicPlayChangle(
									mMediaPlayer, false);
						}
						toolBarMusic
								.setImageResource(R.drawable.play_icon_new);
						return;
					}
				}
				break;
			case 2: // 上一首
				if (play_id == -1) {
					if (isRandom) {
						Random r = new Random();
						play_id = r.nextInt(musicList.size());
					} else
						play_id = 0;
				} else {
					if (isRandom) {
						Random r = new Random();
						play_id = r.nextInt(musicList.size());
					} else {
						// This can reach -1; the wrap after the switch turns it into the last
						// index.
						--play_id;
					}
				}
				break;
			case 3: // 下一首
				if (play_id == -1) {
					if (isRandom) {
						Random r = new Random();
						play_id = r.nextInt(musicList.size());
					} else
						play_id = 0;
				} else {
					if (isRandom) {
						Random r = new Random();
						play_id = r.nextInt(musicList.size());
					} else {
						// This can pass the end of the list; the wrap after the switch turns it
						// into 0.
						++play_id;
					}
				}
				break;
			case 4:
				// A tap on the current track toggles pause and resume; any other index becomes
				// play_id and is loaded.
				if (new_play_id == play_id) {
					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.pause();
							if (musicStateChangleListener != null) {
								musicStateChangleListener.onMusicPlayChangle(
										mMediaPlayer, false);
							}
							toolBarMusic
									.setImageResource(R.drawable.play_icon_new);
							return;
						} else {
							mMediaPlayer.start();
							if (musicStateChangleListener != null) {
								musicStateChangleListener.onMusicPlayChangle(
										mMediaPlayer, false);
							}
							toolBarMusic
									.setImageResource(R.drawable.pause_icon_new);
							return;
						}
					}
				} else
					play_id = new_play_id;
				break;
			default:
				break;
			}
			// Wraps the index, e.g. with 5 tracks 5 becomes 0 and -1 becomes 4; with isRandom set,
			// a random index is used instead.
			if (play_id > musicList.size() - 1) {
				if (isRandom) {
					Random r = new Random();
					play_id = r.nextInt(musicList.size());
				} else
					play_id = 0;
			} else if (play_id < 0) {
				if (isRandom) {
					Random r = new Random();
					play_id = r.nextInt(musicList.size());
				} else
					play_id = musicList.size() - 1;
			}
			// Only one MediaPlayer exists at a time: the old one is stopped, released and dropped
			// before a new one is built.
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			MusicData mData = musicList.get(play_id);
			String path = mData.getFilePath();
			musicNameStr = mData.getMusicName();
			// The cover bitmap is read now and kept for the popup, which shows it for local
			// tracks.
			musicAlbumBitmap = MusicData.getArtwork(this, mData.getMusicID(),
					mData.getAlbumID(), true);
			musicAuthorStr = mData.getMusicArtist();
			Uri mUri = Uri.parse(path);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.reset();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mMediaPlayer.setDataSource(this, mUri);
				// Starting playback, the focus request, the UI and notification updates, and the
				// completion and error listeners all wait for onPrepared.
				mMediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								// 获取音频焦点
								mAudioManager = (AudioManager) MainActivity.this
										.getSystemService(Context.AUDIO_SERVICE);
								int result = mAudioManager.requestAudioFocus(
										MainActivity.this,
										AudioManager.STREAM_MUSIC,
										AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

								if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
									// could not get audio focus.
								}
								// isNetMusic is cleared only once a local track is ready, so until
								// then the handlers keep treating the player as online.
								mMediaPlayer.start();
								isNetMusic = false;
								if (musicStateChangleListener != null) {
									musicStateChangleListener
											.onMusicPlayChangle(mMediaPlayer,
													true);
								}
								toolBarMusic
										.setImageResource(R.drawable.pause_icon_new);
								updateNotification(musicNameStr, musicAuthorStr);

								// 监听音乐播放完成事件
								mMediaPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(
													MediaPlayer mp) {
												// 播放下一首
												playMusic(3);
											}
										});

								// 异常回调
								mMediaPlayer
										.setOnErrorListener(new MediaPlayer.OnErrorListener() {
											@Override
											public boolean onError(
													MediaPlayer mp, int what,
													int extra) {
												// An error skips to the next track in the same way
												// as normal completion.
												playMusic(3);
												// handled: false would run the completion listener too and skip a track
												return true;
											}
										});
							}
						});
				// prepare blocks the calling thread until the file is ready, or throws into the
				// handlers below.
				mMediaPlayer.prepare(); // 准备
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// a file that can't be opened or prepared leaves no half-made player behind
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	/**
	 * Loads ximalayaList[netMusicId] on a worker thread. Title, the ximalaya_fm author and the
	 * cover URL are set first, so the popup and notification have them when playback starts. An
	 * empty list does nothing, and an index past the end restarts at 0.
	 */
	public void platNetMusicForThread() {
		if (ximalayaList == null || ximalayaList.size() == 0)
			return;

		if (netMusicId >= ximalayaList.size())
			netMusicId = 0;
		final XiMaLaYaCloassifyFourBean bean = ximalayaList.get(netMusicId);
		musicNameStr = bean.getTitle();
		musicAuthorStr = getString(R.string.ximalaya_fm);
		musicAlbumUrlStr = bean.getImageUrl();
		new Thread(new Runnable() {

			@Override
			public void run() {
				playNetMusic(bean.getPlay_url_64());
			}
		}).start();
	}

	// 清空列表和释放播放媒体
	public void cleanListAndMediaPlayer() {
		// Stops and releases the player only when it holds an online track that is playing; the
		// list is cleared in every case.
		if (isNetMusic) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
		ximalayaList.clear();
	}

	/**
	 * Synchronized like playMusic, so the two never replace mMediaPlayer at the same time. While
	 * isOnPreparing is set, new requests are dropped, so repeated next taps during buffering load
	 * nothing extra.
	 */
	private synchronized void playNetMusic(String url) {
		if (!isOnPreparing) {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			try {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(url);
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Runs when buffering is ready; the view updates go to uiHandle as message
						// 1 instead of touching views here.
						mp.start();
						isNetMusic = true;
						Message msg = new Message();
						msg.what = 1;
						uiHandle.sendMessage(msg);
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// Auto-advance only happens while a listener is registered;
								// otherwise playback stops at the end of the track.
								if (netMusicChangleListener != null) {
									netMusicId++;
									if (netMusicId >= ximalayaList.size())
										netMusicId = 0;
									Message msg = new Message();
									msg.what = 2;
									uiHandle.sendMessage(msg);
								}
							}
						});
						mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

							@Override
							public void onBufferingUpdate(MediaPlayer mp,
									int percent) {
							}
						});
						mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								if (netMusicChangleListener != null) {
									netMusicId++;
									if (netMusicId >= ximalayaList.size())
										netMusicId = 0;
									Message msg = new Message();
									msg.what = 2;
									uiHandle.sendMessage(msg);
								}
								return true;
							}
						});
						isOnPreparing = false;
					}
				});
				// prepareAsync returns at once, and the flag is set right after it, so later calls
				// are blocked until onPrepared clears it.
				mMediaPlayer.prepareAsync();
				isOnPreparing = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Message 1 means an online track has started, so the listeners, the toolbar icon and the
	 * notification are refreshed. Message 2 means netMusicId has already been advanced, so the
	 * next online track is loaded.
	 */
	private Handler uiHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// 开始播放音乐，通知界面更新状态
				if (musicStateChangleListener != null) {
					musicStateChangleListener.onMusicPlayChangle(mMediaPlayer,
							true);
				}
				if (netMusicChangleListener != null) {
					netMusicChangleListener.onMusicChangle(netMusicId);
				}
				toolBarMusic.setImageResource(R.drawable.pause_icon_new);
				updateNotification(musicNameStr, musicAuthorStr);
			} else if (msg.what == 2) {
				if (ximalayaList == null) {
					return;
				}
				// Checks the index again because the list can shrink, for example through
				// cleanListAndMediaPlayer, between the advance and this message.
				if (ximalayaList.size() > netMusicId) {
					platNetMusicForThread();
					if (netMusicChangleListener != null) {
						netMusicChangleListener.onMusicChangle(netMusicId);
					}
					if (musicStateChangleListener != null) {
						musicStateChangleListener.onMusicPlayChangle(
								mMediaPlayer, true);
					}
				}
			}
		};
	};

	/**
	 * isNew true means a different track has just started, so the popup refreshes title, artist
	 * and cover; false means only play or pause changed.
	 */
	public interface OnMusicStateChangleListener {
		public void onMusicPlayChangle(MediaPlayer mMediaPlayer, boolean isNew);
	}

	/**
	 * netId is the index into ximalayaList of the online track now loading.
	 */
	public interface onMusicChangleListener {
		public void onMusicChangle(int netId);
	}

	/**
	 * mode is the value the device reported, the same value stored in curr_Mode.
	 */
	public interface onModeChangleListener {
		public void modeChangle(int mode);
	}

	/**
	 * Implemented by the card and UPan views; onClick calls them when the device is in mode 1 or
	 * 2.
	 */
	public interface OnMainPlayButtonClickListener {
		public void onPlayStateChangle();
	}

	public void setNetMusicChangleListener(onMusicChangleListener listener) {
		netMusicChangleListener = listener;
	}

	/**
	 * Each kind of loss, transient or duckable, pauses a playing player through playMusic(1).
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					playMusic(1);
				} else
					playMusic(0);
			}
			break;

		case AudioManager.AUDIOFOCUS_LOSS:
			if (mMediaPlayer != null && mMediaPlayer.isPlaying())
				playMusic(1);
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				playMusic(1);
			}
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			if (mMediaPlayer != null && mMediaPlayer.isPlaying())
				playMusic(1);
			break;
		}
	}

	/**
	 * Registered by the card view and called from onClick while curr_Mode is 1; the UPan setter
	 * below is the same for mode 2.
	 */
	public void setOnCardMainPlayButtonClickListener(
			OnMainPlayButtonClickListener listener) {
		playCardButtonClickListener = listener;
	}

	public void setOnUPanMainPlayButtonClickListener(
			OnMainPlayButtonClickListener listener) {
		playUPanButtonClickListener = listener;
	}

	/**
	 * Shared by the toolbar, the music popup's buttons, the back arrow and the connection label.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_music_play_image:
			// Mode 0 opens the phone-music popup; modes 1 and 2 hand the tap to the card or UPan
			// listener; other modes do nothing.
			if (curr_Mode == 0)
				showMusicPlayPopView();
			else if (curr_Mode == 1) {
				if (playCardButtonClickListener != null)
					playCardButtonClickListener.onPlayStateChangle();
			} else {
				if (curr_Mode == 2) {
					if (playUPanButtonClickListener != null)
						playUPanButtonClickListener.onPlayStateChangle();
				}
			}
			break;
		case R.id.music_rewind:
			// Previous for online tracks wraps from index 0 to the last one.
			if (isNetMusic) {
				netMusicId--;
				if (netMusicId < 0)
					netMusicId = ximalayaList.size() - 1;
				platNetMusicForThread();
			} else
				playMusic(2);
			break;
		case R.id.music_play:
			// When not playing, an online track resumes on the existing player (if there is none,
			// nothing happens) and a local track goes through playMusic(0); when playing, online
			// pauses directly and local pauses through playMusic(1).
			if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
				if (isNetMusic) {
					if (mMediaPlayer != null) {
						mMediaPlayer.start();
						if (musicStateChangleListener != null) {
							musicStateChangleListener.onMusicPlayChangle(
									mMediaPlayer, false);
						}
						toolBarMusic
								.setImageResource(R.drawable.pause_icon_new);
					}
				} else
					playMusic(0);
			} else {
				if (isNetMusic) {
					if (isOnPreparing && !mMediaPlayer.isPlaying()) {
						AppMsg.makeText(this,
								getString(R.string.net_music_prepare),
								AppMsg.STYLE_INFO).show();
						return;
					}
					mMediaPlayer.pause();
					if (musicStateChangleListener != null) {
						musicStateChangleListener.onMusicPlayChangle(
								mMediaPlayer, false);
					}
					toolBarMusic.setImageResource(R.drawable.play_icon_new);
				} else
					playMusic(1);
			}
			break;
		case R.id.music_foward:
			if (isNetMusic) {
				netMusicId++;
				if (netMusicId >= ximalayaList.size())
					netMusicId = 0;
				platNetMusicForThread();
			} else
				playMusic(3);
			break;
		case R.id.pop_sound_imageView:
			showSoundPopWind();
			break;
		case R.id.main_title_back_image:
			// With one entry left, the header goes back to its root state before the pop; deeper
			// stacks just pop one level.
			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				conncetTextView.setVisibility(View.VISIBLE);
				backImage.setVisibility(View.GONE);
				getSupportFragmentManager().popBackStack();
			} else if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
				getSupportFragmentManager().popBackStack();
			}
			break;
		case R.id.blublink_textView:
			showConnectionPopView();
			break;
		default:
			break;
		}
	}

	/**
	 * Views of the music popup, replaced each time showMusicPlayPopView runs; the progress
	 * runnable and state listener write to them.
	 */
	private ImageView Play_Button;
	private TextView Current_PlayTime, Total_PlayTime, musicName, musicAuthor;
	private SeekBar PlaySeekBar;

	/**
	 * Builds a new connection popup on each call, binds discovery to its list and starts a scan at
	 * once.
	 */
	private void showConnectionPopView() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.fragment_connection_old, null);
		pop = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(R.style.popwin_anim_style);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		pop.setOutsideTouchable(false);
		refreshLayout = (SwipeRefreshLayout) popView
				.findViewById(R.id.start_refresh);
		refreshLayout.setColorSchemeResources(R.color.refresh_01,
				R.color.refresh_02, R.color.refresh_03);
		refreshLayout.setOnRefreshListener(this);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		operatingAnim.setInterpolator(new LinearInterpolator());
		im_search = (ImageView) popView
				.findViewById(R.id.refresh_connection_image);
		im_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshLayout.setRefreshing(true);
				refresh(true);
			}
		});
		mDeviceListView = (ListView) popView
				.findViewById(R.id.fragment_bluetooth_list);
		DeviceListAdapter deviceListAdapter = new DeviceListAdapter(this,
				mDeviceEntries);
		// The animation adapter wraps the device adapter; the notifyDataSetChanged calls elsewhere
		// go through animatedDeviceAdapter.
		animatedDeviceAdapter = new SwingBottomInAnimationAdapter(deviceListAdapter);
		animatedDeviceAdapter.setAbsListView(mDeviceListView);
		mDeviceListView.setOnItemClickListener(mOnItemClickListener);
		mDeviceListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mDeviceListView.setAdapter(animatedDeviceAdapter);
		mBluzConnector = getBluzConnector();
		// Discovery events now update this popup's list and scan indicator.
		mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);

		// Closing the popup calls refresh(false), which skips the settings-dialog check.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				refresh(false);
			}
		});
		refreshLayout.setRefreshing(true);
		refresh(true);

		pop.showAtLocation(parentLayout, Gravity.CENTER, 0,
				-(popView.getHeight() / 2));
	}

	private ListView mDeviceListView;

	/**
	 * Allows up to MAX_RETRY_TIMES (5) retries; the call after the fifth resets the count to 0 and
	 * returns false so the caller reports failure. The count is shared by all devices and is also
	 * reset by startDiscovery.
	 */
	private boolean retry(BluetoothDevice device) {
		boolean retried = false;
		if (mConnectRetryTimes < MAX_RETRY_TIMES) {
			mBluzConnector.retry(device);
			mConnectRetryTimes++;
			retried = true;
		} else {
			mConnectRetryTimes = 0;
		}
		return retried;
	}

	/**
	 * Matches by Bluetooth address and returns the first matching entry, or null.
	 */
	private synchronized DeviceEntry findEntry(BluetoothDevice device) {
		DeviceEntry deviceEntry = null;
		for (DeviceEntry entry : mDeviceEntries) {
			if (entry.device.getAddress().equals(device.getAddress())) {
				deviceEntry = entry;
				break;
			}
		}
		return deviceEntry;
	}

	private void dismissDialogShowSetting() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	/**
	 * A non-cancelable dialog that offers the system Bluetooth settings; mAlertDialog holds it so
	 * either button can dismiss it.
	 */
	private void showSetting() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_info);
		builder.setMessage(R.string.dialog_show_setting_message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_show_setting_positive,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialogShowSetting();
						Intent intent = new Intent(
								Settings.ACTION_BLUETOOTH_SETTINGS);
						// NEW_TASK lets the settings screen open as its own task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialogShowSetting();
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * mDiscoveryStarted is cleared first so initEntry empties the old list, and the retry count
	 * starts again for the new round.
	 */
	private void startDiscovery() {
		mDiscoveryStarted = false;
		mConnectRetryTimes = 0;
		initEntry();
		mBluzConnector.startDiscovery();
	}

	/**
	 * Returns the state of an existing entry for this device, or defState if there is none, so a
	 * known state survives when the list is not cleared.
	 */
	private int getEntryState(BluetoothDevice device, int defState) {
		for (DeviceEntry entry : mDeviceEntries) {
			if (entry.device.equals(device)) {
				defState = entry.state;
				break;
			}
		}
		return defState;
	}

	/**
	 * Seeds the list with the device the connector reports as connected (default state 11) or, if
	 * there is none, with the connected A2DP device (default state 1), each added only once. The
	 * list is cleared only when no device has been found since the last startDiscovery.
	 */
	private void initEntry() {
		if (!mDiscoveryStarted) {
			mDeviceEntries.clear();
		}
		int state = 3;
		BluetoothDevice device = mBluzConnector.getConnectedDevice();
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
		animatedDeviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Time of the last refresh that passed the 2-second gap check; it starts at 0.
	 */
	private long refreshTime = 0L;

	/**
	 * With Bluetooth on, a reset with an empty list first runs a timing check: a refresh more than
	 * 2 s but less than 5 s after the recorded one shows the settings dialog. Because refreshTime
	 * starts at 0, the first refresh only records the time; one 3 s later shows the dialog; one 1
	 * s later does nothing and keeps the old time.
	 */
	public void refresh(boolean reset) {
		if (mBluzConnector.isEnabled()) {
			if (reset && mDeviceEntries.size() == 0) {

				final int time = 5000;
				final int delay = 2000;
				long interval = System.currentTimeMillis() - refreshTime;
				if (interval > delay) {
					refreshTime = System.currentTimeMillis();
					if (interval < time) {
						showSetting();
					}
				}

			}
			startDiscovery();
		} else if (Build.MODEL.contains("SM-N9006")) {
			mBluzConnector.enable();
			startDiscovery();
		} else {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, REQUEST_BLUETOOTH_ON);
		}
	}

	/**
	 * If the user declines to turn Bluetooth on, the activity closes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_BLUETOOTH_ON:
			if (resultCode == Activity.RESULT_OK) {
				startDiscovery();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	// 播放界面
	private void showMusicPlayPopView() {
		// Builds a new playback popup on each call and fills it from the current-track fields.
		// musicStateChangleListener and the progress runnable are active only while the popup is
		// open.
		View popView = LayoutInflater.from(this).inflate(
				R.layout.music_play_state_pop, null);
		final PopupWindow pop = new PopupWindow(popView,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(R.style.popwin_anim_style);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		pop.setOutsideTouchable(false);
		Current_PlayTime = (TextView) popView.findViewById(R.id.current_Time);
		Total_PlayTime = (TextView) popView.findViewById(R.id.total_Time);
		// music Control Button
		Play_Button = (ImageView) popView.findViewById(R.id.music_play);
		Play_Button.setOnClickListener(this);
		musicName = (TextView) popView.findViewById(R.id.music_pop_title);
		musicAuthor = (TextView) popView
				.findViewById(R.id.music_play_author_textView);
		musicAlbum = (ImageView) popView
				.findViewById(R.id.music_play_album_imageView);

		musicName.setText(musicNameStr);
		musicAuthor.setText(musicAuthorStr);
		// Online covers go through the image loader with a fade-in and fall back to
		// play_seek_image; local tracks use the bitmap that playMusic read.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.play_seek_image)
				.showImageOnFail(R.drawable.play_seek_image)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		imageLoader = ImageLoader.getInstance();
		if (isNetMusic) {
			if (musicAlbumUrlStr != null)
				imageLoader.displayImage(musicAlbumUrlStr, musicAlbum, options);
		} else {
			if (musicAlbumBitmap != null)
				musicAlbum.setImageBitmap(musicAlbumBitmap);
		}

		// The play button keeps its layout image unless a track is playing.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			Play_Button.setImageResource(R.drawable.music_pause_image);
		}
		PlaySeekBar = (SeekBar) popView.findViewById(R.id.play_SeekBar);
		PlaySeekBar.setThumbOffset(0);
		PlaySeekBar.setOnSeekBarChangeListener(new playSeekBarListener());
		popView.findViewById(R.id.music_foward).setOnClickListener(this);
		popView.findViewById(R.id.music_rewind).setOnClickListener(this);

		// 定义音乐切换接口
		musicStateChangleListener = new OnMusicStateChangleListener() {
			@Override
			public void onMusicPlayChangle(MediaPlayer mMediaPlayer,
					boolean isNew) {

				// A playing player with isNew set starts the progress loop and refreshes the track
				// text and cover; any state that is not playing stops the loop and shows the play
				// image.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					if (isNew) {
						Play_Button.setImageResource(R.drawable.music_pause_image);
						handler.post(runnable);

						musicName.setText(musicNameStr);
						musicAuthor.setText(musicAuthorStr);
						if (isNetMusic) {
							if (musicAlbumUrlStr != null)
								imageLoader.displayImage(musicAlbumUrlStr,
										musicAlbum, options);
						} else {
							if (musicAlbumBitmap != null)
								musicAlbum.setImageBitmap(musicAlbumBitmap);
						}
					} else {
						Play_Button.setImageResource(R.drawable.music_pause_image);
					}
				} else {
					handler.removeCallbacks(runnable);
					Play_Button.setImageResource(R.drawable.music_play_image);
				}
			}
		};
		// If a track is already playing when the popup opens, progress starts updating right away.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			handler.post(runnable);
		}

		popView.findViewById(R.id.pop_close_imageView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
		popView.findViewById(R.id.pop_sound_imageView)
				.setOnClickListener(this);
		popView.findViewById(R.id.pop_eq_imageView).setOnClickListener(this);
		// Closing the popup detaches the listener and stops the runnable, so neither writes to
		// views of a popup that is gone.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				musicStateChangleListener = null;
				handler.removeCallbacks(runnable);
				options = null;
				imageLoader = null;
			}
		});
		pop.showAtLocation(parentLayout, Gravity.CENTER, 0,
				-(popView.getHeight() / 2));
	}

	/** 监听播放Seek事件 */
	private class playSeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking only works while playing; progress is taken as a percentage of the duration,
			// so 50 on a 200,000 ms track seeks to 100,000 ms. Multiplying before dividing keeps
			// the precision of integer math.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				seekBar.setProgress(seekBar.getProgress());
				// 设置当前播放的位置
				mMediaPlayer.seekTo(seekBar.getProgress()
						* mMediaPlayer.getDuration() / 100);
				mMediaPlayer.start();
			} else {
				AppMsg.makeText(MainActivity.this, getString(R.string.not_music), AppMsg.STYLE_CONFIRM)
						.show();
			}
		}

	}

	private Handler handler = new Handler();
	/**
	 * Refreshes the popup's times and seek bar every second and keeps reposting itself until
	 * removeCallbacks stops it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!isOnPreparing && mMediaPlayer != null
					&& mMediaPlayer.isPlaying()) {
				int position = mMediaPlayer.getCurrentPosition();
				int duration = mMediaPlayer.getDuration();
				// The position becomes a percentage, e.g. 30,000 ms of a 120,000 ms track gives
				// 25.
				int currentProgress = position * 100 / duration;
				String currentTime = MusicData.showTime(position);
				String totalTime = MusicData.showTime(duration);
				Current_PlayTime.setText(currentTime);
				Total_PlayTime.setText(totalTime);
				PlaySeekBar.setProgress(currentProgress);
			}
			handler.postDelayed(runnable, 1000);
		}
	};

	public interface SoundVolueChangeListener {
		public void onSoundVolueChange(int volue);
	}

	public interface OnFmVulueChangleListener {
		void onVolueChangle(int volue);
	}

	private AlertDialog mAlertDialog = null;
	/**
	 * Backing list for the device adapter; discovery and connection callbacks add to it and change
	 * its entries' states.
	 */
	private List<DeviceEntry> mDeviceEntries = new ArrayList<DeviceEntry>();
	private static final int MAX_RETRY_TIMES = 5;
	private int mConnectRetryTimes;
	private static final int REQUEST_BLUETOOTH_ON = 100;
	private SwingBottomInAnimationAdapter animatedDeviceAdapter;
	/**
	 * Set by the first onFound of a round; while it is true, initEntry keeps the entries found so
	 * far.
	 */
	private boolean mDiscoveryStarted;

	/**
	 * A tap on an entry in state 11 only reports that it is already connected; any other entry
	 * stops the refresh spinner and connects.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DeviceEntry deviceEntry = (DeviceEntry) parent
					.getItemAtPosition(position);
			if (deviceEntry.state == 11) {
				AppMsg.makeText(MainActivity.this, getString(R.string.notice_device_connected),
						AppMsg.STYLE_INFO).show();
			} else {
				refreshLayout.setRefreshing(false);
				mBluzConnector.connect(deviceEntry.device);
			}
		}
	};

	/**
	 * A long press offers to disconnect only entries in state 11, and the event is consumed either
	 * way.
	 */
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			DeviceEntry deviceEntry = (DeviceEntry) parent
					.getItemAtPosition(position);
			if (deviceEntry.state == 11) {
				showDisconncetDialog();
			}
			return true;
		}
	};

	private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {
		@Override
		public void onDiscoveryStarted() {
			im_search.setImageDrawable(getResources().getDrawable(
					R.drawable.seaching));
			if (operatingAnim != null) {
				im_search.startAnimation(operatingAnim);
			}
			refreshLayout.setRefreshing(true);
			// Seeds the list again; mDiscoveryStarted stays false until the first onFound, so
			// results from earlier rounds are cleared.
			initEntry();
		}

		@Override
		public void onDiscoveryFinished() {
			im_search.clearAnimation();
			im_search.setImageDrawable(getResources().getDrawable(
					R.drawable.scan_image));
			refreshLayout.setRefreshing(false);
		}

		@Override
		public void onFound(BluetoothDevice device) {
			// A named device is added only once, in state 3.
			if (device == null
					|| findEntry(device) == null && device.getName() != null) {
				mDeviceEntries
						.add(new DeviceEntry(device, 3));
				animatedDeviceAdapter.notifyDataSetChanged();
			}
			mDiscoveryStarted = true;
		}

		// Unknown devices are added first so that every state change appears in the list.
		@Override
		public void onConnectionStateChanged(BluetoothDevice device, int state) {
			if (device != null) {
				DeviceEntry entry = findEntry(device);
				if (entry == null) {
					entry = new DeviceEntry(device, state);
					mDeviceEntries.add(entry);
				}

				// States 4 and 14 are stored as 3 and 1 and retried; once retries run out, 4 shows
				// connection_connect_fail and the settings dialog, and 14 shows
				// connection_connect_data_fail.
				if (state == 4) {
					state = 3;
					if (!retry(device)) {
						AppMsg.makeText(MainActivity.this,
								R.string.connection_connect_fail,
								AppMsg.STYLE_INFO).show();
						showSetting();
					}
				} else if (state == 14) {
					state = 1;
					if (!retry(device)) {
						AppMsg.makeText(MainActivity.this,
								getString(R.string.connection_connect_data_fail),
								AppMsg.STYLE_INFO).show();
					}
				}
				entry.state = state;
				animatedDeviceAdapter.notifyDataSetChanged();
			}
		}
	};

	public void setOnSoundVoluneChanger(SoundVolueChangeListener listener) {
		soundListener = listener;
	}

	private SoundVolueChangeListener soundListener;

	/**
	 * Needs a connected manager. The seek bar spans 0–31 and starts at the cached Volume; only
	 * releasing the thumb sends setVolume, while volume reports from the device move the thumb
	 * through soundListener as long as the popup is open.
	 */
	private void showSoundPopWind() {
		if (mBluzManager == null) {
			AppMsg.makeText(MainActivity.this, getString(R.string.not_connection), AppMsg.STYLE_INFO).show();
		} else {
			View view = LayoutInflater.from(this).inflate(
					R.layout.sound_pop_windows, null);
			final PopupWindow soundPopWindows = new PopupWindow(view,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			soundPopWindows.setAnimationStyle(R.style.popwin_anim_style);
			soundPopWindows.setFocusable(true);
			final SeekBar mSeekBar = (SeekBar) view
					.findViewById(R.id.pop_sound_seekbar);
			mSeekBar.setMax(31);
			mSeekBar.setProgress(Volume);
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (mBluzManager != null)
						mBluzManager.setVolume(seekBar.getProgress());
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
			setOnSoundVoluneChanger(new SoundVolueChangeListener() {
				@Override
				public void onSoundVolueChange(int volume) {
					if (mSeekBar != null)
						mSeekBar.setProgress(volume);
				}
			});
			soundPopWindows.setBackgroundDrawable(new PaintDrawable(
					getResources().getColor(R.color.colorPrimary)));
			soundPopWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Detaching the listener on dismiss stops volume reports from writing to a
					// closed popup's seek bar.
					setOnSoundVoluneChanger(null);
				}
			});
			soundPopWindows.setOutsideTouchable(false);
			soundPopWindows.showAtLocation(toolBarMusic,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					0, -view.getHeight());
		}

	}

	/**
	 * On confirm, disconnects whichever device the connector reports as connected.
	 */
	public void showDisconncetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_warning);
		builder.setMessage(getResources().getString(
				R.string.dialog_message_disconncect));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mBluzConnector.disconnect(mBluzConnector.getConnectedDevice());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dlg = builder.create();
		// Show the Alert Dialog box
		dlg.show();
	}

	// 移除通知栏
	public void clearNotification() {
		// Cancels id 0, the same id updateNotification posts under.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}

	/**
	 * Tells the device the app is in the background; isForeground only changes while a manager
	 * exists.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mBluzManager != null) {
			mBluzManager.setForeground(false);
			isForeground = false;
		}
		MobclickAgent.onPause(this);
	}

	/**
	 * Posts or replaces notification 0 with a custom layout: tapping it opens this activity with
	 * CLEAR_TOP, and three buttons send the pause, next and previous broadcasts. All three
	 * PendingIntents use request code 0 but stay distinct because their actions differ.
	 */
	@SuppressWarnings("deprecation")
	private void updateNotification(String title, String name) {
		// 点击时打开这个界面
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 获得PendingIntent
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 实例化Notification
		Notification notification = new Notification();
		RemoteViews rv = new RemoteViews(getPackageName(),
				R.layout.notification);
		notification.tickerText = title;
		notification.icon = R.mipmap.ic_launcher;
		notification.contentIntent = pi;
		notification.contentView = rv;
		rv.setTextViewText(R.id.notification_title, title);
		rv.setTextViewText(R.id.notification_text, name);

		Intent pauseIntent = new Intent(PAUSE_BROADCAST_NAME);
		pauseIntent.putExtra("FLAG", PAUSE_FLAG);
		PendingIntent pausePIntent = PendingIntent.getBroadcast(this, 0,
				pauseIntent, 0);
		rv.setOnClickPendingIntent(R.id.iv_pause, pausePIntent);

		Intent nextIntent = new Intent(NEXT_BROADCAST_NAME);
		nextIntent.putExtra("FLAG", NEXT_FLAG);
		PendingIntent nextPIntent = PendingIntent.getBroadcast(this, 0,
				nextIntent, 0);
		rv.setOnClickPendingIntent(R.id.iv_next, nextPIntent);

		Intent preIntent = new Intent(PRE_BROADCAST_NAME);
		preIntent.putExtra("FLAG", PRE_FLAG);
		PendingIntent prePIntent = PendingIntent.getBroadcast(this, 0,
				preIntent, 0);
		rv.setOnClickPendingIntent(R.id.iv_previous, prePIntent);

		NotificationManager manger = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		manger.notify(0, notification);
	}

	/**
	 * Back pops one fragment at once, or on the root screen goes to exit; keys other than back and
	 * menu go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The menu key is consumed without further action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
				// The immediate pop makes the following count already reflect this pop, so the
				// header resets as the last entry leaves.
				getSupportFragmentManager().popBackStackImmediate();
				if(getSupportFragmentManager().getBackStackEntryCount() == 0){
					conncetTextView.setVisibility(View.VISIBLE);
					backImage.setVisibility(View.GONE);
				}
			} else {
				exit();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU)
			flag = true;
		else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	private boolean isExit;

	/**
	 * Back twice to exit: the first press shows exit_text and sets isExit, mHandler clears it
	 * after 2 s, and a second press within that time finishes the activity.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.exit_text,
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Gives up audio focus and the media-button receiver, releases the player, unregisters both
	 * receivers and the call listener, removes the notification, then releases the connector and
	 * the manager. Listeners are detached before each release.
	 */
	@Override
	protected void onDestroy() {
		mAudioManager.abandonAudioFocus(this);
		mAudioManager.unregisterMediaButtonEventReceiver(mBluetoothBoxControl);
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mConrolBroadcast != null)
			unregisterReceiver(mConrolBroadcast);
		if (mMusicControlBroadcast != null)
			unregisterReceiver(mMusicControlBroadcast);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
				mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		clearNotification();

		if (mBluzConnector != null) {
			mBluzConnector.setOnDiscoveryListener(null);
			mBluzConnector.setOnConnectionListener(null);
			mBluzConnector.release();
			mBluzConnector = null;
		}
		if (mBluzManager != null) {
			mBluzManager.setOnGlobalUIChangedListener(null);
			mBluzManager.release();
			mBluzManager = null;
		}
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(this);
		}
		super.onDestroy();
	}

	/**
	 * Takes audio focus and the media-button receiver again on every return to the foreground, and
	 * tells a connected device the app is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mBluzManager != null) {
			mBluzManager.setForeground(true);
			isForeground = true;
		}
		stopBackgroundMusic();
		MobclickAgent.onResume(this);
	}

	/**
	 * Registered on the first connection for the music-service command action. The "play-pause",
	 * "play" and "pause" commands all toggle, while "next" and "pre" step, with the same online
	 * and local split as ControlBroadcast.
	 */
	private class MusicControlBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing command extra gives null, which matches none of the commands, so nothing
			// happens.
			String commed = intent.getStringExtra("command");
			if ("play-pause".equals(commed) || "play".equals(commed)
					|| "pause".equals(commed)) {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					if (isNetMusic) {
						mMediaPlayer.pause();
						if (musicStateChangleListener != null) {
							musicStateChangleListener.onMusicPlayChangle(
									mMediaPlayer, false);
						}
						toolBarMusic
								.setImageResource(R.drawable.play_icon_new);
					} else {
						playMusic(1);
					}
				} else {
					if (isNetMusic) {
						mMediaPlayer.start();
						if (musicStateChangleListener != null) {
							musicStateChangleListener.onMusicPlayChangle(
									mMediaPlayer, false);
						}
						toolBarMusic
								.setImageResource(R.drawable.pause_icon_new);
					} else {
						playMusic(0);
					}
				}
			} else if ("next".equals(commed)) {
				if (isNetMusic) {
					netMusicId++;
					if (netMusicId >= ximalayaList.size())
						netMusicId = 0;
					platNetMusicForThread();
				} else {
					playMusic(3);
				}
			} else if ("pre".equals(commed)) {
				if (isNetMusic) {
					netMusicId--;
					if (netMusicId < 0)
						netMusicId = ximalayaList.size() - 1;
					platNetMusicForThread();
				} else {
					playMusic(2);
				}
			}
		}
	}
}
