/*
 * Shows the categories under the intent's fatherId as an expandable list, with each category's
 * events as its children. The list view is created in onCreateView, styled and wired in
 * onActivityCreated, and refilled on every onResume by querying the SDK and installing a fresh
 * CategoriesPAdapter. The open group and the selected child are read back from CategoriesProgram's
 * static fields, which the adapter updates.
 */
package com.minotia.logout_.modules;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.minotia.logout_.models.TWCategory;
import com.minotia.logout_.models.TWEvent;

import java.util.ArrayList;

public class CategoriesProgramListFragment extends ListFragment implements ExpandableListView.OnChildClickListener {
	
	ExpandableListView expandableList;

	ArrayList <TWCategory> categories = new ArrayList<TWCategory>();
	/**
	 * Parallel to categories: events.get(i) holds the events whose father is
	 * categories.get(i)._id.
	 */
	ArrayList <ArrayList <TWEvent> > events = new ArrayList<ArrayList <TWEvent> >();
	
	
	
	/**
	 * The list is an ExpandableListView under the id ListFragment looks for.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ExpandableListView list = new ExpandableListView(getActivity());
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		
		// getListView returns the view built in onCreateView, so this cast holds.
		expandableList = (ExpandableListView) this.getListView();
		
		expandableList.setDividerHeight(0);
		expandableList.setDivider(null);
		expandableList.setGroupIndicator(null);
		expandableList.setClickable(true);
		
		expandableList.setOnChildClickListener(this);
		
		
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		
		// Returning false leaves child clicks unhandled here; the adapter gives each child row its
		// own click listener.
		return false;
	}
	@Override
	public void onResume() {	
		// Runs on each resume, so data changed while the fragment was paused is reloaded and
		// positions are restored.
		setExpandableList();
		super.onResume();
		
	}	
	
	private void setExpandableList() {
		// Falls back to 0 when the intent has no fatherId extra.
		int fatherId = this.getActivity().getIntent().getIntExtra("fatherId", 0);
		this.categories = com.minotia.logout_.InterAppTionSDK.findCategoriesWithFatherId(fatherId);
			
		events = new ArrayList<ArrayList <TWEvent> >();	
		for (int i = 0; i < categories.size(); i++) {
			ArrayList<TWEvent> eventos = com.minotia.logout_.InterAppTionSDK.findEventsWithFatherId(this.categories.get(i)._id);
			events.add(eventos);
		}
		
		// A new adapter on every resume; its constructor also replaces the list's group-click
		// listener.
		CategoriesPAdapter mNewAdapter = new CategoriesPAdapter(expandableList,categories,events);
		mNewAdapter.setInflater((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), this.getActivity());
		this.expandableList.setAdapter(mNewAdapter);
		
		// The open group and the chosen child are kept by the host (CategoriesProgram), where the
		// adapter writes them, so they outlive this fragment and are restored here.
		if ((CategoriesProgram.groupPosition != -1) && (CategoriesProgram.childPosition != -1)) {
			this.expandableList.expandGroup (CategoriesProgram.groupPosition);
			this.expandableList.setSelectedChild (CategoriesProgram.groupPosition, CategoriesProgram.childPosition, true);
			// The child selection is restored only once, while the group stays recorded so later
			// resumes still reopen it.
			CategoriesProgram.childPosition = -1;
		}else if (CategoriesProgram.groupPosition != -1){
			this.expandableList.expandGroup (CategoriesProgram.groupPosition);
		}
	}
	
}
