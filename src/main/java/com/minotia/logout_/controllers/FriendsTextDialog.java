/*
 * A dialog without a title, shown over a ShareableEvent. It takes an email address and opens a
 * mail-app chooser with a prefilled invite. The chooser is started for result with INVITE_REQUEST,
 * and the address is recorded on the host's emailToInvite before launch.
 */
package com.minotia.logout_.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;

public class FriendsTextDialog extends Dialog implements View.OnClickListener{

	private ShareableEvent activity;
	private EditText emailText;
	public FriendsTextDialog(Activity context) {
		super(context);
		// The context must be a ShareableEvent, or the cast throws.
		this.activity=(ShareableEvent)context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);


		this.setContentView(R.layout.event_share_friends_text);
		emailText=(EditText)findViewById(R.id.emailTextView);
		findViewById(R.id.sendEmailButton).setOnClickListener(this);
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendEmailButton:
			String email=emailText.getText().toString();
			Toast.makeText(activity, "email: "+email, Toast.LENGTH_SHORT).show();
			// The chooser is started from the host activity, not the dialog, so dismissing right
			// after does not stop it.
			openMailClient(email);
			dismiss();

			break;

		default:
			Toast.makeText(activity, "on default click", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void openMailClient(String email) {
		// The input is appended raw; an empty field gives "mailto:" with no recipient.
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+email));
		i.putExtra(Intent.EXTRA_SUBJECT, "Interapption");
		i.putExtra(Intent.EXTRA_TEXT, "Te invito a descargar esta app: Interapption");
		i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		// Set before the launch attempt, so it stays set even if no mail app is found.
		activity.emailToInvite=email;
		try {
			InterAppTionSDK.shouldPauseInteraction=false;
			activity.startActivityForResult(Intent.createChooser(i, "Send mail..."), ShareableEvent.INVITE_REQUEST);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}


	@Override
	public void onBackPressed() {
		// Back finishes the host activity.
		activity.finish();
	}
}
