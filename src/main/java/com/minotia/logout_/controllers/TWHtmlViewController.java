/*
 * Shows an event's HTML content in a WebView and turns each link the page opens into a native
 * action chosen by the URL's scheme: storing tags, opening a module, saving a list entry, playing
 * a sound, rotating, dialing, posting to Twitter, playing a video overlay, showing the user on a
 * map or waking another event. A tweet goes through postTwitterMessage, which either posts at once
 * with the access token saved in shared preferences or starts an OAuth login inside the same
 * WebView. The login's callback URL is caught by the link handler, the verifier is exchanged for
 * an access token, the token is saved, and the pending message is posted. The fields twitter,
 * requestToken and tweetMsg carry that flow across threads. Page loads switch
 * isReadyForMicroEvents, and micro events arrive as JavaScript run in the page.
 */
package com.minotia.logout_.controllers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWEvent;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TWHtmlViewController extends ShareableEvent
{

    /**
     * Query parameter read from the callback URL to get the OAuth verifier.
     */
    static final String	URL_TWITTER_OAUTH_VERIFIER		  = "oauth_verifier";
    /**
     * Any link containing this text is taken as the end of the login, so the authorization page's
     * redirect comes back into this activity.
     */
    public static final String TWITTER_CALLBACK_URL = "oauth://interapption";
    /**
     * Messages are cut to this many characters; a 150-character message keeps characters 0 to 139.
     */
    public static final int TWITTER_LENGTH_LIMIT = 140;
    /**
     * Static and assigned in onCreate, so every Twitter method here needs onCreate to have run
     * first; it holds the tokens and the logged-in flag.
     */
    public static SharedPreferences mSharedPreferences;
    /**
     * Kept after a post is asked for so onLoggedIn can post it once login ends.
     */
    private String tweetMsg;
    public Twitter twitter;
    /**
     * Set by loginToTwitter and used by onLoggedIn; the verifier only matches the request token of
     * the same login.
     */
    RequestToken requestToken;
    protected WebView		webView;
    /**
     * Set together with moduleId by openModule; onDestroy opens the module once the activity is
     * closing.
     */
    private boolean 		openModule = false;
    private int				moduleId = -1;
    private View 			videoContainer;
    /**
     * Decides what back does and whether onResume restarts the video.
     */
    private boolean			videoVisible = false;
    private VideoView 		videoView;
    /**
     * Only the first finished page gets the user id script.
     */
    private boolean			firstLoad = true;
    /**
     * Flipped by the rotate link; onDestroy puts a landscape screen back to portrait.
     */
    private int				rotateState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private MediaPlayer 	mediaPlayerAlert;
    private GoogleMap 		map;
    private String 			username;
    private ProgressDialog 	progressDialog;

    @SuppressLint("SetJavaScriptEnabled")
	@Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_html);

        mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", 0);

        worksWithMicroEvents = true;

        this.videoContainer = findViewById(R.id.videoContainer);
        // The video container stays hidden until a video link is followed.
        this.updateVisibility(false);

        this.webView = (WebView)findViewById(R.id.webView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.loadUrl();
        this.webView.setWebViewClient(new MyWebViewClient());

        this.webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        setRequestedOrientation(rotateState);

        // Opens the share menu at once when the event was invoked with share selected.
        if (invokeEvent.shareSelected)		displayShareMenu();

    }

    private void loadUrl()
    {
        String url;
        if (invokeEvent.fileType == Constants.FileType.kFileTypeUrl)	url = invokeEvent.eventContentFile.fileTag;
        else 													{
            String finalUrl =  "event:" + invokeEvent._id;
            if (invokeEvent.eventContentFile != null)			finalUrl = invokeEvent.eventContentFile.getFolderContentForFile() + "index.html";
            url = "file://" + finalUrl;
        }

        webView.loadUrl(url);
    }

    @Override public void onLowMemory()
    {
        if (map != null) map.clear();
        super.onLowMemory();
    }



    /**
     * The flag is absent until a login succeeds, so the default false sends the first post to
     * login.
     */
    public boolean isTwitterLoggedInAlready(){
        // return twitter login status from Shared Preferences
        return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
    }

    private void postTwitterMessage(String tweetMessage){
        // Call update status task
        tweetMsg = tweetMessage.length() > TWITTER_LENGTH_LIMIT ? tweetMessage.substring(0, TWITTER_LENGTH_LIMIT) : tweetMessage;
        // With saved credentials the post runs in the AsyncTask; without them login starts and the
        // message waits in tweetMsg.
        if(isTwitterLoggedInAlready()){
            updateTwitterStatus my_task = new updateTwitterStatus();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                // From Honeycomb on, the thread pool lets this task run alongside other
                // AsyncTasks.
                my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{tweetMsg});
            }else{
                my_task.execute(new String[] {tweetMsg});
            }
        }else{
            // Login makes a network request, so it runs off the UI thread.
            new Thread(new Runnable() {
                @Override
		        public void run() {
                    loginToTwitter();
                }

            }).start();
        }
    }

    /**
     * Builds the client from the saved access token and secret, using empty strings when none are
     * saved; called before each post so it uses the latest saved token.
     */
    public void initializeTwitter() {
        final ConfigurationBuilder cb;

        cb = new ConfigurationBuilder();

        String access_token = mSharedPreferences.getString("oauth_token", "");
        String access_token_secret = mSharedPreferences.getString("oauth_token_secret", "");

        cb.setDebugEnabled(true)
                .setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
                .setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
                .setOAuthAccessToken(access_token)
                .setOAuthAccessTokenSecret(access_token_secret);

        TwitterFactory tf = new TwitterFactory(cb.build());

        twitter = tf.getInstance();

    }

    /**
     * Function to login twitter
     * */
    public void loginToTwitter() {
	    // The client has only consumer credentials here, enough to ask for a request token.
	    ConfigurationBuilder builder = new ConfigurationBuilder();
	    builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
		builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
		Configuration configuration = builder.build();

		TwitterFactory factory = new TwitterFactory(configuration);
		twitter = factory.getInstance();

		try {
			// Network call; both callers run this on a background thread.
			requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
		} catch (TwitterException e) {
			e.printStackTrace();
		}

		// When the request fails nothing more happens and the message stays pending.
		if (requestToken == null) return;

		final String url = requestToken.getAuthenticationURL();

		// The authorization page is shown in the event's own WebView, which must be touched on the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				webView.loadUrl(url);
			}
		});


	}

    /**
     * Function to logout from twitter
     * It removes the stored twitter credentials from the shared preferences
     * */
    public void logoutFromTwitter() {
      // Clearing all three keys makes isTwitterLoggedInAlready false, so the next post starts a
      // new login.
      SharedPreferences.Editor e = mSharedPreferences.edit();
      e.remove("oauth_token");
      e.remove("oauth_token_secret");
      e.remove("isTwitterLogedIn");
      e.commit();
    }

    private void onLoggedIn(final String oauthVerifier) {

		// A callback without a verifier is ignored.
		if (oauthVerifier != null) {
			new Thread(new Runnable() {
				@Override public void run() {
					AccessToken at = null;
					try {
						// Needs the twitter client and requestToken left by loginToTwitter; this
						// exchange is a network call, hence the thread.
						at = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
					} catch (TwitterException e1) {
						e1.printStackTrace();
					}

					// On failure the saved credentials stay unchanged.
					if (at == null) return;

					SharedPreferences.Editor e = mSharedPreferences.edit();
					e.putString("oauth_token", at.getToken());
					e.putString("oauth_token_secret", at.getTokenSecret());
					e.putBoolean("isTwitterLogedIn", true);
					e.commit();

                    // Now logged in, this call takes the AsyncTask path and posts the pending
                    // message.
                    postTwitterMessage(tweetMsg);
				}
			}).start();
		}
	}

    /**
     * Closes the activity; the module itself is opened in onDestroy.
     */
    private void openModule(int idModule)
    {
        openModule = true;
        moduleId = idModule;
        onButtonClose(null);
    }

    @Override protected void onDestroy()
    {
        // Frees the player created by the last playsound link.
        if (mediaPlayerAlert != null) mediaPlayerAlert.release();
        if (openModule) 			InterAppTionSDK.openModuleWithId(moduleId);

        if (rotateState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) 	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroy();
    }


    @Override protected void onResume()
    {
        playVideo();
        super.onResume();
    }

    @Override protected void onPause()
    {
        stopVideo();
        super.onPause();
    }

    /**
     * HTML functions
     */
    private class MyWebViewClient extends WebViewClient implements OnMapReadyCallback
    {
        /**
         * Micro events are held off while a page loads and allowed again in onPageFinished.
         */
        @Override public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            isReadyForMicroEvents = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override public void onPageFinished(WebView view, String url)
        {
            if (firstLoad)
            {
                String userId = InterAppTionSDK.activeUserId();
                // Defines two page globals, sUID as a quoted string and sApp unquoted; user "42"
                // gives var sUID = "42".
                String javascriptCode = "javascript: var sUID = \"" + userId + "\"; var sApp = " + Constants.APPLICATION_ID;
                view.loadUrl(javascriptCode);
                firstLoad = false;
            }
            isReadyForMicroEvents = true;
            super.onPageFinished(view, url);
        }

        /**
         * Returns true for every URL, so the WebView never navigates on its own; links that match
         * no action are loaded explicitly at the end.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            // The map is hidden on any link; only openlocation shows it again.
            if (mapFragment != null) mapFragment.getView().setVisibility(View.INVISIBLE);

            String token =  url.substring(0, url.indexOf(':'));
            String arguments =  url.substring(url.indexOf("://") + 3);


            if (token.compareTo("back") == 0)
            {
                onButtonClose(null);
            }
            else if (token.compareTo("responsetag") == 0)
            {
                String tagsString;
                boolean additionalOperation = false;
                if (arguments.indexOf('/') == -1)	tagsString = arguments;
                else
                {
                    tagsString = arguments.substring(0, arguments.indexOf('/'));
                    additionalOperation = true;
                }
                String[] tags = ApplicationUtils.stringToArray(tagsString);

                InterAppTionSDK.storeTags(tags, Constants.TagType.kTagTypeHtmlAction);

                if (additionalOperation)
                {
                    String operation = arguments.substring(arguments.indexOf('/') + 1);
                    // Checked with contains, so "finish" wins over "openmodule" if both appear.
                    if (operation.contains("finish")) 		onButtonClose(null);
                    else if (operation.contains("openmodule")) {
                        // The module id is the text after the first '=', so "openmodule=5" opens
                        // module 5.
                        String idString = operation.substring(operation.indexOf('=')+1);
                        int id = Integer.valueOf(idString);
                        openModule(id);
                    }
                }
            }
            else if (token.compareTo("openmodule") == 0)
            {
                int id = Integer.valueOf(arguments);
                openModule(id);
            }
            else if (token.compareTo("listacompra") == 0)
            {
                // Arguments split on dots must give exactly four parts, otherwise nothing is
                // stored; names may not hold dots of their own.
                String[] argumentsArray = arguments.split("\\.");
                if (argumentsArray.length == 4)
                {
                    String recetaImagen = 		argumentsArray[0];
                    // Underscores stand for spaces, so "My_Title" is stored as "My Title".
                    String tituloReceta = 		argumentsArray[1].replaceAll("_", " ");
                    String detalleReceta = 		argumentsArray[2].replaceAll("_", " ");
                    String thumbnailReceta = 	argumentsArray[3];

                    InterAppTionSDK.storeListaWithInitialImage(recetaImagen, tituloReceta, detalleReceta, thumbnailReceta);
                }
            }
            else if (token.compareTo("playsound") == 0)
            {
                // The sound file is looked up relative to the event's content folder.
                String path = invokeEvent.eventContentFile.getFolderContentForFile() + arguments;
                mediaPlayerAlert = MediaPlayer.create(TWHtmlViewController.this, Uri.parse(path));
                mediaPlayerAlert.start();
            }
            else if (token.compareTo("rotate") == 0)
            {
                rotateState = (rotateState == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                setRequestedOrientation(rotateState);
            }
            else if (token.compareTo("tel") == 0)
            {
                // Opens the dialer with the number filled in, then closes the event.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + arguments));
                startActivity(intent);

                onButtonClose(null);
            }
            else if (token.compareTo("twitter") == 0)
            {
                postTwitterMessage(arguments);
            }
            else if (url.endsWith(".mp4") || url.endsWith(".m4v") 	|| url.endsWith(".mov") || url.endsWith(".wmv") || url.endsWith(".flv") || url.endsWith(".avi"))
            {
                setVideo(url);
            }
            else if (url.contains(TWITTER_CALLBACK_URL)) {
				Uri uri = Uri.parse(url);

				String oauthVerifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);

                // oAuth verifier
				onLoggedIn(oauthVerifier);

                // Reloads the event page in place of the authorization page.
                loadUrl();
			}
            else if (token.compareTo("openlocation") == 0)
            {
                // Kept for the marker title in onMapReady.
                username = InterAppTionSDK.getCurrentActiveUser().userName;

                ((WebView)findViewById(R.id.webView)).setVisibility(View.INVISIBLE);
                mapFragment.getView().setVisibility(View.VISIBLE);
                // The map answers later in onMapReady.
                mapFragment.getMapAsync(this);
            }
            else if (token.compareTo("openevent") == 0)
            {
                // Ids that are empty, unknown or fail to parse leave the page as it is.
                try
                {
                    if (!arguments.equals(""))
                    {
                        TWEvent event = InterAppTionSDK.getEventById(Integer.parseInt(arguments));
                        if (event != null)
                        {
                            InterAppTionSDK.analyzeAwakeUp(event);
                        }
                    }
                }
                catch (Exception e)   { }
            }
            else
            {
                view.loadUrl(url);
            }
            return true;
        }

        /**
         * Turns on the my-location layer; with a known location it zooms to level 17 on it and
         * adds a marker titled with the username, its info window open. Without a location the map
         * shows no marker.
         */
        @Override public void onMapReady(GoogleMap map)
        {
            map.setMyLocationEnabled(true);
            Location location = getMyLocation();
            if (location != null)
            {
                LatLng latlong = new LatLng(location.getLatitude(), location.getLongitude());

                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlong, 17));

                Marker marker = map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                        .position(latlong).title(username)
                        .visible(true));
                marker.showInfoWindow();
            }
        }

        private Location getMyLocation()
        {
            LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);

            // The last GPS fix is tried first; otherwise the best enabled provider for coarse
            // accuracy is asked.
            Location myLocation  = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (myLocation == null)
            {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                String provider = lm.getBestProvider(criteria, true);
                myLocation = lm.getLastKnownLocation(provider);
            }
            return myLocation;
        }

    }

    /**
     * Video functions
     */
    private void setVideo(String url)
    {
        videoView = (VideoView) findViewById(R.id.videoEventView);
        videoView.setVideoURI(Uri.parse(url));
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();

        RelativeLayout.LayoutParams layoutParamsVideo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoView.setLayoutParams(layoutParamsVideo);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override public void onCompletion(MediaPlayer mp)
            {
                onBackPressed();
            }
        });

        updateVisibility(true);

        // Orientation is free while the video plays.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        playVideo();
    }

    private void updateVisibility(boolean visible)
    {
        videoVisible = visible;
        if (videoVisible)	{	videoContainer.setVisibility(View.VISIBLE);	}
        else				{	videoContainer.setVisibility(View.GONE);	}
    }

    /**
     * With a video showing, back closes only the video; the next back leaves the activity.
     */
    @Override public void onBackPressed()
    {
        if (videoVisible)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            updateVisibility(false);
            stopVideo();
        }
        else
        {
            super.onBackPressed();
        }
    }

    private void stopVideo()
    {
        if ((videoView != null) && (videoView.isPlaying()))
            videoView.pause();
    }

    private void playVideo()
    {
        if ((videoView != null) && (videoVisible))
            videoView.start();
    }

    /**
     * MicroEvents functions
     */
    @Override public void executeMicroEventAction(final String textTag, int start)
    {
        super.executeMicroEventAction(textTag, start);
        final String javascriptCode = "javascript: " + textTag;
        runOnUiThread(new Runnable() {
            @Override public void run() {
                webView.loadUrl(javascriptCode);
            }
        });
    }

    /**
     * Function to update status
     * */
    private class updateTwitterStatus extends AsyncTask<String, Void, twitter4j.Status> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds the client from the saved tokens and posts args[0]; the result is null on
         * failure, so onPostExecute shows nothing.
         */
        @Override
        protected twitter4j.Status doInBackground(String... args) {
            twitter4j.Status response = null;
            try {
                initializeTwitter();

                twitter4j.Status status = twitter.updateStatus(args[0]);

                Log.d("Status", "> " + status.getText());
                response = status;

            } catch (TwitterException e) {

                // Error 187 only shows a message and keeps the saved login.
                if(e.getErrorCode() == 187) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "El tweeet ya ha sido publicado", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else {
                    Log.d("Twitter Update Error", e.getMessage());
                    // Other errors clear the saved credentials and start a new login, after which
                    // onLoggedIn posts tweetMsg again.
                    logoutFromTwitter();
                    loginToTwitter();
                }

            }

            return response;
        }

        @Override
        protected void onPostExecute(twitter4j.Status tweet) {
            // The success message is shown only for a returned status.
            if (tweet != null)
                Toast.makeText(getApplicationContext(), "Tweeet publicado correctamente", Toast.LENGTH_SHORT).show();
        }
    }
}
