/*
 * The screen's path is set once per creation: initialize the SDK, then either go on or show the
 * login views. Each login button wraps one SDK call in a LoginTask, whose result either moves on
 * or shows a message. Twitter runs in steps: onTwitter fetches a request token on a thread, the
 * web view shows the sign-in page, its callback URL is caught and onTwitterVerifier trades the
 * verifier for tokens, stores them in the "MyPref" preferences and registers the user. Facebook
 * opens its session, asks /me for the user and registers it.
 */
package com.minotia.logout_.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.minotia.logout_.AlertDialogManager;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.modules.ModuleSocial;
import com.minotia.logout_.structures.TWSimpleMessage;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Launcher. It initialises the SDK against the back office; a remembered user goes straight on,
 * anyone else gets the login screen. Every back-office call runs off the UI thread. It stays
 * under the next screens, so that a logout's CLEAR_TOP comes back to it.
 */
public class LoginMain extends Activity {

	/**
	 * Set in onCreate after initialize, since getInstance needs it to have run.
	 */
	private InterAppTionSDK sdk;
	private ProgressDialog progressDialog;

	/**
	 * These stay null when a remembered user goes straight on, as setLoginViews is then never
	 * called.
	 */
	private EditText nameText, emailText, passwordText;
	private WebView loginWebView;

	/**
	 * Written by the thread in onTwitter and read later by onTwitterVerifier, so the verifier step
	 * needs onTwitter to have run first.
	 */
	private Twitter twitter;
	private RequestToken requestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs on every creation of this screen, before any SDK call is made.
		InterAppTionSDK.initialize(this, ModulesActivity.SERVER_BASE, ModulesActivity.SERVER_PORT);
		sdk = InterAppTionSDK.getInstance(this);

