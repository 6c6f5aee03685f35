package com.android.vending.billing.util;

/**
 * Billing stand-in (Google Play's billing service can't be had here): the items owned, of which
 * the stand-in has none.
 */
public class Inventory {
}
