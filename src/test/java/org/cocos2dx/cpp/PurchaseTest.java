/*
 * Runs purchases against a test BillingClient in which only a purchase allowed with
 * allowNextPurchase succeeds, and checks the effects: consumables are consumed and reported about
 * 500 ms later, non-consumables stay owned and come back on restore, and unknown ids start
 * nothing. Product lookups by each SKU kind are checked as well.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PurchaseTest extends StartedApp
{
    @Test
    public void allowedCoinPurchaseIsConsumedAndReportedHalfASecondLater()
    {
        BillingClient.allowNextPurchase();
        JNIHelper.startPurchase("coins_500", "shop");
        idle();
        // Nothing yet: the report arrives 500 ms after the flow starts.
        assertFalse(calls().contains("handlePurchaseComplete(coins_500)"));

        idleFor(500);

        assertTrue(calls().contains("handlePurchaseComplete(coins_500)"));
        // The coins were consumed, so none remain owned.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void unpaidPurchaseReportsNothing()
    {
        // No purchase was allowed, so this one never completes and nothing is reported or owned.
        JNIHelper.startPurchase("remove_ads", "shop");
        idleFor(1000);

        assertFalse(calls().stream().anyMatch(call -> call.startsWith("handlePurchaseComplete")));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void nonConsumableIsAcknowledgedKeptAndRestored()
    {
        BillingClient.allowNextPurchase();
        // Mixed case still finds remove_ads, which is also the id native code receives.
        JNIHelper.startPurchase("Remove_Ads", "shop");
        idleFor(500);

        assertTrue(calls().contains("handlePurchaseComplete(remove_ads)"));
        List<Purchase> owned = owned();
        assertEquals(1, owned.size());
        assertTrue(owned.get(0).isAcknowledged());

        calls().clear();
        JNIHelper.restorePurchase();
        idleFor(500);

        // The restore reports it once more through the already-acknowledged branch, with no second
        // acknowledge.
        assertEquals(Collections.singletonList("handlePurchaseComplete(remove_ads)"), calls());
    }

    @Test
    public void unknownProductStartsNoPurchase()
    {
        BillingClient.allowNextPurchase();
        // gems_10 is in no product entry, so startPurchase returns before using the allowed
        // purchase.
        JNIHelper.startPurchase("gems_10", "shop");
        idleFor(1000);
        assertTrue(calls().stream().noneMatch(call -> call.startsWith("handlePurchaseComplete")));

        // The allowed purchase is still unused.
        JNIHelper.startPurchase("coins_2000", "shop");
        idleFor(500);
        assertTrue(calls().contains("handlePurchaseComplete(coins_2000)"));
    }

    @Test
    public void productLookupsIgnoreCaseAndMissUnknownSkus()
    {
        // Lookups ignore case on every kind of SKU.
        assertEquals("coins_500", activity.getBillingProductByISKU("COINS_500").iSKU);
        assertEquals("coins_2000", activity.getBillingProductByGSKU("com.rlg.guesstheemoji.Coins2000").iSKU);
        assertEquals("remove_ads", activity.getBillingProductByASKU("com.rlg.guesstheemoji.removeads").iSKU);
        assertNull(activity.getBillingProductByISKU("gems_10"));
        // A native id passed as a Play id finds nothing.
        assertNull(activity.getBillingProductByGSKU("coins_500"));
    }

    private List<Purchase> owned()
    {
        // A fresh client reads what the test store holds, apart from the activity's own client.
        return BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }
}
