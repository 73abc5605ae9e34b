/*
 * Bridges Firebase to the native game: it logs analytics events, fetches a Remote Config snapshot
 * and sends it to native code as JSON, records the instance ID and token, and forwards
 * dynamic-link paths. onCreate starts these asynchronous jobs, and each one is posted through run
 * to the handler made in the constructor. Their Firebase callbacks land on the main thread, and
 * every value meant for native code is handed over with runOnGLThread. HINT_COIN_COST and the two
 * ID fields keep their initial values until the matching task succeeds.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseActivity extends Cocos2dxActivity{
    /**
     * Shared across all instances. It stays empty until a Remote Config fetch succeeds, and then
     * holds the three hint costs joined by commas, for example "15,15,30" with the defaults.
     */
    public static String HINT_COIN_COST = "";
    /**
     * Remote Config parameter keys. Each one gets a default in fetchRemoteConfig and is copied
     * under the same name into the JSON sent to native code.
     */
    public static final String PARAM_RATE_THE_APP = "rate_the_app";
    public static final String PARAM_CRITICAL_UPDATE = "critical_update";
    public static final String PARAM_HINT_COST_EXPOSE = "expose_a_letter_cost";
    public static final String PARAM_HINT_COST_REMOVE = "remove_letters_cost";
    public static final String PARAM_HINT_COST_SOLVE = "quick_solve_cost";
    public static final String PARAM_HIDDEN_COIN_INTERVAL_AMOUNT = "hidden_coins_interval_range";
    public static final String PARAM_ROLL_FOR_COINS_AMOUNT = "roll_for_coins_amount";
    public static final String PARAM_HALF_OFF_SALE = "half_off_sale";
    public static final String PARAM_ITEM_SALE = "item_sale";
    public static final String PARAM_CHEST_STRING = "chest_string";
    public static final String PARAM_KEY_STRING = "key_string";
    public static final String PARAM_KEY_SALE_SCREEN = "sale_screen";
    public static final String PARAM_HIDDEN_COIN_FREQUENCY = "hidden_coin_frequency";
    public static final String PARAM_IDLE_COIN_CAP = "idle_coin_cap";
    public static final String PARAM_SOLVE_IT = "solve_it";
    public static final String PARAM_LETTER_DRAGGING = "letter_dragging";

    /**
     * Created in the constructor, so it is bound to the main thread's looper. run, the delayed
     * deep-link hand-off and GameActivity's delayed purchase callback all post through it.
     */
    protected Handler mHandler;
    protected FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Written on the main thread when the instance-ID task succeeds; a failed task leaves both
     * empty.
     */
    protected String mFirebaseToken = "";
    protected String mFirebaseInstanceID = "";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private static final String TAG = "FirebaseActivity";

    public FirebaseActivity()
    {
        mHandler = new Handler();
    }

    public void run(Runnable runnable)
    {
        // Always posts, even when already on the main thread, so the runnable runs after the
        // current message rather than inline.
        mHandler.post(runnable);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Each of these calls only posts work, so onCreate returns before any Firebase task
        // completes; the launch intent is checked with isStartup true.
        fetchRegistrationToken();
        fetchRemoteConfig();
        checkDeeplinks(true, getIntent());
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A link delivered to the running activity uses isStartup false, which shortens the wait
        // before native code sees it.
        checkDeeplinks(false, intent);
    }

    // FETCH YOUR REGISTRATION TOKEN
    private void fetchRegistrationToken()
    {
        run(() -> {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> {
                        // A failed task is not retried and leaves both fields as they were.
                        if (!task.isSuccessful())
                            return;

                        mFirebaseInstanceID = task.getResult().getId();
                        mFirebaseToken = task.getResult().getToken();
                    });
        });
    }

    /**
     * Runs on the caller's thread, not through run. parameters must be a flat JSON object. Keys
     * have spaces replaced by underscores and are lower-cased, so "Level Name" becomes
     * "level_name". Only String, Integer, Double and Boolean values reach the bundle; any other
     * value type is dropped, such as a nested object, an array, or a number too large for an int,
     * which org.json reads as Long. Malformed JSON is printed, and no event is logged.
     */
    public void trackFirebaseEvent(String name, String parameters)
    {
        try
        {
            if (TextUtils.isEmpty(parameters))
            {
                // A null or empty parameters string logs the event with no bundle.
                mFirebaseAnalytics.logEvent(name, null);
            }
            else
            {
                JSONObject jsonParam = new JSONObject(parameters);
                Iterator<String> iterator = jsonParam.keys();
                Bundle bundle = new Bundle();

                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    String bundleKey = key.replaceAll(" ", "_");
                    bundleKey = bundleKey.toLowerCase();
                    Class<?> type = jsonParam.get(key).getClass();

                    if (type == String.class)
                    {
                        bundle.putString(bundleKey, jsonParam.getString(key));
                    }
                    else if (type == Integer.class)
                    {
                        bundle.putInt(bundleKey, jsonParam.getInt(key));
                    }
                    else if (type == Double.class)
                    {
                        bundle.putDouble(bundleKey, jsonParam.getDouble(key));
                    }
                    else if (type == Boolean.class)
                    {
                        bundle.putBoolean(bundleKey, jsonParam.getBoolean(key));
                    }
                }

                mFirebaseAnalytics.logEvent(name, bundle);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Defaults cover all sixteen keys, so a key the server lacks still reads back its default
     * after activation. Only a successful fetchAndActivate sends anything. The values are read
     * back, numbers with getLong and comma-separated ones as raw strings such as "5,10,15,20",
     * packed into one JSON object, and passed to native code on the GL thread. A failed task sends
     * nothing and leaves HINT_COIN_COST unchanged.
     */
    private void fetchRemoteConfig()
    {
        run(() -> {
            Map<String, Object> defaultValues = new HashMap<>();
            defaultValues.put(PARAM_CRITICAL_UPDATE, 0);
            defaultValues.put(PARAM_RATE_THE_APP, 1);
            defaultValues.put(PARAM_HINT_COST_EXPOSE, 15);
            defaultValues.put(PARAM_HINT_COST_REMOVE, 15);
            defaultValues.put(PARAM_HINT_COST_SOLVE, 30);
            defaultValues.put(PARAM_HIDDEN_COIN_INTERVAL_AMOUNT, "2,5");
            defaultValues.put(PARAM_ROLL_FOR_COINS_AMOUNT, "5,10,15,20");
            defaultValues.put(PARAM_HALF_OFF_SALE, 0);
            defaultValues.put(PARAM_ITEM_SALE, "0,0,0,0,0,0");
            defaultValues.put(PARAM_CHEST_STRING, "");
            defaultValues.put(PARAM_KEY_STRING, "");
            defaultValues.put(PARAM_KEY_SALE_SCREEN, 0);
            defaultValues.put(PARAM_HIDDEN_COIN_FREQUENCY, 5);
            defaultValues.put(PARAM_IDLE_COIN_CAP, 25);
            defaultValues.put(PARAM_SOLVE_IT, 12);
            defaultValues.put(PARAM_LETTER_DRAGGING, 1);

            mFirebaseRemoteConfig.setDefaultsAsync(defaultValues);
            // The listener is scoped to this activity, so the Tasks library removes it if the
            // activity stops before the fetch completes.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
                try
                {
                    if (task.isSuccessful())
                    {
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put(PARAM_CRITICAL_UPDATE, mFirebaseRemoteConfig.getLong(PARAM_CRITICAL_UPDATE));
                        jsonParam.put(PARAM_RATE_THE_APP, mFirebaseRemoteConfig.getLong(PARAM_RATE_THE_APP));
                        jsonParam.put(PARAM_HINT_COST_EXPOSE, mFirebaseRemoteConfig.getLong(PARAM_HINT_COST_EXPOSE));
                        jsonParam.put(PARAM_HINT_COST_REMOVE, mFirebaseRemoteConfig.getLong(PARAM_HINT_COST_REMOVE));
                        jsonParam.put(PARAM_HINT_COST_SOLVE, mFirebaseRemoteConfig.getLong(PARAM_HINT_COST_SOLVE));
                        jsonParam.put(PARAM_HIDDEN_COIN_INTERVAL_AMOUNT, mFirebaseRemoteConfig.getString(PARAM_HIDDEN_COIN_INTERVAL_AMOUNT));
                        jsonParam.put(PARAM_ROLL_FOR_COINS_AMOUNT, mFirebaseRemoteConfig.getString(PARAM_ROLL_FOR_COINS_AMOUNT));
                        jsonParam.put(PARAM_HALF_OFF_SALE, mFirebaseRemoteConfig.getLong(PARAM_HALF_OFF_SALE));
                        jsonParam.put(PARAM_ITEM_SALE, mFirebaseRemoteConfig.getString(PARAM_ITEM_SALE));
                        jsonParam.put(PARAM_CHEST_STRING, mFirebaseRemoteConfig.getString(PARAM_CHEST_STRING));
                        jsonParam.put(PARAM_KEY_STRING, mFirebaseRemoteConfig.getString(PARAM_KEY_STRING));
                        jsonParam.put(PARAM_KEY_SALE_SCREEN, mFirebaseRemoteConfig.getLong(PARAM_KEY_SALE_SCREEN));
                        jsonParam.put(PARAM_HIDDEN_COIN_FREQUENCY, mFirebaseRemoteConfig.getLong(PARAM_HIDDEN_COIN_FREQUENCY));
                        jsonParam.put(PARAM_IDLE_COIN_CAP, mFirebaseRemoteConfig.getLong(PARAM_IDLE_COIN_CAP));
                        jsonParam.put(PARAM_SOLVE_IT, mFirebaseRemoteConfig.getLong(PARAM_SOLVE_IT));
                        jsonParam.put(PARAM_LETTER_DRAGGING, mFirebaseRemoteConfig.getLong(PARAM_LETTER_DRAGGING));

                        // jsonParam is fully built before this is queued, so the GL-thread lambda
                        // only reads it.
                        runOnGLThread(() -> JNIHelper.handleRemoteConfig(jsonParam.toString()));

                        // Hint costs as "expose,remove,solve"
                        HINT_COIN_COST =    mFirebaseRemoteConfig.getLong(PARAM_HINT_COST_EXPOSE) + "," +
                                            mFirebaseRemoteConfig.getLong(PARAM_HINT_COST_REMOVE) + "," +
                                            mFirebaseRemoteConfig.getLong(PARAM_HINT_COST_SOLVE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * Asks Firebase Dynamic Links to resolve the intent, and a null result means it carried no
     * dynamic link. Only the link's path reaches native code; the host and query string are not
     * passed. The hand-off waits 6000 ms when isStartup is true and 100 ms otherwise, then moves
     * from the main thread to the GL thread. Failures are only logged.
     */
    public void checkDeeplinks(boolean isStartup, Intent intent)
    {
        run(() -> {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(this, pendingDynamicLinkData -> {
                        if (pendingDynamicLinkData == null)
                            return;

                        Uri deepLink = pendingDynamicLinkData.getLink();
                        mHandler.postDelayed(() -> {
                            runOnGLThread(() -> JNIHelper.handleDeeplink(deepLink.getPath()));
                        }, isStartup ? 6000 : 100);
                    })
                    .addOnFailureListener(this, e -> Log.d(TAG, "getDynamicLink:onFailure", e));
        });
    }
}
