// Stand-in for Google Play Billing 3.0 (com.android.billingclient:billing): an owned purchase; only completed purchases exist here.
package com.android.billingclient.api;

import java.util.List;

public class Purchase
{
    public @interface PurchaseState
    {
        int PURCHASED = 1;
    }

    private final String sku;
    private final String token;
    private final boolean acknowledged;

    Purchase(String sku, String token, boolean acknowledged)
    {
        this.sku = sku;
        this.token = token;
        this.acknowledged = acknowledged;
    }

    public String getSku()
    {
        return sku;
    }

    public String getPurchaseToken()
    {
        return token;
    }

    /**
     * Always PURCHASED; the library can also report PENDING for purchases not yet paid.
     */
    public int getPurchaseState()
    {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged()
    {
        return acknowledged;
    }

    public static class PurchasesResult
    {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases)
        {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode()
        {
            return responseCode;
        }

        public List<Purchase> getPurchasesList()
        {
            return purchases;
        }
    }
}
