/*
 * Restores an ad-free subscription for the running session. The constructor connects
 * BillingManager, which reports back through the callbacks here. Once setup finishes, the
 * purchases already bought are read, and each one in the PURCHASED state is passed to
 * onPurchaseCompleted. The remaining callbacks are left empty.
 */
package com.ellavia.freebroadcasters;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import unnamed.AppConfig;
import unnamed.AppExecutors;
import unnamed.RadioManager;

/**
 * Looks up the bought ad-free subscriptions through BillingManager. A bought one is acknowledged and its
 * token becomes the session's subscription token; a token the session did not hold is sent at once in a
 * new session request.
 */
public class AdsFreeBilling implements BillingManager.BillingCallback {

    private final Activity activity;
    private final RadioManager appManager;
    private final BillingManager billingManager;

    public AdsFreeBilling(Activity activity, RadioManager appManager) {
        this.activity = activity;
        this.appManager = appManager;
        billingManager = new BillingManager(activity, this);
        // Connecting at construction means onBillingSetupFinished may arrive any time afterwards,
        // and the instance needs no further call to start.
        billingManager.connect();
    }

    @Override
    public void onBillingSetupFinished() {
        List<Purchase> purchases = billingManager.queryPurchases(true);
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Purchases in any other state, such as pending ones, are skipped: they are
                // neither acknowledged nor stored in the session.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    onPurchaseCompleted(purchase);
                }
            }
        }
    }

    @Override
    public void onPurchaseCompleted(Purchase purchase) {
        billingManager.acknowledgePurchase(purchase);
        AppConfig session = appManager.getSession();
        // A null session token never equals a real token, so a first purchase is always stored. An
        // unchanged token is acknowledged but does not trigger a sync.
        if (!purchase.getPurchaseToken().equals(session.getSubscriptionToken())) {
            session.setSubscriptionToken(purchase.getPurchaseToken());
            // The sync runs on the background executor rather than on the thread that delivered
            // the billing callback.
            AppExecutors.getInstance().background().execute(() -> appManager.syncSession(activity.getApplicationContext()));
        }
    }

    @Override
    public void onBillingUnavailable() {
    }

    @Override
    public void onPurchaseResult(int responseCode) {
    }

    @Override
    public void onSkuDetailsError(int responseCode) {
    }

    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList) {
    }

    @Override
    public void onPurchaseIncomplete(Purchase purchase) {
    }

    @Override
    public void onPurchaseFlowFinished() {
    }

    @Override
    public void onPurchaseAcknowledged(Purchase purchase) {
    }
}
