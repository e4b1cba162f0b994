/*
 * Background task that focuses briefly in a mode chosen from the device's orientation and then
 * returns to continuous-picture focus.
 */
package com.zenvabex.sdkinteractivity.reader;

import android.os.AsyncTask;

import com.zenvabex.sdkinteractivity.util.AMSensorMgr;

public class AMToggleFocusTask extends AsyncTask<Object, Void, Object> {
	
  @Override
  protected Object doInBackground(Object... arg) {
    try {
    	AMCameraWrapper wrapper = AMCameraWrapper.get();
        if (wrapper != null) {           
          // Uses macro focus when the sensor manager reports the device as horizontal, and
          // continuous-picture otherwise.
          wrapper.SetFocusMode(AMSensorMgr._getInstance().IsHorizontal()? "macro" : "continuous-picture");
          wrapper.TriggerAutoFocus();            
          // If an exception is thrown, including an interrupted sleep, it is swallowed. The reset
          // and ClearToggleFocusTask steps below are then skipped.
          Thread.sleep(5000);
       	 	
       	  wrapper.SetFocusMode("continuous-picture");
       	  wrapper.TriggerAutoFocus();
       	  wrapper.ClearToggleFocusTask();
        }
      } catch (Exception exception) {
    }
    return null;
  } 
}
