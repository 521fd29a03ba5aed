// Stand-in for Google Play Billing (com.android.billingclient), which needs the Play Store app: see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String packageName;
    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;

    /**
     * Unlike the real class, this is built from fields rather than from the store's JSON and
     * signature.
     */
    public Purchase(String packageName, String sku, int purchaseState, String purchaseToken) {
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public String getPackageName() { return packageName; }
    public String getSku() { return sku; }
    public int getPurchaseState() { return purchaseState; }
    public String getPurchaseToken() { return purchaseToken; }
    public boolean isAcknowledged() { return acknowledged; }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() { return purchasesList; }
    }
}
