package com.minotia.logout_.controllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.structures.TWFriend;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Base of the event screens that can be shared. displayShareMenu shows ShareDialog, whose buttons
 * call the onShare methods here. Each finished share is reported to the back office with its
 * channel, and the event's share tags are stored.
 */
public class ShareableEvent extends TWEventViewController implements ShareCallback {

	private static final String TAG = "SHARE";
	/** Request code of the mail chooser that FriendsTextDialog opens. */
	static final int INVITE_REQUEST = 5555;
	static final int TWEET_LENGTH_LIMIT = 140;

	/** Set by FriendsTextDialog before the mail chooser starts. */
	public String emailToInvite;

	private ShareDialog shareDialog;
	private FriendsDialog friendsDialog;
	private FriendsTextDialog friendsTextDialog;
	private ArrayList<TWFriend> friends;
	private Twitter shareTwitter;
	private RequestToken shareRequestToken;

	/**************************************************************/
	/****************************MENU******************************/
	/**************************************************************/

	public void displayShareMenu() {
		shareDialog = new ShareDialog(this);
		shareDialog.setCanceledOnTouchOutside(false);
		shareDialog.show();
		// Sized after show(), on the shown window. The width leaves room for the Twitter login page.
		Window window = shareDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * The event's name, hashtag and the given link, in that order; empty parts are left out.
	 */
	private String shareText(String url) {
		StringBuilder text = new StringBuilder();
		String[] parts = { invokeEvent.name, invokeEvent.hashTag, url };
		for (String part : parts) {
			if (part != null && part.length() > 0) {
				if (text.length() > 0) text.append(" ");
				text.append(part);
			}
		}
		return text.toString();
	}

	/**
	 * Starts another app with the text to share. Returns false when that app isn't installed.
	 */
	private boolean sendTextToApp(String packageName, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setPackage(packageName);
		try {
			InterAppTionSDK.shouldPauseInteraction = false;
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, packageName + " not installed");
			return false;
		}
	}

	private void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**************************************************************/
	/**************************FACEBOOK****************************/
	/**************************************************************/

	public void onShareFacebook() {
		if (sendTextToApp("com.facebook.katana", shareText(InterAppTionSDK.getFacebookUrl())))
			onCompleteFacebook();
		else
			showMessage("Facebook no está instalado");
	}

	/**************************************************************/
	/**************************WHATSAPP****************************/
	/**************************************************************/

	public void onShareWhatsApp() {
		if (sendTextToApp("com.whatsapp", shareText(null)))
			onCompleteWhatsapp();
		else
			showMessage("WhatsApp no está instalado");
	}

	/**************************************************************/
	/**************************TWITTER*****************************/
	/**************************************************************/

	private SharedPreferences twitterPreferences() {
		return getApplicationContext().getSharedPreferences("MyPref", 0);
	}

