package com.cysanix.smarttouch.sem.tools.common;

import android.content.Context;
import android.telephony.SubscriptionManager;

import kr.co.cymetor.utils.LOG;

/**
 * Subscription facts for multi-SIM devices, on Android's SubscriptionManager.
 */
public class USPSubscriptionManager {

	private final SubscriptionManager subscriptionManager;

	public USPSubscriptionManager(Context context) {
		subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
	}

	/** True when more than one subscription is active. */
	public boolean checkActiveCnt() {
		try {
			return subscriptionManager.getActiveSubscriptionInfoCount() > 1;
		} catch (SecurityException e) {
			LOG.error(e);
			return false;
		}
	}

	public int getDefaultSubscriptionId() {
		return SubscriptionManager.getDefaultSubscriptionId();
	}
}
