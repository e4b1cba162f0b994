// Stand-in for the PullToRefreshListView widget (com.markupartist.android.widget), written from
// this project's caller (modules/ModuleSocial); only the members it uses.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one header row (position 0) above the items. Pulling the list down past its top
 * with the header in view, or tapping the header, asks the listener to refresh; the header shows
 * the refresh until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final String PULL_TEXT = "Desliza hacia abajo para actualizar";
	private static final String LOADING_TEXT = "Cargando...";

	private TextView header;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing = false;
	private float downY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		addHeader(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addHeader(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addHeader(context);
	}

	private void addHeader(Context context) {
		header = new TextView(context);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		header.setPadding(padding, padding, padding, padding);
		header.setGravity(Gravity.CENTER);
		header.setText(PULL_TEXT);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		addHeaderView(header);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Ends the refresh the header shows. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setText(PULL_TEXT);
	}

	private void refresh() {
		if (refreshing || onRefreshListener == null) {
			return;
		}
		refreshing = true;
		header.setText(LOADING_TEXT);
		onRefreshListener.onRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && getFirstVisiblePosition() == 0 && header.getTop() >= 0
					&& ev.getY() - downY > header.getHeight()) {
				refresh();
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
