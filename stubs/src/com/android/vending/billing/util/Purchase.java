package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing stand-in (Google Play's billing service can't be had here): a purchase, read from the
 * purchase data the store returns.
 */
public class Purchase {
	private final String mProductID;
	private final String mDeveloperPayload;
	private final int mPurchaseState;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mProductID = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mPurchaseState = o.getInt("purchaseState");
	}

	public String getProductID() {
		return mProductID;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}
}
