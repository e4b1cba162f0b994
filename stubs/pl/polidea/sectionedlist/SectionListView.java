// Stand-in for the sectioned list library's list view (pl.polidea.sectionedlist), written from this
// project's caller (modules/EventsContainer and its layout); only what they use.
package pl.polidea.sectionedlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list that shows a SectionListAdapter's rows. */
public class SectionListView extends ListView {

	public SectionListView(Context context) {
		super(context);
	}

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
