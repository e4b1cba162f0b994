/*
 * Tags the user with the single profile tag "default" as soon as it is created, then opens the
 * home screen and finishes itself, so the profile layout is only shown briefly. The same path runs
 * when the layout's button calls `onCrearApp`.
 */
package com.minotia.logout_.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;

public class ProfileActivity extends Activity {

    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        onCrearApp(null);
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the background before the normal back handling finishes this activity.
        moveTaskToBack(true);
        super.onBackPressed();
    }


    public void showHome(View v) {
        Intent intent;
        intent = new Intent(this, ModulesActivity.class);
        // Opens the home screen without a transition animation and finishes this one, so back from
        // home does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }


    public void onCrearApp(View v) {
        String[] tags = new String[]{"default"};
        InterAppTionSDK.storeTags(tags, Constants.TagType.kTagTypeProfile);
        showHome(v);
    }
}
