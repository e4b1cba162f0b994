package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minotia.logout_.R;
import com.minotia.logout_.structures.LOPerfil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
public class ModulePerfiles extends Module {

    private ListView listView; //The individual list view
    private ModulePerfilesAdapter adapter; //The adapter for the list view
    /**
     * Static so ModulePerfilesDetalle can read the selected perfil by list position. It is
     * replaced on every onCreate of this activity.
     */
    public static ArrayList<LOPerfil> perfiles = new ArrayList<LOPerfil>(); //The list of all the perfiles

    //******************************************
    // Module life cycle methods
    //******************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentViewById(R.layout.module_perfiles);
        // Sorting must finish before setViews builds the adapter. Row positions are sent to the
        // detail screen and used as indexes into this same sorted list.
        perfiles = getPerfiles();//Getting perfiles from json
        //Sort perfiles by name
        Collections.sort(perfiles, new LOPerfil.PerfilComparatorNombre());
        //Loading views
        setViews();
    }

    //Method to get the perfiles json from the intent and make it a list of perfiles
    private ArrayList<LOPerfil> getPerfiles(){

        ArrayList<LOPerfil> perfiles = new ArrayList<LOPerfil>();

        //Get CONFIG json string from the intent
        String perfilesJsonString = getIntent().getStringExtra("configJson");

        // A missing extra yields an empty list. If parsing fails partway, the perfiles built
        // before the bad entry are kept and returned.
        try {
            if(perfilesJsonString!=null){
                JSONArray perfilesJson = new JSONArray(perfilesJsonString);

                for(int i = 0; i < perfilesJson.length(); i++){
                    //Creating a perfil with every json object
                    LOPerfil perfil = new LOPerfil(perfilesJson.getJSONObject(i));
                    perfiles.add(perfil);
                }

                return perfiles;
            }

        } catch (JSONException e) {}

        return perfiles;

    }


    //Method to set the views the user will interact with
    private void setViews(){

        //Get the views we need
        listView = (ListView) findViewById(R.id.contactosList);
        Drawable divider = getResources().getDrawable(android.R.color.white);
        listView.setDivider(divider);
        // Divider height is in pixels.
        listView.setDividerHeight(2);

        //Adapter
        adapter = new ModulePerfilesAdapter(this, perfiles);
        listView.setAdapter(adapter);

        //Listener for the clicks on the list view
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The clicked position is passed on unchanged. It stays valid only while perfiles
            // keeps the order the adapter shows.
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                //On list item click a new activity is launched with the details of the perfil
                launchPerfilActivity(position);

            }
        });
    }

    //On perfil selected
    private void launchPerfilActivity(int position) {

        //Create intent to launch new activity
        Intent intent = new Intent(this, ModulePerfilesDetalle.class);

        //Send selected perfil position
        intent.putExtra("posPerfil", position);
        //Set module name
        intent.putExtra("moduleName", getIntent().getStringExtra("moduleName"));

        //Launch new activity
        launchActivity(intent);
    }




}
