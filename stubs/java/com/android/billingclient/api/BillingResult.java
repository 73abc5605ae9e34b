// Stand-in for Google Play Billing 3.0 (com.android.billingclient:billing).
package com.android.billingclient.api;

/**
 * Holds only the code; the library's BillingResult also has a debug message.
 */
public final class BillingResult
{
    private final int responseCode;

    BillingResult(int responseCode)
    {
        this.responseCode = responseCode;
    }

    public int getResponseCode()
    {
        return responseCode;
    }
}
