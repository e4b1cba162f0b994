// Stand-in for the sectioned list library's item (pl.polidea.sectionedlist), written from this
// project's caller (modules/EventsContainer); only the members it uses.
package pl.polidea.sectionedlist;

/** One row of a sectioned list: the item and the name of the section it belongs to. */
public class SectionListItem {

	public Object item;
	public String section;

	public SectionListItem(Object item, String section) {
		this.item = item;
		this.section = section;
	}
}
