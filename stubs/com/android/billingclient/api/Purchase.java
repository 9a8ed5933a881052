// Stand-in for the Google Play Billing library: one purchase. Only tests create them, through BillingClient.addTestPurchase.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String sku;
    private final String skuType;
    private final String purchaseToken;
    private final int purchaseState;
    private boolean acknowledged;

    /**
     * The Play Billing library builds a purchase from its JSON data and signature; this
     * package-private constructor has no such counterpart.
     */
    Purchase(String sku, String skuType, String purchaseToken, int purchaseState) {
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Not in the library's Purchase; here only BillingClient.queryPurchases reads it.
     */
    String getSkuType() {
        return skuType;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
