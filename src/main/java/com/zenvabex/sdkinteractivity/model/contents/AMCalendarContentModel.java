/*
 * Models a calendar event item with a title, description, location and start and end dates, all
 * kept as strings. When shown, it runs the inherited display step and records the access if an id
 * is present, then asks the user in a dialog. On confirmation the date strings are parsed and
 * sent, with the title and location, to a calendar editor through an ACTION_EDIT intent.
 * createJSONObject writes only the type tag and the start date, which goes under "Date".
 */
package com.zenvabex.sdkinteractivity.model.contents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.resolver.API.AMAnotateAccessContentAPI;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AMCalendarContentModel extends AMContentModel {

	private static final String calendarTypeName = "Calendar";
	private static final String dateKey = "Date";
	private String title;
	private String description;
	private String location;
	private String startDate;
	private String endDate;
	private String idContent;	
	
	public AMCalendarContentModel(String title, String description, String location, String startDate, String endDate, String name, String id) {
		this.startDate=startDate;
		this.endDate=endDate;
		this.description=description;
		this.location=location;
		this.title=title;
		
		// An empty name falls back to "Calendar". The description is compared with the name, so
		// identical text is stored as an empty desc.
		if (name.equals("")) {
			displayName = calendarTypeName;
		}else{
			displayName = name;
		}
		
		if (name.equals(description)) {
			this.desc = "";
		}else{
			this.desc = description;
		}
		
		iconId = R.drawable.ic_lector_calendario;
		
		idContent = id;
	}
	
	public static AMCalendarContentModel parseJSONObject(JSONObject object) throws JSONException {
		return null;
	}

	public JSONObject createJSONObject() throws JSONException {
		JSONObject json = new JSONObject().put(TYPE_KEY, calendarTypeName);
		try {
			json.put(dateKey, startDate);
		} catch (Exception e) {
			throw new JSONException("Error creating " + calendarTypeName +": "+e.getMessage());
		}
		return json;
	}
	
	@Override
	public void showInActivity(final Activity activity) {
		super.showInActivity(activity);
		
		// Access is recorded only for a non-empty content id, so models built with an empty id
		// skip the call.
		if (idContent.equals("")) {
		}else{
			AMAnotateAccessContentAPI anotateContent = new AMAnotateAccessContentAPI(idContent, activity);
			anotateContent.execute();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.calendar).setMessage(
				R.string.message_calendar).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						dialog.cancel();
					}
				});
		// Add the buttons
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Both times start at 0 and stay there for whichever date fails to parse. For
					// example, if the start parses and the end does not, beginTime is set and
					// endTime is 0.
					long stime = 0;
					long etime = 0;
					Date start_date;
					try {
					DateFormat formatter; 
		            // The pattern is two-digit day, month and year joined by hyphens. The parsed
		            // time of day is midnight in the default time zone.
		            formatter = new SimpleDateFormat("dd-MM-yy");
		            start_date = formatter.parse(startDate);  
		            Calendar cal = Calendar.getInstance();
		            cal.setTime(start_date);
		            // Passing the parsed Date through a Calendar yields the same epoch
		            // milliseconds as the Date itself.
		            stime = cal.getTimeInMillis();
					
		            Date end_date = formatter.parse(endDate);  
		            cal = Calendar.getInstance();
		            cal.setTime(end_date);
		            etime = cal.getTimeInMillis();
		            
					} catch (ParseException e) {
					e.printStackTrace();
					}	     
		   
					Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
					// The item type selects an event editor. The extras preset an all-day event
					// that repeats yearly through the rrule, with the parsed start and end in
					// epoch milliseconds.
					calendarIntent.setType("vnd.android.cursor.item/event");
					calendarIntent.putExtra("beginTime",stime);
					calendarIntent.putExtra("allDay", true);
					calendarIntent.putExtra("rrule", "FREQ=YEARLY");
					calendarIntent.putExtra("endTime", etime);
					calendarIntent.putExtra("title", title);
					calendarIntent.putExtra("eventLocation", location);
					
					// Request code 1 tells this result apart from the other content types, which
					// use 2 for calls, 4 for mail and 5 for nearby places.
					activity.startActivityForResult(calendarIntent, 1);
					
				}
			});
			// Get the AlertDialog from create()
			AlertDialog dialog = builder.create();
			dialog.show();
	}
	
	@Override
	public void dismiss() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
