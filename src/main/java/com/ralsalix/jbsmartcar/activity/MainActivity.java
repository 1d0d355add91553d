/*
 * Main screen of an app that links the phone to a Bluetooth audio device through the ibluz library
 * and plays local music files. onCreate obtains the device connector, shows the connect tab and
 * starts a MediaStore scan into the static musicList on a worker thread. When the connector
 * reports a connection, a BluzManager is built, and its callbacks store volume, mode and card
 * state in fields and post BusMessage events over EventBus. Media-button messages, audio-focus
 * changes, disconnection and track completion all drive playMusic, which keeps the current index
 * in the static play_id.
 */
package com.ralsalix.jbsmartcar.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.bean.MusicBean;
import com.ralsalix.jbsmartcar.fragment.CloudFragment;
import com.ralsalix.jbsmartcar.fragment.CloudFragment_EN;
import com.ralsalix.jbsmartcar.fragment.ConnectFragment;
import com.ralsalix.jbsmartcar.fragment.FMSettingFragment;
import com.ralsalix.jbsmartcar.fragment.MusicFragment;
import com.ralsalix.jbsmartcar.utils.BluetoothBoxControl;
import com.ralsalix.jbsmartcar.utils.BusMessage;
import com.ralsalix.jbsmartcar.utils.MusicChangeListener;
import com.ralsalix.jbsmartcar.utils.MusicPlayState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Registered as the audio-focus listener in onResume, so focus changes can pause or resume local
 * playback.
 */
