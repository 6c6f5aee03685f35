/*
 * Runs the game as one Activity that hosts a native engine (Ideal) drawn through an
 * IdealGLSurfaceView. onCreate builds the view and the sound manager, reads package data, and
 * starts the engine with a library path, an "apk|resource" path and a country code. It then
 * registers each sound by name so native code can play it by raw resource id, and starts the edit
 * text, CalleNo, TDManager and billing helpers. Lifecycle callbacks pass on to the engine, the GL
 * view and the sounds, with bPaused making sure pause work runs once even when onPause and focus
 * loss both occur. Sensor readings are remapped for display rotation before they reach native
 * code, and onDestroy tears everything down and ends the process.
 */
package com.melsaDex.Snake.mangolee.ru;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.CalleNo.CalleNo;
import com.CyreTro.EditTextViewFactory;
import com.android.vending.billing.util.IdealBillingHelper;
import com.selmeria.Ideal;
import com.selmeria.IdealGLSurfaceView;
import com.sound.CSoundManager;
import com.td.TDManager;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.ArrayList;
import java.util.Locale;

public class Defence3D extends Activity implements SensorEventListener {

	static final String HAS_ENTITLED = "hasBlueButton";

	static String HAS_SUBSCRIPTION = "hasSubscription";
	/**
	 * Created in onCreate; every later lifecycle callback pauses or resumes it.
	 */
	private IdealGLSurfaceView mGLView;

	/**
	 * Non-null only between acquireWakeLock and releaseWakeLock.
	 */
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Last silent state applied to the sound manager, so ProcessSilenceMode changes volume only on
	 * a change of state.
	 */
	private boolean m_IsSilence = false;

	/**
	 * Holds a Surface.ROTATION_* value read once in onCreate and used by nativeGSensor to remap
	 * axes.
	 */
	private int m_disOrien = 0;// 当前屏幕方向

	/**
	 * Starts true. onStart (game view only), onRestart, onResume and focus gain clear it. onPause
	 * and focus loss do their pause work only while it is false, then set it again.
	 */
	private boolean bPaused = true;

	static {
		try {
			System.loadLibrary("IdealWrap");// 加载libIdealWrap.so对应的类库
			System.loadLibrary("protobuf");
			Log.i("ideal", "IdealWrap OK");
		} catch (Exception ex) {
			Log.e("ideal", ex.getMessage());
		}
	}

	public static String m_Language;// 手机语言

	/**
	 * If still null at onCreate, it takes the APK path. Being static, a value set earlier in the
	 * same process is kept.
	 */
	public static String mResPath = null;

	public static Boolean m_bShowAd = true;

	public static String versionName;

	public static String versionCode;

	public static String channelID;

	public static boolean entitled = true;

	String currentUser;

	// 获取当前surfaceView
	public IdealGLSurfaceView getGlView() {
		return this.mGLView;
	}

	/**
	 * The latest created instance; finishGame finishes this one.
	 */
	private static Activity mActivity = null;

	/**
	 * Gates whether sensor values are passed to native code at all.
	 */
	private static boolean m_bNavigationHidden = true;

	// Edit Text
	private static EditTextViewFactory m_EditTextViewFactory = null;

