// Stand-in for the SlidingMenu library's SlidingActivity (com.jeremyfeinstein.slidingmenu.lib.app),
// written from this project's callers (modules/Module and its subclasses); only the members they
// use. It extends appcompat's ActionBarActivity because Module calls getSupportActionBar,
// supportInvalidateOptionsMenu and getSupportFragmentManager on it.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * An activity with an optional menu behind its content. Until a behind view is set, content views
 * go to the window as usual. Once one is set, the window holds the SlidingMenu with the content
 * above and the behind view under it, so findViewById finds the ids of both.
 */
public class SlidingActivity extends ActionBarActivity {

	private SlidingMenu slidingMenu;
	private View content;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
		if (content != null) {
			setContentView(content);
		} else if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		if (slidingMenu != null && slidingMenu.hasMenu()) {
			setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu.getContentContainer(), false));
		} else {
			super.setContentView(layoutResID);
			ViewGroup frame = (ViewGroup) findViewById(android.R.id.content);
			content = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
		}
	}

	@Override
	public void setContentView(View view) {
		content = view;
		if (slidingMenu != null && slidingMenu.hasMenu()) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			slidingMenu.setContent(view);
			if (slidingMenu.getParent() == null) {
				super.setContentView(slidingMenu);
			}
		} else {
			super.setContentView(view);
		}
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
