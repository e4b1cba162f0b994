/*
 * Supplies the tutorial pager with four fixed pages: getCount limits positions to the PAGES array,
 * and getItem builds each page's TestFragment from that entry.
 */
package com.minotia.logout_.modules;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.minotia.logout_.R;

/**
 * The tutorial's pages, one image each.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter {
	private static final int[] PAGES = new int[] { R.drawable.tutorial_page1, R.drawable.tutorial_page2,
			R.drawable.tutorial_page3, R.drawable.tutorial_page4 };

	private Context context;

	public TestFragmentAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// Hands over both the loaded drawable and its resource id; a position past 3 would throw
		// ArrayIndexOutOfBoundsException.
		return TestFragment.newInstance(context.getResources().getDrawable(PAGES[position]), PAGES[position]);
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}
}
