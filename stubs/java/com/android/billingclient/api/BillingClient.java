// Stand-in for Google Play Billing 3.0 (com.android.billingclient:billing): a local store that
// cancels purchases unless a test allows one; owned purchases are kept in SharedPreferences.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient
{
    public @interface BillingResponseCode
    {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType
    {
        String INAPP = "inapp";
    }

    private static boolean allowNext;
    private final SharedPreferences store;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener)
    {
        store = context.getApplicationContext().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder(context);
    }

    public static final class Builder
    {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context)
        {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            return this;
        }

        /**
         * The library's build() throws if enablePendingPurchases() was not called or no listener
         * was set; this stub checks neither.
         */
        public BillingClient build()
        {
            return new BillingClient(context, listener);
        }
    }

    // Only tests call this: it lets exactly one following purchase complete.
    public static void allowNextPurchase()
    {
        allowNext = true;
    }

    /**
     * Reports OK on the next main-looper turn and never calls onBillingServiceDisconnected, where
     * the library binds to the Play Store service and can fail or disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener)
    {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Gives one SkuDetails per requested id, holding only the id, and ignores the type, where the
     * library returns only known products with price and title.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener)
    {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus)
        {
            details.add(new SkuDetails(sku));
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * Shows no purchase screen: the outcome arrives later on the main looper, and this call itself
     * always returns OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        String sku = params.skuDetails.getSku();
        post(() -> {
            int code = allowNext ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
            for (Purchase owned : owned())
            {
                code = owned.getSku().equals(sku) ? BillingResponseCode.ITEM_ALREADY_OWNED : code;
            }
            List<Purchase> bought = null;
            if (code == BillingResponseCode.OK)
            {
                allowNext = false;
                bought = Collections.singletonList(new Purchase(sku, UUID.randomUUID().toString(), false));
                save(bought.get(0));
            }
            listener.onPurchasesUpdated(new BillingResult(code), bought);
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener)
    {
        String token = params.purchaseToken;
        post(() -> {
            BillingResult result = result(store.contains(token));
            store.edit().remove(token).apply();
            responseListener.onConsumeResponse(result, token);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener)
    {
        String token = params.purchaseToken;
        post(() -> {
            Purchase purchase = load(token);
            if (purchase != null)
            {
                save(new Purchase(purchase.getSku(), token, true));
            }
            responseListener.onAcknowledgePurchaseResponse(result(purchase != null));
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        List<Purchase> purchases = SkuType.INAPP.equals(skuType) ? owned() : new ArrayList<>();
        return new Purchase.PurchasesResult(BillingResponseCode.OK, purchases);
    }

    private List<Purchase> owned()
    {
        List<Purchase> purchases = new ArrayList<>();
        for (String token : store.getAll().keySet())
        {
            purchases.add(load(token));
        }
        return purchases;
    }

    // Each owned purchase is one entry: token -> {"sku": ..., "acknowledged": ...}.
    private Purchase load(String token)
    {
        try
        {
            JSONObject json = new JSONObject(store.getString(token, "{}"));
            return json.has("sku") ? new Purchase(json.getString("sku"), token, json.getBoolean("acknowledged")) : null;
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void save(Purchase p)
    {
        try
        {
            String entry = new JSONObject().put("sku", p.getSku()).put("acknowledged", p.isAcknowledged()).toString();
            store.edit().putString(p.getPurchaseToken(), entry).apply();
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(boolean owned)
    {
        return new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    private static void post(Runnable action)
    {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
