package com.minotia.logout_.modules;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWCategory;

import java.util.ArrayList;

/**
 * Host of the category lists of the "fatherId" extra: the program list
 * (CategoriesProgramListFragment) when its first category is a program, as the home carousel
 * reads it, else the stand-alone list; a father with no categories shows its events. The program
 * list's adapter keeps the open group and the chosen child here.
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
			ArrayList<TWCategory> categories = InterAppTionSDK.findCategoriesWithFatherId(getIntent().getIntExtra("fatherId", 0));
			Fragment list = categories.isEmpty() ? new EventsContainerListFragment()
					: categories.get(0).isProgram ? new CategoriesProgramListFragment() : new CategoriesStandAloneListFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.categoriesContainer, list).commit();
		}
	}
}
