/*
 * Connects the game's native layer to the Facebook SDK for login, link and Open Graph sharing,
 * game requests and Graph queries, and also to email and tweet share intents. Most public entry
 * points first read localized text through JNI on the GL thread, then post SDK and UI work to the
 * activity handler, and results go back to native code through runOnGLThread. onCreate must run
 * first, because it builds the callback manager and dialogs that later calls and onActivityResult
 * depend on. Static fields record which login follow-up or dialog is pending, so the asynchronous
 * callbacks know how to continue. Once a profile is fetched, the Graph calls run in a chain:
 * profile, scores, incoming requests, then invitable friends.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.rlg.guesstheemoji.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialShareHandler {

	/**
	 * When true, the next accepted incoming game request also opens the native messages window.
	 * The flag is then cleared, so it fires once per setting.
	 */
	public static boolean SHOW_SOCIAL_MENU = false;
	/**
	 * Selects which follow-up the login success callback runs, using one of the FACEBOOK_REQUEST_*
	 * codes. 0 means none, and the value is reset after each successful login.
	 */
	public static int fbLoginRequest = 0;
	/**
	 * Set once the tweet intent has started. onResume consumes it, so any return to the activity
	 * after launching the tweet screen counts as a completed tweet.
	 */
	public static boolean restoreWithTweetSuccess = false;

	/**
	 * Dialog kinds stored in mDialogRequest. Only SEND and REQ are logged and reported when the
	 * request dialog succeeds; INVITE results are ignored.
	 */
	static final int FB_DIALOG_SEND = 4;
	static final int FB_DIALOG_REQ = 5;
	static final int FB_DIALOG_INVITE = 6;
	/**
	 * Login follow-up codes stored in fbLoginRequest before a login is started.
	 */
	public static int FACEBOOK_REQUEST_INVITE = 1;
	public static int FACEBOOK_REQUEST_ME = 2;
	public static int FACEBOOK_REQUEST_PUBLISH = 3;

	public static String NAMESPACE = "guesstheemoji";
	public static String FB_APP_NAME = "Guess The Emoji";
	public static String ICON_URL = "https://images.example/1024x500.png";
	public static String APP_DESCRIPTION = "Are you ready for a guessing game like none other?! Guess The Emoji - Emoji Pops will entertain you for hours! Our new kid and family friendly game "
			+ "tests your logic and reasoning skills to solve simple (and sometimes hard!) Emoji Puzzles!";

	/**
	 * These type strings are built once, when the class initializes, from NAMESPACE's value at
	 * that moment. Reassigning the public NAMESPACE later does not change them.
	 */
	private static final String LEVEL_OBJECT_TYPE = NAMESPACE + ":level";
	private static final String LEVEL_COMPLETE_ACTION_TYPE = NAMESPACE + ":complete";

	private static final String HINT_OBJECT_TYPE = NAMESPACE + ":hint";
	private static final String HINT_USED_ACTION_TYPE = NAMESPACE + ":use";

	/**
	 * Creates the callback manager, registers the login and game-request callbacks, and builds
	 * both dialogs. This must run before any method that shows a dialog or forwards activity
	 * results.
	 */
	public static void onCreate(Bundle savedInstanceState) {

		restoreWithTweetSuccess = false;

		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						// The codes are distinct, so at most one of these three independent checks
						// matches.
						if (fbLoginRequest == FACEBOOK_REQUEST_INVITE) {
							startInvite();
						}

						if (fbLoginRequest == FACEBOOK_REQUEST_ME) {
							requestMe(true);
						}

						if (fbLoginRequest == FACEBOOK_REQUEST_PUBLISH) {
							requestMe(false);
						}

						// Native code is notified of login success after 1.5 s. This happens
						// whatever follow-up code was set, including 0.
						GameActivity.getHandler().postDelayed(new Runnable() {

							@Override
							public void run() {

								GameActivity.getInstance().runOnGLThread(
										new Runnable() {

											@Override
											public void run() {
												JNI.invokeFBLoginSuccess();
											}
										});
							}
						}, 1500);
						// Cleared so a later login started without a follow-up code runs none of
						// the branches above.
						fbLoginRequest = 0;
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {
					}
				});

		// Both dialogs are bound to the activity instance that exists when onCreate runs.
		shareDialog = new ShareDialog(GameActivity.getInstance());
		requestDialog = new GameRequestDialog(GameActivity.getInstance());
		requestDialog.registerCallback(callbackManager,
				new FacebookCallback<GameRequestDialog.Result>() {
					public void onSuccess(GameRequestDialog.Result result) {

						// mLastRequestedIds still holds the colon-separated id string given to
						// sendCoins or requestCoins, and it is passed back to native code
						// unchanged.
						if (mDialogRequest == FB_DIALOG_SEND
								|| mDialogRequest == FB_DIALOG_REQ) {
							AppEventsLogger logger = AppEventsLogger
									.newLogger(GameActivity.getInstance());

							if (mDialogRequest == FB_DIALOG_REQ) {
								logger.logEvent("REQUEST COINS");
							} else {
								logger.logEvent("SEND COINS");
							}

							GameActivity.getInstance().runOnGLThread(
									new Runnable() {

										@Override
										public void run() {
											// The first argument is true for a coin send and false
											// for a coin request.
											JNI.handleRequestCompletedToAll(
													mDialogRequest == FB_DIALOG_SEND,
													mLastRequestedIds);
										}
									});
						}
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
					}
				});

		fbLoginRequest = 0;
	}

	/**
	 * Null until onCreate runs. onActivityResult catches the resulting exception if results arrive
	 * earlier.
	 */
	private static CallbackManager callbackManager;

	static ShareDialog shareDialog;
	static GameRequestDialog requestDialog;

	/**
	 * Uses the App Invite dialog when the SDK can show it. Otherwise it falls back to a game
	 * request dialog, but only with a valid token. With no token or an expired one, it logs in
	 * with public_profile and sets FACEBOOK_REQUEST_INVITE, so the login callback calls
	 * startInvite again.
	 */
	public static void startInvite() {
		GameActivity.getInstance().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				final String message = JNI
						.getLocalizedString("invite_message");
				GameActivity.getHandler().post(new Runnable() {
					public void run() {
						if (AppInviteDialog.canShow()) {
							AppInviteContent content = new AppInviteContent.Builder()
									.setApplinkUrl(
											"https://fb.me/YOUR_APP_LINK_ID")
									.setPreviewImageUrl(ICON_URL).build();
							AppInviteDialog.show(GameActivity.getInstance(),
									content);
						} else {
							AccessToken accessToken = AccessToken
									.getCurrentAccessToken();
							if (accessToken == null
									|| accessToken.isExpired()) {
								fbLoginRequest = FACEBOOK_REQUEST_INVITE;
								LoginManager.getInstance()
										.logInWithReadPermissions(
												GameActivity.getInstance(),
												Arrays.asList("public_profile"));

							} else {
								GameRequestContent content = new GameRequestContent.Builder()
										.setMessage(message).build();
								requestDialog.show(content);

							}
						}
					}
				});

			}
		});
	}

	/**
	 * Does nothing unless a valid token holds publish_actions. Hint codes map to titles: 1 gives
	 * "Expose A Letter", 2 "Remove Letters" and 4 "Ask Facebook". Any other value, such as 3,
	 * keeps "Solve The Question".
	 */
	public static void openGraphhintUsed(final int hint) {
		GameActivity.getHandler().post(new Runnable() {
			public void run() {

				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if (accessToken != null && !accessToken.isExpired()
						&& accessToken.getPermissions()
								.contains("publish_actions")) {

					String hintTitle = "Solve The Question";
					if (hint == 1) {
						hintTitle = "Expose A Letter";
					} else if (hint == 2) {
						hintTitle = "Remove Letters";
					} else if (hint == 4) {
						hintTitle = "Ask Facebook";
					}

					// The object is stored under the key "hint", which is also the preview
					// property name set on the content, so both strings must match.
					ShareOpenGraphObject hintObject = new ShareOpenGraphObject.Builder()
							.putString("og:type", HINT_OBJECT_TYPE)
							.putString("og:title", hintTitle)
							.putString(
									"og:url",
									"https://www.facebook.com/appcenter/"
											+ NAMESPACE)
							.putString("og:image", "https://images.example/1024x500.png")
							.putString(
									"og:description",
									"I just used a hint on " + FB_APP_NAME
											+ " game!").build();

					// Create an action
					ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
							.setActionType(HINT_USED_ACTION_TYPE).putObject(
									"hint", hintObject).build();

					// Create the content
					ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
							.setPreviewPropertyName("hint").setAction(action)
							.build();

					// Share the content
					ShareApi.share(content, null);
				}
			}
		});
	}

	/**
	 * Requires a valid token with publish_actions, like openGraphhintUsed. Otherwise nothing is
	 * shared.
	 */
	public static void openGraphLevelComplete(final int level) {

		GameActivity.getHandler().post(new Runnable() {
			public void run() {

				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if (accessToken != null && !accessToken.isExpired()
						&& accessToken.getPermissions()
								.contains("publish_actions")) {

					// Integer division truncates, so level 37 gives "Level 3" and level 9 gives
					// "Level 0".
					int lastCompletedLevel = level / 10;

					ShareOpenGraphObject levelObject = new ShareOpenGraphObject.Builder()
							.putString("og:type", LEVEL_OBJECT_TYPE)
							.putString("og:title",
									"Level " + lastCompletedLevel)
							.putString(
									"og:url",
									"https://www.facebook.com/appcenter/"
											+ NAMESPACE)
							.putString("og:image", "https://images.example/1024x500.png")
							.putString(
									"og:description",
									"I've gained another level in "
											+ FB_APP_NAME
											+ " game! Can you beat my score?")
							.build();

					// Create an action
					ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
							.setActionType(LEVEL_COMPLETE_ACTION_TYPE)
							.putObject("level", levelObject).build();

					// Create the content
					ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
							.setPreviewPropertyName("level").setAction(action)
							.build();

					// Share the content
					ShareApi.share(content, null);
				}
			}
		});
	}

	/**
	 * A pending tweet is reported once: after 1 s, achievement 9 is completed and native code is
	 * told the tweet finished. Every resume also refreshes the profile after 0.5 s through
	 * requestMe(false), which never shows login UI.
	 */
	public static void onResume() {

		if (restoreWithTweetSuccess) {
			// Cleared before posting, so a second resume does not report the same tweet again.
			restoreWithTweetSuccess = false;
			GameActivity.getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					JNI.JNICompleteAchievement(9);

					GameActivity.getInstance().runOnGLThread(new Runnable() {

						@Override
						public void run() {
							JNI.handleTweetComplete();
						}
					});

				}
			}, 1000);
		}

		GameActivity.getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				requestMe(false);
			}
		}, 500);

	}

	/**
	 * The dialog is shown after a 300 ms delay. It is skipped silently when the SDK cannot show
	 * link content, and the link comes from the share_link string resource.
	 */
	public static void shareFBHome() {

		GameActivity.getInstance().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				final String shareMessage = JNI
						.getLocalizedString("share_message");

				GameActivity.getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (ShareDialog.canShow(ShareLinkContent.class)) {
							ShareLinkContent linkContent = new ShareLinkContent.Builder()
									.setContentTitle(shareMessage)
									.setContentDescription(APP_DESCRIPTION)
									.setContentUrl(
											Uri.parse(GameActivity
													.getInstance()
													.getString(R.string.share_link)))
									.setImageUrl(Uri.parse(ICON_URL)).build();

							shareDialog.show(linkContent);
						}
					}
				}, 300);

			}
		});

	}

	/**
	 * Sends an implicit ACTION_SEND intent with text of the form "message link", joined by one
	 * space. Any app that accepts plain text may handle it, because no target is set.
	 */
	public static void shareEmail() {

		GameActivity.getInstance().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				final String shareMessage = JNI
						.getLocalizedString("share_message");

				GameActivity.getHandler().post(new Runnable() {

					@Override
					public void run() {
						Context c = GameActivity.getInstance();
						String message = shareMessage
								+ " "
								+ c.getString(R.string.share_link);
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, message);
						sendIntent.setType("text/plain");
						c.startActivity(sendIntent);
					}
				});
			}
		});
	}

	/**
	 * Opens a tweet web-intent URL. If an installed activity whose class name contains the Twitter
	 * app package can handle it, the intent is pinned to the first such match. Otherwise the
	 * system resolves it, for example to a browser. Any exception is printed, and the success flag
	 * stays unset.
	 */
	public static void tweet() {

		GameActivity.getInstance().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				final String shareMessage = JNI
						.getLocalizedString("share_message");
				final GameActivity activity = GameActivity.getInstance();
				GameActivity.getHandler().postDelayed(new Runnable() {
					public void run() {
						try {
							Intent shareIntent = new Intent(
									Intent.ACTION_VIEW);

							// Uri.encode percent-encodes both values, so a message like "a b&c"
							// becomes "a%20b%26c" and cannot break the query string.
							String urlString = String
									.format("https://twitter.com/intent/tweet?via=examplestudio&text=%s&url=%s",
											Uri.encode(shareMessage),
											Uri.encode(activity.getString(R.string.share_link)));

							shareIntent.setData(Uri.parse(urlString));

							final PackageManager pm = activity.getPackageManager();
							final List<ResolveInfo> lract = pm
									.queryIntentActivities(shareIntent, 0);

							// Prefer the Twitter app when it can handle the intent
							final int len = lract.size();
							for (int i = 0; i < len; i++) {
								final ResolveInfo info = lract.get(i);
								if (info.activityInfo.name.contains(
										"com.twitter.android")) {
									shareIntent.setClassName(
											info.activityInfo.packageName,
											info.activityInfo.name);
									break;
								}
							}

							activity.startActivity(shareIntent);

							// Reached only when startActivity did not throw.
							restoreWithTweetSuccess = true;

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 300);

			}
		});

	}

	/**
	 * The activity must forward its results here, or login and dialog callbacks never fire.
	 * Exceptions, including the one thrown when onCreate has not run, are printed and swallowed.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		try {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The colon-separated recipient string from the most recent sendCoins or requestCoins call.
	 */
	static String mLastRequestedIds;

	/**
	 * Valid means non-null and not expired; permissions are not checked.
	 */
	public static boolean isFBConnected() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && !accessToken.isExpired()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only for a valid token that also holds publish_actions.
	 */
	public static boolean isFBConnectedWithPublish() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && !accessToken.isExpired()) {
			return accessToken.getPermissions().contains("publish_actions");
		}
		return false;
	}

	/**
	 * With a valid token holding user_friends, native code is told login succeeded. Then either a
	 * publish login starts (when loginUi is true and publish_actions is missing), or id and name
	 * are fetched. Without a valid token or user_friends, a read login starts only when loginUi is
	 * true. The login callback later calls requestMe again according to the code set here.
	 */
	public static void requestMe(final boolean loginUi) {
		GameActivity.getHandler().post(new Runnable() {
			public void run() {
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if (accessToken != null && !accessToken.isExpired()
						&& accessToken.getPermissions().contains("user_friends")) {

					// fb logged in already
					GameActivity.getInstance().runOnGLThread(new Runnable() {

						@Override
						public void run() {
							JNI.invokeFBLoginSuccess();
						}
					});

					if (loginUi
							&& !accessToken.getPermissions().contains(
									"publish_actions")) {
						// Once the publish login succeeds, the callback calls requestMe(false),
						// which skips this branch and fetches the profile.
						fbLoginRequest = FACEBOOK_REQUEST_PUBLISH;
						LoginManager.getInstance().logInWithPublishPermissions(
								GameActivity.getInstance(),
								Arrays.asList("publish_actions"));
					} else {
						GraphRequest request = GraphRequest.newMeRequest(
								accessToken,
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject object,
											GraphResponse response) {
										// A Graph error or an empty body ends the chain silently.
										// A missing "id" or "name" throws JSONException, so native
										// code is not updated and getFBScores is not called.
										if (response != null
												&& response.getError() == null) {
											JSONObject jsonObject = response
													.getJSONObject();
											if (jsonObject != null) {
												try {
													final String fbId = jsonObject
															.getString("id");
													final String name = jsonObject
															.getString("name");

													GameActivity.getInstance()
															.runOnGLThread(
																	new Runnable() {

																		@Override
																		public void run() {
																			JNI.handleSaveFBAccount(
																					fbId,
																					name);
																		}
																	});

													// Starts the chain: scores, then incoming requests,
													// then friends.
													getFBScores();

												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									}
								});

						Bundle parameters = new Bundle();
						// Asks only for the two fields read above.
						parameters.putString("fields", "id,name");
						request.setParameters(parameters);
						request.executeAsync();
					}

				} else {

					if (loginUi) {
						fbLoginRequest = FACEBOOK_REQUEST_ME;
						LoginManager.getInstance().logInWithReadPermissions(
								GameActivity.getInstance(),
								Arrays.asList("public_profile,user_friends"));

					}
				}
			}
		});
	}

	/**
	 * Flattens each score entry into id, name and score, where score defaults to 0. For example,
	 * {"user":{"name":"A","id":"1"}} becomes {"id":"1","name":"A","score":0}. Only after the whole
	 * list parses is it passed to native code and queryGameRequests called. A parse failure skips
	 * both.
	 */
	public static void getFBScores() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null && !accessToken.isExpired()) {

			GraphRequest request = GraphRequest.newGraphPathRequest(
					accessToken, "/YOUR_FB_APP_ID/scores",
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {

							if (response != null && response.getError() == null) {

								// The array is built here and only turned into a string inside the
								// GL-thread runnable.
								final JSONArray newArray = new JSONArray();

								try {
									JSONArray array = response.getJSONObject()
											.getJSONArray("data");

									final int size = array.length();
									for (int x = 0; x < size; ++x) {

										JSONObject object = array
												.getJSONObject(x);
										String name = object.getJSONObject(
												"user").getString("name");
										String fbId = object.getJSONObject(
												"user").getString("id");
										int score = 0;
										if (object.has("score")) {
											score = object.getInt("score");
										}
										JSONObject newObject = new JSONObject();
										newObject.put("id", fbId);
										newObject.put("name", name);
										newObject.put("score", score);
										newArray.put(newObject);
									}

									GameActivity.getInstance().runOnGLThread(
											new Runnable() {

												@Override
												public void run() {
													JNI.handleScoreDownloaded(newArray
															.toString());
												}
											});

									queryGameRequests();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					});
			request.executeAsync();
		}
	}

	/**
	 * Passes each incoming request's id, sender and data string to processGameRequest. getFriends
	 * runs after the try block, so it still runs when parsing fails, but not when the response
	 * carries an error.
	 */
	public static void queryGameRequests() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null && !accessToken.isExpired()) {

			GraphRequest request = GraphRequest.newGraphPathRequest(
					accessToken, "me/apprequests",
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {

							if (response != null && response.getError() == null) {

								try {
									JSONArray array = response.getJSONObject()
											.getJSONArray("data");

									final int size = array.length();
									for (int x = 0; x < size; ++x) {

										JSONObject object = array
												.getJSONObject(x);
										String name = object.getJSONObject(
												"from").getString("name");
										String fbId = object.getJSONObject(
												"from").getString("id");

										String data = object.getString("data");
										final String requestId = object
												.getString("id");

										processGameRequest(requestId, fbId,
												name, data);

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								getFriends();
							}
						}
					});
			request.executeAsync();

		}
	}

	/**
	 * Asks for at most 7 invitable friends with 100x100 pictures, and passes the raw "data" array
	 * to native code as a JSON string.
	 */
	public static void getFriends() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null && !accessToken.isExpired()) {

			GraphRequest request = GraphRequest.newGraphPathRequest(
					accessToken, "/me/invitable_friends",
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							if (response != null && response.getError() == null) {
								try {
									JSONArray array = response.getJSONObject()
											.getJSONArray("data");
									
									GameActivity.getInstance().runOnGLThread(
											new Runnable() {
												
												@Override
												public void run() {
													JNI.handleFriendsDownloaded(array
															.toString());
												}
											});

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});

			Bundle parameters = new Bundle();
			parameters.putInt("limit", 7);
			parameters.putString("fields", "id,name,picture.width(100).height(100)");
			request.setParameters(parameters);
			request.executeAsync();
		}
	}

	/**
	 * Accepts data equal, ignoring case, to "free_coins" or "request_coins", or containing "ask"
	 * or "solved", which is case-sensitive. For example, "ask_12" is accepted but "ASK" is not.
	 * Accepted requests go to native code and are deleted. Others are left in place, so later
	 * queries return them again.
	 */
	public static void processGameRequest(final String requestId,
			final String fbId, final String name, final String data) {
		if (!TextUtils.isEmpty(data)
				&& (data.equalsIgnoreCase("free_coins") || data.contains("ask")
						|| data.contains("solved") || data
						.equalsIgnoreCase("request_coins"))) {
			GameActivity.getInstance().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					JNI.handleRecieveFBRequest(requestId, fbId, name, data);
				}
			});
			if (SHOW_SOCIAL_MENU) {
				SHOW_SOCIAL_MENU = false;
				GameActivity.getInstance().runOnGLThread(new Runnable() {

					@Override
					public void run() {
						JNI.handleShowMessagesWindow();
					}
				});
			}

			// Deleting the request keeps the next queryGameRequests call from handing it to native
			// code a second time.
			deleteGameRequest(requestId);

		}

	}

	/**
	 * Deletes the request asynchronously if a valid token exists. The result, including any error,
	 * is ignored.
	 */
	public static void deleteGameRequest(String requestId) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null && !accessToken.isExpired()) {

			GraphRequest request = GraphRequest.newDeleteObjectRequest(
					accessToken, requestId, new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
							if (response != null
									&& response.getError() != null) {
							}
						}
					});

			request.executeAsync();
		}

	}

	/**
	 * Posts pos as the user's score and ignores the response. Unlike the other Graph calls, it
	 * does not check the token first.
	 */
	public static void updateFBLeaderboard(final int pos) {
		GameActivity.getHandler().post(new Runnable() {
			public void run() {
				AccessToken accessToken = AccessToken.getCurrentAccessToken();

				GraphRequest request = GraphRequest.newPostRequest(accessToken,
						"/me/scores", null, new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse response) {
							}
						});

				Bundle parameters = new Bundle();
				parameters.putInt("score", pos);
				request.setParameters(parameters);
				request.executeAsync();
			}
		});
	}

	/**
	 * Set before a request dialog is shown and read by the request dialog's success callback.
	 */
	static int mDialogRequest = 0;

	/**
	 * fbId may list several recipients separated by colons, so "1:2:3" targets three ids. The
	 * request carries "free_coins", which processGameRequest accepts on the receiving side.
	 */
	public static void sendCoins(final String fbId, int quantity) {

		GameActivity.getInstance().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				final String title = JNI.getLocalizedString("send_title");
				final String message = JNI.getLocalizedString("send_message");

				GameActivity.getHandler().post(new Runnable() {

					@Override
					public void run() {
						// Both fields are set before the dialog opens, so the success callback
						// reports the right kind and ids.
						mDialogRequest = FB_DIALOG_SEND;
						mLastRequestedIds = fbId;
						
						// Only a multi-recipient send, which is any id string with a colon,
						// schedules the reminder.
						if (fbId.contains(":")) {
							scheduleLocalNotification();
						}
						
						List<String> recipients = Arrays.asList(fbId
								.split(":"));
						GameRequestContent content = new GameRequestContent.Builder()
								.setMessage(message).setData("free_coins")
								.setTitle(title).setRecipients(recipients)
								.build();
						requestDialog.show(content);
					}
				});
			}
		});
	}
	
	/**
	 * Fires LocalPushReceiver with id "send-coins-all" once 24*60*60*1000 = 86,400,000 ms of
	 * elapsed time have passed. ELAPSED_REALTIME does not wake the device. Each call uses the same
	 * request code and intent, so a later call replaces the pending alarm instead of adding
	 * another.
	 */
	public static void scheduleLocalNotification() {

		AlarmManager alarmManager = (AlarmManager) GameActivity.getInstance()
				.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(GameActivity.getInstance(),
				LocalPushReceiver.class);
		i.putExtra("id", "send-coins-all");
		PendingIntent pi = PendingIntent.getBroadcast(
				GameActivity.getInstance(), 1, i, 0);

		// Set Delay here
		alarmManager.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 24 * 60 * 60 * 1000, pi);
	}

	/**
	 * Same recipient splitting as sendCoins, with "request_coins" as the data and no reminder. The
	 * success callback reports it with false as the send flag.
	 */
	public static void requestCoins(final String fbId) {
		GameActivity.getInstance().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				final String title = JNI.getLocalizedString("request_title");
				final String message = JNI.getLocalizedString("request_message");

				GameActivity.getHandler().post(new Runnable() {

					@Override
					public void run() {

						List<String> recipients = Arrays.asList(fbId
								.split(":"));
						
						mLastRequestedIds = fbId;
						mDialogRequest = FB_DIALOG_REQ;
						GameRequestContent content = new GameRequestContent.Builder()
								.setMessage(message).setData("request_coins")
								.setTitle(title).setRecipients(recipients)
								.build();
						requestDialog.show(content);
					}
				});
			}
		});
	}

	/**
	 * The GL-thread hop does no work here. It only leads to the handler post, which runs
	 * askFriendsOnMessenger with false.
	 */
	public static void askFriends(final int pos, final int language) {
		GameActivity.getInstance().runOnGLThread(new Runnable() {

			@Override
			public void run() {

				GameActivity.getHandler().post(new Runnable() {

					@Override
					public void run() {
						GameActivity.getInstance().askFriendsOnMessenger(pos,
								language, false);

					}
				});
			}
		});
	}

	/**
	 * Same path as askFriends, but askFriendsOnMessenger receives true.
	 */
	public static void solvePuzzle(final int pos, final String starterId, final int language) {
		GameActivity.getInstance().runOnGLThread(new Runnable() {

			@Override
			public void run() {

				GameActivity.getHandler().post(new Runnable() {

					@Override
					public void run() {
						GameActivity.getInstance().askFriendsOnMessenger(pos,
								language, true);

					}
				});
			}
		});
	}

	/**
	 * Setting FB_DIALOG_INVITE makes the request dialog's success callback skip logging and
	 * reporting. mLastRequestedIds is left unchanged, and the request carries no data string.
	 */
	public static void inviteFriend(final String id) {
		GameActivity.getInstance().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				final String message = JNI.getLocalizedString("invite_message");

				GameActivity.getHandler().post(new Runnable() {

					@Override
					public void run() {

						List<String> recipients = Arrays.asList(id
								.split(":"));

						mDialogRequest = FB_DIALOG_INVITE;
						
						GameRequestContent content = new GameRequestContent.Builder()
								.setMessage(message).setRecipients(recipients)
								.build();
						requestDialog.show(content);
					}
				});
			}
		});
	}

}
