package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Billing stand-in: Google Play's billing service can't be had here, so this answers as a store
 * where nothing is paid. Setup succeeds, the inventory owns nothing, and a purchase flow opens the
 * store's screen for a result: only the store's answer, handed back through
 * handleActivityResult, can make a purchase. A consume always succeeds. The inventory queries and
 * consumes it gets are kept in CALLS, where a test can read them.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	// The store's answer: extra of the returned Intent, a JSON object with productId,
	// developerPayload and purchaseState
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	private int mRequestCode = 0;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// The key would verify the store's signatures; the stand-in has no store to verify.
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	// The stand-in keeps no debug log.
	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		CALLS.add("queryInventoryAsync");
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
				"Inventory refresh successful."), new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		Intent intent = new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
				.putExtra("productId", sku).putExtra("developerPayload", extraData);
		act.startActivityForResult(intent, requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		String purchaseData = (data == null) ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		if (resultCode != Activity.RESULT_OK || purchaseData == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not made."), null);
			return true;
		}
		try {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase(purchaseData));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
					"Failed to parse purchase data."), null);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		CALLS.add("consumeAsync " + purchase.getProductID());
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume."));
	}
}
