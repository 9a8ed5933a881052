package com.ellavia.freebroadcasters;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import unnamed.AppConfig;

/**
 * Looks up the bought ad-free subscriptions through BillingManager. A bought one is acknowledged and its
 * token becomes the session's subscription token, which the next session request sends.
 */
public class AdsFreeBilling implements BillingManager.BillingCallback {

    private final AppConfig session;
    private final BillingManager billingManager;

    public AdsFreeBilling(Activity activity, AppConfig session) {
        this.session = session;
        billingManager = new BillingManager(activity, this);
        billingManager.connect();
    }

    @Override
    public void onBillingSetupFinished() {
        List<Purchase> purchases = billingManager.queryPurchases(true);
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    onPurchaseCompleted(purchase);
                }
            }
        }
    }

    @Override
    public void onPurchaseCompleted(Purchase purchase) {
        billingManager.acknowledgePurchase(purchase);
        session.setSubscriptionToken(purchase.getPurchaseToken());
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
