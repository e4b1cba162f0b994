// Stand-in for the sectioned list library's adapter (pl.polidea.sectionedlist), written from this
// project's caller (modules/EventsContainer); only the members it uses.
package pl.polidea.sectionedlist;

import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Wraps an adapter of SectionListItem rows. Each row whose section differs from the row before
 * (and the first row) gets a header with the section's name, in the given typeface, above it.
 * Positions and items are those of the wrapped adapter.
 */
public class SectionListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ListAdapter linkedAdapter;
	private final Typeface typeface;

	public SectionListAdapter(LayoutInflater inflater, ListAdapter linkedAdapter, Typeface typeface) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		this.typeface = typeface;
		linkedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		return linkedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return linkedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return linkedAdapter.getItemId(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return linkedAdapter.isEnabled(position);
	}

	/** The row view is the wrapped adapter's, given back its own recycled view, under a header that shows only where a section starts. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		TextView header;
		View recycled = null;
		if (convertView instanceof LinearLayout && convertView.getTag() == this) {
			row = (LinearLayout) convertView;
			header = (TextView) row.getChildAt(0);
			recycled = row.getChildCount() > 1 ? row.getChildAt(1) : null;
		} else {
			row = new LinearLayout(inflater.getContext());
			row.setOrientation(LinearLayout.VERTICAL);
			row.setTag(this);
			header = new TextView(inflater.getContext());
			int padding = (int) (8 * inflater.getContext().getResources().getDisplayMetrics().density);
			header.setPadding(padding, padding, padding, padding);
			header.setTypeface(typeface);
			row.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		View item = linkedAdapter.getView(position, recycled, row);
		if (item != recycled) {
			if (recycled != null) {
				row.removeView(recycled);
			}
			if (item.getParent() != null) {
				((ViewGroup) item.getParent()).removeView(item);
			}
			row.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		String section = sectionOf(position);
		boolean starts = position == 0 || !section.equals(sectionOf(position - 1));
		header.setText(section);
		header.setVisibility(starts ? View.VISIBLE : View.GONE);
		return row;
	}

	private String sectionOf(int position) {
		Object item = linkedAdapter.getItem(position);
		String section = item instanceof SectionListItem ? ((SectionListItem) item).section : null;
		return section == null ? "" : section;
	}
}
