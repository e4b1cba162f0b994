/*
 * List fragment that loads the events for the host activity's "fatherId" extra and shows them
 * through an EventsAdapter. The list is drawn without separators between rows.
 */
package com.minotia.logout_.modules;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.models.TWEvent;

import java.util.ArrayList;

public class EventsContainerListFragment extends ListFragment {
	
	ArrayList<TWEvent> events;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Falls back to 0 when the extra is missing.
		int fatherId = this.getActivity().getIntent().getIntExtra("fatherId", 0);
		this.events = InterAppTionSDK.findEventsWithFatherId(fatherId);

		setListAdapter(new EventsAdapter(getActivity(), this.events));
		
		// Setting a null divider together with a zero height removes the lines between rows.
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		getListAdapter().getItem(position);
	}
	
}