	/**
	 * With a stored Twitter login the tweet goes at once. Otherwise the login page opens in the
	 * share dialog's web view, which hands the verifier to onOauthVerifier.
	 */
	public void onShareTwitter() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (twitterPreferences().getBoolean(Constants.PREF_KEY_TWITTER_LOGIN, false))
					postTweet();
				else
					requestTwitterLogin();
			}
		}).start();
	}

	public void onOauthVerifier(Uri uri) {
		final String verifier = uri.getQueryParameter("oauth_verifier");
		if (verifier == null || shareRequestToken == null) {
			showMessage("No se pudo conectar con Twitter");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AccessToken accessToken = shareTwitter.getOAuthAccessToken(shareRequestToken, verifier);
					SharedPreferences.Editor editor = twitterPreferences().edit();
					editor.putString(Constants.PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
					editor.putString(Constants.PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
					editor.putBoolean(Constants.PREF_KEY_TWITTER_LOGIN, true);
					editor.commit();
				} catch (TwitterException e) {
					Log.e(TAG, "Twitter access token: " + e.getMessage());
					showMessage("No se pudo conectar con Twitter");
					return;
				}
				postTweet();
			}
		}).start();
	}

	/** Runs off the UI thread. */
	private void requestTwitterLogin() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(Constants.TWITTER_CONSUMER_SECRET);
		shareTwitter = new TwitterFactory(builder.build()).getInstance();
		try {
			shareRequestToken = shareTwitter.getOAuthRequestToken(ShareDialog.TWITTER_CALLBACK_URL);
		} catch (TwitterException e) {
			Log.e(TAG, "Twitter request token: " + e.getMessage());
			showMessage("No se pudo conectar con Twitter");
			return;
		}
		shareDialog.loginTwitter(shareRequestToken.getAuthenticationURL());
	}

	/**
	 * Runs off the UI thread. A refused stored login is forgotten and the login page opens again.
	 */
	private void postTweet() {
		SharedPreferences preferences = twitterPreferences();
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY)
				.setOAuthConsumerSecret(Constants.TWITTER_CONSUMER_SECRET)
				.setOAuthAccessToken(preferences.getString(Constants.PREF_KEY_OAUTH_TOKEN, ""))
				.setOAuthAccessTokenSecret(preferences.getString(Constants.PREF_KEY_OAUTH_SECRET, ""));
		Twitter twitter = new TwitterFactory(builder.build()).getInstance();

		String tweet = shareText(InterAppTionSDK.getTwitterUrl());
		if (tweet.length() > TWEET_LENGTH_LIMIT) tweet = tweet.substring(0, TWEET_LENGTH_LIMIT);
		try {
			twitter.updateStatus(tweet);
		} catch (TwitterException e) {
			if (e.getErrorCode() == 187) {
				showMessage("El tweet ya ha sido publicado");
			} else {
				Log.e(TAG, "Twitter update: " + e.getMessage());
				preferences.edit().remove(Constants.PREF_KEY_OAUTH_TOKEN)
						.remove(Constants.PREF_KEY_OAUTH_SECRET)
						.remove(Constants.PREF_KEY_TWITTER_LOGIN).commit();
				requestTwitterLogin();
			}
			return;
		}
		showMessage("Tweet publicado correctamente");
		onCompleteTwitter();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (shareDialog != null) shareDialog.dismiss();
			}
		});
	}

	/**************************************************************/
	/***************************E-MAIL*****************************/
	/**************************************************************/

	/**
	 * Offers the user's friends from the back office; without any, the e-mail invitation.
	 */
	public void onShareEmail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<TWFriend> found = null;
				try {
					found = sdk.getFriends();
				} catch (RuntimeException e) {
					Log.e(TAG, "no friends list: " + e);
				}
				final ArrayList<TWFriend> result = found;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) return;
						if (result == null || result.isEmpty()) {
							displayFriendsTextDialog();
						} else {
							friends = result;
							friendsDialog = new FriendsDialog(ShareableEvent.this, friends);
							friendsDialog.show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The positions index the list FriendsDialog was given. The event goes to those friends through
	 * the socket.
	 */
	public void onSelectedFriends(ArrayList<Integer> positions) {
		final ArrayList<String> friendsIds = new ArrayList<String>();
		for (Integer position : positions)
			friendsIds.add(friends.get(position).userID);

		if (friendsDialog != null) friendsDialog.dismiss();

		new Thread(new Runnable() {
			@Override
			public void run() {
				sdk.easyShareInteraction(invokeEvent, friendsIds);
			}
		}).start();
		onCompleteEmail();
	}

	public void displayFriendsTextDialog() {
		friendsTextDialog = new FriendsTextDialog(this);
		friendsTextDialog.show();
	}

	/**
	 * Mail apps seldom answer RESULT_OK, so the invitation is sent whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INVITE_REQUEST && emailToInvite != null && emailToInvite.length() > 0) {
			InterAppTionSDK.inviteFriend(emailToInvite);
			onCompleteEmail();
		}
	}

	/**************************************************************/
	/***************************REPORTS****************************/
	/**************************************************************/

	private void reportShare(Constants.EventSharedType type) {
		InterAppTionSDK.eventDidShare(invokeEvent, type);
		if (invokeEvent.tagC != null && invokeEvent.tagC.length > 0)
			InterAppTionSDK.storeTags(invokeEvent.tagC, Constants.TagType.kTagTypeCompartido);
	}

	@Override
	public void onCompleteFacebook() {
		reportShare(Constants.EventSharedType.EventSharedTypeFacebook);
	}

	@Override
	public void onCompleteEmail() {
		reportShare(Constants.EventSharedType.EventSharedTypeMail);
	}

	@Override
	public void onCompleteWhatsapp() {
		reportShare(Constants.EventSharedType.EventSharedTypeWhatsapp);
	}

	@Override
	public void onCompleteTwitter() {
		reportShare(Constants.EventSharedType.EventSharedTypeTwitter);
	}

	@Override
	protected void onDestroy() {
		// The dialogs close with the screen, which Cancel and Back finish.
		if (shareDialog != null) shareDialog.dismiss();
		if (friendsDialog != null) friendsDialog.dismiss();
		if (friendsTextDialog != null) friendsTextDialog.dismiss();
		super.onDestroy();
	}
}
