/*
 * Checks what start-up leaves in place and the small utility hooks: the Game application, a single
 * Firebase init, three products, the "general" channel, the Firebase and Kochava ids, the remote
 * config defaults, the version and country, alerts, the tablet test, the UTC timestamp and the
 * local IP address.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;

import com.kochava.base.Tracker;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends StartedApp
{
    @Test
    public void startUpSetsUpTheServicesAndProducts()
    {
        idle();

        assertTrue(activity.getApplication() instanceof Game);
        assertEquals(Collections.singletonList("initializeApp"), logs("FirebaseApp"));
        // products.json holds three entries; the third has id 3 and native id remove_ads.
        assertEquals(3, activity.mIProducts.size());
        assertEquals(3, activity.mIProducts.get(2).id);
        assertEquals("remove_ads", activity.mIProducts.get(2).iSKU);
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("general"));
        assertFalse(activity.mFirebaseInstanceID.isEmpty());
        assertFalse(activity.mFirebaseToken.isEmpty());
        assertFalse(Tracker.getDeviceId().isEmpty());

        // The launcher intent holds no deep link.
        idleFor(7000);
        assertTrue(calls().stream().noneMatch(call -> call.startsWith("handleDeeplink")));
    }

    @Test
    public void remoteConfigDefaultsReachNativeCode() throws Exception
    {
        idle();

        // Exactly one remote config message should have been sent during start-up.
        List<String> configs = calls().stream().filter(call -> call.startsWith("handleRemoteConfig(")).collect(java.util.stream.Collectors.toList());
        assertEquals(1, configs.size());
        // Strips the handleRemoteConfig( prefix and the closing bracket, leaving the JSON text.
        JSONObject config = new JSONObject(configs.get(0).substring("handleRemoteConfig(".length(), configs.get(0).length() - 1));
        // The defaults hold 16 keys; the ones below are a sample.
        assertEquals(16, config.length());
        assertEquals(0, config.getLong("critical_update"));
        assertEquals(30, config.getLong("quick_solve_cost"));
        assertEquals("5,10,15,20", config.getString("roll_for_coins_amount"));
        assertEquals("", config.getString("chest_string"));
        assertEquals(1, config.getLong("letter_dragging"));
        // The hint coin cost is a static constant and is not one of the keys sent above.
        assertEquals("15,15,30", FirebaseActivity.HINT_COIN_COST);
    }

    /**
     * A French locale makes the country code FR.
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void appVersionAndCountryCode()
    {
        assertEquals("1.1.0", JNIHelper.getAppVersion());
        assertEquals("FR", JNIHelper.getCountryCode());
    }

    @Test
    public void alertShowsADialog()
    {
        activity.alert("Well done!");
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Well done!", shadowOf(dialog).getMessage());
    }

    @Test
    public void utilitiesAnswerForAPhone() throws Exception
    {
        // The default qualifiers describe a phone.
        assertFalse(activity.isTablet());

        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The timestamp is in UTC, formatted as yyyy-MM-dd HH:mm:ss, and must lie within two
        // seconds of now.
        long stamp = utc.parse(activity.getUTCTimestamp()).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 2000);

        String ip = SocialActivity.getLocalIpAddress();
        // Null is allowed; any address returned must be IPv4 and not a loopback address.
        assertTrue(ip == null || (ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127.")));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreensAreTablets()
    {
        // The xlarge screen qualifier is enough to count as a tablet.
        assertTrue(activity.isTablet());
    }
}
