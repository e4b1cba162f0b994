// Stand-in for the SlidingMenu library's menu view (com.jeremyfeinstein.slidingmenu.lib), written
// from this project's callers (modules/Module, client/ModulesActivity); only the members they use.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu view that lies behind the content. Showing the menu slides the content aside by the
 * menu's width (the whole width less the behind offset) and slides the menu in with it, scaled by
 * the behind scroll scale.
 */
public class SlidingMenu extends FrameLayout {

	public static final int RIGHT = 1;

	/** The strip of content left in view beside an open menu, or the edge of a closed one, takes touches. */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	private static final long SLIDE_MILLIS = 250;

	private final FrameLayout behind;
	private final FrameLayout above;
	private boolean right = false;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int touchModeBehind = TOUCHMODE_MARGIN;
	private float behindScrollScale = 0.33f;
	private int behindOffset = 0;
	private boolean showing = false;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The container the content view goes in. */
	public ViewGroup getContentContainer() {
		return above;
	}

	public void setContent(View content) {
		above.removeAllViews();
		above.addView(content);
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu);
	}

	public boolean hasMenu() {
		return behind.getChildCount() > 0;
	}

	public void setMode(int mode) {
		right = mode == RIGHT;
		placeBehind();
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setTouchModeBehind(int mode) {
		touchModeBehind = mode;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		placeBehind();
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/** Opens a closed menu and closes an open one; with no menu view set it does nothing. */
	public void toggle() {
		if (showing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (showing || !hasMenu()) {
			return;
		}
		showing = true;
		int width = menuWidth();
		behind.setVisibility(View.VISIBLE);
		behind.setTranslationX(side() * behindScrollScale * width);
		behind.animate().translationX(0).setDuration(SLIDE_MILLIS);
		above.animate().translationX(-side() * width).setDuration(SLIDE_MILLIS);
	}

	public void showContent() {
		if (!showing) {
			return;
		}
		showing = false;
		int width = menuWidth();
		above.animate().translationX(0).setDuration(SLIDE_MILLIS);
		behind.animate().translationX(side() * behindScrollScale * width).setDuration(SLIDE_MILLIS)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!showing) {
							behind.setVisibility(View.GONE);
						}
					}
				});
	}

	/** While the menu is open, a touch on the content strip closes it; with the menu closed, one on the menu's edge opens it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		float x = right ? getWidth() - ev.getX() : ev.getX();
		if (showing) {
			if (x <= menuWidth()) {
				return false;
			}
			if (touchModeBehind == TOUCHMODE_MARGIN) {
				showContent();
			}
			return true;
		}
		if (touchModeAbove == TOUCHMODE_MARGIN && hasMenu() && x < getWidth() / 20f) {
			showMenu();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return showing;
	}

	private int side() {
		return right ? 1 : -1;
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void placeBehind() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				right ? Gravity.RIGHT : Gravity.LEFT);
		if (right) {
			params.leftMargin = behindOffset;
		} else {
			params.rightMargin = behindOffset;
		}
		behind.setLayoutParams(params);
	}
}
