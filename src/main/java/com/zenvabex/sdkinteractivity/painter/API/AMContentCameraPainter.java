/*
 * Shows a service's content list in a panel that starts hidden. The constructor finds the panel
 * and its list view inside the given view and hides the panel. paintContents reveals the panel,
 * starts an annotate-access call for the service, and binds the service's contents to the list
 * through a content adapter wrapped in a circular adapter. getName returns the name stored by the
 * latest paintContents call, and dissmissContents hides the panel again.
 */
package com.zenvabex.sdkinteractivity.painter.API;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.model.AMServiceModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.resolver.API.AMAnotateAccessAPI;
import com.zenvabex.sdkinteractivity.util.AMCircularListAdapter;
import com.zenvabex.sdkinteractivity.util.AMContentListAdaptor;

import java.util.Vector;

public class AMContentCameraPainter {
	private AMAnotateAccessAPI annotateAccessApi;
	private Activity activity;
	private LinearLayout painterLayout;
	private ListView listView;
	/**
	 * Stays empty until the first paintContents call copies the service name into it.
	 */
	private String serviceName="";
	private Vector<AMContentModel> contents;
	private int selectedIndex=0;
	private boolean calculateHeightRow = true;
	private int count=0;
		
	
	public AMContentCameraPainter(Activity activity, View view) {
		this.activity = activity;
		painterLayout = (LinearLayout) view.findViewById(R.id.linearPainter);
		painterLayout.setVisibility(View.GONE);
		listView = (ListView) view.findViewById(R.id.listView);
	}

	
	public void paintContents(AMServiceModel service, Boolean calculateHeightRow) {
		
		contents = service.getContents();
		this.serviceName = service.getServiceName(); 		
		
		painterLayout.setVisibility(View.VISIBLE);
		// Each repaint resets the selection to the first item.
		selectedIndex=0;
		annotateAccessApi = new AMAnotateAccessAPI(service,activity);
		annotateAccessApi.execute();
		

		
	    AMContentListAdaptor contentAdapter = new AMContentListAdaptor(activity, R.layout.content_list,contents);
	    AMCircularListAdapter circularAdapter = new AMCircularListAdapter(contentAdapter);
	  
		
		listView.setAdapter(circularAdapter);
		count = circularAdapter.getCount();

	}
	
	
	public String getName() {		
		return serviceName;	
	}
	
	
	public void dissmissContents() {
		painterLayout.setVisibility(View.GONE);
	}
	

	
}
