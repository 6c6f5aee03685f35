package com.td;

import android.app.Activity;

import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TalkingDataGA;

/**
 * Sends the game's analytics events to TalkingData. Init must run first.
 */
public class TDManager {
	private static TDManager mTDManager = null;
	private Activity mActivity = null;

	public static TDManager Instance() {
		if (mTDManager == null) {
			mTDManager = new TDManager();
		}
		return mTDManager;
	}

	public void Init(Activity a) {
		mActivity = a;
		TCAgent.init(a);
		TalkingDataGA.init(a);
	}

	// param names the event
	public void CallFuncOnUIThread(final String param) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				SubmitTDEventOnly(param);
			}
		});
	}

	public void SubmitTDEventOnly(String param) {
		TCAgent.onEvent(mActivity, param);
	}
}
