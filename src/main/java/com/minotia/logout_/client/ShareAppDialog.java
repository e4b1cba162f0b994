package com.minotia.logout_.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;

/**
 * Share-channel picker for the app itself: Facebook, Twitter, e-mail or WhatsApp, with the links
 * that the app's data gives. The host activity forwards its lifecycle to it, so a share that left
 * for another app is known when its result comes back.
 */
public class ShareAppDialog extends Dialog implements View.OnClickListener {
	private static final int SHARE_APP_REQUEST = 6666;
	private static final String KEY_SHARE_PENDING = "ShareAppDialog:pending";
	private static final String PLAY_STORE_URL = "http://play.google.com/store/apps/details?id=";

	private boolean sharePending = false;
	private Activity activity;

	public ShareAppDialog(Activity context) {
		super(context);
		activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.event_share_dialog);

		findViewById(R.id.shareFacebookImage).setOnClickListener(this);
		findViewById(R.id.shareTwitterImage).setOnClickListener(this);
		findViewById(R.id.shareEmailImage).setOnClickListener(this);
		findViewById(R.id.shareWhatsappImage).setOnClickListener(this);
		findViewById(R.id.shareCancelImage).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		case R.id.shareFacebookImage:
			shareWithApp("com.facebook.katana", getShareText(true), "Facebook");
			break;
		case R.id.shareTwitterImage:
			ShareAppDialogTwitter dialogTwitter = new ShareAppDialogTwitter(activity, getShareText(false));
			dialogTwitter.setCanceledOnTouchOutside(false);
			dialogTwitter.show();
			Window window = dialogTwitter.getWindow();
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawableResource(android.R.color.transparent);
			break;
		case R.id.shareEmailImage:
			Intent mail = new Intent(Intent.ACTION_SEND);
			mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
			mail.putExtra(Intent.EXTRA_TEXT, getShareText(true));
			mail.setType("message/rfc822");
			startShare(Intent.createChooser(mail, "Enviar email con ..."), "email");
			break;
		case R.id.shareWhatsappImage:
			shareWithApp("com.whatsapp", getShareText(true), "WhatsApp");
			break;
		default:
			break;
		}
	}

	private void shareWithApp(String packageName, String text, String appName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startShare(intent, appName);
	}

	private void startShare(Intent intent, String appName) {
		try {
			InterAppTionSDK.shouldPauseInteraction = false;
			activity.startActivityForResult(intent, SHARE_APP_REQUEST);
			sharePending = true;
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity, String.format(activity.getString(R.string.share_app_missing), appName), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The app's text with its Facebook or Twitter link from the data, or its store page while the
	 * data has none.
	 */
	private String getShareText(boolean facebook) {
		String url = null;
		try {
			url = facebook ? InterAppTionSDK.getFacebookUrl() : InterAppTionSDK.getTwitterUrl();
		} catch (NullPointerException e) {
			// the app's data is not loaded yet
		}
		if (url == null || url.length() == 0) {
			url = PLAY_STORE_URL + activity.getPackageName();
		}
		return String.format(activity.getString(R.string.share_app_text), activity.getString(R.string.app_name), url);
	}

	// Lifecycle forwarded by the host activity
	//============================================================================================================================
	public void onCreateActivity(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			sharePending = savedInstanceState.getBoolean(KEY_SHARE_PENDING, sharePending);
		}
	}

	public void onResumeActivity() {
		// Nothing to resume: a share in progress lives in another app until its result arrives.
	}

	public void onPauseActivity() {
		// Nothing to pause; see onResumeActivity.
	}

	public void onDestroyActivity() {
		if (isShowing()) {
			dismiss();
		}
	}

	public void onSaveInstanceStateActivity(Bundle outState) {
		outState.putBoolean(KEY_SHARE_PENDING, sharePending);
	}

	public void onActivityResultActivity(int requestCode, int resultCode, Intent data) {
		if (requestCode == SHARE_APP_REQUEST && sharePending) {
			sharePending = false;
			Toast.makeText(activity, R.string.share_app_thanks, Toast.LENGTH_SHORT).show();
		}
	}
}
