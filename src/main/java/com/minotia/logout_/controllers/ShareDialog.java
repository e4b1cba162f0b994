/*
 * A dialog without a title that lists share channels for a ShareableEvent. Each tap calls the
 * matching method on the host, and Facebook, email and WhatsApp also close the dialog. Twitter
 * keeps it open because its login runs in the embedded WebView. loginTwitter loads the login URL,
 * and the WebView client watches for the callback URL and passes it to onOauthVerifier.
 */
package com.minotia.logout_.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.minotia.logout_.R;

public class ShareDialog extends Dialog implements View.OnClickListener{
	public ImageView facebook, twitter, email, whatsapp, cancel;
	private WebView loginView;
	public ShareableEvent activity;
	/**
	 * Every URL the WebView navigates to is checked against this prefix.
	 */
	static final String TWITTER_CALLBACK_URL = "oauth://interapption";
	
	
	public ShareDialog(Activity context) {
		super(context);
		// The context must be a ShareableEvent, or the cast throws.
		activity=(ShareableEvent)context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.event_share_dialog);

		setButtons();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareFacebookImage:
			activity.onShareFacebook();
			
			dismiss();

			break;
		case R.id.shareTwitterImage:
			activity.onShareTwitter();
			// Not dismissed, so loginView stays on screen for the Twitter login.
			break;
		case R.id.shareEmailImage:
			activity.onShareEmail();
			dismiss();
			break;
		case R.id.shareWhatsappImage:
			activity.onShareWhatsApp();
			dismiss();
			break;
		case R.id.shareCancelImage:
			// Cancel and back both defer to the host's onBackPressed; the dialog does not dismiss
			// itself here.
			activity.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		activity.onBackPressed();
		
	}
	
	private void setButtons() {
		facebook=(ImageView)findViewById(R.id.shareFacebookImage);
		twitter=(ImageView)findViewById(R.id.shareTwitterImage);
		whatsapp=(ImageView)findViewById(R.id.shareWhatsappImage);
		email=(ImageView)findViewById(R.id.shareEmailImage);
		cancel=(ImageView)findViewById(R.id.shareCancelImage);

		facebook.setOnClickListener(this);
		twitter.setOnClickListener(this);
		whatsapp.setOnClickListener(this);
		email.setOnClickListener(this);
		cancel.setOnClickListener(this);

		loginView= (WebView) findViewById(R.id.loginView); 
		loginView.setWebViewClient(new WebViewClient(){ 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// the OAuth callback URL carries the verifier
				if (url.startsWith(TWITTER_CALLBACK_URL)){
					activity.onOauthVerifier(Uri.parse(url));
					loginView.setVisibility(View.GONE);
				}else{ 
					// Other URLs load in the same WebView; returning true stops the default
					// handling, so this loadUrl is what navigates.
					view.loadUrl(url);

				}
				return true;
			}
		});

	}
	
	public void loginTwitter(final String url){
		// Posted to the UI thread because WebView must be touched there, which lets callers run on
		// a background thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loginView.loadUrl(url);
				loginView.setVisibility(View.VISIBLE);
			}
		});

	}
}
