/*
 * Wraps an IabHelper as one shared purchase service for the game's Activity. Init stores the
 * Activity and starts billing setup with a public key. RequestPurchase then launches the purchase
 * flow with a fresh random payload, and the host Activity must pass the result back through
 * handleActivityResult. When a purchase returns, its payload is checked against the latest one, a
 * purchased item is reported to native code through Ideal.AddJniObject, and the purchase is then
 * consumed.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.selmeria.Ideal;
import com.melsaDex.Snake.mangolee.ru.R;

import java.util.UUID;

public class IdealBillingHelper {
	// Does the user have an active subscription to the infinite gas plan?
	boolean mSubscribedToInfiniteGas = false;
	// Message 10 starts an inventory query
	public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case 10:
                		// Needs Init to have run first, since mHelper is set only there; the
                		// listener acts only on failure and ignores the inventory itself.
                		mHelper.queryInventoryAsync(mGotInventoryListener);
                        break;
                default:
                        break;
                }
        }
	};

	private static IdealBillingHelper mIdealBillingHelper = null;
	/**
	 * Static and shared by the singleton; UnInit clears it, so Init must run again before any
	 * purchase call.
	 */
	private static IabHelper mHelper;

	// request code for the purchase flow
	public static final int RC_REQUEST = 1011;
	private static Activity mActivity = null;

	private static String mTestId = "man_test_item";
	/**
	 * Set by RequestPurchase and cleared once a purchase in state 0 has been reported to native
	 * code.
	 */
	private String mProductId = null;
	/**
	 * Replaced with a random UUID on every RequestPurchase, so only the most recent request's
	 * payload passes verifyDeveloperPayload.
	 */
	private String mPayload = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";

	/**
	 * Creates the single instance on the first call; later calls return that same object.
	 */
	public static IdealBillingHelper Instance() {
		if (mIdealBillingHelper == null) {
			mIdealBillingHelper = new IdealBillingHelper();
		}
		return mIdealBillingHelper;
	}

	public void Init(Activity a) {
		try {
			mActivity = a;

			String mPriKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkY2EFKBHwfjcz4hDlQRqd6yy3ULnoXMqLYPdbAsvkevBEv12Mv0zSWWXbmYKuWyIYv2hf8T6NHf0wrdkyo8umZCtAhl4jxTnGlMjpA3CYiyl3nVSO+jbaSVRiUPXBKgD8psn4GWAOvy4seEZp9o9p2UKherzb+2SO8UnaZWUBF4+ts4e9WLfTGGB/s8m/og9DfWAKs/8V+sNF5pLrgUnv54S1Pf9u6tIGr6EPB8qNKXR9GtV/wY8N7xQrIYPEycDksiu07vdFPkq+PwKd6FEkil6brn4oLJ75o3VWJJYUWX2TrbwTCjIXtOLZ8cNhqlW0TAZsdlRrT1QyQCzjMWeBwIDAQAB";
			Log.e("Google_V3_Key", mPriKey);
			mHelper = new IabHelper(mActivity.getApplicationContext(), mPriKey);
			mHelper.enableDebugLogging(false);

			// Setup finishes asynchronously through this listener; only success is logged, and a
			// failed setup leaves no other trace here.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						Log.e("Google_V3", "Init Success");
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void UnInit() {
		try {
			mHelper = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects the product id after the first '#': "buy#coins_100" gives "coins_100". Without a
	 * '#', strArray[1] throws, which is caught and shown as the billing_not_support toast. The
	 * work is posted to the UI thread of the stored Activity.
	 */
	public void RequestPurchase(final String purchaseStr) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					String[] strArray = purchaseStr.split("#");
					mProductId = strArray[1];
					Log.e("Google_V3_ProductId", mProductId);

					mPayload = UUID.randomUUID().toString();

					mHelper.launchPurchaseFlow(mActivity, mProductId,
							RC_REQUEST, mPurchaseFinishedListener, mPayload);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.billing_not_support),Toast.LENGTH_LONG).show();
				}
			}
		});
	}
		
	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isFailure()) {
				return;
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failed result or a payload mismatch returns before consuming. State 0, the purchased
		// state, hands the value 19 and the product id to native code, and consumeAsync then runs
		// whatever the state.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				return;
			}
			if (verifyDeveloperPayload(purchase) == false) {
				return;
			}

			if (purchase != null) {
				if (purchase.getPurchaseState() == 0) {
					Ideal.AddJniObject(19, purchase.getProductID());
					mProductId = null;
				}
				
				mHelper.consumeAsync(purchase,
						mConsumeFinishedListener);
			}
		}
	};

	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
		}
	};

	/**
	 * Compares to mPayload, which holds only the latest request's UUID, so the result of an older
	 * request fails this check.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return payload.equals(mPayload);
	}

	/**
	 * Defence3D forwards here only for RC_REQUEST.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		mHelper.handleActivityResult(requestCode, resultCode, data);	
	}

}
