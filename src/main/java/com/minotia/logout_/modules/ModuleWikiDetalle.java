/*
 * Shows one wiki entry, chosen by the "posWiki" index into ModuleWiki.wikis, with its title and
 * text in a custom font and each "||" in the text turned into a line break.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.minotia.logout_.R;
import com.minotia.logout_.structures.LOWiki;

@SuppressLint("SetJavaScriptEnabled")
public class ModuleWikiDetalle extends Module {

   
    private TextView wikiTitulo;
    private TextView wikiDescripcion;
    private LOWiki wiki;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewById(R.layout.module_wikis_detalle);
      
        // Defaults to the first entry when the extra is missing.
        int poswiki = getIntent().getIntExtra("posWiki", 0);
        // A screen restored after its process ended finds the list empty and closes.
        if (poswiki >= ModuleWiki.wikis.size()) {
            finish();
            return;
        }
        wiki = ModuleWiki.wikis.get(poswiki);
        setViews();
    }

    private void setViews(){
    	 wikiTitulo = (TextView) findViewById(R.id.wikiTittle);
    	 wikiDescripcion = (TextView) findViewById(R.id.wikiDescription);
    	 wikiTitulo.setText(wiki.getTittle());
    	 wikiDescripcion.setText(replaceVerticalSlashes(wiki.getText()));
    	
    	 // Usamos una fuente personalizada de "assets/fonts".
         Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Blender-Book.ttf");
         wikiTitulo.setTypeface(font);
         wikiDescripcion.setTypeface(font);
        
    }
    
    /**
     * Replaces pairs until none remain: a||b||||c becomes a, newline, b, two newlines, c, while
     * ||| becomes a newline then one pipe, which stops the loop.
     */
    private String replaceVerticalSlashes(String originalMessage){
	   
	   boolean hasDoublePipe = originalMessage.contains("||");
	   
	   while (hasDoublePipe) {
		   originalMessage = originalMessage.replace("||", "\n");
		   hasDoublePipe = originalMessage.contains("||");
	}
	   
	   return originalMessage;
   }
    
}
