/*
 * Lists the non-program subcategories of the category named by the intent's fatherId and opens the
 * next screen for the one tapped. The id is read once in onActivityCreated, while each onResume
 * reloads the categories from the SDK and installs a new CategoriesSAAdapter. A tap reports the
 * view to the SDK and then launches either the events screen or another category list, depending
 * on what lies under the tapped category.
 */
package com.minotia.logout_.modules;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.models.TWCategory;
import com.minotia.logout_.models.TWEvent;

import java.util.ArrayList;

public class CategoriesStandAloneListFragment extends ListFragment {
	
	private int fatherId;
	ArrayList<TWEvent> events;
	ArrayList <TWCategory> categories = new ArrayList<TWCategory>();
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Falls back to 0 when the intent has no extra.
		this.fatherId = this.getActivity().getIntent().getIntExtra("fatherId", 0);

		this.getListView().setDivider(null);
		this.getListView().setDividerHeight(0);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public void onResume() {	
		this.categories = new ArrayList<TWCategory>();
		
		ArrayList <TWCategory> categoriesBD = new ArrayList<TWCategory>();
	
		categoriesBD = com.minotia.logout_.InterAppTionSDK.findCategoriesWithFatherId(fatherId);
			
		// Program categories are left out of this list and only logged.
		for (TWCategory categoryObject : categoriesBD) {
			if (categoryObject.isProgram == false) {
				this.categories.add(categoryObject);
			}else {
				Log.d("Categorias", "categoria: " + categoryObject._id + " es programa");
			}			
		}
		
		this.setListAdapter(new CategoriesSAAdapter(getActivity(),this.categories));
		
		super.onResume();
		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// getItem returns the category at that position, so this is the row that was tapped.
		TWCategory categoryObject  = (TWCategory) getListAdapter().getItem(position);
		InterAppTionSDK.categoryDidView(categoryObject);
		launchElement(categoryObject._id);
	}
private void launchElement(int fatherId){
		
		Intent intent = new Intent();
		// Both queries use the tapped category's id, which this parameter shadows over the
		// fragment's own fatherId field.
		ArrayList<TWCategory> categories = com.minotia.logout_.InterAppTionSDK.findCategoriesWithFatherId(fatherId);
		ArrayList <TWEvent> eventos = com.minotia.logout_.InterAppTionSDK.findEventsWithFatherId(fatherId);
		
		// A target is chosen only when subcategories or events are missing: events alone lead to
		// EventsContainer, and anything else opens the category lists' host for the tapped id. A
		// category holding both opens nothing.
		if ((categories.size() <= 0) || (eventos.size() <= 0)) {
			if (eventos.size() > 0) {
				//launch detail													
				 intent = new Intent(getActivity(),EventsContainer.class);
				 intent.putExtra("fatherId", fatherId);
								 
			}else {
				 intent = new Intent(getActivity(),CategoriesProgram.class);
				 intent.putExtra("fatherId", fatherId);
			 	
			}
		} else {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		com.minotia.logout_.InterAppTionSDK.shouldPauseInteraction = false;
        getActivity().startActivity(intent);
        
	}
}
