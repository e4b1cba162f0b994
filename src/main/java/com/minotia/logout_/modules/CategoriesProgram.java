package com.minotia.logout_.modules;

import android.os.Bundle;

import com.minotia.logout_.R;

/**
 * Host of the program-category list (CategoriesProgramListFragment). The list's adapter keeps the
 * open group and the chosen child here.
 */
public class CategoriesProgram extends Module {
	public static int groupPosition = -1;
	public static int childPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added after setContentViewById, which sets the content view twice.
		setContentViewById(R.layout.categories_program);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.categoriesContainer, new CategoriesProgramListFragment()).commit();
		}
	}
}
