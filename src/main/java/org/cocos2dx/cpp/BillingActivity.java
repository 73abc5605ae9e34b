/*
 * Implements the purchase and ad hooks of GameActivity on top of Google Play Billing and
 * IronSource. A purchase request maps the native id to a product, connects the billing client
 * through withBilling when needed, fetches the Play SKU details and launches the purchase flow.
 * Results come back through onPurchasesUpdated into handlePurchase, which consumes or acknowledges
 * the purchase before handlePurchaseSuccess reports it to native code. Ad calls check IronSource
 * readiness first, and reward and banner-load callbacks are passed to native code on the GL
 * thread. onCreate must run before the other methods because it creates mBillingClient and
 * registers the ad listeners.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Collections;
import java.util.List;

/**
 * Abstract base that supplies Google Play Billing purchases and IronSource ads for the abstract
 * hooks of GameActivity.
 */
public abstract class BillingActivity extends GameActivity implements PurchasesUpdatedListener
{
    private static final int RESPONSE_OK = BillingClient.BillingResponseCode.OK;

    /**
     * Created in onCreate and shared by every billing path; withBilling reconnects it on demand
     * instead of holding a connection open from the start.
     */
    private BillingClient mBillingClient;
    /**
     * Null until the first showBannerAd; after that the same layout is only shown or hidden, never
     * recreated.
     */
    private IronSourceBannerLayout mBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With pending purchases enabled, a purchase can arrive before it is paid; handlePurchase
        // ignores it until its state is PURCHASED.
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        IronSource.setRewardedVideoListener(new RewardedVideoListener()
        {
            @Override
            public void onRewardedVideoAdOpened()
            {
            }

            @Override
            public void onRewardedVideoAdClosed()
            {
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement)
            {
                // The native handler is posted to the GL thread rather than being called from the
                // SDK callback.
                runOnGLThread(JNIHelper::handleWatchVideoCompleted);
            }
        });

