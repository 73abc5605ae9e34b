/*
 * Adds Facebook login, sharing, support mail, advertising ID lookup, Kochava consent handling,
 * data-request links, alerts and Facebook app events to a game activity built on FirebaseActivity.
 * onCreate creates the Facebook CallbackManager, registers the login callback and starts the
 * advertising ID lookup. onActivityResult must forward results to that manager for login callbacks
 * to fire. connectFB either fetches the profile directly or starts a login whose success leads to
 * the same fetchEmail path, which hands the prefixed user ID and email to JNIHelper through
 * runOnGLThread. mAdId is filled asynchronously and read later by help and requestUserData.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.kochava.base.Tracker;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocialActivity extends FirebaseActivity {

    /**
     * Created in onCreate and fed by onActivityResult; the login callback registered on it is the
     * route from a fresh Facebook login to fetchEmail.
     */
    private CallbackManager mCallbackManager;
    /**
     * Starts empty and is replaced by onPostExecute of the lookup in getAdvertisingId, with null
     * when that lookup fails.
     */
    private String mAdId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CALLBACK MANAGER FOR FACEBOOK
        mCallbackManager = CallbackManager.Factory.create();

        // SETUP FACEBOOK LOGIN MANAGER
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Continues to the same profile fetch that connectFB uses when a valid
                        // token already exists.
                        runOnGLThread(() -> fetchEmail());
                    }

                    // Cancel and error do nothing, so the native side gets no login callback in
                    // those cases.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        // GET ADVERTISING ID
        getAdvertisingId();

        // The consent listener acts only when consent is required and not yet granted, asking the
        // native side through JNIHelper.handlePromptConsent to show its prompt.
        Tracker.configure(new Tracker.Configuration(getApplicationContext())
                .setAppGuid("YOUR_KOCHAVA_APP_GUID")
                .setLogLevel(3)
                .setIntelligentConsentManagement(true)
                .setConsentStatusChangeListener(() -> {
                    // Returning here means no prompt is requested once consent is granted or not
                    // needed.
                    if (Tracker.isConsentGrantedOrNotRequired()) {

                        return;
                    }

                    if (Tracker.isConsentRequired()) {
                        //Consent is required.
                        //Prompt the user here for consent.
                        runOnGLThread(JNIHelper::handlePromptConsent);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here lets the Facebook login result reach the callback registered in
        // onCreate; without it onSuccess would never run.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reuses a current unexpired token to skip the login screen; otherwise it asks for
     * public_profile and email, and the registered callback resumes at fetchEmail on success.
     */
    public void connectFB() {
        run(() -> {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            // FETCH EMAIL IF ACCESS TOKEN IS VALID
            if (accessToken != null && !accessToken.isExpired()) {
                fetchEmail();
            } else {
                // Set permissions
                // CALL FB LOGIN MANAGER (USERS PUBLIC PROFILE) AND (EMAIL ADDRESS)
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    /**
     * In the async callback, logs facebook_login to Firebase and sends the ID prefixed with fb
     * plus the email to the native side. Example: id 12345 with no email field yields
     * handleLoginSuccess("fb12345", ""). Any exception in the callback, such as a response without
     * an id, is printed and no login is reported.
     */
    void fetchEmail() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),

                (object, response) -> {
                    try {
                        //get fb json object
                        JSONObject jsonObject = response.getJSONObject();
                        //get userID
                        String id = jsonObject.getString("id");

                        // Email defaults to an empty string when the response has no email field.
                        String email = "";

                        if (jsonObject.has("email")) {
                            email = jsonObject.getString("email");
                        }

                        if (jsonObject.has("gender")) {
                            String gender = jsonObject.getString("gender");
                        }

                        JSONObject age = null;
                        if (jsonObject.has("age_range")) {
                            age = jsonObject.getJSONObject("age_range");
                        }

                        if (age != null) {
                            age.toString();
                        }

                        trackFirebaseEvent("facebook_login", "");

                        //send userID and email data to jni helper
                        String loginEmail = email;
                        // loginEmail copies email into a variable that is never reassigned,
                        // because email is reassigned above and a lambda can only capture
                        // effectively final locals.
                        runOnGLThread(() -> JNIHelper.handleLoginSuccess("fb" + id, loginEmail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });

        // We set parameters to the GraphRequest using a Bundle.
        Bundle parameters = new Bundle();
        // The fields list decides which keys the response can contain; fields can still be absent,
        // hence the has checks in the callback.
        parameters.putString("fields", "id, email, gender, age_range");
        request.setParameters(parameters);

        // Initiate the GraphRequest
        request.executeAsync();
    }

    /**
     * Shares a fixed promotional message through share, which appends the link.
     */
    public void inviteFriends() {
        run(() -> {
            String msg = "Check out this awesome new app! Guess The Emoji on the App Store!";
            share(msg);
        });
    }

    /**
     * Opens the system chooser for apps accepting plain text, with a short link appended after a
     * space to the given text.
     */
    public void share(String text) {
        run(() -> {
            //share simple message
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_TEXT, text + " http://bit.ly/guesstheemoji");
            emailIntent.setType("text/plain");
            startActivity(Intent.createChooser(emailIntent, "Share"));
        });
    }

    /**
     * Looks up the Google advertising ID off the main thread; Play services errors leave adInfo
     * null, the null check turns that into a null ID, and that null is what gets stored.
     */
    public void getAdvertisingId() {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, String> asyncTask =
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {
                        AdvertisingIdClient.Info adInfo = null;
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesRepairableException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        String advertisingId = null;
                        try {
                            advertisingId = adInfo.getId();
                        } catch (NullPointerException x) {
                            x.printStackTrace();
                        }

                        return advertisingId;
                    }

                    @Override
                    protected void onPostExecute(String id) {
                        // Runs after the background lookup, so mAdId stays empty for calls made
                        // before then.
                        mAdId = id;

                    }
                };
        asyncTask.execute();
    }

    /**
     * Builds a support mail pre-filled with app version, OS release, device maker and model, local
     * IPv4 address, advertising ID and Firebase identifiers, then opens an email app chooser
     * addressed to the support address with the app version in the subject.
     */
    public void help(String module, int hs, int deltaCoins) {
        run(() -> {
            String phoneInfo = Build.MANUFACTURER + " " + Build.MODEL;
            String android = Build.VERSION.RELEASE;
            String appVer = "";
            // A failing package lookup leaves appVer empty, so the subject then ends with (V).
            try {
                appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // hs fills the INDEX slot and module is shown as FBID; a null IP or ad ID is
            // printed as "null".
            String message = String.format(
                    "\n\n\n\n\n" +
                            "-----------\n" +
                            "\n" +
                            "APP: %s\n" +
                            "APPVER: %s\n" +
                            "OS: %s\n" +
                            "DEV: %s\n" +
                            "IP: %s\n" +
                            "ADID: %s\n" +
                            "INDEX: %d\n" +
                            "FIRBASE_INSTANCE_ID: %s\n" +
                            "FIREBASE_TOKEN: %s\n" +
                            "FBID: %s",

                    "Guess The Emoji",
                    appVer,
                    android,
                    phoneInfo,
                    getLocalIpAddress(),
                    mAdId,
                    hs,
                    mFirebaseInstanceID, mFirebaseToken,
                    module);

            String user_mail_id = "support@support.example";
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // message/rfc822 narrows the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{user_mail_id});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Guess The Emoji - Android - Support(V" + appVer + ")");
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);

            startActivity(Intent.createChooser(emailIntent, "Choose your Email application..."));
        });
    }

    /**
     * Returns the first non-loopback IPv4 address of this device, or null.
     */
    public static String getLocalIpAddress() {
        // Walks each interface and each of its addresses in enumeration order, skipping loopback
        // and IPv6, so with several active interfaces the result depends on which is listed first.
        try {
            for (Enumeration<NetworkInterface> eIf = NetworkInterface.getNetworkInterfaces(); eIf.hasMoreElements(); ) {
                NetworkInterface intf = eIf.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // Also reached when interface enumeration throws SocketException.
        return null;
    }

    /**
     * Opens a data-request web page whose query carries the Kochava device ID, ddnaId, advertising
     * ID, Facebook user ID, package name and OS, each ID falling back to NOT_AVAILABLE when empty
     * or missing. Example: with no Kochava ID, no ad ID and no token the query begins
     * kochavaid=NOT_AVAILABLE&ddnaid=NOT_AVAILABLE&idfa=NOT_AVAILABLE&fbid=NOT_AVAILABLE&package=.
     */
    public void requestUserData() {
        run(() -> {
            String koId = Tracker.getDeviceId();
            if (TextUtils.isEmpty(koId))
                koId = "NOT_AVAILABLE";

            // DDNA ID
            String ddnaId = "";
            if (TextUtils.isEmpty(ddnaId))
                ddnaId = "NOT_AVAILABLE";

            // IDFA
            String idfa = mAdId;
            if (TextUtils.isEmpty(idfa))
                idfa = "NOT_AVAILABLE";

            // FBID
            String fbId = AccessToken.getCurrentAccessToken() != null ?
                    AccessToken.getCurrentAccessToken().getUserId() : "NOT_AVAILABLE";

            String params = "kochavaid=" + koId +
                    "&ddnaid=" + ddnaId +
                    "&idfa=" + idfa +
                    "&fbid=" + fbId +
                    "&package=" + getPackageName() +
                    "&os=ANDROID";

            String url = "https://datarequest.example/?" + params;

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        });
    }

    /**
     * Masks screenLayout down to its size bits and treats large and xlarge as tablets; the size
     * constants are ordered, so >= covers both.
     */
    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss in GMT, which equals UTC, with Locale.US so
     * digits stay ASCII on any device locale; a new formatter per call avoids sharing
     * SimpleDateFormat, which is not thread-safe.
     */
    public String getUTCTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        TimeZone utc = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(utc);
        return sdf.format(new Date());
    }

    /**
     * Shows a one-button dialog titled with the game name; the null listener makes OK simply
     * dismiss it.
     */
    public void alert(String message) {
        run(() -> {
            new AlertDialog.Builder(this)
                    .setTitle("Guess The Emoji")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        });
    }

    /**
     * Logs a Facebook app event, reading params as a JSON object string; empty or null params log
     * the bare event. Example: {"level":3,"name":"a","tags":[1]} logs level as an int and name as
     * a string and drops tags. Malformed JSON is printed and nothing is logged.
     */
    public void trackEvent(String event, String params) {
        run(() -> {
            try {
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                if (TextUtils.isEmpty(params)) {
                    logger.logEvent(event);
                    return;
                }

                JSONObject jsonParams = new JSONObject(params);
                Iterator<String> iter = jsonParams.keys();
                Bundle lparams = new Bundle();

                // Copy supported JSON value types into the event bundle; others are skipped
                while (iter.hasNext()) {
                    String key = iter.next();
                    // The runtime class of the parsed value picks the Bundle type; org.json yields
                    // Long for 3000000000, JSONObject or JSONArray for nested values and
                    // JSONObject.NULL for null, and all of these fall through unlogged.
                    Class<?> type = jsonParams.get(key).getClass();

                    if (type == String.class)
                        lparams.putString(key, jsonParams.getString(key));
                    else if (type == Integer.class)
                        lparams.putInt(key, jsonParams.getInt(key));
                    else if (type == Double.class)
                        lparams.putDouble(key, jsonParams.getDouble(key));
                    else if (type == Boolean.class)
                        lparams.putBoolean(key, jsonParams.getBoolean(key));
                }

                logger.logEvent(event, lparams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

}
