/*
 * Exercises Defence3D against ShadowIdeal, the recorder that answers the com.selmeria.Ideal
 * natives in tests. The tests check what a launch hands the engine, how lifecycle, window focus
 * and sensors turn into engine calls, and the dialogs shown for engine errors, missing network and
 * Back. The sound test reaches the CSoundManager passed to the engine to check ringer mode and
 * lifecycle effects. Each test starts from reset recorder state.
 */
package com.melsaDex.Snake.mangolee.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.CyreTro.EditTextViewFactory;
import com.CalleNo.CalleNo;
import com.engine.ShadowIdeal;
import com.selmeria.IdealGLSurfaceView;
import com.sound.CSoundManager;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Defence3DTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void resetEngine() {
		ShadowIdeal.reset();
	}

	/**
	 * Keeps, in call order and with repeats, the recorded calls whose whole text equals one of the
	 * names, so calls that take arguments are left out.
	 */
	private static List<String> engineCalls(String... names) {
		List<String> calls = new ArrayList<String>();
		for (String call : ShadowIdeal.CALLS) {
			for (String name : names) {
				if (call.equals(name)) {
					calls.add(call);
				}
			}
		}
		return calls;
	}

	private static String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Clicks a button of the newest dialog, then runs the main looper so any work the click posts
	 * has run before the test goes on.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchHandsTheEngineWhatItNeeds() {
		Defence3D activity = Robolectric.buildActivity(Defence3D.class).setup().get();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		RelativeLayout layout = activity.findViewById(R.id.MainLayout);
		assertSame(activity.getGlView(), layout.getChildAt(0));
		String apk = activity.getApplicationInfo().sourceDir;
		// The engine's first call is onCreate with the native library directory, the APK path
		// given twice and joined by "|", and the country "RUS".
		assertEquals("onCreate /data/data/com.melsaDex.Snake.mangolee.ru/lib " + apk + "|" + apk + " RUS",
				ShadowIdeal.CALLS.get(0));
		assertSame(IdealGLSurfaceView.soundManager, ShadowIdeal.soundManager);
		int registered = 0;
		for (String call : ShadowIdeal.CALLS) {
			registered += call.startsWith("Register") ? 1 : 0;
		}
		// 34 sound names are expected in all, effects and music counted together.
		assertEquals(34, registered);
		assertTrue(ShadowIdeal.CALLS.contains("RegisterSfx 加载 " + R.raw.jiazai));
		assertTrue(ShadowIdeal.CALLS.contains("RegisterMusic 背景 " + R.raw.beijing));
		assertEquals("GooglePlay", Defence3D.channelID);
		assertEquals("1", Defence3D.versionCode);
		assertEquals("1.0", Defence3D.versionName);
		assertTrue(ShadowIdeal.JNI_OBJECTS.get("EditTextViewFactory") instanceof EditTextViewFactory);
		// The CalleNo object is registered under an int code, while the edit text factory is
		// registered under a name.
		assertTrue(ShadowIdeal.JNI_OBJECTS.containsKey(CalleNo.FC_LoginType_DeviceId));
		assertTrue(TCAgent.CALLS.contains("init"));
		assertTrue(TalkingDataGA.CALLS.contains("init"));
		assertEquals("Init Success", ShadowLog.getLogsForTag("Google_V3").get(0).msg);
	}

	@Test
	public void lifecycleReachesTheEngineAndWakeLock() {
		ActivityController<Defence3D> controller = Robolectric.buildActivity(Defence3D.class).create();
		ShadowIdeal.CALLS.clear();
		// Gaining window focus sends a second onResume after the one from resume, and it also
		// takes the wake lock. Losing focus releases the lock.
		controller.start().resume().visible().windowFocusChanged(true);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.windowFocusChanged(false);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop().restart().resume().windowFocusChanged(true);
		controller.pause().windowFocusChanged(false);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.stop().destroy();
		// destroy is expected to send OnSurfaceDestroyed before onDestroy. Losing focus adds no
		// engine call of its own.
		assertEquals(List.of("onStart", "onResume", "onResume", "onPause", "onStop", "onRestart", "onStart",
				"onResume", "onResume", "onPause", "onStop", "OnSurfaceDestroyed", "onDestroy"),
				engineCalls("onStart", "onResume", "onPause", "onStop", "onRestart", "OnSurfaceDestroyed", "onDestroy"));
	}

	@Test
	public void engineErrorAtStartShowsItsMessageAndQuitEnds() {
		// A start code of -999 selects the signature message. Any other nonzero code, such as -1,
		// selects the init error, and its positive button finishes the activity.
		ShadowIdeal.code = -999;
		Robolectric.buildActivity(Defence3D.class).setup();
		assertEquals(app.getString(R.string.err_sign), latestDialogMessage());

		ShadowIdeal.code = -1;
		Defence3D activity = Robolectric.buildActivity(Defence3D.class).setup().get();
		assertEquals(app.getString(R.string.err_init), latestDialogMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noNetworkAtStartOffersARelaunch() {
		ActivityController<Defence3D> controller = Robolectric.buildActivity(Defence3D.class).create();
		Defence3D activity = controller.get();
		// With no active network when the activity starts, the netError dialog appears. Its
		// positive button relaunches Defence3D with FLAG_ACTIVITY_CLEAR_TOP.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		controller.start();
		assertEquals(app.getString(R.string.netError), latestDialogMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(Defence3D.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void backInTheGameViewAsksBeforeQuitting() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Defence3D activity = Robolectric.buildActivity(Defence3D.class).setup().get();
		// Back reaches the GL view, whose onKeyDown shows the quit dialog from a builder.
		pressBack(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message), latestDialogMessage());
		click(DialogInterface.BUTTON_NEGATIVE);
		// The negative button only dismisses the dialog and the game keeps running.
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		pressBack(activity);
		// Each Back builds a new dialog from the same builder, so the second dialog is a different
		// object.
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	private static void pressBack(Defence3D activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void sensorsReachTheEngineWhileResumed() {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor tilt = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(tilt);
		ActivityController<Defence3D> controller = Robolectric.buildActivity(Defence3D.class).setup();

		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 0, 9.5f}).build());
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(tilt, new float[] {10, 20, 30}).build());
		assertTrue(ShadowIdeal.CALLS.contains("nativeGSensor 0.0 -1.0 9.5"));
		assertTrue(ShadowIdeal.CALLS.contains("nativeTiltSensor 10.0 20.0 30.0"));

		controller.pause();
		// Pausing unregisters the activity as a sensor listener, so no sensor calls reach the
		// engine while paused.
		assertFalse(shadowOf(sensors).hasListener(controller.get()));
	}

	@Test
	public void soundFollowsRingerModeAndLifecycle() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// In vibrate mode, both effects and music start at volume 0. After the ringer returns to
		// normal, focus regained brings the volume back to 1.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.beijing), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Each MediaPlayer the sound manager creates is captured here, so the music player can be
		// checked later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ActivityController<Defence3D> controller = Robolectric.buildActivity(Defence3D.class).setup();
		CSoundManager sound = IdealGLSurfaceView.soundManager;
		SoundPool pool = ReflectionHelpers.getField(sound, "mSoundPool");

		sound.play(R.raw.dapao, false);
		assertEquals(0f, shadowOf(pool).getResourcePlaybacks(R.raw.dapao).get(0).leftVolume, 0);
		sound.play(R.raw.beijing, true);
		ShadowMediaPlayer music = players.get(0);
		assertEquals(0f, music.getLeftVolume(), 0);

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		controller.windowFocusChanged(true);
		assertEquals(1f, music.getLeftVolume(), 0);

		controller.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, music.getState());
		controller.resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
		// Pause pauses the music and resume restarts it. Destroy is expected to leave the player
		// released, in the END state.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, music.getState());
	}
}