public class MainActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * Matched in onActivityResult; a cancelled result with this code prompts the user to enable
	 * Bluetooth.
	 */
	private static final int REQUEST_BLUETOOTH_ON = 100;
	/**
	 * Storage permission request code; the permission result is also forwarded to ConnectFragment
	 * whatever its code.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 101;

	@BindView(R.id.rg_tabs)
	public RadioGroup rgTabs;

	private ConnectFragment connectFragment;
	private FMSettingFragment fmSettingFragment;
	private MusicFragment musicFragment;
	private Fragment cloudFragment;


	/**
	 * Created lazily by getBluzConnector and set to null by releaseDevice.
	 */
	public IBluzDevice mBluzConnector = null;
	/**
	 * Exists only from onConnected until releaseManager runs, which is why onResume and onPause
	 * check it for null.
	 */
	public static BluzManager mBluzManager;
	/**
	 * Stays -1 until the device reports a mode; modes 1 and 2 open CardActivity and keep the
	 * foreground flag set in onPause.
	 */
	public static int currentMode = -1;//当前模式
	public static int currentSound;//当前音量
	public int currFM = 875;
	public int currVoltage;

	public boolean isMute;
	/**
	 * hasCard and hasUPan are written by the hotplug listener before the matching BusMessage is
	 * posted.
	 */
	public boolean hasCard;
	public boolean hasUPan;
	/**
	 * Set only when a focus loss paused a playing track, so regaining focus resumes playback only
	 * in that case.
	 */
	private boolean isDisFocus;

	//背景音乐
	private ComponentName mBluetoothBoxControl;
	private AudioManager mAudioManager;
	public static MediaPlayer mMediaPlayer;
	/**
	 * Filled by getMusicList on a worker thread and read by playMusic; both methods synchronize on
	 * this activity.
	 */
	public static List<MusicBean> musicList = new ArrayList<>();
	/**
	 * -1 means no track has been chosen yet; the first play, next or previous request picks the
	 * starting index.
	 */
	public static int play_id=-1;
	/**
	 * In Single mode, next and previous leave play_id unchanged, so the same track is reloaded.
	 */
	public static MusicPlatCyclicEnum musicPlatCyclic = MusicPlatCyclicEnum.MusicPlayCyclicList;

	private MusicChangeListener mMusicChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);

		mBluzConnector = getBluzConnector();
		// Connection and disconnection callbacks go to mOnConnectionListener, which builds and
		// releases the BluzManager.
		mBluzConnector.setOnConnectionListener(mOnConnectionListener);
		rgTabs.setOnCheckedChangeListener(oncheckChangeListener);
		setContentFragment(getConnectFragment());

		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mBluetoothBoxControl = new ComponentName(getPackageName(), BluetoothBoxControl.class.getName());// 设置媒体按钮事件接收者
		// Hardware media-button events are routed to the BluetoothBoxControl component.
		mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);

		if(Build.VERSION.SDK_INT>=23){
			boolean isShouldShow=ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// The scan runs straight away only when the permission is held; otherwise, and always
			// when a rationale is due, the permission is requested.
			if(isShouldShow||ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PERMISSION_GRANTED){
				checkPermissions();
			}else{
				// Looper.prepare lets getMusicList call Toast.makeText on this worker thread when
				// the query returns no cursor.
				new Thread(){
					@Override
					public void run() {
						Looper.prepare();
						getMusicList();
					}
				}.start();
			}
		}else{
			new Thread(){
				@Override
				public void run() {
					Looper.prepare();
					getMusicList();
				}
			}.start();
		}
		// busMessageEventBus receives posts from here on; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	private void checkPermissions(){
		ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_EXTERNAL_STORAGE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode==REQUEST_EXTERNAL_STORAGE){
			// An empty result array, as from an interrupted request, is treated as a denial.
			if (grantResults.length>0&&grantResults[0]==PERMISSION_GRANTED){
				new Thread(){
					@Override
					public void run() {
						Looper.prepare();
						getMusicList();
					}
				}.start();
			}else{
				new MaterialDialog.Builder(this)
						.title(getString(R.string.hint_text))
						.content(getString(R.string.music_permission_error))
						.positiveText(getString(R.string.ok_text))
						.show();
			}
		}
		// Runs for every request code, so ConnectFragment sees its own permission results as well
		// as the storage one.
		getConnectFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_BLUETOOTH_ON) {
			if (resultCode == Activity.RESULT_CANCELED) {
				new MaterialDialog.Builder(MainActivity.this)
						.title(getString(R.string.hint_text))
						.content(getString(R.string.please_open_ble))
						.positiveText(getString(R.string.ok_text))
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// Uses startActivity rather than startActivityForResult, so the
								// outcome of this second prompt never reaches onActivityResult.
								Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivity(intent);
							}
						})
						.negativeText(getString(R.string.cancel_text))
						.show();
			}
		}
	}

	/**
	 * Translates media key codes carried by BusMessage into playMusic commands on the main thread;
	 * any other code is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void busMessageEventBus(BusMessage busMessage){
		if (busMessage.getMessageCode()==KeyEvent.KEYCODE_MEDIA_PLAY){
			playMusic(MusicPlayState.MusicPlayStatePlaying);
		}else if (busMessage.getMessageCode()==KeyEvent.KEYCODE_MEDIA_NEXT){
			playMusic(MusicPlayState.MusicPlayStateNext);
		}else if (busMessage.getMessageCode()==KeyEvent.KEYCODE_MEDIA_PREVIOUS){
			playMusic(MusicPlayState.MusicPlayStatePrevious);
		}else if (busMessage.getMessageCode()==KeyEvent.KEYCODE_MEDIA_PAUSE){
			playMusic(MusicPlayState.MusicPlayStatePause);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells the device that the app is in the foreground each time it resumes.
		if (mBluzManager != null)
			mBluzManager.setForeground(true);
		// Audio focus is requested on every resume; the connect tab is checked only when no
		// AudioManager was obtained.
		if (mAudioManager != null)
			mAudioManager.requestAudioFocus(this,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		else
			rgTabs.check(R.id.conect_tab);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBluzManager != null) {
			// Modes 1 and 2 start CardActivity, which pauses this activity, so the device is not
			// told the app went to the background in those modes.
			if(currentMode!=1&&currentMode!=2)
				mBluzManager.setForeground(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Each tab id shows its cached fragment; an unknown id changes nothing.
	 */
	private RadioGroup.OnCheckedChangeListener oncheckChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
			switch (id) {
				case R.id.conect_tab:
					setContentFragment(getConnectFragment());
					break;
				case R.id.fm_tab:
					setContentFragment(getFmSettingFragment());
					break;
				case R.id.music_tab:
					setContentFragment(getMusicFragment());
					break;
				case R.id.about_tab:
					setContentFragment(getCloudFragment());
					break;
			}

		}
	};

	public void setContentFragment(Fragment fragment) {
		// commitAllowingStateLoss avoids the IllegalStateException that commit throws after state
		// is saved; the change may then be lost on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
	}


	 /**
	  * Decides from the first running process whose name equals the package name; the result is
	  * true only for foreground or visible importance, and false if no such process is listed.
	  */
	 public boolean isActivityShowing() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
         List<ActivityManager.RunningAppProcessInfo> appsList = am.getRunningAppProcesses();
         for (int i = 0; i < appsList.size(); i++) {
             ActivityManager.RunningAppProcessInfo appInfo = appsList.get(i);
             if (appInfo.processName.equals(getPackageName())) {
                 if (appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                         || appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                     return true;
                 } else {
                     return false;
                 }
             }
         }
         return false;
	 }

	/**
	 * Each getter creates its fragment once and returns the same instance afterwards, so switching
	 * tabs reuses it.
	 */
	public ConnectFragment getConnectFragment() {
		if (connectFragment == null) {
			connectFragment = new ConnectFragment();
		}
		return connectFragment;
	}

	public FMSettingFragment getFmSettingFragment() {
		if (fmSettingFragment == null) {
			fmSettingFragment = new FMSettingFragment();
		}
		return fmSettingFragment;
	}

	public MusicFragment getMusicFragment() {
		if (musicFragment == null) {
			musicFragment = new MusicFragment();
		}
		return musicFragment;
	}

	public Fragment getCloudFragment(){
		if (cloudFragment == null) {
			// The locale is checked only on first creation; a later language change keeps the
			// fragment already built.
			if(isZh())
				cloudFragment = new CloudFragment();
			else
				cloudFragment = new CloudFragment_EN();
		}
		return cloudFragment;
    }

	/** 判断当前的语言是否是中文  */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Matches any language code ending in "zh", such as "zh".
		if (language.endsWith("zh"))
			return true;
		return false;
	}

	/**
	 * The manager is released before the connector it was built on.
	 */
	private void releaseAll() {
		releaseReceiver();
		releaseManager();
		releaseDevice();
	}

	/**
	 * 释放注册
	 */
	private void releaseReceiver() {
		if(mAudioManager!=null)
			mAudioManager.unregisterMediaButtonEventReceiver(mBluetoothBoxControl);
	}

	public void releaseManager() {

		if (mBluzManager != null) {
			// The UI listener is cleared first so no volume or mode callbacks arrive after
			// release.
			mBluzManager.setOnGlobalUIChangedListener(null);
			mBluzManager.release();
			mBluzManager = null;
		}
	}

	private void releaseDevice() {
		if (mBluzConnector != null) {
			mBluzConnector.setOnConnectionListener(null);
			mBluzConnector.release();
			mBluzConnector = null;
		}
	}


	public IBluzDevice getBluzConnector() {
		if (mBluzConnector == null) {
			mBluzConnector = BluzDeviceFactory.getDevice(MainActivity.this);
		}
		return mBluzConnector;
	}

	/**
	 * The shared static list is cleared first, so it is empty or partial while the scan runs;
	 * playMusic, which holds the same lock, waits for the scan to end.
	 * Entries whose file no longer exists are skipped.
	 */
	private synchronized void getMusicList(){
		musicList.clear();
		ContentResolver contentResolver = getContentResolver();
		Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = contentResolver.query(musicUri,new String[]{MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.DURATION,MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.ALBUM_ID},
				null,null,null);
		// With no cursor the list stays empty, and playMusic then returns without doing anything.
		if (cursor==null){
			Toast.makeText(MainActivity.this,getResources().getString(R.string.not_music),Toast.LENGTH_SHORT).show();
			return;
		}

		// Iterates by count and advances with moveToNext, starting from the position before the
		// first row.
		for (int i=0;i<cursor.getCount();i++){
			cursor.moveToNext();
			String musicName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			String musicArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			String musicAlbum = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
			long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			long album_id=cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

			File file=new File(path);
			if(!file.exists())
				continue;

			// Integer division keeps only files of at least 2 MiB: 1,900,000 bytes gives 1855 then
			// 1, which is skipped; 2,097,152 bytes gives 2048 then 2, which is kept.
			if (size / 1024 / 1024 > 1) {
				MusicBean musicBean = new MusicBean();
				musicBean.setMusicName(musicName);
				musicBean.setMusicArtist(musicArtist);
				musicBean.setMusicAlbum(musicAlbum);
				musicBean.setFilePath(path);
				musicBean.setMusicDuration(duration);
				musicBean.setMusicAlbum_id(album_id);
				musicList.add(musicBean);
			}
		}
		cursor.close();
	}

	/**
	 * 媒体按钮事件接收者未设置时重新注册
	 */
	private void stopBackgroundMusic(){
		// Registration happens again only if the component was never created; onConnected calls
		// this after every connection.
		if (mBluetoothBoxControl==null){
			mBluetoothBoxControl = new ComponentName(getPackageName(), BluetoothBoxControl.class.getName());// 设置媒体按钮事件接收者
			mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);
		}
	}

	/**
	 * 创建Manager
	 */
	private void createBluzManager() {

		// The manager is built on the current connector; every listener is installed only inside
		// onReady, so no device callback arrives before the manager is ready.
		mBluzManager = new BluzManager(MainActivity.this, mBluzConnector,new BluzManagerData.OnManagerReadyListener() {
			@Override
			public void onReady() {
				//同步时间
				mBluzManager.setSystemTime();
				//设置应用启动
				mBluzManager.setForeground(true);

				// set listen of custom command
                mBluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {

                    @Override
                    public void onReady(int protocol, int arg1, int arg2, byte[] res) {
                        // Clears bits 0x4100 and compares the rest with 131, so both 131 and 16771
                        // (0x4183) match; the FM fragment is refreshed only while it is resumed.
                        if((protocol & ~0x4100)==131&&fmSettingFragment!=null&&fmSettingFragment.isResumed()){
                            fmSettingFragment.refreshFMDate(arg1, arg2);
                        }
                    }
                });

				mBluzManager.setOnHotplugChangedListener(new BluzManagerData.OnHotplugChangedListener() {
					@Override
					public void onUhostChanged(boolean status) {
						hasUPan=status;
						//U盘状态改变
						EventBus.getDefault().post(new BusMessage(BusMessage.OnUhostChanged));
					}

					@Override
					public void onCardChanged(boolean status) {
						hasCard=status;
						//Tf卡状态改变
						EventBus.getDefault().post(new BusMessage(BusMessage.OnCardChanged));
					}

					@Override
					public void onLineinChanged(boolean status) {
					}

					@Override
					public void onUSBSoundChanged(boolean status) {
					}
				});

				mBluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {
					@Override
					public void onVolumeChanged(int volume, boolean isMutex) {
						// Stored in the static field before posting, so subscribers can read
						// currentSound as well as the posted value.
						currentSound=volume;
						isMute =isMutex;
						//音量改变
						EventBus.getDefault().post(new BusMessage(BusMessage.OnVolumeChanged,currentSound));
					}

					@Override
					public void onBatteryChanged(int voltage, boolean isCharging) {
					}

					@Override
					public void onEQChanged(int eq) {
					}

					@Override
					public void onModeChanged(int mode) {
						currentMode=mode;
						EventBus.getDefault().post(new BusMessage(BusMessage.OnModeChanged,currentMode));

						// CardActivity is started on every report of mode 1 or 2, including
						// repeated reports of the same mode.
						if (mode==1||mode==2){
							Intent intent = new Intent(MainActivity.this,CardActivity.class);
							startActivity(intent);
						}
					}
				});

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For Back, super.onKeyDown is skipped, so nothing closes here; the app exits only through
		// the dialog's positive button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new MaterialDialog.Builder(this)
					.title(getString(R.string.hint_text))
					.content(getString(R.string.exit_app))
					.positiveText(getString(R.string.ok_text))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							// Releases the receiver, manager and connector, shows the home screen,
							// then ends the whole process with System.exit.
							releaseAll();
							dialog.dismiss();
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.addCategory(Intent.CATEGORY_HOME);
							startActivity(home);
							System.exit(0);
						}
					})
					.negativeText(getString(R.string.cancel_text))
					.show();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is consumed and does nothing.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showConnectionDialog() {
		new MaterialDialog.Builder(MainActivity.this)
				.title(getString(R.string.hint_text))
				.content(getString(R.string.please_connect_retry))
				.positiveText(getString(R.string.ok_text))
				.show();
	}

	//音频焦点变化
	@Override
	public void onAudioFocusChange(int focusChange) {
		// All three loss kinds, including the duckable one, pause playback; a later gain calls
		// playMusic with Playing, which resumes the existing player without reloading the track.
		switch (focusChange){
			/* 重新获得焦点  */
			case AudioManager.AUDIOFOCUS_GAIN:
				if (isDisFocus){
					playMusic(MusicPlayState.MusicPlayStatePlaying);
					isDisFocus=false;
				}
				break;
			/* 永久丢失焦点  */
			case AudioManager.AUDIOFOCUS_LOSS:
				if (mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
					playMusic(MusicPlayState.MusicPlayStatePause);
					isDisFocus=true;
				}
				break;
			/* 短暂性丢失焦点  */
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
					playMusic(MusicPlayState.MusicPlayStatePause);
					isDisFocus=true;
				}
				break;
			/* 瞬间丢失焦点  */
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
					playMusic(MusicPlayState.MusicPlayStatePause);
					isDisFocus=true;
				}
				break;
		}
	}

	/**
	 * 播放音乐
	 * */
	public synchronized void playMusic(MusicPlayState musicPlayState){
		// An empty list makes every command a no-op, including pause.
		if(musicList.size()==0)
			return;
		switch (musicPlayState){
			case MusicPlayStatePlaying: /* 播放 */
				// With no current track, a start index is chosen and the code goes on to load it;
				// otherwise a paused player is resumed in place and the method returns.
				if(play_id==-1) {
					if(musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) { /* 随机播放  */
						Random random = new Random();
						play_id = random.nextInt(musicList.size());
					}else { /* 列表循环播放，单曲播放 */
						play_id = 0;
					}
				}else{
					if(mMediaPlayer!=null&&!mMediaPlayer.isPlaying()) {
						mMediaPlayer.start();
						EventBus.getDefault().post(new BusMessage(BusMessage.MusicPlayStateChange));
						if(mMusicChangeListener != null)
							mMusicChangeListener.musicPlayStateChangeListener();
					}
					return;
				}
				break;
			case MusicPlayStatePause: /* 暂停 */
				if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
					mMediaPlayer.pause();
					EventBus.getDefault().post(new BusMessage(BusMessage.MusicPlayStateChange));
					if(mMusicChangeListener != null)
						mMusicChangeListener.musicPlayStateChangeListener();
				}
				// Pausing never reloads; it returns whether or not anything was playing.
				return;
			case MusicPlayStatePrevious: /*  上一首*/
				if(play_id == -1) {
					if(musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) { /* 随机播放  */
						Random random = new Random();
						play_id = random.nextInt(musicList.size());
					}else { /* 列表循环播放，单曲播放 */
						play_id = 0;
					}
				}else {
					if(musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) { /* 随机播放  */
						Random random = new Random();
						play_id = random.nextInt(musicList.size());
					}else if(musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicList) {
						play_id--;
					}
				}
				break;
			case MusicPlayStateNext: /* 下一首  */
				if (play_id == -1) {
					if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
						/* 随机播放  */
						Random random = new Random();
						play_id = random.nextInt(musicList.size());
					} else { /* 列表循环播放  */
						play_id = 0;
					}
				}else {
					if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
						/* 随机播放  */
						Random random = new Random();
						play_id = random.nextInt(musicList.size());
					} else if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicList) {
						play_id++;
					}
				}
				break;
			default:
				break;
		}

		// Wraps the index in list mode: with 5 tracks, Next from index 4 gives 5, which becomes 0;
		// Previous from 0 gives -1, which becomes 4. Random mode draws a new index instead. This
		// also catches an index left too large after a rescan shrank the list.
		if(play_id>musicList.size()-1){
			if(musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
				Random random = new Random();
				play_id = random.nextInt(musicList.size());
			}else {
				play_id = 0;
			}
		}else if(play_id<0){
			if(musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
				Random random = new Random();
				play_id = random.nextInt(musicList.size());
			}else {
				play_id = musicList.size() - 1;
			}
		}

		// One player is reused for every track: stop and reset clear the previous source before
		// setDataSource.
		if(mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		}else{
			mMediaPlayer= new MediaPlayer();
		}

		final MusicBean music = musicList.get(play_id);
		Uri uri = Uri.fromFile(new File(music.getFilePath()));
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);/* 设置多媒体流类型 */
		try {
			mMediaPlayer.setDataSource(getApplicationContext(), uri);
			// Playback starts only in this callback; completion advances with Next, which in
			// Single mode reloads the same track.
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					if (mMusicChangeListener != null)
						mMusicChangeListener.musicPlayChangeListener(music);
					//播放音乐
					mMediaPlayer.start();
					//播放结束监听
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							playMusic(MusicPlayState.MusicPlayStateNext);
						}
					});
					//播放错误监听
					mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
							playMusic(MusicPlayState.MusicPlayStateNext);
							// Returning true marks the error handled, so the player does not also
							// call the completion listener and skip twice.
							return true;
						}
					});
					//更新UI
					EventBus.getDefault().post(music);
				}
			});
			// prepare blocks while the file is opened; on any caught exception the stack trace is
			// printed and play_id keeps the new index without a track playing.
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public enum MusicPlatCyclicEnum{
		MusicPlayCyclicList,
		MusicPlayCyclicRandom,
		MusicPlayCyclicSingle,
	}

	/**
	 * Holds one listener; a later call replaces the earlier one.
	 */
	public void setMusicChangeListener(MusicChangeListener musicChangeListener){
		mMusicChangeListener=musicChangeListener;
	}

	public IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {

		@Override
		public void onConnected(BluetoothDevice mDevice) {
			// The manager is built before the tab switch and the broadcast; the tab changes only
			// when the app process is visible.
			createBluzManager();
			if(isActivityShowing())
				rgTabs.check(R.id.fm_tab);
			EventBus.getDefault().post(new BusMessage(BusMessage.BluetoothConnectioned));
			stopBackgroundMusic();
		}

		@Override
		public void onDisconnected(BluetoothDevice mDevice) {
			EventBus.getDefault().post(new BusMessage(BusMessage.BluetoothDisConnection));
			// Only the manager is released; the connector and its listener stay in place for a
			// later connection.
			releaseManager();
			if(isActivityShowing())
				rgTabs.check(R.id.conect_tab);
			new MaterialDialog.Builder(MainActivity.this)
					.title(getString(R.string.hint_text))
					.content(getString(R.string.disconnect_hint_text))
					.positiveText(getString(R.string.ok_text))
					.show();
			// Local playback is paused when the device disconnects.
			if(mMediaPlayer!=null&&mMediaPlayer.isPlaying())
				playMusic(MusicPlayState.MusicPlayStatePause);
		}

	};

}
