// Stand-in for Google Play Billing 3.0 (com.android.billingclient:billing).
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