	/**
	 * The order matters: the window feature must be requested before setContentView, the sound
	 * manager must exist before the engine and the sounds are set up, and the billing helper is
	 * started last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)// 初始化
	{
		super.onCreate(savedInstanceState);
		mActivity = this;
		// createalertdialog
		String title = getResources().getString(R.string.title);
		final String message = getResources().getString(R.string.message);
		String ok = getResources().getString(R.string.ok);
		String cancel = getResources().getString(R.string.cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// OK finishes the game and Cancel only dismisses. The builder itself is handed to the GL
		// view below for later use, and the dialog built from it here is not kept.
		builder.setMessage(message)
				.setTitle(title)
				.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked OK button
								finishGame();
							}
						})
				.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								dialog.cancel();
							}
						});
		// Create the AlertDialog object
		builder.create();
		// Android requires requestWindowFeature before setContentView; calling it afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		RelativeLayout mRootLayout = findViewById(R.id.MainLayout);

		mGLView = new IdealGLSurfaceView(this);

		mRootLayout.addView(mGLView);
		mGLView.mAlertbuilder = builder;

		// 初始化Edit Text
		m_EditTextViewFactory = new EditTextViewFactory(this, mRootLayout);

		// Static, so RegisterSfx, RegisterMusic, ProcessSilenceMode and the lifecycle callbacks
		// all reach it through the view class.
		IdealGLSurfaceView.soundManager = new CSoundManager();// 初始化音效管理类
		IdealGLSurfaceView.soundManager.Init(this);

		String apkPath = "";
		String localeCountry = "";
		String localeLanguage = "";
		PackageManager pm = getPackageManager();
		ApplicationInfo ai = null;
		String packageName = getPackageName();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
			versionCode = String.valueOf(pi.versionCode);
			ai = pm.getApplicationInfo(packageName, 0);

			// 获取渠道 id
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			Bundle mBundle = appInfo.metaData;
			// The channel id comes from the manifest meta-data key TD_CHANNEL_ID.
			channelID = (String) mBundle.get("TD_CHANNEL_ID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		apkPath = ai.sourceDir;
		Log.i("idealx", "apkPath is " + apkPath);
		String libpath = "/data/data/" + packageName + "/lib";
		Log.i("idealx", "libpath is " + libpath);
		Locale locale = this.getResources().getConfiguration().locale;
		localeCountry = locale.getCountry();
		localeLanguage = locale.getLanguage();
		Log.i("idealx", "localeCountry is " + localeCountry
				+ " localeLanguage is " + localeLanguage);

		// The device country read above is only logged; the engine and m_Language always get this
		// fixed code.
		localeCountry = "RUS";
		
		Log.i("idealx", "convert locale is " + localeCountry);
		m_Language = localeCountry;

		if (mResPath == null) {
			mResPath = apkPath;
		}
		// The second argument joins two paths with '|'; when mResPath defaulted it is the APK path
		// twice, for example "/data/app/x.apk|/data/app/x.apk". A nonzero result is only logged
		// and setup goes on.
		int resultCreate = Ideal.onCreate(libpath, apkPath + "|" + mResPath,
				localeCountry);
		if (resultCreate != 0) {
			Log.e("idealx", "app initialize failed.");
		} else {

			// Here a return of 0 counts as failure, the opposite of the Ideal.onCreate convention
			// just above.
			if (Ideal.SetSoundManager(IdealGLSurfaceView.soundManager) == 0) // 把声音组件传到C++中
			{
				Log.e("idealx", "sound man init failed.");
			}

		}
		// 注册所有的音效
		LoadSoundFromRaw();
		ProcessSilenceMode();

		Display display = getWindowManager().getDefaultDisplay();
		// getOrientation returns the same Surface.ROTATION_* value as getRotation. It is read only
		// here, so later rotations do not update m_disOrien.
		m_disOrien = display.getOrientation();
		Log.w("idealx", "display.getRotation() = " + m_disOrien);

		// init Edit text
		m_EditTextViewFactory.Init();

		CalleNo.Init(this);
		TDManager.Instance().Init(this);

		Log.e("Google_V3_PkgName", getPackageName());

		// Google V3
		IdealBillingHelper.Instance().Init(this);
	}

	/**
	 * Linear search with equals; it logs the list size on every call.
	 */
	private boolean contains(ArrayList<String> arrays, String string) {
		Log.d("init", "init " + arrays.size());

		for (int i = 0; i < arrays.size(); i++) {
			if (arrays.get(i).equals(string)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sound effects are registered and loaded into memory, while music is only registered by path.
	 * Several names may share one resource, as the last three death sounds below do.
	 */
	private void LoadSoundFromRaw() {
		// 注册音效资源的启动阶段音效
		RegisterSfx("加载", R.raw.jiazai);
		RegisterSfx("按钮", R.raw.anniudianji);
		RegisterSfx("使用能量魔方", R.raw.shiyongbaoshi);

		// 注册所有的建筑相关音效
		RegisterSfx("点击建筑", R.raw.jianzhudianji);
		RegisterSfx("建筑放置", R.raw.jianzhuyidong);
		RegisterSfx("建筑不能放置", R.raw.jianzhubunengfangzhi);
		RegisterSfx("收取晶体", R.raw.shouqujingti);
		RegisterSfx("收取氦离子", R.raw.shouquhailizi);
		RegisterSfx("收取氦离子", R.raw.shouquhailizi);
		RegisterSfx("修建完成", R.raw.xiujianwancheng);
		RegisterSfx("开始修建", R.raw.xiujianqueren);

		// 注册生产系列
		RegisterSfx("士兵生产", R.raw.shibingchanchu);

		// 注册所有的功能设备音效
		RegisterSfx("大炮", R.raw.dapao);
		RegisterSfx("火箭炮塔", R.raw.huojianpaota);
		RegisterSfx("火箭炮塔爆炸", R.raw.huojianpaotabaozha);
		RegisterSfx("弹道导弹降落", R.raw.dandaodaodanjiangluo);
		RegisterSfx("弹道导弹爆炸", R.raw.dandaodaodanbaozha);

		// 注册所有的攻击和死亡音效
		RegisterSfx("步行者攻击", R.raw.buxingzhegongji);
		RegisterSfx("导弹车攻击", R.raw.daodanchegongji);
		RegisterSfx("赛斯攻击", R.raw.saisigongji);
		RegisterSfx("泰坦攻击", R.raw.taitangongji);

		RegisterSfx("亡命者", R.raw.wangmingzhe);

		RegisterSfx("建筑破坏", R.raw.jianzhupohuai);

		RegisterSfx("步行者死亡", R.raw.buxingzhesiwang);
		RegisterSfx("导弹车死亡", R.raw.daodanchesiwang);
		RegisterSfx("赛斯死亡", R.raw.daodanchesiwang);
		RegisterSfx("泰坦死亡", R.raw.daodanchesiwang);

		RegisterSfx("战斗放置士兵", R.raw.zhandoufangshishibing);

		// 注册背景音乐
		RegisterMusic("背景", R.raw.beijing);
		RegisterMusic("战斗失败", R.raw.zhandoushibai);
		RegisterMusic("战斗胜利", R.raw.zhandoushengli);
		RegisterMusic("战斗", R.raw.zhandouchangjing);
		RegisterMusic("show", R.raw.head);
		RegisterSfx("keyboard", R.raw.keyboard);
	}

	// 处理声音静音模式
	private void ProcessSilenceMode() {
		AudioManager audMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Any ringer mode other than normal, such as vibrate, counts as silent. Volume changes
		// only when the state flips. m_IsSilence starts false, so the first call in normal mode
		// leaves volume untouched.
		boolean silence = (audMgr.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
		if (m_IsSilence != silence) {
			m_IsSilence = silence;
			if (m_IsSilence) {
				// A scale of 0 mutes all sounds and 1 restores full volume.
				IdealGLSurfaceView.soundManager.setTotalVolueScale(0);
			} else {
				IdealGLSurfaceView.soundManager.setTotalVolueScale(1);
			}
		}
	}

	// 注册所有的音效
	private void RegisterSfx(String strName, int nID) {
		// The resource id is used both as the sound key and as the resource to load, so native
		// code plays a name through that same id.
		IdealGLSurfaceView.soundManager.RegisterSoundPath(nID, nID, null); // 注册音效和加载到内存中
		IdealGLSurfaceView.soundManager.loadSfx(nID);
		Ideal.RegisterSfx(strName, nID); // 把在java里的音效组件注册，方便在c++中能够播放和停止该资源
	}

	// 注册背景音乐
	private void RegisterMusic(String strName, int nID) {
		// Unlike RegisterSfx, nothing is loaded here; only the path is registered.
		IdealGLSurfaceView.soundManager.RegisterSoundPath(nID, nID, null); // 注册音效路径
		Ideal.RegisterMusic(strName, nID); // 把在java里的背景组件注册，方便在c++中能够播放和停止该资源
	}

	/**
	 * ROTATION_90 passes values unchanged, and each other case turns x and y by quarter turns into
	 * that frame. At ROTATION_0 a reading (1, 2, 9.8) reaches native code as (2, -1, 9.8). Any
	 * other rotation value forwards nothing.
	 */
	protected void nativeGSensor(float x, float y, float z) {

		if (m_bNavigationHidden) {
			switch (m_disOrien) {
			case Surface.ROTATION_0:
				Ideal.nativeGSensor(y, -x, z);
				break;
			case Surface.ROTATION_90:
				Ideal.nativeGSensor(x, y, z);
				break;
			case Surface.ROTATION_180:
				Ideal.nativeGSensor(-y, x, z);
				break;
			case Surface.ROTATION_270:
				Ideal.nativeGSensor(-x, -y, z);
				break;
			}
		}
	}

	protected void nativeTiltSensor(float x, float y, float z) {
		if (m_bNavigationHidden) {
			Ideal.nativeTiltSensor(x, y, z);
		}
	}

	/**
	 * onResume registers only the accelerometer and the orientation sensor, so every
	 * non-accelerometer event here is treated as tilt.
	 */
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			nativeGSensor(event.values[0], event.values[1], event.values[2]);
		} else {
			nativeTiltSensor(event.values[0], event.values[1], event.values[2]);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();

		// Only the game view starts the engine here; onRestart calls Ideal.onRestart
		// unconditionally.
		if (IdealGLSurfaceView.m_IsGameView) {
			Ideal.onStart();
			bPaused = false;

			// A nonzero code shows a quit dialog: -999 selects the err_sign message and any other
			// value err_init. Both quitting and cancelling finish the game.
			if (Ideal.GetCode() != 0) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);

				// set title
				alertDialogBuilder.setTitle(getResources().getString(
						R.string.app_name));

				// set dialog message
				if (Ideal.GetCode() == -999) {
					alertDialogBuilder.setMessage(getResources().getString(
							R.string.err_sign));
				} else {
					alertDialogBuilder.setMessage(getResources().getString(
							R.string.err_init));
				}

				alertDialogBuilder.setPositiveButton(
						getResources().getString(R.string.quit),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finishGame();
							}
						});

				alertDialogBuilder
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finishGame();
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}

			// Checked separately from the code above, so both dialogs can appear at once.
			if (!CheckNetwork()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);

				// set title
				alertDialogBuilder.setTitle(getResources().getString(
						R.string.app_name));

				// set dialog message
				alertDialogBuilder.setMessage(getResources().getString(
						R.string.netError));

				alertDialogBuilder.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Relaunches the app's launch Activity with
								// FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an
								// existing instance of it.
								Intent i = getBaseContext()
										.getPackageManager()
										.getLaunchIntentForPackage(
												getBaseContext()
														.getPackageName());
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Ideal.onRestart();
		bPaused = false;
	}

