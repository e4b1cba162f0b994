/*
 * Lists shareable events taken from the JSON array in the intent's config extra. onCreate parses
 * each entry into a TWEvent, keeps only those that InterAppTionSDK.shouldAwakeUpObject accepts,
 * and hands the list to ModuleEasyShareAdapter. A tap passes the chosen event back to the SDK
 * through analyzeAwakeUp.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ActionBarUtils;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.models.TWEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ModuleEasyShare extends Module {

	private ListView listView;
	private ModuleEasyShareAdapter adapter;
	ArrayList<TWEvent> events = new ArrayList<TWEvent>();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_easyshare);

		ModulesActivity.requiredModuleIdOpened = getIntent().getIntExtra("moduleId", 0);
		
		try {
			JSONArray eventsJsonArray = new JSONArray(getIntent().getStringExtra("config"));
			for (int i = 0; i < eventsJsonArray.length(); i++) {
				TWEvent event = TWEvent.getEventFromJSON(eventsJsonArray.optJSONObject(i));
				if (InterAppTionSDK.shouldAwakeUpObject(event)){
					// Kept events are flagged avoidSave before they are listed.
					event.avoidSave = true; 
					events.add(event);
				}
				
			}
		} catch (JSONException e) {
			// On a parse error the list keeps only the events added before the failure, which may
			// be none.
			e.printStackTrace();
		}
		
		ActionBarUtils.setDefaultBackground(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarUtils.setActionBar(this, actionBar, true);
		
		setViews();

	}

	private void setViews() {
		listView = (ListView) findViewById(R.id.listViewEventos);
		adapter = new ModuleEasyShareAdapter(this, events);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("DEBUG", "onItemClick " + position);
				// position indexes the same list the adapter was built from, so row and event line
				// up.
				InterAppTionSDK.analyzeAwakeUp(events.get(position));
			}
        	
		});
	}

}
