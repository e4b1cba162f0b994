package com.minotia.logout_.modules;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ActionBarUtils;

public class WebActivity extends Module{
	Intent mIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarUtils.setActionBar(this, actionBar, true);
		
		mIntent = getIntent();
		// The parameter url below shadows this value; this one is used only for the first load.
		final String url = (String) mIntent.getExtras().get("URL");
		
		WebView webView = (WebView)findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				if(url.contains("oauth://interapption")){
					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					mIntent.putExtra("oauth_verifier", verifier);
					// The incoming intent is reused, so its extras, URL included, go back along
					// with the verifier.
					setResult(RESULT_OK, mIntent);
					finish();
					return true;
				}
				// False lets the WebView follow every other link itself.
				return false;
			}
		});
		
		webView.loadUrl(url);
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses interaction through the SDK instance each time the screen leaves the foreground.
        InterAppTionSDK.getInstance(this).pauseInteraction();
    }
    
    @Override
    public void onBackPressed() {
    	// The flag is cleared before the default back handling closes the screen.
    	InterAppTionSDK.shouldPauseInteraction = false;
    	super.onBackPressed();
    }

}