	@Override
	protected void onStop() {
		// The engine is stopped before the platform's own onStop.
		Ideal.onStop();
		super.onStop();

	}

	/**
	 * Native surface state goes before the engine itself, then sound, edit text and billing.
	 * Killing the process at the end also drops every static field, such as mResPath and the
	 * singletons.
	 */
	@Override
	protected void onDestroy() {
		Ideal.OnSurfaceDestroyed();
		Ideal.onDestroy();
		IdealGLSurfaceView.soundManager.UnInit();
		m_EditTextViewFactory.UnInit();
		super.onDestroy();
		IdealBillingHelper.Instance().UnInit();
		// 系统退出
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onPause() {// 重写手机休眠方法
		super.onPause();// 调用父类onPause()
		TalkingDataGA.onPause(this);
		TCAgent.onPause(this);
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
		// Focus loss may already have paused everything; bPaused keeps this from running twice.
		if (bPaused == false) {
			Ideal.onPause();
			mGLView.onPause();
			IdealGLSurfaceView.soundManager.pauseAll();
			bPaused = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TalkingDataGA.onResume(this);
		TCAgent.onResume(this);
		// Both sensors are registered at game rate and are removed again in onPause.
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
		if (IdealGLSurfaceView.m_IsGameView) {
			KeyguardManager m_keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			boolean bScreenLock = m_keyguard.inKeyguardRestrictedInputMode();
			// While the keyguard is showing, resuming is left to onWindowFocusChanged when focus
			// returns.
			if (!bScreenLock) {
				IdealGLSurfaceView.soundManager.resumeAll();
				mGLView.onResume();
				Ideal.onResume();
				bPaused = false;
				// Parses the SDK string; below Gingerbread (API 9) the Activity is forced back to
				// landscape.
				if (Integer.valueOf(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.GINGERBREAD) {
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}
		}
	}

	// For Google V3
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("Google_V3", "onActivityResult() : requestCode : " + requestCode
				+ " resultCode : " + resultCode);
		// Only the billing request code goes to the billing helper; every other code goes to the
		// platform default.
		switch (requestCode) {
		case IdealBillingHelper.RC_REQUEST: {
			Log.e("Google_V3", "Result Back");
			IdealBillingHelper.Instance().handleActivityResult(requestCode,
					resultCode, data);
			break;
		}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (IdealGLSurfaceView.m_IsGameView) {
			// Gaining focus resumes without checking bPaused, rechecks silent mode and keeps the
			// screen on. Losing focus pauses at most once and releases the wake lock.
			if (hasFocus) {
				IdealGLSurfaceView.soundManager.resumeAll();
				ProcessSilenceMode();
				mGLView.onResume();
				Ideal.onResume();
				bPaused = false;
				acquireWakeLock();
			} else {
				if (bPaused == false) {
					Ideal.onPause();
					mGLView.onPause();
					IdealGLSurfaceView.soundManager.pauseAll();
					bPaused = true;
				}
				releaseWakeLock();
			}
		}

	}

	private boolean CheckNetwork() {
		ConnectivityManager mManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// No active network counts as offline, and so does one that is present but not available.
		NetworkInfo mNetworkInfo = mManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Created only when none is held, so repeated focus gains do not stack locks. It keeps the
	 * screen bright while the game has focus.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			Log.w("idealx", "Acquiring wake lock.");
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this
					.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	/**
	 * Clearing the field lets the next acquireWakeLock create a fresh lock.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			Log.w("idealx", "Releasing wake lock.");
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Static so the dialogs and the renderer can end the game without an Activity reference; it
	 * finishes the instance stored in mActivity.
	 */
	public static void finishGame() {
		mActivity.finish();
	}
}
