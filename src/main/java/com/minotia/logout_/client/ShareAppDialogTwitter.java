/*
 * A send checks, on a background thread, whether a Twitter login is stored in the "MyPref"
 * preferences: with one it posts straight away, otherwise it fetches a request token and shows the
 * sign-in page in the dialog's web view. The callback URL is caught there, onOauthVerifier trades
 * the verifier for tokens, stores them and then posts. The same keys are written by the login
 * screen, so a Twitter login made there lets the first send post directly. Every outcome returns
 * to the UI thread through showResult.
 */
package com.minotia.logout_.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.minotia.logout_.Constants;
import com.minotia.logout_.R;
import com.minotia.logout_.modules.ModuleSocial;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * A tweet, prefilled with the given hashtag, that the user can complete and send. Without a
 * stored Twitter login it runs OAuth in its own web view first. Network calls run off the UI
 * thread.
 */
public class ShareAppDialogTwitter extends Dialog implements View.OnClickListener {
	private Activity activity;
	/**
	 * The text the tweet box starts with; the user may edit it before sending.
	 */
	private String hashtag;
	private EditText tweetText;
	private WebView loginView;

	/**
	 * Mode 0 is private; the application context keeps the preferences apart from the dialog's
	 * lifetime.
	 */
	private SharedPreferences mSharedPreferences;
	private Twitter twitter;
	private RequestToken requestToken;

	public ShareAppDialogTwitter(Activity context, String hashtag) {
		super(context);
		this.activity = context;
		this.hashtag = hashtag;
		mSharedPreferences = context.getApplicationContext().getSharedPreferences("MyPref", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.share_app_dialog_twitter);

		tweetText = (EditText) findViewById(R.id.shareTwitterText);
		tweetText.setText(hashtag);
		findViewById(R.id.shareTwitterSend).setOnClickListener(this);
		findViewById(R.id.shareTwitterCancel).setOnClickListener(this);

		loginView = (WebView) findViewById(R.id.shareTwitterLogin);
		loginView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Catching the callback URL stops the web view from loading it; the page is hidden
				// and the verifier goes on, possibly null when the URL lacks it.
				if (url.startsWith(ModuleSocial.TWITTER_CALLBACK_URL)) {
					loginView.setVisibility(View.GONE);
					onOauthVerifier(Uri.parse(url).getQueryParameter("oauth_verifier"));
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareTwitterSend:
			final String message = tweetText.getText().toString();
			// The limit counts Java chars; a longer text is refused before any network call.
			if (message.length() > ModuleSocial.TWITTER_LENGTH_LIMIT) {
				Toast.makeText(activity, "Tweet demasiado largo: " + message.length(), Toast.LENGTH_SHORT).show();
				return;
			}
			new Thread(new Runnable() {
				public void run() {
					// The preference check runs on the new thread together with the network work
					// it leads to.
					if (mSharedPreferences.getBoolean(Constants.PREF_KEY_TWITTER_LOGIN, false)) {
						postTweet(message);
					} else {
						loginToTwitter();
					}
				}
			}).start();
			break;
		case R.id.shareTwitterCancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * A fresh builder for each call, since postTweet adds the access token to its own copy.
	 */
	private ConfigurationBuilder consumer() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(Constants.TWITTER_CONSUMER_SECRET);
		return builder;
	}

	/**
	 * Called off the UI thread. The login page shows in this dialog's web view.
	 */
	private void loginToTwitter() {
		// The client and request token stay in fields for onOauthVerifier to use.
		twitter = new TwitterFactory(consumer().build()).getInstance();
		try {
			requestToken = twitter.getOAuthRequestToken(ModuleSocial.TWITTER_CALLBACK_URL);
		} catch (TwitterException e) {
			Log.d("Twitter Login Error", e.getMessage());
			showResult("No se pudo conectar con Twitter", false);
			return;
		}
		// Read off the UI thread; only loading the page is posted to it.
		final String url = requestToken.getAuthenticationURL();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				loginView.loadUrl(url);
				loginView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void onOauthVerifier(final String oauthVerifier) {
		// The text is read here, on the UI thread, before the thread starts, so the tweet holds
		// what the box shows when sign-in ends.
		final String message = tweetText.getText().toString();
		new Thread(new Runnable() {
			public void run() {
				try {
					AccessToken at = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
					SharedPreferences.Editor e = mSharedPreferences.edit();
					e.putString(Constants.PREF_KEY_OAUTH_TOKEN, at.getToken());
					e.putString(Constants.PREF_KEY_OAUTH_SECRET, at.getTokenSecret());
					e.putBoolean(Constants.PREF_KEY_TWITTER_LOGIN, true);
					e.commit();
				} catch (TwitterException e1) {
					Log.d("Twitter Login Error", e1.getMessage());
					showResult("No se pudo conectar con Twitter", false);
					return;
				}
				// Posting comes only after the tokens are committed, because postTweet reads them
				// back from the preferences.
				postTweet(message);
			}
		}).start();
	}

	/**
	 * Called off the UI thread, with the stored tokens. A rejected login is forgotten, so the next
	 * send asks for it again.
	 */
	private void postTweet(String message) {
		ConfigurationBuilder cb = consumer();
		// An empty default makes a missing token fail at Twitter and land in the catch below.
		cb.setOAuthAccessToken(mSharedPreferences.getString(Constants.PREF_KEY_OAUTH_TOKEN, ""));
		cb.setOAuthAccessTokenSecret(mSharedPreferences.getString(Constants.PREF_KEY_OAUTH_SECRET, ""));
		twitter = new TwitterFactory(cb.build()).getInstance();
		try {
			twitter4j.Status status = twitter.updateStatus(message);
			Log.d("Status", "> " + status.getText());
			showResult("Tweet publicado correctamente", true);
		} catch (TwitterException e) {
			// Error code 187 is reported as done: the dialog closes and the stored login is kept.
			if (e.getErrorCode() == 187) {
				showResult("El tweet ya ha sido publicado", true);
			} else {
				Log.d("Twitter Update Error", e.getMessage());
				// Any other failure removes all three keys, so the next send starts sign-in again.
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.remove(Constants.PREF_KEY_OAUTH_TOKEN);
				editor.remove(Constants.PREF_KEY_OAUTH_SECRET);
				editor.remove(Constants.PREF_KEY_TWITTER_LOGIN);
				editor.commit();
				showResult("No se pudo publicar el tweet", false);
			}
		}
	}

	/**
	 * Only results with close true dismiss the dialog; after a failure it stays open so the user
	 * can try again.
	 */
	private void showResult(final String text, final boolean close) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				if (close) {
					dismiss();
				}
			}
		});
	}
}
