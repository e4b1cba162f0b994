/*
 * Callback that AMSensorMgr invokes each time its orientation status switches between HORIZONTAL
 * and UNKNOWN.
 */
package com.zenvabex.sdkinteractivity.util;

public interface AMOrientationChangedListener {
	public void OrientationChangedEvent();
}
