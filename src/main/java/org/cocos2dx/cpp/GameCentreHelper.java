/*
 * Connects the game to Google Play Games for sign-in, achievements and a cloud save of coins and
 * per-language puzzle positions. A single shared instance is made through sharedGameCircle, which
 * builds the GameHelper and registers a listener. While no cloud load has finished, each
 * successful sign-in flushes achievements queued in default shared preferences while offline,
 * seeds a SaveGame from the local Cocos2dx preferences and then tries to replace it with the
 * "game-data" snapshot. Static entry points post their work to the activity handler; sync edits
 * the in-memory SaveGame and schedules one delayed snapshot write, and a restored cloud save goes
 * back to native code on the GL thread.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots.OpenSnapshotResult;
import com.rlg.guesstheemoji.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCentreHelper {
    public static final String KEY_COINS = "coins";
    public static final String KEY_POS = "pos";
    public static final String KEY_POS_DE = "pos_de";
    public static final String KEY_POS_ES = "pos_es";
    public static final String KEY_POS_FR = "pos_fr";
    public static final String KEY_POS_IT = "pos_it";
    public static final String KEY_POS_BEST_OF_2015 = "pos_best_of_2015";
    public static final String KEY_POS_BEST_OF_2016 = "pos_best_of_2016";
    /**
     * Shared instance created by sharedGameCircle and cleared by destroy; the static methods
     * JNICompleteAchievement and showGameCircle call through it, so it must exist before they run.
     */
    static GameCentreHelper mGoogleGamesHandler;
    /**
     * Set true or false by the listener on each sign-in outcome; isConnected also needs this to be
     * true, not just a signed-in helper.
     */
    static boolean isReady = false;
    static GameActivity mActivity;
    static GameHelper mGameHelper;
    /**
     * In-memory save data. It is null until the first successful sign-in seeds it, is replaced by
     * the cloud copy on restore, is changed by sync and is serialized by writeSnapshot.
     */
    static SaveGame mSaveGame;

    /**
     * Becomes true once a cloud load task completes, even when it found nothing, so later sign-ins
     * keep the current mSaveGame instead of reseeding it from local preferences.
     */
    static boolean mRestoredCloudSave = false;
    /**
     * True from the moment a delayed write is scheduled until that write's onPostExecute; sync
     * calls in that window only change the map.
     */
    static boolean pendingCommit = false;

    /**
     * Only stores the activity, which loadFromSnapshot later uses for runOnGLThread; the helper
     * itself is built by init.
     */
    public GameCentreHelper(GameActivity activity) {
        mActivity = activity;
    }
    public void startSignin() {

        GameActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mGameHelper != null) {
                        mGameHelper.beginUserInitiatedSignIn();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void init() {
        // Registers mListener, so sign-in outcomes drive isReady, the achievement flush and the
        // cloud load.
        mGameHelper = new GameHelper(GameActivity.getInstance(), 9);
        mGameHelper.setup(mListener);
    }

    /**
     * The activity argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static GameCentreHelper sharedGameCircle(GameActivity activity) {
        if (mGoogleGamesHandler == null) {
            mGoogleGamesHandler = new GameCentreHelper(activity);

            mGoogleGamesHandler.init();
        }
        return mGoogleGamesHandler;
    }

    public GameHelper.GameHelperListener mListener = new GameHelper.GameHelperListener() {
        @Override
        public void onSignInSucceeded() {
            // Set before the flush, so the runnables that completeAchievment posts see isConnected
            // as true and unlock directly instead of queueing the ids again.
            GameCentreHelper.isReady = true;
            setCompleteCachedAchievements();

            if (!mRestoredCloudSave) {
                // Local values are the baseline, so if no usable snapshot is found, the next write
                // uploads local progress. A missing coins value starts at 25.
                mSaveGame = new SaveGame(GameActivity.getInstance().getSharedPreferences("Cocos2dxPrefsFile", 0));
                loadFromSnapshot();
            }
        }

        @Override
        public void onSignInFailed() {
            GameCentreHelper.isReady = false;
        }
    };


    // Stores the value in the cloud save when connected; the write is batched and delayed
    public static void sync(final String key, final int value) {
        GameActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Nothing is recorded while disconnected; the cloud copy only gets a value through
                // a later sync call made while connected.
                if (isConnected()) {
                    mSaveGame.changeData(key, value);
                    // Batches writes. For example, sync("coins", 30) at 0 ms schedules a write for
                    // 2500 ms; sync("pos", 5) at 1000 ms only updates the map, and the single
                    // write carries both values.
                    if (!pendingCommit) {
                        pendingCommit = true;
                        GameActivity.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writeSnapshot();
                            }
                        }, 2500);
                    }
                }
            }
        });

    }

    /**
     * The id is a string resource id that getString turns into the Play Games achievement id. When
     * offline it is queued, and any exception from the unlock is printed and dropped.
     */
    public void completeAchievment(final int id) {
        GameActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {

                    if (!isConnected()) {
                        cacheAchievement(id);

                    } else {
                        Games.Achievements.unlock(mGameHelper.getApiClient(), GameActivity.getInstance().getString(id));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queues ids under the 1-based keys "achievmenent_1" to "achievmenent_n", with n stored in
     * "cachedachievements_count". With ids A and B queued, caching C writes "achievmenent_3" = C
     * and a count of 3; an id already queued returns false and changes nothing.
     */
    public boolean cacheAchievement(int id) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GameActivity.getInstance());

        int totalCachedAchievements = pref.getInt("cachedachievements_count", 0);

        for (int i = 0; i < totalCachedAchievements; i++) {
            int addedId = pref.getInt("achievmenent_" + (i + 1), 0);

            if (addedId == id) {
                return false;
            }
        }

        totalCachedAchievements++;

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("achievmenent_" + totalCachedAchievements, id);
        editor.putInt("cachedachievements_count", totalCachedAchievements);
        editor.commit();

        return true;
    }

    /**
     * Replays each queued id through completeAchievment and then resets the count to 0. The old
     * entries stay stored but are ignored, because every loop is bounded by the count and new
     * entries overwrite from index 1. An id whose posted unlock finds the client disconnected is
     * queued again.
     */
    public void setCompleteCachedAchievements() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GameActivity.getInstance());
        int totalCachedAchievements = pref.getInt("cachedachievements_count", 0);

        if (totalCachedAchievements != 0) {
            for (int i = 0; i < totalCachedAchievements; i++) {
                int addedId = pref.getInt("achievmenent_" + (i + 1), 0);
                completeAchievment(addedId);
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("cachedachievements_count", 0);
            editor.commit();
        }
    }

    /*
    Lifecycle
     */
    public void onStart() {
        // Forwards the activity lifecycle to the helper, which is a no-op until init has created
        // it.
        if (mGameHelper != null)
            mGameHelper.onStart(GameActivity.getInstance());
    }

    public static void onPause() {
	}

    public static void onResume() {
		
	}
	
    public void onStop ( ) {
        if (mGameHelper != null)
            mGameHelper.onStop();
    }

    /**
     * When the achievements screen reports that a reconnect is required, the client is
     * disconnected and the helper does not see that result; every other result goes to the helper.
     */
    public static void onActivityResult(int requestCode, int responseCode, Intent intent) {
        try {
            if (mGameHelper != null) {
                if (requestCode == ACHIEVEMENT_INTENT_REQUEST_CODE && responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    mGameHelper.getApiClient().disconnect();
                } else {
                    mGameHelper.onActivityResult(requestCode, responseCode, intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears only the shared instance, so the next sharedGameCircle call builds a new instance and
     * a new GameHelper.
     */
    public static void destroy() {
        mGoogleGamesHandler = null;
    }

    /**
     * Request code that onActivityResult matches to recognise results from the achievements
     * screen.
     */
    static final int ACHIEVEMENT_INTENT_REQUEST_CODE = 790;

    /**
     * Opens the achievements screen when connected; otherwise it starts a user sign-in instead of
     * showing anything.
     */
    public static void showGameCircle() {
        GameActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    try {
                        GameActivity.getInstance().startActivityForResult(Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient()), ACHIEVEMENT_INTENT_REQUEST_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mGoogleGamesHandler.startSignin();
                }
            }
        });
    }

    public static void onGameProgessChanged(final int level, final int completedLevels) {
        GameActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Fires for every tenth level: 10 and 20 post, 15 does not, and level 0 also
                // passes the test.
                if (level % 10 == 0) {
                    SocialShareHandler.openGraphLevelComplete(level);
                }
            }
        });
    }

    /**
     * Maps native indexes 0 to 13 to achievement string resources; for example, 5 unlocks
     * achievement_i_give_up. Any other number is ignored.
     */
    public static void JNICompleteAchievement(int achievementNumber)
    {
        switch (achievementNumber)
        {
            case 0:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_loves_emojis);
                break;
            case 1:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_emoji_connoisseur);
                break;
            case 2:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_emoji_guru);
                break;
            case 3:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_exposed);
                break;
            case 4:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_removed);
                break;
            case 5:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_i_give_up);
                break;
            case 6:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_i_love_coins);
                break;
            case 7:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_big_spender);
                break;
            case 8:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_high_rollers_club);
                break;
            case 9:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_tweet_tweet);
                break;
            case 10:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_friendly);
                break;
            case 11:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_newbie);
                break;
            case 12:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_dedicated);
                break;
            case 13:
                mGoogleGamesHandler.completeAchievment(R.string.achievement_game_completed);
                break;
            default:
                break;
        }
    }
    /*
        --- CLOUD SAVE ---
     */

    final static String SNAPSHOT_NAME = "game-data";

    /**
     * Returns true when the write task is started and false when not connected; the result of the
     * commit itself is not reported to the caller.
     */
    static boolean writeSnapshot() {

        if (isConnected()) {
            AsyncTask<Void, Void, OpenSnapshotResult> task = new AsyncTask<Void, Void, OpenSnapshotResult>() {
                @Override
                protected OpenSnapshotResult doInBackground(Void... voids) {

                    OpenSnapshotResult openResult = null;
                    try {
                        // The true flag creates the snapshot if it does not exist. await blocks,
                        // which is why the open runs in doInBackground.
                        PendingResult<OpenSnapshotResult> result = Games.Snapshots.open(mGameHelper.getApiClient(), SNAPSHOT_NAME, true);

                        openResult = result.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return openResult;
                }

                @Override
                protected void onPostExecute(OpenSnapshotResult openResult) {
                    // Cleared first, so a failed open, a non-OK status or an exception still lets
                    // the next sync schedule a new write.
                    pendingCommit = false;
                    if (openResult != null) {
                        try {
                            int status = openResult.getStatus().getStatusCode();
                            if (status == GamesStatusCodes.STATUS_OK) {
                                // Write game data //
                                Snapshot snapshot = openResult.getSnapshot();


                                // Serialized at write time, so values changed by sync while the
                                // open was running are included.
                                snapshot.getSnapshotContents().writeBytes(mSaveGame.toBytes());

                                SnapshotMetadataChange metaDataChange = new SnapshotMetadataChange.Builder().setDescription(SNAPSHOT_NAME).build();

                                // The commit result is not awaited.
                                Games.Snapshots.commitAndClose(mGameHelper.getApiClient(), snapshot, metaDataChange);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            task.execute();
            return true;
        }
        return false;
    }

    static void loadFromSnapshot() {
        if (isConnected()) {
            AsyncTask<Void, Void, SaveGame> task = new AsyncTask<Void, Void, SaveGame>() {
                @Override
                protected SaveGame doInBackground(Void... voids) {

                    SaveGame cloudSaveGame = null;
                    try {
                        PendingResult<OpenSnapshotResult> result = Games.Snapshots.open(mGameHelper.getApiClient(), SNAPSHOT_NAME, true);

                        OpenSnapshotResult openResult = result.await();

                        // Any status other than OK leaves cloudSaveGame null, and the local-seeded
                        // data stays in place.
                        int status = openResult.getStatus().getStatusCode();
                        if (status == GamesStatusCodes.STATUS_OK) {
                            Snapshot snapshot = openResult.getSnapshot();
                            // Read game data //
                            try {
                                cloudSaveGame = new SaveGame(snapshot.getSnapshotContents().readFully());
                            } finally {
                                // Only read here, so the snapshot is closed without a commit, even when the read fails.
                                Games.Snapshots.discardAndClose(mGameHelper.getApiClient(), snapshot);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return cloudSaveGame;
                }

                @Override
                protected void onPostExecute(SaveGame cloudSaveGame) {
                    // Set even when nothing was restored, so no later sign-in retries the load.
                    mRestoredCloudSave = true;
                    if (cloudSaveGame != null) {
                        mSaveGame = cloudSaveGame;
                        // A SaveGame built from bytes starts empty, so any key absent from the
                        // cloud JSON reaches native code as -1. For example, a snapshot holding
                        // only coins passes -1 for each position.
                        final int coins = mSaveGame.getValueForKey(KEY_COINS);
                        final int pos = mSaveGame.getValueForKey(KEY_POS);
                        final int pos_de = mSaveGame.getValueForKey(KEY_POS_DE);
                        final int pos_es = mSaveGame.getValueForKey(KEY_POS_ES);
                        final int pos_fr = mSaveGame.getValueForKey(KEY_POS_FR);
                        final int pos_it = mSaveGame.getValueForKey(KEY_POS_IT);
                        final int pos_best_of_2015 = mSaveGame.getValueForKey(KEY_POS_BEST_OF_2015);
                        final int pos_best_of_2016 = mSaveGame.getValueForKey(KEY_POS_BEST_OF_2016);
                        // The native restore call must run on the GL thread, not on the UI thread
                        // where onPostExecute runs.
                        mActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                JNI.restoreSyncData(coins, pos, pos_de, pos_es, pos_fr, pos_it, pos_best_of_2015, pos_best_of_2016);
                            }
                        });
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Holds the save as string keys with int values, stored as a flat JSON object.
     */
    static class SaveGame {

        Map<String, Integer> mData = new HashMap<String, Integer>();

        public SaveGame(SharedPreferences preferences) {
            mData.put(KEY_COINS, preferences.getInt(KEY_COINS, 25));
            mData.put(KEY_POS, preferences.getInt(KEY_POS, 0));
            mData.put(KEY_POS_DE, preferences.getInt(KEY_POS_DE, 0));
            mData.put(KEY_POS_ES, preferences.getInt(KEY_POS_ES, 0));
            mData.put(KEY_POS_FR, preferences.getInt(KEY_POS_FR, 0));
            mData.put(KEY_POS_IT, preferences.getInt(KEY_POS_IT, 0));
            mData.put(KEY_POS_BEST_OF_2015, preferences.getInt(KEY_POS_BEST_OF_2015, 0));
            mData.put(KEY_POS_BEST_OF_2016, preferences.getInt(KEY_POS_BEST_OF_2016, 0));
        }

        /**
         * Decodes with the platform default charset, matching toBytes; null data leaves the map
         * empty.
         */
        public SaveGame(byte[] data) {
            if (data != null) {
                loadFromJson(new String(data));
            }
        }

        public void changeData(String key, int value) {
            mData.put(key, value);
        }

        /**
         * Returns -1 for an absent key, which callers cannot tell apart from a stored -1.
         */
        int getValueForKey(String key) {
            if (mData.containsKey(key)) {
                return mData.get(key);
            }
            return -1;
        }

        /**
         * Blank or null input leaves the map unchanged. A JSONException clears the map, including
         * keys already added by the loop; for example, {"coins":40,"pos":"x"} ends empty, so every
         * lookup returns -1. loadFromSnapshot catches the RuntimeException thrown for a
         * NumberFormatException, and the load then yields null.
         */
        public void loadFromJson(String json) {

            if (json != null && !json.trim().equals("")) {
                try {
                    JSONObject obj = new JSONObject(json);
                    for (Iterator<String> iter = obj.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        int val = obj.getInt(key);
                        mData.put(key, val);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    mData.clear();
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    throw new RuntimeException("Save data has an invalid number in it: " + json, ex);
                }
            }
        }

        /**
         * Uses the platform default charset, the same one the byte-array constructor decodes with.
         */
        public byte[] toBytes() {
            return toString().getBytes();
        }

        @Override
        public String toString() {
            try {
                JSONObject obj = new JSONObject();

                // Key order follows the HashMap, so the JSON text may list keys in any order.
                for (String key : mData.keySet()) {
                    obj.put(key, mData.get(key));
                }

                return obj.toString();
            } catch (JSONException ex) {
                ex.printStackTrace();
                throw new RuntimeException("Error converting save data to JSON.", ex);
            }
        }

    }

    /**
     * Both the listener's ready flag and the helper's own signed-in state must hold; before init
     * or after a failed sign-in this returns false.
     */
    static boolean isConnected() {
        if (isReady && mGameHelper != null) {
            return mGameHelper.isSignedIn();
        }
		
        return false;
    }

}
