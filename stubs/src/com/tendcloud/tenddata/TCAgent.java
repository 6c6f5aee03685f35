package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for TalkingData's app analytics SDK, which no registry here serves. It sends nothing:
 * it logs each call it gets and keeps it in CALLS, where a test can read it.
 */
public class TCAgent {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	public static void init(Context context) {
		record("init");
	}

	public static void onResume(Activity activity) {
		record("onResume");
	}

	public static void onPause(Activity activity) {
		record("onPause");
	}

	public static void onEvent(Context context, String eventId) {
		record("onEvent " + eventId);
	}

	private static void record(String call) {
		Log.i("TCAgent", call);
		CALLS.add(call);
	}
}
