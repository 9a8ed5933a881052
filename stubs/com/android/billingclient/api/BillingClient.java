// Stand-in for the Google Play Billing library: a store that always answers "not paid". There are no
// purchases unless a test adds one with addTestPurchase; a purchase flow always ends as cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** Purchases of the (single, imaginary) user; empty unless a test adds one. */
    private static final List<Purchase> purchases = new ArrayList<>();

    /** The client built last; addTestPurchase reports to its listener. */
    private static WeakReference<BillingClient> latestClient = new WeakReference<>(null);

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only; the app never calls this. Records a PURCHASED, not yet acknowledged purchase
     * and, if a client with a listener has been built, posts it to that client's listener with OK.
     */
    public static Purchase addTestPurchase(String sku, String skuType, String purchaseToken) {
        final Purchase purchase = new Purchase(sku, skuType, purchaseToken, Purchase.PurchaseState.PURCHASED);
        synchronized (purchases) {
            purchases.add(purchase);
        }
        final BillingClient client = latestClient.get();
        if (client != null && client.listener != null) {
            client.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                            Collections.singletonList(purchase));
                }
            });
        }
        return purchase;
    }

    /** For tests only: forgets the purchases tests added. */
    public static void clearTestPurchases() {
        synchronized (purchases) {
            purchases.clear();
        }
    }

    /** Setup always succeeds; the result is posted to the main thread and the client is then ready. */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (stateListener != null) {
                    stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Marks the purchase with the given token acknowledged (OK), or answers ITEM_NOT_OWNED; posted. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        String token = params == null ? null : params.getPurchaseToken();
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (purchases) {
            for (Purchase purchase : purchases) {
                if (token != null && token.equals(purchase.getPurchaseToken())) {
                    purchase.setAcknowledged();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final BillingResult result = new BillingResult(code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (responseListener != null) {
                    responseListener.onAcknowledgePurchaseResponse(result);
                }
            }
        });
    }

    /**
     * Returns OK at once, then posts USER_CANCELED with no purchases to the listener: the flow always
     * ends without a purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            });
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Posts OK with one product per requested id, of the requested type. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        if (params != null) {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku, params.getType()));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (responseListener != null) {
                    responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
                }
            }
        });
    }

    /** Answers at once: OK and the recorded purchases of the given type (none unless a test added some). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> ofType = new ArrayList<>();
        synchronized (purchases) {
            for (Purchase purchase : purchases) {
                if (purchase.getSkuType() != null && purchase.getSkuType().equals(skuType)) {
                    ofType.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), ofType);
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            BillingClient client = new BillingClient(listener);
            latestClient = new WeakReference<>(client);
            return client;
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}