        IronSource.setInterstitialListener(new InterstitialListener()
        {
            @Override
            public void onInterstitialAdReady()
            {
            }

            @Override
            public void onInterstitialAdOpened()
            {
            }

            @Override
            public void onInterstitialAdClosed()
            {
                // Have the next one ready for the next break.
                IronSource.loadInterstitial();
            }
        });

        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY");
        // Only the first interstitial is loaded here; onInterstitialAdClosed loads each one after
        // it.
        IronSource.loadInterstitial();
    }

    /**
     * Runs the action once the billing client is connected, connecting first when it is not.
     */
    private void withBilling(Runnable action)
    {
        // When the client is already connected, the action runs at once on the caller's thread
        // with no callback.
        if (mBillingClient.isReady())
        {
            action.run();
            return;
        }

        // A failed setup drops the action without retrying; the next call sees isReady false and
        // tries to connect again.
        mBillingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == RESPONSE_OK)
                    action.run();
            }

            @Override
            public void onBillingServiceDisconnected()
            {
            }
        });
    }

    /**
     * productId is the product's iSKU; an unknown id starts nothing.
     */
    @Override
    public void startPurchase(String productId, String placement)
    {
        // The lookup uses the native id, and PurchaseTest shows it ignores case, so "COINS_500"
        // finds coins_500.
        IProduct product = getBillingProductByISKU(productId);

        if (product == null)
            return;

        // run is handed the work and then withBilling, so the connection may be opened before the
        // query is sent.
        run(() -> withBilling(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Collections.singletonList(product.gSKU))
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            // The query names one SKU, product.gSKU, so only the first detail in the list is used;
            // an empty list or a failed query launches nothing.
            mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                if (billingResult.getResponseCode() != RESPONSE_OK || skuDetailsList == null || skuDetailsList.isEmpty())
                    return;

                mBillingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
            });
        }));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // A cancelled or failed purchase reports nothing.
        if (billingResult.getResponseCode() != RESPONSE_OK || purchases == null)
            return;

        // A batch can hold several purchases, and each one is handled on its own.
        for (Purchase purchase : purchases)
            handlePurchase(purchase);
    }

    /**
     * A consumable is consumed and any other product acknowledged (once) before the purchase is
     * reported to native code.
     */
    private void handlePurchase(Purchase purchase)
    {
        // Purchases map back through the Play id (gSKU); unknown ids and purchases that are not
        // yet PURCHASED are skipped.
        IProduct product = getBillingProductByGSKU(purchase.getSku());

        if (product == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
            return;

        // Consuming makes the product buyable again; native code hears of the purchase only when
        // the consume succeeds.
        if (product.consumable)
        {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            mBillingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == RESPONSE_OK)
                    handlePurchaseSuccess(product.iSKU);
            });
        }
        else if (!purchase.isAcknowledged())
        {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            // A failed acknowledge reports nothing, so native code never gets a purchase that is
            // not acknowledged.
            mBillingClient.acknowledgePurchase(params, billingResult -> {
                if (billingResult.getResponseCode() == RESPONSE_OK)
                    handlePurchaseSuccess(product.iSKU);
            });
        }
        else
        {
            // Already acknowledged, as when restorePurchase replays an owned product, so it is
            // reported straight away.
            handlePurchaseSuccess(product.iSKU);
        }
    }

    /**
     * Reports each owned non-consumable, as a new purchase of it is reported.
     */
    @Override
    public void restorePurchase()
    {
        run(() -> withBilling(() -> {
            // queryPurchases returns synchronously, which is why it runs inside the action that
            // withBilling gives a connected client.
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

            if (result.getResponseCode() != RESPONSE_OK || result.getPurchasesList() == null)
                return;

            for (Purchase purchase : result.getPurchasesList())
            {
                IProduct product = getBillingProductByGSKU(purchase.getSku());

                // Consumables are skipped, so a restore never consumes or reports one.
                if (product != null && !product.consumable)
                    handlePurchase(purchase);
            }
        }));
    }

    /**
     * adFormat 0 is a rewarded video and 1 an interstitial; any other format is never available.
     */
    @Override
    public boolean isAdAvailable(int adFormat, String placement)
    {
        if (adFormat == 0)
            return IronSource.isRewardedVideoAvailable();

        if (adFormat == 1)
            return IronSource.isInterstitialReady();

        return false;
    }

    @Override
    public void showRewardedVideo(String placement)
    {
        // Availability is checked again when the posted work runs, since it can change after the
        // native side has asked.
        run(() -> {
            if (IronSource.isRewardedVideoAvailable())
                IronSource.showRewardedVideo(placement);
        });
    }

    @Override
    public void showInterstitial(String placement)
    {
        run(() -> {
            // If no interstitial is ready the call does nothing; the next load is only started
            // from onInterstitialAdClosed.
            if (IronSource.isInterstitialReady())
                IronSource.showInterstitial(placement);
        });
    }

    /**
     * The banner sits at the bottom of the screen. It is made and loaded on the first call; native
     * code hears its size in pixels once it has loaded.
     */
    @Override
    public void showBannerAd()
    {
        run(() -> {
            // The size is measured once, when the banner is created; later calls only change its
            // visibility.
            if (mBanner == null)
            {
                mBanner = IronSource.createBanner(this, ISBannerSize.BANNER);

                // Banner sizes are in dp, and density turns them into pixels, e.g. 320x50 at
                // density 1 gives 320, 50 as AdsTest expects, while at density 2 it would give
                // 640, 100.
                float density = getResources().getDisplayMetrics().density;
                int width = (int) (mBanner.getSize().getWidth() * density);
                int height = (int) (mBanner.getSize().getHeight() * density);

                // width and height are captured before the load, so the callback reports the size
                // that was asked for, not a measured one.
                mBanner.setBannerListener(() -> runOnGLThread(() -> JNIHelper.handleBannerAdLoaded(width, height)));
                // addContentView lays the banner over the existing content, anchored at the bottom
                // centre.
                addContentView(mBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                IronSource.loadBanner(mBanner);
            }

            // Runs on every call, the first one included, so a call after hideBannerAd shows the
            // same banner again.
            mBanner.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void hideBannerAd()
    {
        run(() -> {
            // Hiding before any showBannerAd does nothing.
            if (mBanner != null)
                mBanner.setVisibility(View.GONE);
        });
    }
}