		if (InterAppTionSDK.activeUser()) {
			goOn();
		} else {
			setLoginViews();
		}
	}

	private void setLoginViews() {
		setContentView(R.layout.login);
		nameText = (EditText) findViewById(R.id.loginName);
		emailText = (EditText) findViewById(R.id.loginEmail);
		passwordText = (EditText) findViewById(R.id.loginPassword);

		loginWebView = (WebView) findViewById(R.id.loginWebView);
		loginWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the web view from loading the callback URL; the page is
				// hidden and its verifier goes on, possibly null when the URL has no such
				// parameter.
				if (url.startsWith(ModuleSocial.TWITTER_CALLBACK_URL)) {
					loginWebView.setVisibility(View.GONE);
					onTwitterVerifier(Uri.parse(url).getQueryParameter("oauth_verifier"));
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The profile step comes first while the user has none.
	 */
	private void goOn() {
		// ProfileActivity is chosen only when the profile screen is enabled and the user has no
		// profile yet; in every other case ModulesActivity opens.
		Class<?> next = ProfileActivity.class;
		if (!Constants.PROFILE_SCREEN || sdk.hasUserProfile()) {
			next = ModulesActivity.class;
		}
		Intent intent = new Intent(this, next);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	// Login buttons
	//============================================================================================================================
	public void onLogin(View view) {
		// The email is trimmed but the password is not, so its spaces count.
		final String email = emailText.getText().toString().trim();
		final String password = passwordText.getText().toString();
		if (email.length() == 0 || password.length() == 0) {
			showMessage(getString(R.string.login_empty_fields));
			return;
		}
		// The thread-pool executor lets the call run without waiting behind other AsyncTasks in
		// the serial queue.
		new LoginTask() {
			@Override
			protected TWSimpleMessage doInBackground(Void... params) {
				return sdk.submitLoggedUserOnBackOfficeWithEmail(email, password);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void onRegister(View view) {
		final String name = nameText.getText().toString().trim();
		final String email = emailText.getText().toString().trim();
		final String password = passwordText.getText().toString();
		if (name.length() == 0 || email.length() == 0 || password.length() == 0) {
			showMessage(getString(R.string.login_empty_fields));
			return;
		}
		new LoginTask() {
			@Override
			protected TWSimpleMessage doInBackground(Void... params) {
				return sdk.registerNewUserOnBackOffice(name, email, password);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * No fields are read, so this works with empty inputs.
	 */
	public void onAnonymous(View view) {
		new LoginTask() {
			@Override
			protected TWSimpleMessage doInBackground(Void... params) {
				return sdk.submitWithNoneUserOnBackOffice();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * OAuth in this screen's own web view: the request token is a network call, so it is taken
	 * off the UI thread; the callback URL brings the verifier back to onTwitterVerifier.
	 */
	public void onTwitter(View view) {
		// The dialog goes up on the UI thread; the runnable below takes it down once the token
		// call ends either way.
		startDialog();
		new Thread(new Runnable() {
			public void run() {
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(Constants.TWITTER_CONSUMER_SECRET);
				// A new client per press replaces any earlier one, along with its request token.
				twitter = new TwitterFactory(builder.build()).getInstance();
				try {
					requestToken = twitter.getOAuthRequestToken(ModuleSocial.TWITTER_CALLBACK_URL);
				} catch (TwitterException e) {
					Log.d("LOGIN", "Twitter request token: " + e.getMessage());
					// A null token is how the failure reaches the UI runnable below.
					requestToken = null;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						stopDialog();
						if (requestToken == null) {
							showMessage(getString(R.string.login_twitter_error));
						} else {
							loginWebView.loadUrl(requestToken.getAuthenticationURL());
							loginWebView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}).start();
	}

	private void onTwitterVerifier(final String oauthVerifier) {
		new LoginTask() {
			@Override
			protected TWSimpleMessage doInBackground(Void... params) {
				// A failed exchange becomes a failed message, so LoginTask shows it instead of
				// going on.
				AccessToken accessToken;
				try {
					accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
				} catch (TwitterException e) {
					return new TWSimpleMessage(false, getString(R.string.login_twitter_error));
				}
				// The same keys that ModuleSocial reads and Module.logoutFromTwitter removes.
				SharedPreferences.Editor e = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
				// commit writes at once; that is acceptable here because this runs on the task's
				// background thread.
				e.putString(Constants.PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
				e.putString(Constants.PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
				e.putBoolean(Constants.PREF_KEY_TWITTER_LOGIN, true);
				e.commit();
				// The Twitter user id and screen name identify the user; the third value is left
				// empty.
				return sdk.registerTwitterUserOnBackOffice(String.valueOf(accessToken.getUserId()), accessToken.getScreenName(), "");
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Facebook's own session signs the user in; a closed one or an error is said and the app stays.
	 * Once one is open, /me gives the user to register.
	 */
	public void onFacebook(View view) {
		// Passing true lets the SDK show its sign-in UI; its answer comes back through
		// onActivityResult below.
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// The callback can fire for each state change; states that are neither open nor
				// closed, with no exception, do nothing.
				if (session.isOpened()) {
					requestFacebookUser(session);
				} else if (session.isClosed() || exception != null) {
					showMessage(getString(R.string.login_facebook_error));
				}
			}
		});
	}

	/** Facebook's sign-in page answers here; its session takes the answer. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		// Without this forwarding the session never learns the sign-in result and the callback
		// above is not reached.
		if (session != null) session.onActivityResult(this, requestCode, resultCode, data);
	}

	private void requestFacebookUser(Session session) {
		// Only the id, name and picture fields are asked for.
		Bundle parameters = new Bundle(1);
		parameters.putString("fields", "id,name,picture");
		Request request = new Request(session, "/me", parameters, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				// Either an error or a response without a graph object counts as a failed login.
				if (error != null || response.getGraphObject() == null) {
					showMessage(getString(R.string.login_facebook_error));
					return;
				}
				JSONObject me = response.getGraphObject().getInnerJSONObject();
				// optString gives "" for a missing field, so the register call gets no nulls.
				final String id = me.optString("id");
				final String name = me.optString("name");
				JSONObject picture = me.optJSONObject("picture");
				JSONObject pictureData = picture == null ? null : picture.optJSONObject("data");
				// The picture URL sits at picture.data.url; when either level is missing it
				// becomes "".
				final String pictureUrl = pictureData == null ? "" : pictureData.optString("url");
				new LoginTask() {
					@Override
					protected TWSimpleMessage doInBackground(Void... params) {
						return sdk.registerFacebookUserOnBackOffice(id, name, pictureUrl);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		// Runs the request in the background; onCompleted receives its answer.
		Request.executeBatchAsync(request);
	}

	//============================================================================================================================

	@Override
	public void onBackPressed() {
		// An open Twitter page is closed first.
		if (loginWebView != null && loginWebView.getVisibility() == View.VISIBLE) {
			// Back only hides the Twitter page, leaving the login screen in place.
			loginWebView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Runs one back-office call with the progress dialog up; success goes on, failure shows the
	 * message that the SDK answered.
	 */
	private abstract class LoginTask extends AsyncTask<Void, Void, TWSimpleMessage> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the back-office call starts.
			startDialog();
		}

		@Override
		protected void onPostExecute(TWSimpleMessage message) {
			stopDialog();
			// doInBackground must return a message, since success is read from it without a null
			// check.
			if (message.success) {
				goOn();
			} else {
				showMessage(message.message);
			}
		}
	}

	/**
	 * Posted to the UI thread, so callbacks and background code can call it.
	 */
	private void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(LoginMain.this, getString(R.string.warning), message, null);
			}
		});
	}

	private void startDialog() {
		// Dismissing first keeps one dialog at most, as the field is replaced by the new one.
		stopDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.login_connecting));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void stopDialog() {
		// The isShowing check makes repeated calls harmless, for example after a failed Twitter
		// token.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
