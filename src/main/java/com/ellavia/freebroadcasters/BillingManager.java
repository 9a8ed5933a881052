/*
 * Wraps a Play Billing client so an activity can connect, look up product details, start a
 * purchase, acknowledge it and read owned purchases, with the asynchronous outcomes reported
 * through one BillingCallback. The constructor builds the client and routes its purchase updates
 * to onPurchasesUpdated, which passes each purchase to deliverPurchase to be reported as completed
 * or incomplete. The other client calls depend on the connection that connect starts. If building
 * the client failed, billingClient stays null: connect reports unavailability, launchBillingFlow
 * returns -1, querySkuDetails reports error -1, queryPurchases returns null, isReady returns false
 * and acknowledgePurchase does nothing.
 */
package com.ellavia.freebroadcasters;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {
    /**
     * Receives every result of this manager; the billing library may invoke these from its own
     * listener callbacks.
     */
    public interface BillingCallback {
        public void onBillingSetupFinished();
        public void onBillingUnavailable();
        public void onPurchaseResult(int responseCode);
        public void onSkuDetailsError(int responseCode);
        public void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList);
        public void onPurchaseCompleted(Purchase purchase);
        public void onPurchaseIncomplete(Purchase purchase);
        public void onPurchaseFlowFinished();
        public void onPurchaseAcknowledged(Purchase purchase);
    }

    private BillingCallback callback;
    private BillingClient billingClient;

    public BillingManager(Activity activity, BillingCallback callback) {
        this.callback = callback;

        // The listener's first argument is the full BillingResult, not a bare code, and is
        // forwarded unchanged.
        PurchasesUpdatedListener purchaseListener = (responseCode, purchases) -> onPurchasesUpdated(responseCode, purchases);

        try {
            billingClient = BillingClient.newBuilder(activity).setListener(purchaseListener).enablePendingPurchases().build();
        } catch (Exception ex) {
            billingClient = null;
        }
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {

        switch (result.getResponseCode()) {
            // OK has no break, so after delivering the purchases it falls into the next case and
            // onPurchaseFlowFinished fires for both OK and USER_CANCELED.
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    for(Purchase purchase : purchases) {
                        deliverPurchase(purchase);
                    }
                }
            case BillingClient.BillingResponseCode.USER_CANCELED:
                callback.onPurchaseFlowFinished();
            default:
                break;
        }

        // Runs for every response code, after any purchase callbacks above.
        callback.onPurchaseResult(result.getResponseCode());
    }

    /**
     * Sends an acknowledgement only for a purchase not yet acknowledged; only an OK reply reaches
     * the callback, and error replies and thrown exceptions produce no callback at all.
     */
    public void acknowledgePurchase(final Purchase purchase) {

        try {
            if (purchase.isAcknowledged() == false) {
                if (billingClient != null) {
                    AcknowledgePurchaseParams acknowledgeParams =
                            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                    billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                callback.onPurchaseAcknowledged(purchase);
                            }
                        }
                    });
                }
            }
        }catch(Exception ex) {}
    }

    /**
     * Only the PURCHASED state counts as completed; any other state, such as pending, is reported
     * as incomplete, and so is a purchase whose completion handler throws.
     */
    private void deliverPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            try {
                callback.onPurchaseCompleted(purchase);
            }catch(Exception ex) {
                callback.onPurchaseIncomplete(purchase);
            }
        }else {
            callback.onPurchaseIncomplete(purchase);
        }
    }

    /**
     * The callback's onBillingSetupFinished gets no response code, so the caller learns of setup
     * only and must check isReady for the real state.
     */
    public void connect() {
        if (billingClient != null) {

            try {
                billingClient.startConnection(new BillingClientStateListener() {

                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        callback.onBillingSetupFinished();
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        callback.onBillingUnavailable();
                    }
                });
            }catch(Exception ex) {
                callback.onBillingUnavailable();
            }
        }else {
            callback.onBillingUnavailable();
        }
    }

    /**
     * Returns the client's response code synchronously, ERROR if the client gave no result, or -1
     * if no client exists.
     */
    public int launchBillingFlow(Activity currentActivity, SkuDetails skuDetails) {
        if (billingClient != null) {

            int responseCode;
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            BillingResult result = billingClient.launchBillingFlow(currentActivity, billingFlowParams);

            if (result != null)
                responseCode = result.getResponseCode();
            else
                responseCode = BillingClient.BillingResponseCode.ERROR;

            return responseCode;
        }

        return -1;
    }

    /**
     * Asks for details of the given product ids as subscriptions or one-time items; empty ids are
     * dropped first, and any exception here, including from a null id or array, is reported as
     * error -1.
     */
    public void querySkuDetails(String[] itemIds, boolean isSubs) {
        if (billingClient == null) {
            callback.onSkuDetailsError(-1);
            return;
        }

        try {
            List<String> skuList = new ArrayList<>();

            for(String id : itemIds) {
                if (id.isEmpty() == false)
                    skuList.add(id);
            }

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            if (isSubs) {
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            }else {
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            }
            // The reply arrives later on the listener, so the method itself always returns before
            // the callback fires.
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                  List<SkuDetails> skuDetailsList) {
                    // Process the result.
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        callback.onSkuDetailsLoaded(skuDetailsList);
                    }else {
                        callback.onSkuDetailsError(responseCode);
                    }
                }
            });

        } catch(Exception ex) {
            callback.onSkuDetailsError(-1);
        }
    }

    /**
     * Reads owned purchases synchronously from the client; returns null when there is no client,
     * no result or a non-OK response, so callers must handle null as well as an empty list.
     */
    public List<Purchase> queryPurchases(boolean isSubs) {
        Purchase.PurchasesResult purchasesResult = null;

        if (billingClient == null) {
            return null;
        }

        if (isSubs)
            purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        else
            purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (purchasesResult != null && purchasesResult.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK)
            return purchasesResult.getPurchasesList();
        else
            return null;
    }

    /**
     * Also returns false when the client's own readiness check throws.
     */
    public boolean isReady() {
        try {
            return billingClient != null && billingClient.isReady();
        }catch(Exception ex) {
            return false;
        }
    }

}
