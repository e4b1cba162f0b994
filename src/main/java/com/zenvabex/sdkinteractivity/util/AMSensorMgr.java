/*
 * Singleton that watches the orientation sensor and tells one listener when the device enters or
 * leaves a horizontal pose. The activity and listener may be set in either order; the sensor is
 * looked up only once both are present. Callers then pair onResume and onPause with their activity
 * lifecycle to register and unregister the sensor listener. Each event updates orientationStatus,
 * and the listener fires only on a change of state, not on every reading.
 */
package com.zenvabex.sdkinteractivity.util;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AMSensorMgr implements SensorEventListener {

	public enum ORIENTATION_STATUS {
		UNKNOWN, HORIZONTAL
	}

	/**
	 * Created on the first _getInstance call and shared afterwards; the constructor is private so
	 * no other instance can be made.
	 */
	private static AMSensorMgr instance = null;

	/**
	 * Static, so the activity outlives any single caller until it is replaced by another
	 * SetActivity call.
	 */
	private static Activity activity = null;
	private static int sensorType = Sensor.TYPE_ORIENTATION;

	private SensorManager sensorManager = null;
	private Sensor sensor = null;

	private boolean registered = false;
	private ORIENTATION_STATUS orientationStatus = ORIENTATION_STATUS.UNKNOWN;
	private AMOrientationChangedListener listener = null;


	/**
	 * Init does nothing while this is false.
	 */
	private boolean enabled = true;


	private AMSensorMgr() {

	}

	public static AMSensorMgr _getInstance() {

		if (instance == null)
			instance = new AMSensorMgr();

		return instance;
	}

	public ORIENTATION_STATUS GetStatus() {

		return orientationStatus;
	}

	public boolean IsHorizontal() {	

		return (orientationStatus == ORIENTATION_STATUS.HORIZONTAL);
	}

	// **********************************************************************************************
	// Set Activity and OrientationListener
	// **********************************************************************************************
	public void SetActivity(Activity activity) {

		AMSensorMgr.activity = activity;
		Init();
	}

	public void SetOrientationListener(AMOrientationChangedListener listener) {

		this.listener = listener;
		Init();
	}

	/**
	 * Acquires the sensor only when enabled, the activity and listener are both set and no sensor
	 * is held yet; the sensor check also makes repeated calls harmless. Exceptions are swallowed,
	 * leaving sensor null.
	 */
	private void Init() {

		try{

			if ((enabled == true) && (activity != null) && (listener != null) && (sensor == null)) 
			{
				sensorManager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);

				if (sensorManager != null) {

					// If the device has no orientation sensor, sensor stays null and onResume
					// never registers.
					if (HasSensor(sensorType)) {
						sensor = GetSensor(sensorType);
					}
				}
			} 
		}catch(Exception e){}
	}

	// **********************************************************************************************
	// Resume
	// **********************************************************************************************
	public void onResume() {

		// The registered flag keeps repeated onResume calls from adding this listener twice.
		if (registered == false && sensor != null) {

			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			registered = true;
		}
	}

	// **********************************************************************************************
	// Pause
	// **********************************************************************************************
	public void onPause() {

		// Unregistering removes this listener from every sensor; the flag is cleared so the next
		// onResume registers again.
		if (registered) {

			if (sensor != null) {

				sensorManager.unregisterListener(this);
			}
			registered = false;
		}
	}

	// ****************************************************************************************
	// helpers
	// ****************************************************************************************
	public boolean HasSensor(int type) {

		return (GetSensor(type) != null);
	}

	/**
	 * Returns the default sensor of the given type, or null when there is none or the sensor
	 * manager has not been obtained yet.
	 */
	public Sensor GetSensor(int type) {

		Sensor sensor = null; 

		if (sensorManager != null) {

			if (sensorManager.getDefaultSensor(type) != null) {

				sensor = sensorManager.getDefaultSensor(type);
			}			
		}			
		return sensor;
	}

	// ********************************************************************************************
	// onSensorChanged
	// ********************************************************************************************
	private float lastX = -1;
	private float lastY = -1;

	/**
	 * Only orientation events are handled; other types and any exception are ignored. Events that
	 * arrive with no listener set change nothing.
	 */
	public void onSensorChanged(SensorEvent event) {		

		try{

			if ((event != null) && (event.values != null)) {

				switch (event.sensor.getType()) {

				// ----------------------------------------------------------------------
				// skip not used cases
				// ----------------------------------------------------------------------
				default:
				{
					break;
				}
				// ----------------------------------------------------------------------
				// case Orientation
				// ----------------------------------------------------------------------
				case Sensor.TYPE_ORIENTATION:
				{
					if (listener != null) {

						float[] values = event.values;

						// Readings are used only when exactly three values arrive.
						boolean isOK = ((values != null) && (values.length == 3));

						if (isOK) { 

							// For this sensor type values[1] and values[2] are pitch and roll in
							// degrees; azimuth in values[0] is not used.
							float x = values[1];
							float y = values[2];

							int xChange = (int) Math.abs(x - lastX);
							lastX = x;

							int yChange = (int) Math.abs(y - lastY);
							lastY = y;

							// The casts truncate toward zero, so 90.9 degrees counts as 90 and
							// still passes the test below.
							int absX = (int) Math.abs(x);
							int absY = (int) Math.abs(y);

							// Horizontal means both angles lie within 90 degrees of zero; for
							// pitch -30 and roll 95, absY is 95, so the pose is not horizontal.
							boolean horizontal = ((absX <= 90) && (absY <= 90));

							boolean changed = false;

							// State moves only on a transition, so a steady horizontal pose fires
							// the listener once, not on every event.
							if ((horizontal == true) && (orientationStatus != ORIENTATION_STATUS.HORIZONTAL)) {

								changed = true;
								orientationStatus = ORIENTATION_STATUS.HORIZONTAL;
							}
							else if ((horizontal == false) && (orientationStatus == ORIENTATION_STATUS.HORIZONTAL)) {

								changed = true;
								orientationStatus = ORIENTATION_STATUS.UNKNOWN;
							}

							if (changed == true) {

								listener.OrientationChangedEvent();
							}
						}
					}
					break;
				}
				}
			}
		}catch(Exception e){}
	}

	// ********************************************************************************************
	// onAccuracyChanged
	// ********************************************************************************************
	public void onAccuracyChanged(Sensor sensor, int accuracy) {


	}

}
