/*
 * A dialog without a title, shown over a ShareableEvent activity. It lists friends' names with
 * checkboxes and hands the chosen row positions back to the activity, or switches to the email
 * invite dialog. Names are built in the same order as the friends list, so each position is also
 * an index into that list. Pressing back closes the host activity, not only the dialog.
 */
package com.minotia.logout_.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.minotia.logout_.R;
import com.minotia.logout_.structures.TWFriend;

import java.util.ArrayList;

public class FriendsDialog extends Dialog implements View.OnClickListener{

	private ShareableEvent activity;
	private ArrayList<TWFriend> friends;
	private String[] names;
	private ListView friendListView;
	public FriendsDialog(Activity context, ArrayList<TWFriend> friends) {
		super(context);
		// The context must be a ShareableEvent; any other Activity throws ClassCastException here.
		this.activity=(ShareableEvent)context;
		this.friends=friends;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);


		this.setContentView(R.layout.event_share_friends);

		// names[i] is friends.get(i).name, so list row i maps back to friends index i.
		names = getNames();
		friendListView = ((ListView)findViewById(R.id.friendList));   
		// Multiple-choice mode is what makes getCheckedItemPositions track several rows.
		friendListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); 
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_multiple_choice, names); 
		friendListView.setItemChecked(2, true);
		friendListView.setAdapter(adapter);

		findViewById(R.id.friendsSendButton).setOnClickListener(this);
		findViewById(R.id.inviteByEmail).setOnClickListener(this);
	}



	private String[] getNames() {
		String[] names=new String[friends.size()];
		for (int i = 0; i < friends.size(); i++) {
			names[i]=friends.get(i).name;
		}
		return names;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friendsSendButton:	
			// Entries in this array can be false, so only true values are collected; for example,
			// checked rows 0 and 3 give [0, 3].
			SparseBooleanArray sp = friendListView.getCheckedItemPositions(); 
			ArrayList<Integer> checkedPositions=new ArrayList<Integer>();
			for(int i=0; i<sp.size();i++){
				if(sp.valueAt(i)){
					checkedPositions.add(sp.keyAt(i));
				}
			}
			// An empty selection shows a message and breaks before the activity is notified, so
			// the dialog stays open.
			if(checkedPositions.size()>0){
				Toast.makeText(activity, ""+checkedPositions.size(), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity, "debe seleccionar al menos uno", Toast.LENGTH_SHORT).show();
				break;
			}
			// Receives row positions, not TWFriend objects; the activity maps them back to
			// friends.
			activity.onSelectedFriends(checkedPositions);;
			break;
		case R.id.inviteByEmail:
			// The dialog is dismissed before the email dialog opens, so the two are never shown at
			// once.
			dismiss();
			activity.displayFriendsTextDialog();
			
			break;

		default:
			Toast.makeText(activity, "on default click", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back finishes the host activity itself.
		activity.finish();
	}
}
