/*
 * Adapter that turns each LOWiki into a list row showing its title in a custom asset font, reusing
 * recycled row views when the list supplies them.
 */
package com.minotia.logout_.modules;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minotia.logout_.R;
import com.minotia.logout_.structures.LOWiki;

import java.util.ArrayList;

public class ModuleWikiAdapter extends ArrayAdapter<LOWiki> {


    private Activity activity;
    private ArrayList<LOWiki> wikis;
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    DisplayImageOptions options;


    public ModuleWikiAdapter(Activity a, ArrayList<LOWiki> data) {
        super(a, R.layout.module_wiki_row, data);
        activity = a;
        // The same list is passed to the superclass, so wikis.get(position) matches the adapter's
        // count.
        wikis = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View inflatedView = convertView; // reuse the view that was given to you
        if (inflatedView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout parameters
            // without attaching the row; the list attaches it itself.
            inflatedView = activity.getLayoutInflater().inflate(R.layout.module_wiki_row,parent,false);
        }
        
        TextView titleTextView = (TextView)inflatedView.findViewById(R.id.wikiTitleLabel);

        LOWiki aWiki  = wikis.get(position);
        // Logs the title each time a row is bound.
        Log.d("tittle", aWiki.getTittle());
        titleTextView.setText(aWiki.getTittle());

        // Usamos una fuente personalizada de "assets/fonts".
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Blender-Book.ttf");
        titleTextView.setTypeface(font);
        return inflatedView;
    }




}
