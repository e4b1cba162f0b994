/*
 * Shows recent Twitter search results for the comma-separated terms passed in the "hashtag" intent
 * extra and lets the user post a message with those terms appended. On start and on
 * pull-to-refresh, refreshTweets checks a login flag in shared preferences. Without it,
 * loginToTwitter runs on a new thread and opens WebActivity. onActivityResult then trades the
 * verifier for an access token, stores it and fetches tweets. GetTweets rebuilds the client from
 * the stored token, searches, and passes the resulting list to ModuleSocialAdapter through the
 * tweets field. updateTwitterStatus posts through the same twitter field, so posting relies on a
 * login or fetch having set it.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ActionBarUtils;
import com.minotia.logout_.client.ModulesActivity;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

@SuppressLint("NewApi")
public class ModuleSocial extends Module {
    // Constants
    public static final String TWITTER_CALLBACK_URL = "oauth://interapption";
    /**
     * Key under which WebActivity's result intent carries the OAuth verifier read in
     * onActivityResult.
     */
    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    /**
     * Limit used both by the live counter and by the final length check in postTwitterMessage.
     */
    public static final int TWITTER_LENGTH_LIMIT = 140;

    /**
     * Holds oauth_token, oauth_token_secret and isTwitterLogedIn in the "MyPref" file; assigned in
     * onCreate, so every method that reads it needs onCreate to have run.
     */
    public static SharedPreferences mSharedPreferences;

    private ListView listView;
    private ProgressDialog progressDialog;

    public boolean pendingOperation = false;
    /**
     * Comma-separated search terms: shown as the title, appended to every post, and split into an
     * OR query by composeQuery.
     */
    String hashtags;

    private EditText tweetTextBox;
    private TextView tweetCharacterCount;
		
	/*  Twitter variables */
    RequestToken requestToken;
    /**
     * Replaced by loginToTwitter with a consumer-only client and by initializeTwitter with one
     * that carries the stored access token; both the search task and the post task use it.
     */
    Twitter twitter;
    ModuleSocialAdapter adapter;
    /**
     * Only the first fetch shows the progress dialog; GetTweets.onPostExecute clears the flag.
     */
    private boolean firstTime = true;

    /**
     * The adapter starts with this list. GetTweets replaces the field itself rather than its
     * contents, so updateAdapterData must hand the new list to the adapter.
     */
    List<Status> tweets = new ArrayList<Status>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_social);

        ActionBarUtils.setDefaultBackground(this);

        ActionBar action = getSupportActionBar();
        ActionBarUtils.setActionBar(this, action, true);

        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", 0);
        hashtags = getIntent().getStringExtra("hashtag");

        listView = (ListView) findViewById(android.R.id.list);
        adapter = new ModuleSocialAdapter(this, tweets);
        listView.setAdapter(adapter);

        // Must follow the hashtags assignment, because setLayoutElements reads hashtags.
        setLayoutElements();

        refreshTweets();

        ((PullToRefreshListView)listView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTweets();
            }
        });
    }

    private void setLayoutElements() {
        final TextView tweetsTitle = (TextView) findViewById(R.id.tweetsTitle);
        tweetsTitle.setText(hashtags);

        tweetCharacterCount = (TextView)findViewById(R.id.tweetCharacterCount);
        // The initial count subtracts only the hashtags, while the watcher also subtracts 1 for
        // the joining space. With 10-character hashtags the label starts at 130 and shows 128
        // after one typed character.
        int charactersCount = TWITTER_LENGTH_LIMIT - hashtags.length();
        tweetCharacterCount.setText(String.valueOf(charactersCount));
        tweetTextBox = (EditText)findViewById(R.id.tweetTextBox);

        TextWatcher textEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Counts typed text + one space + hashtags against 140. For example, 20 typed
                // characters with 10-character hashtags give 140-10-1-20 = 109.
                int charactersCount = TWITTER_LENGTH_LIMIT - hashtags.length() - 1 - s.length();
                tweetCharacterCount.setText(String.valueOf(charactersCount));
                // A negative count turns red, and the send button refuses to post while it stays
                // negative.
                if (charactersCount < 0) {
                    tweetCharacterCount.setTextColor(getResources().getColor(R.color.red));
                } else {
                    tweetCharacterCount.setTextColor(getResources().getColor(android.R.color.black));
                }
            }

            public void afterTextChanged(Editable s)
            {
            }
        };
        tweetTextBox.addTextChangedListener(textEditorWatcher);

        Button tweetSendButton = (Button)findViewById(R.id.tweetSendButton);
        tweetSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the remaining count back from the label instead of recomputing it.
                int charactersLeft = Integer.valueOf(tweetCharacterCount.getText().toString());
                if (charactersLeft >= 0) {
                    // A non-negative label means text + 1 + hashtags fits in 140, so the length
                    // check in postTwitterMessage passes for text typed here.
                    String tweetMessage = tweetTextBox.getText().toString() + " " + hashtags;
                    postTwitterMessage(tweetMessage);
                    // The refresh starts at once, on the same pool as the post, so the reloaded
                    // list may not include the new tweet yet.
                    refreshTweets();
                } else {
                    Toast.makeText(ModuleSocial.this, "Tweet demasiado largo: " + charactersLeft, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getTweetsByAsyncTask(){
        // Only args[0] reaches getTweets, which ignores its parameter; composeQuery splits
        // hashtags again itself.
        String[] hashtagsArray = hashtags.split(",");
        AsyncTask<String, Void, List<Status>> my_task = new GetTweets();
        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets this
        // fetch run alongside a post.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
            my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hashtagsArray);
        }else{
            my_task.execute(hashtagsArray);
        }
    }

    private void postTwitterMessage(String tweetMessage) {
        if(tweetMessage.length() <= TWITTER_LENGTH_LIMIT) {
            AsyncTask<String, Void, Void> my_task = new updateTwitterStatus();
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
                my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tweetMessage);
            } else{
                my_task.execute(tweetMessage);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Message too long (" + tweetMessage.length() + ")", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Cleared before finishing, the same way loginToTwitter clears it before leaving for
        // WebActivity.
        InterAppTionSDK.shouldPauseInteraction = false;
        // Close the activity
        finish();
        super.onBackPressed();
    }

    /**
     * Gets a request token (a network call, so callers run this off the main thread) and opens
     * WebActivity on the authentication URL; without a token it opens nothing. The verifier comes
     * back through onActivityResult with request code 0.
     */
    public void loginToTwitter() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        Configuration configuration = builder.build();
        TwitterFactory factory = new TwitterFactory(configuration);
        twitter = factory.getInstance();

        try {
            requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
        } catch (TwitterException e) {
            e.printStackTrace();
            return;
        }

        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("URL", requestToken.getAuthenticationURL());
        InterAppTionSDK.shouldPauseInteraction = false;
        // onActivityResult does not check this request code; any RESULT_OK result is treated as
        // the login reply.
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Other results leave the login flag unset, so the next refresh starts the login again.
        if (resultCode == Activity.RESULT_OK) {
            // The token exchange is a network call, so it runs off the main thread.
            new Thread(new Runnable() {
                public void run() {
                    String oauthVerifier = (String) data.getExtras().get(URL_TWITTER_OAUTH_VERIFIER);
                    AccessToken accessToken = null;
                    try {
                        // Needs the twitter and requestToken values set by loginToTwitter in this
                        // same activity instance.
                        accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
                    } catch (TwitterException e1) {
                        e1.printStackTrace();
                        return;
                    }

                    SharedPreferences.Editor e = mSharedPreferences.edit();
                    e.putString("oauth_token", accessToken.getToken());
                    e.putString("oauth_token_secret", accessToken.getTokenSecret());
                    // The key spelling must match the one in isTwitterLoggedInAlready.
                    e.putBoolean("isTwitterLogedIn", true);
                    // Committed before the fetch, because initializeTwitter reads these tokens
                    // back from preferences.
                    e.commit();

                    // Runs on this worker thread, so GetTweets.onPreExecute also runs here; that
                    // is why it posts its dialog through runOnUiThread.
                    getTweetsByAsyncTask();
                }
            }).start();
        }
    }

    public void initializeTwitter() {
        ConfigurationBuilder cb = new ConfigurationBuilder();
        // Missing tokens default to empty strings.
        String access_token = mSharedPreferences.getString("oauth_token","");
        String access_token_secret = mSharedPreferences.getString( "oauth_token_secret","");

        cb.setDebugEnabled(true)
                .setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
                .setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
                .setOAuthAccessToken(access_token)
                .setOAuthAccessTokenSecret(access_token_secret);
        TwitterFactory tf = new TwitterFactory(cb.build());
        twitter = tf.getInstance();
    }

    public boolean isTwitterLoggedInAlready() {
        return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
    }

    @Override
    public void stopDialog() {
        // progressDialog stays null until the first startDialog call.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void startDialog(final String text, boolean canCancel) {
        // Each call builds a new dialog and replaces the reference, so stopDialog only reaches the
        // latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(canCancel);
        // Cancelling (back key, when canCancel is true) closes the whole activity, not just the
        // dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        progressDialog.show();
    }

    @Override
    protected void onPause() {
        // Dismissing here keeps a showing dialog from outliving the paused activity's window.
        ModulesActivity.requiredModuleIdOpened = 0;
        stopDialog();
        sdk.pauseInteraction();
        super.onPause();
    }

    public class GetTweets extends AsyncTask<String, Void, List<Status>> {
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute may run on a worker thread when the fetch starts from onActivityResult.
            if(firstTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startDialog("Cargando tweets...", true);
                    }
                });
            }
        }

        protected List<twitter4j.Status> doInBackground(String... args) {
            // Rebuilds the client from stored tokens on every fetch.
            initializeTwitter();
            // Writes the activity's field from the worker thread; the field becomes null after a
            // failed search.
            tweets = getTweets(args[0]);
            return tweets;
        }

        protected void onPostExecute(List<twitter4j.Status> tweets) {
            super.onPostExecute(tweets);
            if(firstTime) {
                stopDialog();
                firstTime = false;
            }

            ((PullToRefreshListView)listView).onRefreshComplete();
            // A failed search gives no list (and closes the activity).
            if (tweets != null) {
                updateAdapterData();
            }
        }

        private List<twitter4j.Status> getTweets(String hashtag) {
            List<twitter4j.Status> tweets = null;
            try {
                Query query = new Query(composeQuery());
                // Spanish-language tweets only, up to 50, most recent first.
                query.setLang("es");
                query.setCount(50);
                query.setResultType(Query.RECENT);
                QueryResult result = twitter.search(query);
                tweets = result.getTweets();
                Log.d("TWEETS", "tweets: " + result.getTweets().size());
            } catch (TwitterException te) {
                te.printStackTrace();
                Log.d("TWEETS", "Failed to search tweets: " + te.getMessage());
                // On failure the activity finishes and null is returned to onPostExecute.
                finish();
            }

            return tweets;
        }

        /**
         * Joins the split terms with " OR ", so "#a,#b" becomes "#a OR #b" and a single term
         * passes unchanged. Spaces after commas are kept.
         */
        private String composeQuery() {
            String[] hashtagsArray = hashtags.split(",");
            String query = "";
            for(int i = 0; i < hashtagsArray.length; i++) {
                if (i>0) {
                    query = query.concat(" OR ");
                }
                query = query.concat(hashtagsArray[i]);
            }
            return query;
        }
    }

    /**
     * Posts one status and reports through the dialog, toast and text box.
     */
    private class updateTwitterStatus extends AsyncTask<String, Void, Void> {
        private boolean failed;

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread, because postTwitterMessage is called from the click listener.
            startDialog("Publicando tweet ...", true);
        }

        protected Void doInBackground(String... args) {
            try {
                twitter4j.Status response = twitter.updateStatus(args[0]);
                Log.d("Status", "> " + response.getText());
            } catch (TwitterException e) {
                Log.d("Twitter Update Error", e.getMessage());
                failed = true;
                // Clears the login and starts a new authorization from this worker thread, where
                // loginToTwitter's network call is allowed.
                logoutFromTwitter();
                loginToTwitter();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Dismisses the dialog started in onPreExecute, unless a later startDialog replaced
            // it.
            progressDialog.dismiss();
            // A failed post keeps the typed text for another try.
            if (failed) {
                return;
            }
            Toast.makeText(getApplicationContext(), "Tweeet publicado correctamente", Toast.LENGTH_SHORT).show();
            // Clears the box, which resets the counter through the watcher, and hides the
            // keyboard.
            tweetTextBox.setText("");
            tweetTextBox.clearFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tweetTextBox.getWindowToken(), 0);
        }
    }

    private void refreshTweets() {
        // The stored flag alone decides whether to log in or fetch.
        if(!isTwitterLoggedInAlready()) {
            // loginToTwitter makes a network call, so it cannot run on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    loginToTwitter();
                }
            }).start();
        } else {
            getTweetsByAsyncTask();
        }
    }

    private void updateAdapterData() {
        adapter.setList(tweets);
        // Guards the scroll when the search returns no tweets.
        if(tweets.size() > 0) {
            listView.smoothScrollToPositionFromTop(1, 0);
        }
        adapter.notifyDataSetChanged();
    }
}
