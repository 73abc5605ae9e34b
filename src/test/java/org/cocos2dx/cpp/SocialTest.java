/*
 * Exercises the social and tracking hooks: store and review pages, the user data request, event
 * forwarding to Firebase, Facebook and Kochava, the support mail, Facebook login, and sharing.
 * Each test calls JNIHelper, idles, and then reads the started intent, the library logs or the
 * recorded native calls.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.kochava.base.Tracker;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SocialTest extends StartedApp
{
    @Test
    public void rateAppOpensTheStorePage()
    {
        JNIHelper.rateApp();
        idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A market URI built from the package name opens the store page.
        assertEquals("market://details?id=com.rlg.guesstheemoji", intent.getDataString());
    }

    @Test
    public void newRateAppLaunchesTheReviewFlow()
    {
        JNIHelper.newRateApp();
        idle();

        // The newer path goes through the in-app review flow and does not start an intent.
        assertEquals(Collections.singletonList("launchReviewFlow"), logs("ReviewManager"));
    }

    @Test
    public void requestUserDataOpensTheRequestPage() throws Exception
    {
        JNIHelper.requestUserData();
        idle();

        // Ids that cannot be read are sent as NOT_AVAILABLE; fbid has this value while no Facebook
        // session exists.
        assertEquals("https://datarequest.example/?kochavaid=" + Tracker.getDeviceId() + "&ddnaid=NOT_AVAILABLE"
                + "&idfa=" + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()
                + "&fbid=NOT_AVAILABLE&package=com.rlg.guesstheemoji&os=ANDROID",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void requestUserDataGivesTheFacebookIdOnceSignedIn()
    {
        // A token for user 777 that stays valid for a minute stands for a signed-in player.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "777", new Date(System.currentTimeMillis() + 60000), null));
        JNIHelper.requestUserData();
        idle();

        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("&fbid=777&"));
    }

    @Test
    public void firebaseEventsGoToFirebaseAndFacebook()
    {
        JNIHelper.trackEventFirebase("level_complete", "{\"Level Name\":\"Food Pack\",\"Stars\":3}");
        idle();

        String firebase = logs("FirebaseAnalytics").get(0);
        assertTrue(firebase.startsWith("logEvent level_complete "));
        // Firebase keys are lower-cased with spaces turned into underscores, so "Level Name"
        // becomes level_name.
        assertTrue(firebase.contains("level_name=Food Pack") && firebase.contains("stars=3"));
        String facebook = logs("AppEventsLogger").get(0);
        // Facebook gets the keys unchanged.
        assertTrue(facebook.contains("Level Name=Food Pack") && facebook.contains("Stars=3"));
    }

    @Test
    public void onlyStringIntegerDoubleAndBooleanParametersAreKept()
    {
        // 12345678901 does not fit in an int and is dropped, like the object, array and null
        // values.
        JNIHelper.trackEventFirebase("e", "{\"s\":\"x\",\"i\":2,\"d\":1.5,\"b\":true,\"l\":12345678901,\"o\":{},\"a\":[1],\"n\":null}");
        idle();

        for (String logged : new String[]{logs("FirebaseAnalytics").get(0), logs("AppEventsLogger").get(0)})
        {
            assertTrue(logged, logged.contains("s=x") && logged.contains("i=2") && logged.contains("d=1.5") && logged.contains("b=true"));
            assertTrue(logged, !logged.contains("l=") && !logged.contains("o=") && !logged.contains("a=") && !logged.contains("n="));
        }
    }

    @Test
    public void eventsWithoutOrWithBrokenParameters()
    {
        JNIHelper.trackEventFirebase("tutorial_done", "");
        JNIHelper.trackEventFirebase("broken", "{oops");
        idle();

        // An empty string logs the event with null parameters, while unparsable JSON logs no event
        // at all.
        assertEquals(Collections.singletonList("logEvent tutorial_done null"), logs("FirebaseAnalytics"));
        assertEquals(Collections.singletonList("logEvent tutorial_done null"), logs("AppEventsLogger"));
    }

    @Test
    public void kochavaEventsAndIdentityLink()
    {
        JNIHelper.trackEventKochava("purchase", "{\"Level Name\":\"Food\",\"coins\":500}");
        JNIHelper.setKochavaIdentityLink("fan@example.com");
        idle();

        List<String> kochava = logs("Kochava");
        assertTrue(kochava.get(0).startsWith("sendEvent purchase "));
        // Kochava receives the JSON parameters with their keys unchanged.
        assertTrue(kochava.get(0).contains("\"Level Name\":\"Food\"") && kochava.get(0).contains("\"coins\":500"));
        // The identity link wraps the given email under the key hashedEmail.
        assertEquals("setIdentityLink {\"hashedEmail\":\"fan@example.com\"}", kochava.get(1));
    }

    @Test
    public void helpOpensASupportMailWithTheDeviceReport()
    {
        // The first argument becomes FBID and the second INDEX in the report; the third is not
        // checked here.
        JNIHelper.help("fb-module", 42, 5);
        idle();

        Intent mail = chosenIntent();
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Guess The Emoji - Android - Support(V1.1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report.contains("APPVER: 1.1.0\n") && report.contains("INDEX: 42\n") && report.contains("FBID: fb-module"));
        assertTrue(report.contains("FIREBASE_TOKEN: " + activity.mFirebaseToken + "\n"));
    }

    @Test
    public void facebookLoginReachesNativeCode()
    {
        JNIHelper.connectFB();
        idle();

        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The login result carries the Facebook id and email, and native code gets the id with an
        // "fb" prefix.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "12345").putExtra("email", "fan@example.com"));
        idle();

        assertTrue(calls().contains("handleLoginSuccess(fb12345, fan@example.com)"));
        // A successful login is also logged as a facebook_login event.
        assertEquals(Collections.singletonList("logEvent facebook_login null"), logs("FirebaseAnalytics"));

        // Signed in now: the next connect goes straight to the profile.
        calls().clear();
        JNIHelper.connectFB();
        idle();

        // With a session present, no login activity is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Collections.singletonList("handleLoginSuccess(fb12345, fan@example.com)"), calls());
    }

    @Test
    public void cancelledFacebookLoginReportsNothing()
    {
        JNIHelper.connectFB();
        idle();

        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        idle();

        assertTrue(calls().stream().noneMatch(call -> call.startsWith("handleLoginSuccess")));
        // A cancelled login stores no access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void shareAndInviteAppendTheLink()
    {
        JNIHelper.share("I solved it!");
        idle();
        Intent shared = chosenIntent();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The text gets a space and the app link appended.
        assertEquals("I solved it! http://bit.ly/guesstheemoji", shared.getStringExtra(Intent.EXTRA_TEXT));

        JNIHelper.inviteFriends();
        idle();
        assertTrue(chosenIntent().getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out this awesome new app!"));
    }
}
