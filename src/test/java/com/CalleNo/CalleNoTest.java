/*
 * Drives CalleNo.FuncCall, the engine's one entry point into the Android side, with each function
 * code and checks the result against a Robolectric Defence3D activity. Query codes return strings
 * built from device state. Action codes are checked by the intent or service they start, the
 * TalkingData calls they record, or the billing answers they accept. The purchase tests hand a
 * store result back to the activity and read the outcome from ShadowIdeal.JNI_OBJECTS and
 * IabHelper.CALLS.
 */
package com.CalleNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IdealBillingHelper;
import com.engine.ShadowIdeal;
import com.melsaDex.Snake.mangolee.ru.Defence3D;
import com.melsaDex.Snake.mangolee.ru.R;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TalkingDataGA;
import com.toast.ToastService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalleNoTest {
	private static final String PKG = "com.melsaDex.Snake.mangolee.ru";
	private ActivityController<Defence3D> controller;
	private Defence3D activity;

	@Before
	public void launch() {
		// The engine recorder is static, so it is cleared before each launch to keep calls from
		// earlier tests out of the assertions.
		ShadowIdeal.reset();
		// The device id is set before the activity is built, so FC_DeviceIdLogin has a known value
		// to return.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3");
		controller = Robolectric.buildActivity(Defence3D.class).setup();
		activity = controller.get();
	}

	/**
	 * Runs one function code and returns the activity intent it started, or null if none was
	 * started.
	 */
	private Intent nextStarted(int type, String param) {
		CalleNo.FuncCall(type, param);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void queriesAnswerFromTheDevice() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		assertEquals("GooglePlay", CalleNo.FuncCall(CalleNo.FC_Channel, null));
		// The display answer is width, height, xdpi, ydpi and density, joined by commas in that
		// order.
		assertEquals(dm.widthPixels + "," + dm.heightPixels + "," + dm.xdpi + "," + dm.ydpi + "," + dm.density,
				CalleNo.FuncCall(CalleNo.FC_DisplayMetrics, null));
		assertEquals("1", CalleNo.FuncCall(CalleNo.FC_Version, "code"));
		assertEquals("1.0", CalleNo.FuncCall(CalleNo.FC_Version, "name"));
		assertEquals("android " + Build.VERSION.SDK_INT, CalleNo.FuncCall(CalleNo.FC_OS_Version, null));
		assertEquals("a1b2c3", CalleNo.FuncCall(CalleNo.FC_DeviceIdLogin, null));
		// The uuid is expected as 32 lowercase hex digits with no dashes.
		assertTrue(CalleNo.FuncCall(CalleNo.FC_GET_uuid, null).matches("[0-9a-f]{32}"));
		assertEquals("DE", CalleNo.FuncCall(CalleNo.FC_Get_Region, null));
		TimeZone zone = TimeZone.getDefault();
		try {
			// With an offset of minus three and a half hours, the expected "-3" shows that the
			// half hour is dropped toward zero rather than floored to -4.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
			assertEquals("-3", CalleNo.FuncCall(CalleNo.FC_Get_Timezone, null));
		} finally {
			TimeZone.setDefault(zone);
		}
		// A code that has no answer returns null.
		assertNull(CalleNo.FuncCall(CalleNo.FC_Score, null));
	}

	@Test
	public void intentsOpenWhatTheEngineAsks() {
		// The update link arrives wrapped in a chooser, and the link the engine passed sits in the
		// chooser's EXTRA_INTENT.
		Intent chooser = nextStarted(CalleNo.FC_Update_App, "https://game.example/update");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent update = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("https://game.example/update"), update.getData());

		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + PKG),
				nextStarted(CalleNo.FC_Rate, null).getData());
		// Changing the static channel switches FC_Rate from the Play store page to another store's
		// page for the same package.
		Defence3D.channelID = "Samsung";
		assertEquals(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + PKG),
				nextStarted(CalleNo.FC_Rate, null).getData());

		// The engine's text becomes the mail body; the recipient and subject are fixed by the app.
		Intent mail = nextStarted(CalleNo.FC_Email, "It crashed");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("It crashed", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] {"feedback@game.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Samsung star conquer back", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		assertEquals(Uri.parse("https://game.example/share"),
				nextStarted(CalleNo.FC_Set_Facebook_share, "https://game.example/share").getData());
	}

	@Test
	public void openToastStartsTheServiceThatShowsIt() {
		CalleNo.FuncCall(CalleNo.FC_OpenToast, null);
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(ToastService.class.getName(), started.getComponent().getClassName());
		// The service is built from the started intent and run once, with start id 1, to show that
		// it toasts and then stops itself.
		ToastService service = Robolectric.buildService(ToastService.class, started).create().startCommand(0, 1).get();
		assertEquals(activity.getString(R.string.toast_text), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void saveNowTimeWritesEpochSeconds() throws Exception {
		// The test writes into the app's data directory, creating it if needed, and afterwards
		// deletes only what it created.
		File dir = new File("/data/data/" + PKG);
		boolean made = dir.mkdirs();
		File saved = new File(dir, "now.txt");
		try {
			long before = System.currentTimeMillis() / 1000;
			CalleNo.FuncCall(CalleNo.FC_SaveNowTime, "now.txt");
			long written = Long.parseLong(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
			assertTrue(before <= written && written <= System.currentTimeMillis() / 1000);
		} finally {
			saved.delete();
			if (made) {
				dir.delete();
				dir.getParentFile().delete();
			}
		}
	}

	@Test
	public void analyticsEventsAndSessionsReachTalkingData() throws Exception {
		// The calls run on a separate thread to mimic engine calls arriving off the UI thread.
		Thread engine = new Thread(() -> {
			CalleNo.FuncCall(CalleNo.FC_TalkingData, "level_won");
			CalleNo.FuncCall(CalleNo.FC_TalkingDataOnly, "gem_spent");
		});
		engine.start();
		engine.join();
		// FC_TalkingDataOnly submits at once on the calling thread. FC_TalkingData posts to the UI
		// thread, so its event appears only after the main looper runs.
		assertTrue(TCAgent.CALLS.contains("onEvent gem_spent"));
		assertFalse(TCAgent.CALLS.contains("onEvent level_won"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TCAgent.CALLS.contains("onEvent level_won"));

		// Pausing and resuming the activity must forward onPause and onResume to both analytics
		// agents, each as its latest call.
		controller.pause();
		assertEquals("onPause", TCAgent.CALLS.get(TCAgent.CALLS.size() - 1));
		assertEquals("onPause", TalkingDataGA.CALLS.get(TalkingDataGA.CALLS.size() - 1));
		controller.resume();
		assertEquals("onResume", TCAgent.CALLS.get(TCAgent.CALLS.size() - 1));
		assertEquals("onResume", TalkingDataGA.CALLS.get(TalkingDataGA.CALLS.size() - 1));
	}

	// Asks for sku, and answers the store's screen with resultCode and a purchase of sku in state
	private void buyAndAnswer(String sku, int resultCode, boolean rightPayload, int state) throws Exception {
		// The "gem#" prefix marks a purchase request. The store screen is expected to be started
		// for result with IdealBillingHelper.RC_REQUEST.
		CalleNo.FuncCall(CalleNo.FC_BuyGem, "gem#" + sku);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IdealBillingHelper.RC_REQUEST, request.requestCode);
		// The purchase echoes the developer payload taken from the request intent; a wrong answer
		// substitutes another value.
		JSONObject purchase = new JSONObject().put("productId", sku).put("purchaseState", state)
				.put("developerPayload", rightPayload ? request.intent.getStringExtra("developerPayload") : "forged");
		shadowOf(activity).receiveResult(request.intent, resultCode,
				new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, purchase.toString()));
	}

	@Test
	public void onlyAPaidAnswerToTheRequestGrantsTheGem() throws Exception {
		// A cancelled screen, a mismatched payload and a purchase in state 2 must not grant a gem.
		// Of the three, only the state 2 purchase is consumed.
		buyAndAnswer("gem_cancelled", Activity.RESULT_CANCELED, true, 0);
		buyAndAnswer("gem_forged", Activity.RESULT_OK, false, 0);
		buyAndAnswer("gem_refunded", Activity.RESULT_OK, true, 2);
		assertFalse(ShadowIdeal.JNI_OBJECTS.containsKey(CalleNo.FC_BuyGem));
		assertFalse(IabHelper.CALLS.contains("consumeAsync gem_cancelled"));
		assertFalse(IabHelper.CALLS.contains("consumeAsync gem_forged"));
		assertTrue(IabHelper.CALLS.contains("consumeAsync gem_refunded"));

		// Only a paid answer carrying the matching payload grants the gem, stored under FC_BuyGem,
		// and is consumed.
		buyAndAnswer("gem_100", Activity.RESULT_OK, true, 0);
		assertEquals("gem_100", ShadowIdeal.JNI_OBJECTS.get(CalleNo.FC_BuyGem));
		assertTrue(IabHelper.CALLS.contains("consumeAsync gem_100"));

		// Without the "gem#" prefix, the request is answered with the billing_not_support toast
		// instead of a store screen.
		CalleNo.FuncCall(CalleNo.FC_BuyGem, "gem_100");
		assertEquals(activity.getString(R.string.billing_not_support), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notifyUserIdQueriesTheInventoryOnlyWithGoogle() {
		IabHelper.CALLS.clear();
		// FC_NotifyUserId returns the id it was given and posts its work to the main looper, hence
		// the idle before checking.
		assertEquals("player1", CalleNo.FuncCall(CalleNo.FC_NotifyUserId, "player1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(IabHelper.CALLS.contains("queryInventoryAsync"));
		// The inventory is queried only when "Google" is among the available methods. The list is
		// static, so it is cleared afterwards.
		CalleNo.mAvailbleMethod.add("Google");
		try {
			CalleNo.FuncCall(CalleNo.FC_NotifyUserId, "player1");
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(IabHelper.CALLS.contains("queryInventoryAsync"));
		} finally {
			CalleNo.mAvailbleMethod.clear();
		}
	}
}
