/*
 * Lists wiki entries parsed from the "configJson" intent extra, sorted by title, and opens
 * ModuleWikiDetalle for a tapped row. The sorted list is kept in the static wikis field because
 * the detail screen looks entries up by row position in it, so the list and the positions sent
 * must stay in the same order.
 */
package com.minotia.logout_.modules;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minotia.logout_.R;
import com.minotia.logout_.structures.LOWiki;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class ModuleWiki extends Module {

    /**
     * Replaced on every onCreate; ModuleWikiDetalle reads it by index, so it must hold the sorted
     * list the rows were built from.
     */
    public static ArrayList<LOWiki> wikis = new ArrayList<LOWiki>();

    private ListView listView;
    private ModuleWikiAdapter adapter;

  @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewById(R.layout.module_perfiles);
        
        // CONTENIDOS
        wikis = getWikis();
        Collections.sort(wikis, new LOWiki.WikiComparatorTittle());
        setViews();
    }


    /**
     * No extra gives an empty list; a JSON error ends the loop and the entries read before it are
     * kept, as the exception is ignored.
     */
    private ArrayList<LOWiki> getWikis() {
        
        JSONArray wikisJson;
        ArrayList<LOWiki> wikis = new ArrayList<LOWiki>();
        String wikisJsonString = getIntent().getStringExtra("configJson");
        try {
        	if (wikisJsonString != null) {
        		 wikisJson = new JSONArray(wikisJsonString);
        	
        	LOWiki wiki;
            for (int i = 0; i < wikisJson.length(); i++) {
                wiki = new LOWiki(wikisJson.getJSONObject(i));
                wikis.add(wiki);
            }
        }
        } catch (JSONException e) {}
        return wikis;
    }
    
    private void setViews() {
        listView = (ListView) findViewById(R.id.contactosList);
        Drawable divider = getResources().getDrawable(android.R.color.white);
        listView.setDivider(divider);
        // Divider height is in pixels.
        listView.setDividerHeight(2);
        adapter = new ModuleWikiAdapter(this, wikis);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position,
                    long id) {
                launchWikiActivity(position);

            }
        });

    }
    
    private void launchWikiActivity(int pos) {
        Intent intent = new Intent(this, ModuleWikiDetalle.class);
        // The position indexes the sorted static list; the module name is passed through for the
        // detail screen.
        intent.putExtra("posWiki", pos);
        intent.putExtra("moduleName", getIntent().getStringExtra("moduleName"));
        launchActivity(intent);
    }
  
}
