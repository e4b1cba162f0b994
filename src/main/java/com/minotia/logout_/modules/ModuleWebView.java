/*
 * Shows HTML content in a WebView, either a local zip page (index.html in the file's content
 * folder, downloaded first when missing) or an external address held in the file's tag. The page
 * talks back by navigating to custom schemes, which MyWebViewClient intercepts to store tags,
 * finish, open another module, play a sound or play a video over the page. Opening another module
 * is deferred: openModule records the id and finishes, and onDestroy hands the id to the SDK.
 * While a video is shown, back closes the video and restores portrait instead of leaving.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ActionBarUtils;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.models.TWFile;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic class to display basic html file
 *
 */

@SuppressLint("SetJavaScriptEnabled")
public class ModuleWebView extends Module {

    /**
     * Static, so each new instance overwrites it with the "MyPref" preferences in onCreate.
     */
    public static SharedPreferences mSharedPreferences;
    ProgressDialog progressDialog;
    private WebView webView;
    TWFile configFile;
    String url;
    /**
     * Set only by openModule together with moduleId and read in onDestroy; -1 means no module was
     * requested.
     */
    boolean openModule=false;
    int moduleId = -1;
    private View videoContainer;
    private VideoView videoView;
    private MediaPlayer mediaPlayerAlert;
    /**
     * Changed only by updateVisibility so it always matches the container; it decides what back
     * does and whether playVideo starts.
     */
    private boolean videoVisible = false;
    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_html);
        findViewById(R.id.buttonClose).setVisibility(View.GONE);
        videoContainer = findViewById(R.id.videoContainer);
        // The video overlay starts hidden until a video link is tapped.
        updateVisibility(false);
        ActionBarUtils.setDefaultBackground(this);
        ActionBar actionBar = getSupportActionBar();
		ActionBarUtils.setActionBar(this, actionBar, true);

        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", 0);

        // The file description arrives as JSON text; a parse error is only printed, not rethrown.
        String fileString = getIntent().getStringExtra("fileString");
        try {
            configFile = TWFile.getFileFromJson(new JSONObject(fileString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        if(configFile.fileType == Constants.FileType.kFileTypeZip){
            String finalUrl = configFile.getFolderContentForFile() + "index.html";
            url = "file://" + finalUrl;
            File f = new File(finalUrl);
            // Missing page: download in the background and load url in onPostExecute; present
            // page: load at once.
            if(!f.exists()){
                @SuppressLint("NewApi")
                AsyncTask<Void, Void, Void> my_task =  new GetFile();
                try {
                    // From Honeycomb on, execute() runs tasks one at a time on a shared thread, so
                    // the thread pool lets this download run alongside other tasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                        my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                    } else{
                        my_task.execute(new Void[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                webView.loadUrl(url);
            }
        }else{//if external url
            // For non-zip files the tag is the address itself.
            url = configFile.fileTag;
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new MyWebViewClient());
        // Portrait is kept for the page; setVideo unlocks rotation while a video plays.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Finishing first means the target module is opened from onDestroy, after this screen is torn
     * down.
     */
    private void openModule(int targetModuleId){
        openModule = true;
        moduleId = targetModuleId;
        finish();
    }

    @Override
    protected void onDestroy() {
        // Frees the player created by the last playsound link.
        if(mediaPlayerAlert != null){
            mediaPlayerAlert.release();
        }
    	if(openModule){
            InterAppTionSDK.openModuleWithId(moduleId);
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
		ActionBarUtils.onCreateOptionsMenu(inflater, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        ActionBarUtils.onOptionsItemSelected(item);
        return true;
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		ActionBarUtils.refreshState();
		return super.onPrepareOptionsMenu(menu);
	}
    
    @Override
    protected void onResume() {
        // Publishes this screen's module id (0 when the extra is absent) in a static field;
        // onPause resets it to 0.
        ModulesActivity.requiredModuleIdOpened = getIntent().getIntExtra("moduleId", 0);
		ActionBarUtils.setActivity(this);
        supportInvalidateOptionsMenu();
        super.onResume();
    }

    @Override
    protected void onPause() {
        ModulesActivity.requiredModuleIdOpened = 0;
        stopDialog();
        // sdk is inherited from Module.
        sdk.pauseInteraction();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // A visible video is closed first; a second back then leaves the screen.
        if(videoVisible){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            updateVisibility(false);
            stopVideo();
        }else{
            InterAppTionSDK.shouldPauseInteraction = false;
            finish();
            super.onBackPressed();
        }
    }

    /* Progress Dialog */
    @Override
    public void stopDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void startDialog(String message, boolean cancelable){
        // A new dialog is built on each call and replaces the stored reference; cancelling it
        // finishes the whole screen.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                ModuleWebView.this.finish();
            }
        });
        progressDialog.show();
    }

    //Get file with Asynctask
    public class GetFile extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits for the download to end.
            startDialog("Cargando p\u00e1gina ...", false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the main thread; onPostExecute then loads url and dismisses the dialog on
            // the main thread once downloadFile returns.
            configFile.downloadFile();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            webView.loadUrl(url);
           stopDialog();
            super.onPostExecute(result);
        }
    }

    //Intercept url to catch interaction
    private class MyWebViewClient extends WebViewClient {
        /**
         * Keeps the script injection to the first finished page of this client.
         */
        private boolean firstLoad = true;

		@Override
        public void onPageFinished(WebView view, String url) {
			if(firstLoad){
				String sUid = InterAppTionSDK.activeUserId();
				// With user id abc and an application id of 7 this runs var sUID = "abc"; var sApp
				// = 7, so the id is inserted unquoted as a script literal.
				String javascriptCode = "javascript: var sUID = \"" + sUid + "\"; var sApp = " + Constants.APPLICATION_ID;
		        view.loadUrl(javascriptCode);
				firstLoad = false;
			}
			super.onPageFinished(view, url);
        };

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme =  url.substring(0, url.indexOf(':'));

            if(scheme.compareTo("back")==0)
            {
                finish();
            }
            else if (scheme.compareTo("responsetag")==0)
            {
                String afterScheme = url.substring(url.indexOf("://") + 3);
                boolean redirect = false;
                String sTags;
                if(afterScheme.indexOf('/') == -1)
                    sTags = afterScheme;
                else{
                    sTags = afterScheme.substring(0, afterScheme.indexOf('/'));
                    redirect = true;
                }
                String[] tags = ApplicationUtils.stringToArray(sTags);
                InterAppTionSDK.storeTags(tags, Constants.TagType.kTagTypeHtmlAction);
                //Redirect
                if(redirect){
                	String action = afterScheme.substring(afterScheme.indexOf('/')+1);
                	// Checks use contains, so an action holding both words finishes rather than
                	// opening a module.
                	if(action.contains("finish")){
                		 finish();
                	}else if(action.contains("openmodule")){
                		// The id is the text after the first '='; non-numeric text makes
                		// Integer.valueOf throw NumberFormatException.
                		String stringId = action.substring(action.indexOf('=') + 1);
                		int targetModuleId = Integer.valueOf(stringId);
                		openModule(targetModuleId);
                	}
                }
            }else if(scheme.compareTo("openmodule")== 0){
                String stringId = url.substring(url.indexOf("://") + 3);
                int targetModuleId = Integer.valueOf(stringId);
                openModule(targetModuleId);
            }else if(scheme.compareTo("playsound")== 0){
                String afterScheme = url.substring(url.indexOf("://") + 3);
                String source = configFile.getFolderContentForFile() + afterScheme;
                mediaPlayerAlert = MediaPlayer.create(ModuleWebView.this, Uri.parse(source));
                // A sound that cannot be played is skipped.
                if (mediaPlayerAlert != null) {
                    mediaPlayerAlert.start();
                }
            }else if(url.endsWith(".mp4") || url.endsWith(".m4v") || url.endsWith(".mov") || url.endsWith(".wmv") || url.endsWith(".flv") || url.endsWith(".avi")){
                setVideo(url);
            }else{
                // Other links load in the same WebView; returning true for every URL keeps
                // navigation out of the default handling.
                view.loadUrl(url);
            }

            return true;
        }
    }


    /**
     * Completion calls onBackPressed, which with the video visible hides it, pauses it and
     * restores portrait.
     */
    private void setVideo(String urlVideo){
        videoView = (VideoView) findViewById(R.id.videoEventView);
        videoView.setVideoURI(Uri.parse(urlVideo));
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        RelativeLayout.LayoutParams layoutParamsVideo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        videoView.setLayoutParams(layoutParamsVideo);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onBackPressed();
            }
        });
        updateVisibility(true);
        // Lets the video rotate with the device while it is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        playVideo();

    }

    private void updateVisibility(boolean show){
        videoVisible = show;
        if(videoVisible)
            videoContainer.setVisibility(View.VISIBLE);
        else{
            videoContainer.setVisibility(View.GONE);
        }
    }
    /**
     * Only pauses; setVideo gives the view a new URI for the next video.
     */
    private void stopVideo(){
        if(videoView != null && videoView.isPlaying()){
            videoView.pause();
        }
    }

    private void playVideo(){
        // Playback starts only while the overlay is shown.
        if(videoView != null && videoVisible){
            videoView.start();
        }
    }
}
