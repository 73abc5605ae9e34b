/*
 * Holds a static handle that JNIHelper uses, loads the product catalogue from a raw JSON resource,
 * and manages two alarm-driven notifications. onCreate publishes the handle before the superclass
 * chain runs, then loads products and creates the notification channel. Pausing schedules an
 * answer reminder one hour out and resuming cancels it, so the reminder only fires while the app
 * stays in the background that long. Ads, purchases, rating and consent are left abstract for
 * subclasses.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;

import com.kochava.base.Tracker;
import com.rlg.guesstheemoji.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameActivity extends SocialActivity
{
    /**
     * Set in onCreate and cleared in onDestroy. Most JNIHelper methods dereference it without a
     * null check, so those calls are only valid between the two.
     */
    private static GameActivity sGameActivity = null;
    /**
     * Filled once by loadBillingProducts in file order; the SKU lookups scan it linearly.
     */
    protected ArrayList<IProduct> mIProducts = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so that any JNIHelper call made while the superclass
        // chain initialises already finds this activity.
        sGameActivity = this;
        super.onCreate(savedInstanceState);
        loadBillingProducts();
        createNotifChannel();
    }

    private void createNotifChannel()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the Notification Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Channels exist only from API 26, so older devices skip this. Creating a channel
            // whose ID already exists does not duplicate it.
            NotificationChannel channel = new NotificationChannel("general",
                    "My Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // The pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        cancelAnswerNotification();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // 3600 seconds is one hour; scheduleAnswerNotification cancels any pending reminder before
        // arming a new one.
        scheduleAnswerNotification(3600);
    }

    public static GameActivity getActivity()
    {
        return sGameActivity;
    }

    @Override
    public void onDestroy()
    {
        sGameActivity = null;
        super.onDestroy();
    }

    /**
     * Reads the products raw resource as one UTF-8 JSON array. Each element needs iSKU, gSKU,
     * aSKU, title, consumable, type, price and amount, and gets a 1-based index, so the third
     * element becomes product 3. A missing key or a parse error stops the loop and returns false;
     * products added before that element stay in the list.
     */
    private boolean loadBillingProducts()
    {
        try
        {
            InputStream is = getResources().openRawResource(R.raw.products);
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);
            int len = jsonArray.length();

            for (int i = 0; i < len; i++)
            {
                JSONObject obj = jsonArray.getJSONObject(i);
                IProduct product =  new IProduct(
                        i + 1,
                        obj.getString("iSKU"),
                        obj.getString("gSKU"),
                        obj.getString("aSKU"),
                        obj.getString("title"),
                        obj.getBoolean("consumable"),
                        obj.getString("type"),
                        obj.getDouble("price"),
                        obj.getInt("amount"));

                mIProducts.add(product);
            }

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Case-insensitive linear search that returns the first match, or null when no product has
     * that SKU. getBillingProductByGSKU and getBillingProductByASKU match the same way on gSKU and
     * aSKU.
     */
    protected IProduct getBillingProductByISKU(String sku)
    {
        for (IProduct product : mIProducts)
        {
            if (product.iSKU.equalsIgnoreCase(sku))
                return product;
        }

        return null;
    }

    protected IProduct getBillingProductByGSKU(String sku)
    {
        for (IProduct product : mIProducts)
        {
            if (product.gSKU.equalsIgnoreCase(sku))
                return product;
        }

        return null;
    }

    protected IProduct getBillingProductByASKU(String sku)
    {
        for (IProduct product : mIProducts)
        {
            if (product.aSKU.equalsIgnoreCase(sku))
                return product;
        }

        return null;
    }

    void handlePurchaseSuccess(String data)
    {
        // Waits 500 ms on the main-thread handler, then passes data to native code on the GL
        // thread.
        mHandler.postDelayed(() -> {
            runOnGLThread(() -> JNIHelper.handlePurchaseComplete(data));
        }, 500);
    }

    public abstract void rateApp();

    public abstract void newRateApp();

    public abstract void handleUserConsent(int state);

    public abstract void showBannerAd();

    public abstract void hideBannerAd();

    public abstract void startPurchase(String productId, String placement);

    public abstract boolean isAdAvailable(int adFormat, String placement);

    public abstract void showInterstitial(String placement);

    public abstract void showRewardedVideo(String placement);

    public abstract void restorePurchase();

    public void cancelAnswerNotification()
    {
        run(() -> {
            AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, AnswerNotificationReciever.class);
            // Rebuilds the PendingIntent with the same receiver and request code 1 used by
            // scheduleAnswerNotification. PendingIntent matching ignores extras, so this finds the
            // pending alarm whatever answer it carries.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
            am.cancel(pendingIntent);
        });
    }

    public void scheduleAnswerNotification(final int seconds)
    {
        // Starts on the GL thread because the answer comes from native code. The answer is saved
        // to the "Notif" preferences even when empty, and any pending reminder is cancelled. Only
        // a non-empty answer arms a new alarm, which is posted back to the main-thread handler.
        // The cancel is posted to that same handler first, so it runs before the new alarm is set.
        runOnGLThread(() -> {
            final String answer = JNIHelper.getCurrentAnswerFirst3Letters();

            // Save answer so we can use with notification
            SharedPreferences.Editor ed = getApplicationContext().getSharedPreferences("Notif", Context.MODE_PRIVATE).edit();
            ed.putString("answer", answer);
            ed.apply();

            cancelAnswerNotification();

            if("".equals(answer))
                return;

            run(() -> {
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(this, AnswerNotificationReciever.class);
                intent.putExtra("answer", answer);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);

                // ELAPSED_REALTIME does not wake the device, so the alarm is delivered at the
                // first wake after the delay. seconds * 1000 is int arithmetic: 3600 gives
                // 3,600,000 ms, and values above 2,147,483 seconds overflow.
                am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (seconds * 1000), pendingIntent);
            });
        });
    }

    public void scheduleDailyRewardsNotification(int seconds)
    {
        run(() -> {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, DailyRewardsNotificationReciever.class);
            // Request code 1 is shared with the answer reminder, but the different receiver class
            // keeps the two PendingIntents distinct. Calling this again replaces only the previous
            // daily alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);

            // A value of 7200 fires after two hours.
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + seconds * 1000, pendingIntent);
        });
    }

    public String getAppVersion()
    {
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // "1.0.0" is returned whenever the package lookup throws.
            return "1.0.0";
        }
    }

    /**
     * Works like trackFirebaseEvent but posts to the main thread and keeps keys exactly as given.
     * Only String, Integer, Double and Boolean values become custom fields, and malformed JSON
     * sends no event.
     */
    public void trackEventKochava(String name, String parameters)
    {
        run(() -> {
            try
            {
                Tracker.Event event = new Tracker.Event(name);

                if (!TextUtils.isEmpty(parameters))
                {
                    JSONObject jsonParam = new JSONObject(parameters);
                    Iterator<String> iterator = jsonParam.keys();

                    while (iterator.hasNext())
                    {
                        String key = iterator.next();
                        Class<?> type = jsonParam.get(key).getClass();

                        if (type == String.class)
                        {
                            event.addCustom(key, jsonParam.getString(key));
                        }
                        else if (type == Integer.class)
                        {
                            event.addCustom(key, jsonParam.getInt(key));
                        }
                        else if (type == Double.class)
                        {
                            event.addCustom(key, jsonParam.getDouble(key));
                        }
                        else if (type == Boolean.class)
                        {
                            event.addCustom(key, jsonParam.getBoolean(key));
                        }
                    }
                }

                Tracker.sendEvent(event);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        });
    }

    public void performHapticFeedback(int type)
    {
        // Any type other than 1 or 2 gives LONG_PRESS.
        int effect = HapticFeedbackConstants.LONG_PRESS;

        switch (type)
        {
            case 1:
                effect = HapticFeedbackConstants.VIRTUAL_KEY;
                break;

            case 2:
                effect = HapticFeedbackConstants.KEYBOARD_TAP;
                break;
        }

        getGLSurfaceView().performHapticFeedback(effect);
    }
}
