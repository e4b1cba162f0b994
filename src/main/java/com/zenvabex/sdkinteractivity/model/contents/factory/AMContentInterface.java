package com.zenvabex.sdkinteractivity.model.contents.factory;

import android.app.Activity;

/**
 * Interface which will be followed by all the generic content classes
 */
public interface AMContentInterface {
	/**
	 * Opens the content from the given activity.
	 */
	public void showInActivity(Activity activity);
	/**
	 * Closes the content.
	 */
	public void dismiss();
}
