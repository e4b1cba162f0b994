/*
 * Tutorial screen that pages through fragments from a TestFragmentAdapter in a HackyViewPager,
 * with a circle indicator bound to the pager. onSaltar leaves the screen through the normal back
 * handling.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.minotia.logout_.R;
import com.minotia.logout_.controllers.HackyViewPager;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.Random;

public class LateralMenuTutorial extends Module {
	
	private static final Random RANDOM = new Random();
	TestFragmentAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;
    
    @SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	    	
    	setContentViewById(R.layout.simple_circles);
    	
        // Supplies the tutorial pages and uses the support fragment manager to host them.
        mAdapter = new TestFragmentAdapter(this,getSupportFragmentManager());

        mPager = (HackyViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // Binds the indicator to the pager, which already has its adapter, so the circles match
        // the page count.
        mIndicator.setViewPager(mPager);
        
       
    	
	}
    
    /**
     * Skipping simply reuses back navigation to close the tutorial.
     */
    public void onSaltar(View v) {
    	onBackPressed();
    }
    
}
