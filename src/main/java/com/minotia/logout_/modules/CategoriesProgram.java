package com.minotia.logout_.modules;

import android.os.Bundle;

import com.minotia.logout_.R;

/**
 * Host of the program-category list (CategoriesProgramListFragment, in its layout). The list's
 * adapter keeps the open group and the chosen child here.
 */
public class CategoriesProgram extends Module {
	public static int groupPosition = -1;
	public static int childPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewById(R.layout.categories_program);
	}
}
